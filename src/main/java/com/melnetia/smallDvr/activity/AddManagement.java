/*
 * Acts as the first screen of the address picker: it lists provinces and relays the final choice
 * back to its own caller. initData reads the AddressInfo under "address" and the "isFromPeccancy"
 * flag, then derives a province list from the shared city JSON. A row click writes the province
 * into that AddressInfo and opens AddCity with it. onActivityResult turns AddCity's two possible
 * answers into "backADD" with RESULT_OK for a district-level or deeper pick, and "backADD1" with
 * code 1 for a city-level pick.
 */
package com.melnetia.smallDvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.AddressInfo;
import com.melnetia.smallDvr.utils.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddManagement extends BaseActivity {


	private static final String TAG = "AddManagement";

	ListView list;
	private List<AddressInfo> provinceBean;

	public static final int CHOOSE_CITY = 1;
	private AddressInfo proinfo;

	/**
	 * Passed on to AddCity, where it stops the selection at city level.
	 */
	private boolean isPeccancy = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_addmanagement);
	}

	@Override
	protected void initTitle(TitleViews titleViews) {
		titleViews.titleContainer.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {
		CommonTitleBar.addLeftTitle(AddManagement.this, getResources().getString(R.string.personal_info_select_addr), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddManagement.this.onBackPressed();
			}
		});
		list = (ListView) findViewById(R.id.pitem);
		initData();
	}

	private void initData() {
		isPeccancy = getIntent().getBooleanExtra("isFromPeccancy", false);

		// Must be present in the launching intent, because the row click writes the province into
		// it.
		proinfo = (AddressInfo) getIntent().getSerializableExtra("address");
		provinceBean = getProvincebeans(BaseApplication.getInstance().getCityJson());
		AddAdapter padapter = new AddAdapter(this, provinceBean);
		list.setAdapter(padapter);
	}

	@Override
	protected void initViewListener() {

	}

	/**
	 * Walks the city entries once and keeps the first name seen for each distinct "provinceid", in
	 * order of first appearance; for entries p1/c1, p1/c2, p2/c3 the result is p1, p2. pList holds
	 * the ids already added.
	 */
	private List<AddressInfo> getProvincebeans(String jsonstring) {
		JSONArray json = null;
		List<String> pList = null;
		List<AddressInfo> beans = null;
		try {
			json = new JSONArray(jsonstring);
			beans = new ArrayList<AddressInfo>();
			pList = new ArrayList<String>();
			// the data has one entry per city, so skip provinces already added
			for (int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				String id = obj.getString("provinceid");
				if (!pList.contains(id)) {
					AddressInfo proBean = new AddressInfo();
					proBean.setProvice_id(id);
					proBean.setProvice_name(obj.getString("provincename"));
					beans.add(proBean);
					pList.add(id);
				}
			}
			pList.clear();
			return beans;
		} catch (Exception e) {
			if (pList != null) {
				pList.clear();
			}
			// On a bad entry, the provinces collected so far are returned; if the string is not a
			// JSON array at all, beans is still null and the adapter shows nothing.
			return beans;
		}
	}

	public class AddAdapter extends BaseAdapter {
		Context context;
		private List<AddressInfo> pList;
		String pname;

		public AddAdapter(Context context, List<AddressInfo> provinceBean) {
			this.context = context;
			this.pList = provinceBean;
		}

		@Override
		public int getCount() {
			return null == pList ? 0 : pList.size();
		}

		@Override
		public Object getItem(int position) {
			return pList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView,
				ViewGroup parent) {
			MyHolder holder;
			if (contentView == null) {
				holder = new MyHolder();
				contentView = LayoutInflater.from(context).inflate(
						R.layout.province_item, null);
				holder.pname = (TextView) contentView
						.findViewById(R.id.province_name);
				holder.llname = (LinearLayout) contentView
						.findViewById(R.id.llname);
				contentView.setTag(holder);
			} else {
				holder = (MyHolder) contentView.getTag();
			}
			holder.pname.setText(pList.get(position).getProvice_name());
			holder.llname.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					proinfo.setProvice_name(pList.get(position)
							.getProvice_name());
					proinfo.setProvice_id(pList.get(position).getProvice_id());

					// The flag travels on so that AddCity applies the same stop-at-city rule.
					intent.putExtra("isFromPeccancy", isPeccancy);

					intent.putExtra("province", proinfo);
					intent.putExtra("pname", pList.get(position)
							.getProvice_name());
					intent.putExtra("pid", pList.get(position)
							.getProvice_id());
					intent.setClass(AddManagement.this, AddCity.class);
					// AddCity answers either RESULT_OK or 1, and both are handled in
					// onActivityResult.
					startActivityForResult(intent, CHOOSE_CITY);
				}
			});
			return contentView;
		}

		class MyHolder {
			TextView pname;
			LinearLayout llname;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		proinfo = new AddressInfo();
		Intent intent = new Intent();
		if (resultCode == RESULT_OK) {
			proinfo = (AddressInfo) data.getSerializableExtra("backpro");
			intent.putExtra("backADD", proinfo);
			AddManagement.this.setResult(RESULT_OK, intent);
			AddManagement.this.finish();
		} else if (resultCode == 1) {
			proinfo = (AddressInfo) data.getSerializableExtra("city");
			intent.putExtra("backADD1", proinfo);
			AddManagement.this.setResult(1, intent);
			AddManagement.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
