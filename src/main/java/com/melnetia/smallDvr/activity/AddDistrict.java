/*
 * Shows the districts of one city and returns the chosen district, possibly with a fourth level,
 * to AddCity. initData reads the city id and the AddressInfo from the intent under "cid" and
 * "city", then pulls that city's "district" array out of the shared city JSON. A row click calls
 * getForthAddress, which asks the server whether the district has a further level. Success opens
 * AddressForth, and failure finishes with the district itself. Whatever AddressForth returns with
 * RESULT_OK is passed up unchanged under "backcity", the key that AddCity reads.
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
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.EditPersonalRequest;
import com.melnetia.smallDvr.utils.CommonTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDistrict extends BaseActivity {

	private static final String TAG = "AddDistrict";

	private ListView Dlist;
	private List<AddressInfo> dbean;
	public static final int CHOOSE_FORTH = 3;
	private AddressInfo districtinfo;
	private String Cid;
	private TextView Cname;
	private String pname;
	private EditPersonalRequest request;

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
		CommonTitleBar.addLeftTitle(AddDistrict.this,
				getResources().getString(R.string.personal_info_select_addr), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddDistrict.this.onBackPressed();
					}
				});

		Cname = (TextView) findViewById(R.id.pro_name);
		Dlist = (ListView) findViewById(R.id.clist);
		initData();
	}

	private void initData() {
		// request must exist before any row click, since getForthAddress uses it.
		request = XfDvrHttp.create(EditPersonalRequest.class);
		pname = getIntent().getStringExtra("pName");
		// Header shows the province name and the city name separated by two spaces.
		Cname.setText(pname + "  " + getIntent().getStringExtra("cname"));
		Cid = getIntent().getStringExtra("cid");
		districtinfo = (AddressInfo) getIntent().getSerializableExtra("city");
		dbean = getDistrictBeans(BaseApplication.getInstance().getCityJson(), Cid);
		DistrictAdapter dadapter = new DistrictAdapter(this, dbean);
		Dlist.setAdapter(dadapter);
	}

	// Opens the fourth level list if the server has one, otherwise returns the district directly
	private void getForthAddress(final AddressInfo info) {
		HashMap<String, String> map = new HashMap<>();
		// The district's area id is sent as the "third" parameter; the callbacks here never read
		// the response body, only whether the call succeeded.
		map.put("third", info.getArea_id());
		request.addressForth(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
			@Override
			public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
				Intent intent = new Intent();
				// Both branches first copy the clicked district's id and name into districtinfo,
				// so the object sent onwards holds province, city and district together.
				districtinfo.setArea_id(info.getArea_id());
				districtinfo.setArea_name(info.getArea_name());
				intent.putExtra("backcity", districtinfo);
				intent.setClass(AddDistrict.this, AddressForth.class);
				// AddressForth reads this object from "backcity" and queries the same endpoint
				// again to fill its own list.
				startActivityForResult(intent, CHOOSE_FORTH);
			}

			@Override
			public void onFail(XfDvrHttpBean xfDvrHttpBean) {
				Intent intent = new Intent();
				districtinfo.setArea_id(info.getArea_id());
				districtinfo.setArea_name(info.getArea_name());
				intent.putExtra("backcity", districtinfo);
				// RESULT_OK makes AddCity treat this as a finished deep selection and forward it
				// as "backpro".
				AddDistrict.this.setResult(RESULT_OK, intent);
				AddDistrict.this.finish();
			}
		});
	}

	@Override
	protected void initViewListener() {

	}

	/**
	 * Collects the "district" items of each entry whose "cityid" equals cid; an entry with
	 * districts [{districtid:"d1",districtname:"A"}] adds one AddressInfo with area id d1 and name
	 * A. Returns null only when the string is not a JSON array.
	 */
	private List<AddressInfo> getDistrictBeans(String jsonstring, String cid) {
		JSONArray json;
		List<AddressInfo> beans;
		try {
			json = new JSONArray(jsonstring);
			beans = new ArrayList<AddressInfo>();
		} catch (Exception e) {
			return null;
		}
		// a parse error part way keeps the districts read so far
		try {
			for (int j = 0; j < json.length(); j++) {
				JSONObject obj = json.getJSONObject(j);
				if (cid.equals(obj.getString("cityid"))) {
					JSONArray arr = obj.getJSONArray("district");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObject = arr.getJSONObject(i);
						AddressInfo bean = new AddressInfo();
						bean.setArea_id(jsonObject.getString("districtid"));
						bean.setArea_name(jsonObject.getString("districtname"));
						beans.add(bean);
					}
				}
			}
		} catch (Exception e) {
		}
		return beans;
	}

	public class DistrictAdapter extends BaseAdapter {
		Context context;
		private List<AddressInfo> dList;

		public DistrictAdapter(Context context, List<AddressInfo> proList) {
			this.context = context;
			this.dList = proList;
		}

		@Override
		public int getCount() {
			return null == dList ? 0 : dList.size();
		}

		@Override
		public Object getItem(int position) {
			return dList.get(position);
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
				holder.dname = (TextView) contentView
						.findViewById(R.id.province_name);
				holder.llname = (LinearLayout) contentView
						.findViewById(R.id.llname);
				contentView.setTag(holder);
			} else {
				holder = (MyHolder) contentView.getTag();
			}
			holder.dname.setText(dList.get(position).getArea_name());

			// Replaced on every bind so that a recycled row clicks the district at its current
			// position.
			holder.llname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getForthAddress(dList.get(position));
				}
			});
			return contentView;
		}

		class MyHolder {
			TextView dname;
			LinearLayout llname;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results, such as backing out of AddressForth, keep this list open.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("backcity", data.getSerializableExtra("backforth"));
			AddDistrict.this.setResult(RESULT_OK, intent);
			AddDistrict.this.finish();
		}

	}
}
