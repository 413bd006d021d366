/*
 * Feeds a list view with one row per MJRoutesBean, showing the route name, a formatted time and a
 * distance, and highlighting the checked route. Tapping a row rewrites the checked flags in the
 * list so exactly the tapped route is checked, then redraws every row and tells the owning
 * GdRouteShowActivity which position was chosen. The adapter keeps the caller's list reference
 * rather than its own, so other holders of that list see the selection change.
 */
package com.melnetia.smallDvr.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.map.GdRouteShowActivity;
import com.melnetia.smallDvr.utils.TimeUtils;

import java.util.List;

public class GdRoutesAdapter extends BaseAdapter {
    private Context context;
    private List<MJRoutesBean> beanList;
    /**
     * Receives changeRoute with the tapped position after the list has been updated.
     */
    private GdRouteShowActivity activity;

    public GdRoutesAdapter(Context context, List<MJRoutesBean> beanList,GdRouteShowActivity activity) {
        this.context = context;
        this.beanList = beanList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the list is reordered.
        return position;
    }

    /**
     * A recycled row is reused when one is passed in; the Holder in its tag saves a findViewById
     * call per view on each bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MJRoutesBean routesBean = beanList.get(position);
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gd_routes, null);
            holder.item_gd_route_ll = (LinearLayout) convertView.findViewById(R.id.item_gd_route_ll);
            holder.item_gd_route_name = (TextView) convertView.findViewById(R.id.item_gd_route_name);
            holder.item_gd_route_time = (TextView) convertView.findViewById(R.id.item_gd_route_time);
            holder.item_gd_route_distance = (TextView) convertView.findViewById(R.id.item_gd_route_distance);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.item_gd_route_name.setText(routesBean.getRoute_name());
        holder.item_gd_route_time.setText(TimeUtils.setTime(routesBean.getRoute_time()));
        // Metres divided by 1000 as a double; for example, 12345 gives "12.345", which the next
        // branch cuts to one decimal.
        String distance_km = String.valueOf(routesBean.getRoute_distance()/1000d);
        if(routesBean.getRoute_distance() >= 1000d){
            // Keeps the text up to one digit after the point, truncating rather than rounding,
            // then appends the kilometre suffix. For example, 12345 becomes "12.3" and 1999
            // becomes "1.9".
            holder.item_gd_route_distance.setText( distance_km.substring(0, distance_km.indexOf(".") + 2)+"公里");
        }else{
            // Below 1000, the raw value is shown with the metre suffix, in whatever text
            // String.valueOf gives for its type.
            holder.item_gd_route_distance.setText(String.valueOf(routesBean.getRoute_distance())+"米");
        }
        // Both branches set all four views explicitly, because a recycled row may still carry the
        // selected state of the route it showed before.
        if (routesBean.isChecked()) {
            holder.item_gd_route_name.setSelected(true);
            holder.item_gd_route_time.setSelected(true);
            holder.item_gd_route_distance.setSelected(true);
            holder.item_gd_route_ll.setSelected(true);
        } else {
            holder.item_gd_route_name.setSelected(false);
            holder.item_gd_route_time.setSelected(false);
            holder.item_gd_route_distance.setSelected(false);
            holder.item_gd_route_ll.setSelected(false);
        }
        // A new listener is attached on every bind, so the captured position matches the route
        // this row now shows even after recycling.
        holder.item_gd_route_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every other route's flag, so at most one route is checked after a tap.
                for (int i = 0; i < beanList.size(); i++) {
                    if(i == position){
                        beanList.get(i).setChecked(true);
                    }else {
                        beanList.get(i).setChecked(false);
                    }

                }
                // The flags are updated before the redraw so the refreshed rows show the new
                // highlight; the activity is notified last.
                notifyDataSetChanged();
                activity.changeRoute(position);
            }
        });


        return convertView;
    }

    /**
     * Caches one row's views; each inflated row stores its own instance in its tag.
     */
    class Holder {
        LinearLayout item_gd_route_ll;
        TextView item_gd_route_name;
        TextView item_gd_route_time;
        TextView item_gd_route_distance;
    }
}
