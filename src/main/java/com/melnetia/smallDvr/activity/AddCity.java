/*
 * Shows the cities of one province and returns the chosen one to its caller. initView finds the
 * views and calls initData, which reads the province id, the province name and a partly filled
 * AddressInfo from the launching intent, then filters the shared city JSON into the list. A row
 * click writes the city into that AddressInfo and either opens AddDistrict for the next level or
 * finishes at once with result code 1. When the district chain answers RESULT_OK, onActivityResult
 * passes its address back up under "backpro".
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

public class AddCity extends BaseActivity {
	private static final String TAG = "AddCity";
	private String Pid;
	private ListView clist;
	private List<AddressInfo> citybean;
	public static final int CHOOSE_DISTRICT = 2;
	private AddressInfo cityinfo;
	private TextView proname;

	/**
	 * Set from the "isFromPeccancy" extra; when true, a click stops at city level even for cities
	 * that have districts.
	 */
	private boolean isPeccancy = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
	}

	@Override
	protected void initTitle(TitleViews titleViews) {
		titleViews.titleContainer.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {
		CommonTitleBar.addLeftTitle(AddCity.this,
				getResources().getString(R.string.personal_info_select_addr), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddCity.this.onBackPressed();
					}
				});

		proname = (TextView) findViewById(R.id.pro_name);
		clist = (ListView) findViewById(R.id.clist);
		initData();
	}

	private void initData() {

		isPeccancy = getIntent().getBooleanExtra("isFromPeccancy", false);

		proname.setText(getIntent().getStringExtra("pname") + " ");
		Pid = getIntent().getStringExtra("pid");
		citybean = getCityBeans(BaseApplication.getInstance().getCityJson(),
				Pid);
		CityAdapter cityadapter = new CityAdapter(this, citybean);
		clist.setAdapter(cityadapter);
		// Holds the chosen province; the row click fills in its city fields, so it must be set
		// before any row is clicked.
		cityinfo = (AddressInfo) getIntent().getSerializableExtra("province");
	}

	@Override
	protected void initViewListener() {

	}

	@Override
	protected void onResume() {
		// Re-read before every resume, so after returning from AddDistrict cityinfo again comes
		// from the launching intent.
		cityinfo = (AddressInfo) getIntent().getSerializableExtra("province");
		super.onResume();
	}

	/**
	 * Builds the list of cities whose "provinceid" equals pid by scanning every entry; returns
	 * null only when the string is not a JSON array, which the adapter shows as an empty list.
	 */
	private List<AddressInfo> getCityBeans(String jsonstring, String pid) {
		JSONArray json;
		List<AddressInfo> beans;
		try {
			json = new JSONArray(jsonstring);
			beans = new ArrayList<AddressInfo>();
		} catch (Exception e) {
			return null;
		}
		// a parse error part way keeps the cities read so far
		try {
			for (int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				if (pid.equals(obj.getString("provinceid"))) {
					AddressInfo cBean = new AddressInfo();
					cBean.setCity_id(obj.getString("cityid"));
					cBean.setCity_name(obj.getString("cityname"));
					JSONArray jarr = obj.getJSONArray("district");

					// For example, a city whose "district" is [] gets hasArae false, so clicking
					// it returns the city straight away instead of opening AddDistrict.
					if (jarr != null && jarr.length() == 0) {// 判断是否有下级区县
						cBean.setHasArae(false);
					} else {
						cBean.setHasArae(true);
					}

					beans.add(cBean);
				}

			}
		} catch (Exception e) {
		}
		return beans;

	}

	public class CityAdapter extends BaseAdapter {
		Context context;
		private List<AddressInfo> cList;

		public CityAdapter(Context context, List<AddressInfo> proList) {
			this.context = context;
			this.cList = proList;
		}

		@Override
		public int getCount() {
			return null == cList ? 0 : cList.size();
		}

		@Override
		public Object getItem(int position) {
			return cList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the holder stored in the view tag, but the click listener is
		 * replaced on every call because it captures this row's position.
		 */
		@Override
		public View getView(final int position, View contentView,
				ViewGroup parent) {
			MyHolder holder;
			if (contentView == null) {
				holder = new MyHolder();
				contentView = LayoutInflater.from(context).inflate(
						R.layout.province_item, null);
				holder.cname = (TextView) contentView
						.findViewById(R.id.province_name);
				holder.llname = (LinearLayout) contentView
						.findViewById(R.id.llname);
				contentView.setTag(holder);
			} else {
				holder = (MyHolder) contentView.getTag();
			}
			holder.cname.setText(cList.get(position).getCity_name());
			holder.llname.setOnClickListener(new View.OnClickListener() {
				Intent intent = new Intent();

				@Override
				public void onClick(View v) {
					cityinfo.setCity_id(cList.get(position).getCity_id());
					cityinfo.setCity_name(cList.get(position).getCity_name());

					// Only cities with districts, and only when the flag is off, go one level
					// deeper; that screen's answer arrives in onActivityResult.
					if (cList.get(position).isHasArae() && !isPeccancy) {
						intent.putExtra("city", cityinfo);
						intent.putExtra("pName", getIntent().getStringExtra("pname"));
						intent.putExtra("cname", cList.get(position).getCity_name());
						intent.putExtra("cid", cList.get(position).getCity_id());
						intent.setClass(AddCity.this, AddDistrict.class);
						startActivityForResult(intent, CHOOSE_DISTRICT);

					} else {
						intent.putExtra("city", cityinfo);
						// Code 1 differs from RESULT_OK (-1), which is how AddManagement tells a
						// city-level answer ("city") from a deeper one ("backpro").
						AddCity.this.setResult(1, intent);
						AddCity.this.finish();
					}
				}
			});
			return contentView;
		}

		class MyHolder {
			TextView cname;
			LinearLayout llname;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = new Intent();
		cityinfo = new AddressInfo();
		// Any other result code, such as backing out of AddDistrict, leaves this list open for
		// another pick.
		if (resultCode == RESULT_OK) {
			cityinfo = (AddressInfo) data.getSerializableExtra("backcity");
			intent.putExtra("backpro", cityinfo);
			AddCity.this.setResult(RESULT_OK, intent);
			AddCity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
