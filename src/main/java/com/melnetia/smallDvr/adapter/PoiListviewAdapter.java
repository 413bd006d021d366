/*
 * Shows a list of place search results, each row with a name, an address, a distance and a "go
 * here" button. Rows are built in getView, and their views are reused through the ListItemView
 * holder stored as the row's tag. A tap on the button sends the destination to MapSearchUtil when
 * a user is logged in. It then starts GdRouteShowActivity with the start and end coordinates and
 * finishes the host activity.
 */
package com.melnetia.smallDvr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.map.GdRouteShowActivity;
import com.melnetia.smallDvr.bean.PoiAddessInfo;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.utils.MapSearchUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiListviewAdapter extends BaseAdapter{
	private List<PoiAddessInfo> infos;
	private Context mContext;
	/**
	 * Coordinates of the route's start point, copied from the constructor into every route Intent.
	 */
	private double locationLat,locationLng;
	/**
	 * Host screen, closed as soon as a route screen is launched.
	 */
	private Activity activity;

	public PoiListviewAdapter(Context mContext, List<PoiAddessInfo> infos,double locationLat,double locationLng,Activity activity) {
		 this.mContext = mContext;
		 this.infos = infos;
		 this.locationLat = locationLat;
		 this.locationLng = locationLng;
		this.activity=activity;
		 // The inflater is made once here and reused for every new row.
		 listContainer = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}
	/**
	 * Set only in the constructor, so getView can inflate rows without looking up the Context
	 * again.
	 */
	private LayoutInflater listContainer;
	
	/**
	 * ListView例子数据
	 *
	 */
	public final class ListItemView{ //例子组件集合
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public TextView goto_here;
	}
	
	/**
	 * 根据数据源position返回需要显示的的自定义组件
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//自定义视图
		ListItemView  listItemView = null;
		// A null convertView means no row can be recycled, so a new row is inflated and its four
		// TextViews are found once and cached in the tag. A recycled row skips the lookups by
		// reading the holder back.
		if (convertView == null) { //每一个item
			listItemView = new ListItemView();   //这里可以开始初始化每个item的控件
			//获取item_poilistview布局文件的视图
			convertView = listContainer.inflate(R.layout.item_poilistview, null);
			
			//获取控件对象
			listItemView.tv1=  (TextView) convertView.findViewById(R.id.item_poilistview_name);
			listItemView.tv2=(TextView) convertView.findViewById(R.id.item_poilistview_address);
			listItemView.tv3=  (TextView) convertView.findViewById(R.id.item_poilistview_distance);
			listItemView.goto_here=(TextView) convertView.findViewById(R.id.goto_here);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		// The item is read on every call, even for a recycled row, so the row never keeps text
		// from an earlier position.
		final  PoiAddessInfo poiAddessInfo=infos.get(position);
//		设置文字
		listItemView.tv1.setText(poiAddessInfo.getTitle());
		listItemView.tv2.setText(poiAddessInfo.getAddress());
		listItemView.tv3.setText(poiAddessInfo.getDistance());
		// A new listener is set each time the row is bound, replacing the one a recycled row held
		// for its old item.
		listItemView.goto_here.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address=poiAddessInfo.getAddress();
				poiAddessInfo.getTitle().substring(2,poiAddessInfo.getTitle().length());
				// Drops the "i、" numbering in front of the title, e.g. "12、X" gives "X".
				final String shortTitle=poiAddessInfo.getTitle().substring(poiAddessInfo.getTitle().indexOf("、")+1);
				// If the title has no "、", indexOf returns -1 and shortTitle is the whole title.
				// The search is sent to MapSearchUtil only when logged in, and its success
				// callback does nothing. The route screen opens either way.
				if (LoginJudge.hasLogined()){
					Map<String,String> map = new HashMap<>();
					map.put("userid",BaseApplication.getInstance().getLoginInfo().getUserId());
					map.put("addr",shortTitle);
					map.put("detail",address);
					map.put("longitude", String.valueOf(poiAddessInfo.getEndLatlng().longitude));
					map.put("latitude",String.valueOf(poiAddessInfo.getEndLatlng().latitude));
					MapSearchUtil.getInstance().addSearch(map, new MapSearchUtil.OnNetWorkListener() {
						@Override
						public void success() {
						}
					});
				}
				Intent intent=new Intent(mContext, GdRouteShowActivity.class);
				Bundle bundle=new Bundle();
				// The current latitude goes under "citydwstart" and the current longitude under
				// "citydwsend". The destination's latitude and longitude go under "citystart" and
				// "citysend".
				bundle.putDouble("citydwstart", locationLat);
				bundle.putDouble("citydwsend", locationLng);
				bundle.putDouble("citystart", poiAddessInfo.getEndLatlng().latitude);
				bundle.putDouble("citysend", poiAddessInfo.getEndLatlng().longitude);
				bundle.putString("title",shortTitle);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				// Finishing here takes the host activity off the back stack, so Back from the
				// route screen does not return to this list.
				activity.finish();
			}
		});
		return convertView;
	}
}
