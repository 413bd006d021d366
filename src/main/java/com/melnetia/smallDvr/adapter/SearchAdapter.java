/*
 * Lists music search results, each row holding an image loaded by Glide and a style name. Rows
 * reuse their views through the Viewhoder tag. Tapping a row's image opens MusicActivity for that
 * result. If a dismiss listener has been set, its disms is then called, so the owner can close the
 * search UI.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.MusicActivity;
import com.melnetia.smallDvr.bean.SearchMusicInfo;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private Context context;
    private List<SearchMusicInfo.DataBean> mlist;

    /**
     * Callback fired after a result's image is tapped and MusicActivity has been started.
     */
    public interface setdismissListener {
        void disms();
    }

    setdismissListener listener;

    public void setDislistener(setdismissListener listener) {
        this.listener = listener;
    }

    public SearchAdapter(Context context, List<SearchMusicInfo.DataBean> mlist) {
        this.context = context;
        this.mlist = mlist;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing. getItem and
        // getView still read the list directly.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int i) {
        return mlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Viewhoder hoder = null;
        // A null view means nothing can be recycled, so the row is inflated and both child views
        // are cached in the tag for later reuse.
        if (view == null) {
            hoder = new Viewhoder();
            view = LayoutInflater.from(context).inflate(R.layout.search_item, null, false);
            hoder.search_music_iv = (ImageView) view.findViewById(R.id.search_music_iv);
            hoder.search_music_tv = (TextView) view.findViewById(R.id.search_music_tv);
            view.setTag(hoder);
        } else {
            hoder = (Viewhoder) view.getTag();
        }
        final SearchMusicInfo.DataBean musicinfo = mlist.get(i);
        // Results whose image fails to load show the icon_addpic_unfocused drawable instead.
        Glide.with(context).load(musicinfo.getImg())
                .error(R.drawable.icon_addpic_unfocused)
                .into(hoder.search_music_iv);
        hoder.search_music_tv.setText(musicinfo.getStyle_name());

        hoder.search_music_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional: when none is set, the tap only starts MusicActivity.
                MusicActivity.skipActivity(context, musicinfo.getId(),"", musicinfo.getStyle_name());
                if (listener != null) {
                    listener.disms();
                }
            }
        });
        return view;
    }

    public class Viewhoder {
        ImageView search_music_iv;
        TextView search_music_tv;
    }
}
