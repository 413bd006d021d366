/*
 * Shows the fourth address level below a district and returns the choice. initData reads the
 * AddressInfo under "backcity", shows its province, city and area names, sets up an empty list and
 * starts the server query for the area id. The response's "data" array fills dbean, the same list
 * the adapter holds, so notifyDataSetChanged makes the new rows appear. A row click writes the
 * item's id and name into the AddressInfo and finishes with RESULT_OK under "backforth", which
 * AddDistrict passes on.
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
import android.widget.Toast;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.AddressInfo;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.EditPersonalRequest;
import com.melnetia.smallDvr.utils.CommonTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressForth extends BaseActivity {

	private static final String TAG = "AddressForth";
	private AddressInfo districtinfo;
	private ListView Dlist;
	private List<AddressInfo> dbean;
	private TextView Dname;
	private String Did;
	private ForthAdapter adapter;
	private EditPersonalRequest request;
	public static Boolean GO_ADDSITE = false;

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
		CommonTitleBar.addLeftTitle(AddressForth.this,
				getResources().getString(R.string.personal_info_select_addr), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddressForth.this.onBackPressed();
					}
				});
		Dname = (TextView) findViewById(R.id.pro_name);
		Dlist = (ListView) findViewById(R.id.clist);
		initData();
	}

	private void initData() {
		request = XfDvrHttp.create(EditPersonalRequest.class);
		districtinfo = (AddressInfo) getIntent().getSerializableExtra(
				"backcity");
		// Needs an AddressInfo with an area id under "backcity"; AddDistrict puts one there before
		// starting this screen.
		Did = districtinfo.getArea_id();
		Dname.setText(districtinfo.getProvice_name() + " "
				+ districtinfo.getCity_name() + " " + districtinfo.getArea_name());
		// dbean and the adapter's dList are the same list object, so items added later in
		// onSuccess show up without building a new adapter.
		dbean = new ArrayList<AddressInfo>();
		adapter = new ForthAdapter(this, dbean);
		Dlist.setAdapter(adapter);
		getForthAddress(Did);
	}

	@Override
	protected void initViewListener() {

	}

	private void getForthAddress(String did) {
		HashMap<String, String> map = new HashMap<>();
		map.put("third", did);
		// The call is queued asynchronously, and the list stays empty until onSuccess adds rows.
		request.addressForth(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
			@Override
			public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
				try {
					JSONObject json = new JSONObject(xfDvrHttpBean.getJsonStr());
					JSONHelpUtil jsonHelp = new JSONHelpUtil(json);
					// Each element of "data" is read for "name" and "id"; for example
					// {"id":"9","name":"X"} becomes an AddressInfo with forth id 9 and forth name
					// X.
					JSONArray jarr = jsonHelp.getJSONArray("data");
					List<AddressInfo> result = new ArrayList<>();
					for (int i = 0; i < jarr.length(); i++) {
						AddressInfo info = new AddressInfo();
						JSONHelpUtil job = new JSONHelpUtil(jarr.getJSONObject(i));
						info.setForth_name(job.getString("name"));
						info.setForth_id(job.getString("id"));
						result.add(info);
					}
					dbean.addAll(result);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(XfDvrHttpBean xfDvrHttpBean) {
				// On failure the server's info text is shown and the list stays empty.
				Toast.makeText(AddressForth.this, xfDvrHttpBean.getInfo(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public class ForthAdapter extends BaseAdapter {
		Context context;
		private List<AddressInfo> dList;

		public ForthAdapter(Context context, List<AddressInfo> proList) {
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
			holder.dname.setText(dList.get(position).getForth_name());
			holder.llname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// districtinfo already holds province, city and district, so the returned
					// object carries all four levels.
					districtinfo.setForth_id(dList.get(position).getForth_id());
					districtinfo.setForth_name(dList.get(position).getForth_name());
					intent.putExtra("backforth", districtinfo);
					AddressForth.this.setResult(RESULT_OK, intent);
					AddressForth.this.finish();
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
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			// Forwards an "address" extra under "backforth", the key AddDistrict reads on
			// RESULT_OK.
			intent.putExtra("backforth", data.getSerializableExtra("address"));
			AddressForth.this.setResult(RESULT_OK, intent);
			AddressForth.this.finish();
		}
	}
}
