/*
 * Pages a photo list across exactly four ViewPager pages, each showing a grid through
 * ImgGvAdapter. The constructor splits the photos by index into four page lists once and appends a
 * delete-button cell to each. Taps are reported through setImgListener: the trailing cell calls
 * setdete, and any other cell calls setpos with the photo's index in the whole list. Each page
 * also marks its own dot among four indicator images.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public class ImgAdapter extends PagerAdapter {
    /**
     * The page lists hold indices 0–19, 20–39 and 40–59, and the last holds every index from 60
     * up, so it is not limited to 20 photos. Each list ends with the extra delete cell.
     */
    private List<PhotoBean> images0 = new ArrayList<>();
    private List<PhotoBean> images1 = new ArrayList<>();
    private List<PhotoBean> images2 = new ArrayList<>();
    private List<PhotoBean> images3 = new ArrayList<>();


    private Context context;
    private List<PhotoBean> images;
    /**
     * These view fields are overwritten on each instantiateItem, so they refer only to the last
     * page built. The click listener relies on the captured position instead.
     */
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv4;
    setImgListener listener;

    public void setListener(setImgListener listener) {
        this.listener = listener;
    }

    private GridView photo_gv;

    public ImgAdapter(Context context, List<PhotoBean> images) {
        this.context = context;
        this.images = images;
        // The photos are bucketed once here, so later changes to the passed list do not reach the
        // pages. For example, 45 photos give 20, 20, 5 and 0 photos, plus one delete cell each.
        for (int i = 0; i < images.size(); i++) {
            if (i <= 19) {
                images0.add(images.get(i));
            } else if (i <= 39) {
                images1.add(images.get(i));
            } else if (i <= 59) {
                images2.add(images.get(i));
            } else {
                images3.add(images.get(i));
            }
        }

        // Every page, even one with no photos, ends with the delete cell. An empty page therefore
        // shows just that cell at index 0.
        images0.add(new PhotoBean(R.drawable.shanchuiv));
        images1.add(new PhotoBean(R.drawable.shanchuiv));
        images2.add(new PhotoBean(R.drawable.shanchuiv));
        images3.add(new PhotoBean(R.drawable.shanchuiv));
    }

    @Override
    public int getCount() {
        // Four pages always exist, regardless of how many photos there are.
        return 4;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LinearLayout.inflate(context, R.layout.img_photo, null);
        photo_gv = (GridView) view.findViewById(R.id.photo_gv);
        iv1 = (ImageView) view.findViewById(R.id.iv1);
        iv2 = (ImageView) view.findViewById(R.id.iv2);
        iv3 = (ImageView) view.findViewById(R.id.iv3);
        iv4 = (ImageView) view.findViewById(R.id.iv4);
        ImgGvAdapter gvAdapter = new ImgGvAdapter(context, mlist(position));
        photo_gv.setAdapter(gvAdapter);
        // Marks the current page's dot. Position 3 falls into the else branch.
        if (position == 0) {
            iv1.setImageResource(R.drawable.xf_point_hei);
        } else if (position == 1) {
            iv2.setImageResource(R.drawable.xf_point_hei);
        } else if (position == 2) {
            iv3.setImageResource(R.drawable.xf_point_hei);
        } else {
            iv4.setImageResource(R.drawable.xf_point_hei);
        }

        // the last cell of each page is the delete button; other cells map to the overall photo index
        photo_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listener != null) {
                    if (position == 0) {
                        // The delete cell is the final item, so its index equals size - 1.
                        if (i == images0.size() - 1) {
                            listener.setdete();
                        } else {
                            listener.setpos(i);
                        }
                    } else if (position == 1) {
                        if (i == images1.size() - 1) {
                            listener.setdete();
                        } else {
                            // Adds the page offset to get the overall index; for example, cell 5
                            // on page 1 reports 25.
                            listener.setpos(i + 20);
                        }
                    } else if (position == 2) {
                        if (i == images2.size() - 1) {
                            listener.setdete();
                        } else {
                            listener.setpos(i + 40);
                        }
                    } else {
                        if (i == images3.size() - 1) {
                            listener.setdete();
                        } else {
                            // Page 3 uses offset 60 for all of its cells, including those beyond
                            // the first 20.
                            listener.setpos(i + 60);
                        }
                    }

                }
            }
        });
        // The inflated view is both added to the container and returned as the page key that
        // isViewFromObject compares.
        container.addView(view);
        return view;
    }

    /**
     * Maps a page position to its list; any value other than 0, 1 or 2 gets the last list.
     */
    private List<PhotoBean> mlist(int i) {
        if (i == 0) {
            return images0;
        } else if (i == 1) {
            return images1;
        } else if (i == 2) {
            return images2;
        }
        return images3;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Implemented by the owner. setdete reports the delete-cell tap, and setpos reports a photo's
     * index in the original list.
     */
    public interface setImgListener {
        void setdete();

        void setpos(int pos);
    }

}
