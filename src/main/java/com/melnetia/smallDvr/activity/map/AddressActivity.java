/*
 * Lets the user search for a destination and forwards the choice to PoiKeywordSearchActivity.
 * Typing in the search box starts an asynchronous AMap POI keyword search within the city passed
 * in, and the results are listed. An empty box shows the logged-in user's search history, which is
 * fetched from the server on each onResume. Tapping a result, a history row or one of four
 * category shortcuts sends the chosen text and the location extras on, then finishes this screen.
 * The `data` list is shared by history loading, the history click handler and the clear action.
 */
package com.melnetia.smallDvr.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.HistoryListViewAdapter;
import com.melnetia.smallDvr.adapter.MyListViewAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.AddressResultBean;
import com.melnetia.smallDvr.bean.NavSearchBean;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.utils.MapSearchUtil;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索地点
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout address_layout_back;//回退按钮
	private AutoCompleteTextView address_search_edit;//搜索框
	private ListView address_listView;//接口返回数据的那个listview;
	private PoiSearch.Query query;
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Reset to 0 by every new query, so only the first page is ever requested.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	private MyListViewAdapter myAdapter;
	private List<PoiItem> poiItems;// poi数据
	/**
	 * Rebuilt from each accepted search response; result clicks index into it, so its positions
	 * match the adapter built from the same list.
	 */
	public List<AddressResultBean> listString;
	private PoiSearch poiSearch;
	private AddressResultBean addressResultBean;
	private String name;
	private TextView history_txt;//没有搜索记录
	private ListView historyList;//历史搜索
	private HistoryListViewAdapter historyListViewAdapter;
	/**
	 * Starts empty and is replaced by the server's history list; the history footer sits at
	 * position data.size().
	 */
	private List<NavSearchBean> data;
	public double longitude;
	private TextView tv_history;//清空搜索记录
	private double latitude;
	/**
	 * Read from the launching intent and forwarded unchanged in intentActivity; both default to 0
	 * when the extras are absent.
	 */
	private double dwlon;//定位经度
	private double dwlat;//定位纬度
	private String city;//定位城市
	private TextView history_empty;
	private TextView history_recond;//历史记录

	@Override
	protected void initTitle(BaseActivity.TitleViews titleViews) {
		titleViews.titleContainer.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initViewListener() {

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addess);
		dwlat = this.getIntent().getDoubleExtra("dwlat", 0);
		dwlon = this.getIntent().getDoubleExtra("dwlon", 0);
		// Null when the extra is missing; it is used as the search city and forwarded as-is.
		city = this.getIntent().getStringExtra("city");
		findViewById(R.id.address_park).setOnClickListener(this);
		findViewById(R.id.address_hotel).setOnClickListener(this);
		findViewById(R.id.address_gas_station).setOnClickListener(this);
		findViewById(R.id.address_spot).setOnClickListener(this);
		data = new ArrayList<>();
		View bottomView = View.inflate(this, R.layout.foot_view, null);
		tv_history = (TextView) bottomView.findViewById(R.id.tv_history);
		tv_history.setOnClickListener(this);
		address_layout_back = (LinearLayout) findViewById(R.id.address_layout_back);
		address_layout_back.setOnClickListener(this);
		address_search_edit = (AutoCompleteTextView) findViewById(R.id.address_search_edit);
		address_listView = (ListView) findViewById(R.id.address_listView);
		history_txt = (TextView) findViewById(R.id.history_txt);
		historyList = (ListView) findViewById(R.id.history_list);
		history_empty = (TextView) findViewById(R.id.history_txt);
		history_recond = (TextView) findViewById(R.id.history_recond);
		historyListViewAdapter = new HistoryListViewAdapter(AddressActivity.this);
		// `data` was created empty just above, so this branch always runs here and sets the
		// footer's initial text.
		if(data.size() == 0){
			tv_history.setText("清空搜索记录");
		}
		// The footer is the clear-history control and follows the history rows, e.g. with 3
		// records rows are 0-2 and the footer is 3.
		historyList.addFooterView(bottomView);

		address_search_edit.addTextChangedListener(textlistener);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击的是底部的清空按钮
				if (position == data.size()) {
					return;
				}
				intentActivity(data.get(position).getDestination(), false);
			}
		});
		address_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the display name of the tapped result as the address to search on the next
				// screen.
				intentActivity(listString.get(position).getName(), false);
			}
		});
	}

	//搜索框监听事件
	private TextWatcher textlistener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Trimming makes input of only spaces behave like an empty box.
			String newText = s.toString().trim();
			// 动态显隐
			if (!TextUtils.isEmpty(newText)) {
				address_listView.setVisibility(View.VISIBLE);
				history_empty.setVisibility(View.GONE);
				historyList.setVisibility(View.GONE);
				history_recond.setVisibility(View.GONE);
				// Fires on every change with non-empty text, so each keystroke issues a fresh
				// query.
				doSearchQuery(newText);
			} else {
				// With an empty box, history is shown when any exists, otherwise the empty-history
				// hint.
				if(data != null && data.size()> 0){
					address_listView.setVisibility(View.GONE);
					historyList.setVisibility(View.VISIBLE);
					historyListViewAdapter.setData(data);
					historyListViewAdapter.notifyDataSetChanged();
					history_recond.setVisibility(View.GONE);
				}else {
					address_listView.setVisibility(View.GONE);
					history_empty.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, so history reflects changes made
		// elsewhere.
		getHistoryData();
	}

	//get history
	private void getHistoryData(){
		// Without a login no request is made and the history views keep their current state.
		if(!LoginJudge.hasLogined()){
			return;
		}
		Map<String,String> map = new HashMap<>();
		map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
		// Only the first page of history is requested.
		map.put("page", "1");
		MapSearchUtil.getInstance().searchList(map, new MapSearchUtil.OnSearchListListener() {
			@Override
			public void searchList(List<NavSearchBean> result) {
				data = result;
				notifyAdapter();
			}

			@Override
			public void fail() {
				// On failure `data` keeps its previous contents, so the old list or the empty hint
				// is shown.
				notifyAdapter();
			}
		});
	}

	private void notifyAdapter() {
		if(data != null && data.size() > 0){
			historyList.setVisibility(View.VISIBLE);
			history_recond.setVisibility(View.GONE);
			history_empty.setVisibility(View.GONE);
			historyListViewAdapter.setData(data);
			// The adapter is attached here rather than in onCreate, after the footer has been
			// added.
			historyList.setAdapter(historyListViewAdapter);
			historyListViewAdapter.notifyDataSetChanged();
		}else {
			history_empty.setVisibility(View.VISIBLE);
			history_recond.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
		}
	}

	/**
	 * 搜索框提交事件
	 */
	private String trim;
	/**
	 * Builds a keyword query with an empty category limited to `city`, 20 items per page, page 0,
	 * and runs it asynchronously; a new PoiSearch is created for each call.
	 */
	private void doSearchQuery(String newText) {
		trim = newText.toString().trim();
		currentPage = 0;
		query = new PoiSearch.Query(trim, "", city);
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(citysearchlistene);
		poiSearch.searchPOIAsyn();
	}
	private PoiSearch.OnPoiSearchListener citysearchlistene =new PoiSearch.OnPoiSearchListener() {



		@Override
		public void onPoiSearched(PoiResult poiResult, int rCode) {
			// Only a response code of 1000 is handled; any other code is dropped without feedback.
			if (rCode == 1000) {
				if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
					// Comparing with the latest `query` drops late responses to earlier
					// keystrokes, so the list always matches the current text.
					if (poiResult.getQuery().equals(query)) {
						AddressActivity.this.poiResult = poiResult;
						poiItems = AddressActivity.this.poiResult
								.getPois();// 取得第一页的poiitem数据，页数从数字0开始
						listString = new ArrayList<AddressResultBean>();
						for (int i = 0; i < poiItems.size(); i++) {
							name = poiItems.get(i).getTitle();
							String adName = poiItems.get(i).getAdName();
							String cityName = poiItems.get(i).getCityName();
							// City name and district name joined with no separator, e.g. city "A"
							// and district "B" give "AB".
							String address = cityName + adName;

							latitude = poiItems
								.get(i).getLatLonPoint()
								.getLatitude();
							longitude = poiItems
								.get(i)
								.getLatLonPoint()
								.getLongitude();

							Debug.d("onGetInputtips", "====="+latitude+"====="+longitude);

							addressResultBean = new AddressResultBean(name, address);
							listString.add(addressResultBean);
						}
						// A new adapter is created for each accepted response rather than updating
						// the old one.
						myAdapter = new MyListViewAdapter(
								AddressActivity.this, listString);
						address_listView.setAdapter(myAdapter);
						myAdapter.notifyDataSetChanged();
					}
				} else {
					// Shown only when the code is 1000 but the result or its query is null.
					ToastUtil.getInstance(AddressActivity.this).showToast("搜索失败,请重新搜索");
				}
			}
		}

		@Override
		public void onPoiItemSearched(PoiItem poiItem, int i) {

		}
	};

	/**
	 * Passes the typed text as "startaddress" only when it is non-empty. `isBoolean` is true for
	 * the category shortcuts and false for result or history picks. finish() removes this screen,
	 * so Back from the next screen skips it.
	 */
	public void intentActivity(String address, boolean isBoolean) {
		Debug.d("address", "==" + address);
		String startAddress = address_search_edit.getText().toString().trim();
		Intent intent = new Intent(this, PoiKeywordSearchActivity.class);
		if (!TextUtils.isEmpty(startAddress)) {
			intent.putExtra("startaddress", startAddress);
		}
		intent.putExtra("isboolean", isBoolean);
		intent.putExtra("address", address);
		intent.putExtra("locationLat", dwlat);
		intent.putExtra("locationLng", dwlon);
		intent.putExtra("locationCity", city);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.address_layout_back:
				finish();
				break;
			case R.id.address_park:
				intentActivity(getResources().getString(R.string.address_park), true);
				break;
			case R.id.address_hotel:
				intentActivity(getResources().getString(R.string.address_hotel), true);
				break;
			case R.id.address_gas_station:
				intentActivity(getResources().getString(R.string.address_gas_station), true);
				break;
			case R.id.address_spot:
				intentActivity(getResources().getString(R.string.address_spot), true);
				break;
			case R.id.tv_history:
				// Clearing history is ignored for users who are not logged in.
				if(!LoginJudge.hasLogined()){
					return;
				}
				Map<String,String> map = new HashMap<>();
				map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
				MapSearchUtil.getInstance().clearSearch(map, new MapSearchUtil.OnNetWorkListener() {
					@Override
					public void success() {
						// Only a success callback is given, so on failure the list and footer text
						// stay unchanged.
						data.clear();
						historyListViewAdapter.notifyDataSetChanged();
						tv_history.setText("暂无搜索记录");
						history_recond.setVisibility(View.GONE);
						history_empty.setVisibility(View.GONE);
					}
				});
				break;
		}
	}


	}
