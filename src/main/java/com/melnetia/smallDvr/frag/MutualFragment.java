/*
 * Fragment that only inflates frag_mutual; its view, data and listener setup steps are empty.
 */
package com.melnetia.smallDvr.frag;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseFrag;

public class MutualFragment extends BaseFrag  {

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_mutual;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
