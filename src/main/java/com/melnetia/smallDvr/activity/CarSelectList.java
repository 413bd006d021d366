/*
 * Lets the user pick a car by brand, model and detail from a catalogue JSON and returns the choice
 * to the calling activity. onCreate shows a loading dialog and starts a background thread that
 * runs init(), which gets the brand data through getLen and getData (cached on BaseApplication)
 * and builds a brand → model → detail node tree. The handler then binds that tree on the UI thread
 * through initAdapter, and llinit builds an A–Z side index with two overlay views added through
 * WindowManager. Taps on brand, model and detail rows reach first_groupListener, stvGroupEvent and
 * stvClickEvent, which fill one shared SelectCarInfo, record the choice in a recent list and
 * finish with RESULT_OK.
 */
package com.melnetia.smallDvr.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.SuperTreeViewAdapter;
import com.melnetia.smallDvr.adapter.SuperTreeViewAdapter.SuperTreeNode;
import com.melnetia.smallDvr.adapter.TreeViewAdapter;
import com.melnetia.smallDvr.adapter.TreeViewAdapter.TreeNode;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.SelectCarInfo;
import com.melnetia.smallDvr.bean.ShareLastProperty;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.utils.CharacterParser;
import com.melnetia.smallDvr.utils.CommonTitleBar;
import com.melnetia.smallDvr.utils.CompareUtil;
import com.melnetia.smallDvr.utils.DialogLoading;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSelectList extends BaseActivity {
	/**
	 * Intent extra read in onCreate with a default of true; while the resulting flag is true, the
	 * "不限" entries are added to the tree and handled by the listeners.
	 */
	public static final String NO_SHOW_UNLIMITED = "noShowUnlimited";
	/**
	 * Extra key under which the chosen SelectCarInfo is put in the result intent.
	 */
	public static final String ACTIVITY_RESULT_KEY = "result_key";
	private ExpandableListView expandableListView;
	private TextView tvTitle;
	private TreeViewAdapter adapter;
	private int mLettersLength = 0;
	/**
	 * Brand maps built by init, each holding brandid, logo and brandname; being static, the list
	 * is replaced on every init and read by superAdapter through the shared node list.
	 */
	public static List<HashMap<String, Object>> parent;
	private List<HashMap<String, Object>> list_brand;
	private List<HashMap<String, Object>> list_model;
	private List<HashMap<String, Object>> list_detail;
	private LayoutInflater inflater;
	/**
	 * Maps an index letter, or the common-brands label, to the position in the sorted brand name
	 * list of the first brand with that initial; filled by llinit and read by findLocation to
	 * scroll.
	 */
	private HashMap<String, Integer> mAlphaIndexMap = new HashMap<String, Integer>();
	private static String[] LETTERS;
	private TextView mDialogText;
	private LinearLayout mLinearLayout;
	/**
	 * While true, addWindow does nothing, so the overlay views are added to the window manager at
	 * most once; removeWindow resets it.
	 */
	private boolean isShowDialogText = false;
	private Handler mHandler = new Handler();
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	private WindowManager mWindowManager;
	private WindowManager mWindowManagerSec;
	public static String carType = "";
	private boolean isFirstGetWH = true;
	private boolean isSecondGetWH = true;
	private List<String> brands = new ArrayList<String>();
	private TextView tvASMCursor;
	int height = 0;
	int titleHeight = 0;
	private SuperTreeViewAdapter superAdapter;
	/**
	 * Stays false until delayToBackHandler fires 1500 ms after onCreate; onBackPressed ignores
	 * presses before then.
	 */
	private boolean isCanBack = false;
	android.view.WindowManager.LayoutParams cursorLayoutParams;
	private boolean isShowUnlimited;

	public Handler delayToBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isCanBack = true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auto_select_main);
		// Starts the 1.5 second delay that enables back navigation.
		delayToBackHandler.sendEmptyMessageDelayed(0, 1500);
		// 标题栏
		CommonTitleBar.addLeftTitle(CarSelectList.this, "车型选择",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// Index letters; mLettersLength is used by the touch listener to split the index bar
		// height into equal bands.
		LETTERS = new String[] { "A", "B", "C", "D", "E", "F", "G", "H",
				"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
				"U", "V", "W", "X", "Y", "Z" };
		mLettersLength = LETTERS.length;
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Two references from the same service, one used for the large letter overlay and one for
		// the moving cursor overlay.
		mWindowManagerSec = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		property = new ShareLastProperty(getApplicationContext());
		mDialogLoading = new DialogLoading(CarSelectList.this);
		mDialogLoading.show();
		inflater = LayoutInflater.from(this);
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);
		mLinearLayout = (LinearLayout) findViewById(R.id.autoselect_ll);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		tvTitle = (TextView) findViewById(5);
		// The title's measured height is recorded once before its first draw and later feeds the
		// cursor overlay's vertical offset.
		tvTitle.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (isFirstGetWH) {
							titleHeight = tvTitle.getMeasuredHeight();
							isFirstGetWH = false;
						}
						return true;
					}
				});

		isShowUnlimited = getIntent().getBooleanExtra(NO_SHOW_UNLIMITED, true);
		// Parsing runs off the UI thread; on success the node list goes to handler with what 1,
		// and on any exception an empty message with what 0 is sent so the loading dialog is still
		// dismissed.
		new Thread() {
			public void run() {
				try {
					List<SuperTreeViewAdapter.SuperTreeNode> initTreeList = init();
					Message msg = handler.obtainMessage();
					msg.obj = initTreeList;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
		// The listeners that use carInfo can only fire after the handler has run initAdapter on
		// the main thread, which happens after onCreate returns, so creating it here is in time.
		carInfo = new SelectCarInfo();
	}

	@Override
	protected void initTitle(TitleViews titleViews) {
		// The base title container is hidden; the visible title comes from CommonTitleBar in
		// onCreate.
		titleViews.titleContainer.setVisibility(View.GONE);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initViewListener() {

	}

	private DialogLoading mDialogLoading;
	/**
	 * <pre>
	 * 1：表示加载本地车型
	 * 0：表示加载本地车型异常
	 * </pre>
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initAdapter((List<SuperTreeViewAdapter.SuperTreeNode>) msg.obj);
				break;
			}
			mDialogLoading.dismiss();
		}
	};

	/**
	 * 车型文件初始化
	 * 
	 * @throws JSONException
	 * @throws IOException
	 */
	private List<SuperTreeViewAdapter.SuperTreeNode> init() throws JSONException,
			IOException {
		// Builds one node per brand whose childs are model TreeNodes, each holding detail names in
		// childs and matching ids in childs_detailid at the same indexes. Example with the
		// unlimited entries shown: a model with cars d1 and d2 gets childs ["不限", name1, name2]
		// and detail ids ["", d1, d2].
		parent = new ArrayList<HashMap<String, Object>>();
		int len = getLen();
		for (int i = 0; i < len; i++) {
			HashMap<String, Object> index = new HashMap<String, Object>();
			JSONHelpUtil flag = (JSONHelpUtil) list_brand.get(i).get(
					"jsonObj_brand");
			index.put("brandid", flag.getString("brandid"));
			index.put("logo", flag.getString("logo"));
			index.put("brandname", flag.getString("brandname"));

			parent.add(index);
			// brands collects names in catalogue order; llinit later sorts this same list to build
			// the letter index.
			brands.add(flag.getString("brandname"));
		}
		List<SuperTreeNode> mystagebuff = new ArrayList<SuperTreeNode>();
		// list_brand is indexed with the same i as parent, so each node reads the JSON of the
		// brand it was built from.
		for (int i = 0; i < parent.size(); i++) {
			SuperTreeNode node = new SuperTreeNode();
			node.parent = parent.get(i);
			JSONHelpUtil flag = (JSONHelpUtil) list_brand.get(i).get(
					"jsonObj_brand");
			// This model entry has no childs, so stvGroupEvent treats a tap on it as choosing the
			// brand alone.
			if (isShowUnlimited) {
				TreeViewAdapter.TreeNode modelou = new TreeViewAdapter.TreeNode();
				modelou.parent = UNLIMITED_TEXT;
				node.childs.add(modelou);
			}
			JSONArray model = flag.getJSONArray("model");
			for (int ii = 0; ii < model.length(); ii++) {
				TreeViewAdapter.TreeNode modelou = new TreeViewAdapter.TreeNode();
				JSONHelpUtil modelflag = new JSONHelpUtil(
						(JSONObject) model.get(ii));
				modelou.parent = modelflag.getString("modelname");
				modelou.modelid = modelflag.getString("modelid");
				// The unlimited detail is added only when the model has at least one car; a model
				// without cars stays childless and a tap on it selects the model directly in
				// stvGroupEvent.
				if (modelflag.getJSONArray("car").length() > 0
						&& isShowUnlimited) {
					// The empty id keeps childs_detailid aligned index by index with childs.
					modelou.childs_detailid.add("");
					modelou.childs.add(UNLIMITED_TEXT);
				}
				for (int iii = 0; iii < modelflag.getJSONArray("car").length(); iii++) {
					JSONHelpUtil carflag = new JSONHelpUtil(
							(JSONObject) modelflag.getJSONArray("car").get(iii));
					modelou.childs_detailid.add(carflag.getString("detailid"));
					modelou.childs.add(carflag.getString("detailname"));
				}
				node.childs.add(modelou);
			}
			mystagebuff.add(node);
		}
		return mystagebuff;
	}

	private void initAdapter(List<SuperTreeViewAdapter.SuperTreeNode> mystagebuff) {
		adapter = new TreeViewAdapter(CarSelectList.this, 10);
		superAdapter = new SuperTreeViewAdapter(CarSelectList.this,
				stvClickEvent, stvGroupEvent);
		// Both adapters are emptied and refreshed before the new tree is loaded.
		adapter.removeAll();
		adapter.notifyDataSetChanged();
		superAdapter.RemoveAll();
		superAdapter.notifyDataSetChanged();
		// The letter index and overlay views are built from the brand names before the node list
		// reaches superAdapter.
		llinit(mLinearLayout, brands);
		superAdapter.setHashMapIndexs(mAlphaIndexMap);
		superAdapter.UpdateTreeNode(mystagebuff);
		if (expandableListView != null && superAdapter != null) {
			expandableListView.setAdapter(superAdapter);
			expandableListView.setGroupIndicator(null);
			expandableListView.setOnGroupClickListener(first_groupListener);
			// Expanding one brand collapses every other group, so at most one brand is open at a
			// time.
			expandableListView
					.setOnGroupExpandListener(new OnGroupExpandListener() {
						public void onGroupExpand(int groupPosition) {
							for (int i = 0; i < superAdapter.getGroupCount(); i++) {
								if (i != groupPosition) {
									expandableListView.collapseGroup(i);
								}
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		if (expandableListView != null) {
			expandableListView = null;
		}
		if (list_brand != null) {
			list_brand = null;
		}
		if (list_model != null) {
			list_model = null;
		}
		if (list_detail != null) {
			list_detail = null;
		}
		mRemoveWindow = null;
		if (mHandler != null) {
			mHandler.removeCallbacks(showWindowTask);
			mHandler = null;
		}
		if (mDialogText != null && mDialogText.getParent() != null) {
			removeWindow();
		}
		if (mAlphaIndexMap != null) {
			mAlphaIndexMap.clear();
			mAlphaIndexMap = null;
		}
		if (superAdapter != null) {
			superAdapter.loaderRelease();
			superAdapter = null;
		}
		adapter = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 获取车型品牌数量
	 * 
	 * @return 品牌数量
	 * @throws java.io.IOException
	 * @throws org.json.JSONException
	 */
	private int getLen() throws JSONException, IOException {
		// The catalogue string is loaded into BaseApplication once; later calls reuse the cached
		// brand count and lists when all are present, otherwise getData parses the string. The
		// result is the number of brands.
		if (BaseApplication.getInstance().carjsonstring.equals("")) {
			BaseApplication.getInstance().carjsonstring = BaseApplication
					.getInstance().getCarString();
		}
		if (BaseApplication.getInstance().carTypeCount != 0
				&& BaseApplication.getInstance().list_brand != null
				&& BaseApplication.getInstance().list_model != null
				&& BaseApplication.getInstance().list_detail != null) {
			list_brand = BaseApplication.getInstance().list_brand;
			list_model = BaseApplication.getInstance().list_model;
			list_detail = BaseApplication.getInstance().list_detail;
			return BaseApplication.getInstance().carTypeCount;
		} else {
			return getData(BaseApplication.getInstance().carjsonstring)
					.length();
		}
	}

	/**
	 * Flattens the three JSON levels into list_brand, list_model and list_detail; init reads only
	 * list_brand entries, through the "jsonObj_brand" key. A malformed string or a brand without a
	 * "model" array throws JSONException, which sends the thread's failure message.
	 */
	private JSONArray getData(String s) throws JSONException {
		JSONArray json = new JSONArray(s);
		list_brand = new ArrayList<HashMap<String, Object>>();
		list_model = new ArrayList<HashMap<String, Object>>();
		list_detail = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < json.length(); i++) {
			JSONHelpUtil jsonObj_brand = new JSONHelpUtil(json.getJSONObject(i));
			HashMap<String, Object> hashMap_brand = new HashMap<String, Object>();
			hashMap_brand.put("jsonObj_brand", jsonObj_brand);
			list_brand.add(hashMap_brand);
			JSONArray jsonArray_model = jsonObj_brand.getJSONArray("model");
			for (int ii = 0; ii < jsonArray_model.length(); ii++) {
				JSONHelpUtil jsonObj_model = new JSONHelpUtil(
						jsonArray_model.getJSONObject(ii));
				HashMap<String, Object> hashMap_model = new HashMap<String, Object>();
				hashMap_model.put("hashMap_model", hashMap_model);
				list_model.add(hashMap_model);

				JSONArray jsonArray_car_detail = jsonObj_model
						.getJSONArray("car");
				for (int iii = 0; iii < jsonArray_car_detail.length(); iii++) {
					JSONHelpUtil jsonObj_car_detail = new JSONHelpUtil(
							jsonArray_car_detail.getJSONObject(iii));
					HashMap<String, Object> hashMap_car_detail = new HashMap<String, Object>();
					hashMap_car_detail.put("jsonObj_car_detail",
							jsonObj_car_detail);
					list_detail.add(hashMap_car_detail);
				}
			}
		}
		// The count and lists are stored on BaseApplication so later visits skip parsing; since
		// getLen reuses them only when the count is non-zero, a catalogue with zero brands is
		// parsed again each time.
		BaseApplication.getInstance().carTypeCount = json.length();
		BaseApplication.getInstance().list_brand = list_brand;
		BaseApplication.getInstance().list_model = list_model;
		BaseApplication.getInstance().list_detail = list_detail;
		return json;
	}

	/**
	 * Posts showWindowTask only when both window managers and both overlay views exist; otherwise
	 * nothing is posted and the flag stays false.
	 */
	public void addWindow() {
		if (isShowDialogText) {
			return;
		}
		if (mWindowManager != null && mDialogText != null
				&& mWindowManagerSec != null && tvASMCursor != null) {
			mHandler.post(showWindowTask);

			isShowDialogText = true;
		}
	}

	/**
	 * Hides the overlays without removing them, so findLocation can show them again on the next
	 * touch.
	 */
	public void invisibleWindow() {
		if (mDialogText != null) {
			mDialogText.setVisibility(View.INVISIBLE);
		}
		if (tvASMCursor != null) {
			tvASMCursor.setVisibility(View.INVISIBLE);
		}
	}

	public void removeWindow() {
		if (mWindowManager != null) {
			mWindowManager.removeView(mDialogText);
			isShowDialogText = false;
		}
		if (mWindowManagerSec != null) {
			mWindowManagerSec.removeView(tvASMCursor);
			isShowDialogText = false;
		}
	}

	/**
	 * Posted when a touch lifts or leaves the letter range, hiding the overlays.
	 */
	private final class RemoveWindow implements Runnable {
		public void run() {
			invisibleWindow();
		}
	}

	/**
	 * Adds both overlays as translucent application windows that take neither focus nor touches,
	 * and keeps the cursor's layout params so findLocation can move it. Worked position: x=1000,
	 * width=60, y=300, height=1920, titleHeight=100 gives cursor x 1000/2 − 60·2/3 = 460 and y 300
	 * − 960 + 150 = −510. On the first run x, y and width are still 0.
	 */
	Runnable showWindowTask = new Runnable() {

		@Override
		public void run() {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			mWindowManager.addView(mDialogText, lp);

			cursorLayoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			cursorLayoutParams.x = x / 2 - width * 2 / 3;
			cursorLayoutParams.y = y - height / 2 + titleHeight * 3 / 2;
			mWindowManagerSec.addView(tvASMCursor, cursorLayoutParams);

		}
	};

	/**
	 * Updated by the index touch listener (x, y) and the cursor's pre-draw listener (width); read
	 * when placing the cursor.
	 */
	int x = 0;
	int y = 0;
	int width = 0;

	/**
	 * Moves the cursor to the current touch values, then shows the touched letter and scrolls the
	 * list to that letter's first brand; a letter with no brand shows R.string.none and leaves the
	 * scroll position alone. It needs showWindowTask to have run, since cursorLayoutParams is
	 * created there.
	 */
	private void findLocation(String s) {
		mDialogText.setVisibility(View.VISIBLE);
		tvASMCursor.setVisibility(View.VISIBLE);
		cursorLayoutParams.x = x / 2 - width * 2 / 3;
		cursorLayoutParams.y = y - height / 2 + titleHeight * 3 / 2;
		mWindowManagerSec.updateViewLayout(tvASMCursor, cursorLayoutParams);

		if (mAlphaIndexMap.containsKey(s)) {
			mDialogText.setText(s);
			tvASMCursor.setText(s);
			int pos = mAlphaIndexMap.get(s);
			expandableListView.setSelection(pos);
		} else {
			mDialogText.setText(getString(R.string.none));
			tvASMCursor.setText(getString(R.string.none));
		}
	}

	/*
	 * Toast 提示通知
	 */
	protected void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * Fills the index bar with one equal-weight TextView per letter (height 0, weight 1), installs
	 * the touch handling, builds mAlphaIndexMap and inflates the two overlays.
	 */
	public void llinit(LinearLayout l, List<String> brand) {
		mLinearLayout = l;
		if (mLinearLayout == null)
			throw new RuntimeException(
					"you must set this right linearLayout for this listview");
		for (int i = 0; i < LETTERS.length; i++) {
			TextView tv = new TextView(this);
			tv.setText(LETTERS[i]);
			tv.setTextSize(12);
			tv.setTextColor(getResources().getColor(R.color.color_4a96fd));
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(4, 0, 4, 0);
			mLinearLayout.addView(tv);
		}
		mLinearLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Band height per letter is the bar height divided by the letter count, integer
				// division first. Example: a 520 px bar gives 20 px per letter, and a touch at
				// y=45 gives index 2, letter "C".
				float height = v.getHeight() / mLettersLength;
				x = v.getLeft();
				y = (int) event.getY();
				int index = y / (int) height;
				// A touch outside the letter range hides the overlays the same way a lift does.
				if (index >= 0 && index <= mLettersLength - 1) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						String s = LETTERS[index];
						findLocation(s);
						break;
					case MotionEvent.ACTION_MOVE:
						String ss = LETTERS[index];
						findLocation(ss);
						break;
					case MotionEvent.ACTION_UP:
						mLinearLayout
								.setBackgroundResource(android.R.color.transparent);
						// Removing before posting leaves a single pending hide task.
						mHandler.removeCallbacks(mRemoveWindow);
						mHandler.post(mRemoveWindow);
						break;
					default:
						break;
					}
				} else {
					mLinearLayout
							.setBackgroundResource(android.R.color.transparent);
					mHandler.removeCallbacks(mRemoveWindow);
					mHandler.post(mRemoveWindow);
				}
				return true;
			}
		});
		// brand is the same list object as brands when called from initAdapter, so the loop below
		// reads the sorted order.
		java.util.Collections.sort(brand, new CompareUtil.ChineseCharComp());
		// indexStr holds the previous initial; for a run of brands sharing an initial only the
		// first position is stored, and a later run of the same initial would overwrite it.
		String indexStr = "-1";
		for (int i = 0; i < brands.size(); i++) {
			String name = brands.get(i);
			String selling = "";
			// Names starting with the ouge string are keyed "O", names starting with the changyong
			// string use that label, and others use the upper-cased first character of
			// CharacterParser's result. Example: initials A, A, B give map entries A→0 and B→2.
			if (name.startsWith(getString(R.string.ouge))) {
				selling = "O";
			} else if (name.startsWith(getString(R.string.changyong))) {
				selling = getString(R.string.changyong);
			} else {
				selling = CharacterParser.getInstance().getSelling(name);
				selling = selling.substring(0, 1).toUpperCase();
			}

			// 以首字母为key，该首字母第一次出现的位置为value 放在map中
			if (isLetter(selling)) {
				if (selling.equals(indexStr)) {
					continue;
				}
				if (mAlphaIndexMap != null) {
					mAlphaIndexMap.put(selling, i);
				}
			} else {
				if (selling.equals(indexStr)) {
					continue;
				}
				if (mAlphaIndexMap != null) {
					mAlphaIndexMap.put(getString(R.string.changyong), i);
				}
			}
			indexStr = selling;
		}

		// The overlays are inflated without a parent because they are attached through
		// WindowManager, not the layout.
		mDialogText = (TextView) inflater.inflate(R.layout.auto_select_textview,
				null);
		mDialogText.setVisibility(View.INVISIBLE);

		tvASMCursor = (TextView) inflater.inflate(R.layout.cityselect_overlay_s,
				null);
		// The cursor width is measured once for its horizontal offset in showWindowTask and
		// findLocation.
		tvASMCursor.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (isSecondGetWH) {
							width = tvASMCursor.getMeasuredWidth();
							isSecondGetWH = false;
						}
						return true;
					}
				});
		tvASMCursor.setVisibility(View.INVISIBLE);
		if (!isShowDialogText) {
			addWindow();
		}
	}

	/*
	 * 判断字母
	 */
	private boolean isLetter(String text) {
		String pattern = "[a-zA-Z]+";
		return Pattern.compile(pattern).matcher(text).matches();
	}

	private ShareLastProperty property;
	private List<String> carTypeNameList;
	private List<String> carTypeNameSecList;
	private List<String> carTypeIdList;
	private List<String> carTypeIdSecList;

	/**
	 * Keeps a recent list of up to three entries for names and, separately, for ids: a new value
	 * is prepended and an existing value leaves the stored list unchanged. Example: stored [a, b,
	 * c] and new d become [d, a, b]; new b leaves it as is; no stored list becomes [d].
	 */
	private void shareLastCarType(String carTypeName, String carTypeId) {
		boolean boo = false;
		carTypeNameList = new ArrayList<String>();
		carTypeNameList.add(carTypeName);
		carTypeNameSecList = property.getLastCarTypeNameList();
		if (carTypeNameSecList != null) {
			for (int i = 0; i < carTypeNameSecList.size(); i++) {
				if (carTypeNameSecList.get(i).equals(carTypeName)) {
					boo = true;
					break;
				} else {
					boo = false;
				}
			}
			if (boo == false) {
				// Index 2 is dropped before prepending, so a three-entry list stays at three.
				if (carTypeNameSecList.size() >= 3) {
					carTypeNameSecList.remove(2);
				}
				carTypeNameList.addAll(carTypeNameSecList);
				property.putPropertyForLastCarTypeNameList(carTypeNameList);
			}
		} else {
			property.putPropertyForLastCarTypeNameList(carTypeNameList);
		}

		boo = false;
		carTypeIdList = new ArrayList<String>();
		carTypeIdList.add(carTypeId);
		carTypeIdSecList = property.getLastCarTypeIdList();
		if (carTypeIdSecList != null) {
			for (int i = 0; i < carTypeIdSecList.size(); i++) {
				if (carTypeIdSecList.get(i).equals(carTypeId)) {
					boo = true;
					break;
				} else {
					boo = false;
				}
			}
			if (boo == false) {
				if (carTypeIdSecList.size() >= 3) {
					carTypeIdSecList.remove(2);
				}
				carTypeIdList.addAll(carTypeIdSecList);
				property.putPropertyForLastCarTypeIdList(carTypeIdList);
			}
		} else {
			property.putPropertyForLastCarTypeIdList(carTypeIdList);
		}
	}

	/**
	 * Static selection state shared by the listeners: first_groupListener sets the brand fields,
	 * and model or detail taps combine them into the recent-list strings.
	 */
	public static String brandName = "";
	public static String logo = "";
	public static String brandid = "";
	public static String modelName = "";
	public static String modelid = "";
	public static String detailName = "";
	public static String detailid = "";
	private SelectCarInfo carInfo;

	/**
	 * Handles a detail tap; parent is the nested list whose adapter is a TreeViewAdapter, and the
	 * group is the model node. Choosing "不限" records a model-level choice with empty detail
	 * fields, otherwise the detail id and name are saved. The brand fields come from the earlier
	 * brand tap.
	 */
	ExpandableListView.OnChildClickListener stvClickEvent = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			TreeViewAdapter adapter = (TreeViewAdapter) parent
					.getExpandableListAdapter();
			TreeNode modelNode = (TreeNode) adapter.getGroup(groupPosition);
			modelid = modelNode.modelid;
			modelName = (String) modelNode.parent;
			detailid = (String) modelNode.childs_detailid.get(childPosition);
			detailName = (String) modelNode.childs.get(childPosition);
			carInfo.setModelId(modelid);
			carInfo.setModelName(modelName);
			if (isShowUnlimited && detailName.equals(UNLIMITED_TEXT)) {
				carInfo.setDetailId("");
				carInfo.setDetailName("");
				shareLastCarType(brandName + "," + modelName, brandid + ","
						+ modelid);
			} else {
				carInfo.setDetailId(detailid);
				carInfo.setDetailName(detailName);
				shareLastCarType(brandName + "," + modelName + "," + detailName,
						brandid + "," + modelid + "," + detailid);
			}
			Intent intent = getIntent();
			intent.putExtra(ACTIVITY_RESULT_KEY, carInfo);
			setResult(RESULT_OK, intent);
			finish();
			return false;
		}

	};

	/**
	 * Handles a model tap; only a model without childs completes the selection, while one with
	 * details returns false so it can expand. The "不限" model records the brand alone with empty
	 * model and detail fields.
	 */
	ExpandableListView.OnGroupClickListener stvGroupEvent = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				final int groupPosition, long id) {
			TreeViewAdapter adapter = (TreeViewAdapter) parent
					.getExpandableListAdapter();
			TreeNode node = (TreeNode) adapter.getGroup(groupPosition);
			if (node.childs.size() == 0) {
				modelid = node.modelid;
				modelName = (String) node.parent;
				if (isShowUnlimited && modelName.equals(UNLIMITED_TEXT)) {
					carInfo.setModelId("");
					carInfo.setModelName("");
					carInfo.setDetailId("");
					carInfo.setDetailName("");
					shareLastCarType(brandName, brandid);
				} else {
					carInfo.setModelId(modelid);
					carInfo.setModelName(modelName);
					carInfo.setDetailId("");
					carInfo.setDetailName("");
					shareLastCarType(brandName + "," + modelName, brandid + ","
							+ modelid);
				}
				Intent intent = getIntent();
				intent.putExtra(ACTIVITY_RESULT_KEY, carInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
			return false;
		}
	};

	/**
	 * Handles a brand tap. A brand name containing "_" is a recent entry: the part after the first
	 * "_" holds comma-joined names and brandid holds matching comma-joined ids. Example: name
	 * "p_Audi,A4" with ids "1,12" gives brand Audi/1 and model A4/12 and returns at once. Other
	 * brands only set the brand fields and expand.
	 */
	OnGroupClickListener first_groupListener = new OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			HashMap<String, Object> hashMap_brand = superAdapter
					.getGroup(groupPosition);
			brandid = (String) hashMap_brand.get("brandid");
			brandName = (String) hashMap_brand.get("brandname");
			logo = (String) hashMap_brand.get("logo");
			if (brandName.split("_").length > 1) {
				// 已选过的车型: 名称与id以逗号拼接
				String name = brandName.split("_")[1];
				String ids = brandid;
				String selModelId = "";
				String selModelName = "";
				String selDetailId = "";
				String selDetailName = "";
				String selBrandId = ids.split(",")[0];
				String selBrandName = name.split(",")[0];
				if (name.split(",").length == 3) {
					selModelId = ids.split(",")[1];
					selModelName = name.split(",")[1];
					selDetailId = ids.split(",")[2];
					selDetailName = name.split(",")[2];
					shareLastCarType(selBrandName + "," + selModelName + ","
							+ selDetailName, selBrandId + "," + selModelId + ","
							+ selDetailId);
				} else if (name.split(",").length == 2) {
					selModelId = ids.split(",")[1];
					selModelName = name.split(",")[1];
					shareLastCarType(selBrandName + "," + selModelName,
							selBrandId + "," + selModelId);
				} else if (name.split(",").length == 1) {
					shareLastCarType(selBrandName, selBrandId);
				}
				carInfo.setLogo(logo);
				carInfo.setBrandId(selBrandId);
				carInfo.setBrandName(selBrandName);
				carInfo.setModelId(selModelId);
				carInfo.setModelName(selModelName);
				carInfo.setDetailId(selDetailId);
				carInfo.setDetailName(selDetailName);
				Intent intent = getIntent();
				intent.putExtra(ACTIVITY_RESULT_KEY, carInfo);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				carInfo.setLogo(logo);
				carInfo.setBrandId(brandid);
				carInfo.setBrandName(brandName);
			}
			// Returning false lets the list expand the tapped brand.
			return false;
		}
	};

	@Override
	public void onBackPressed() {
		if (isCanBack) {
			isShowDialogText = true;
			delayToBackHandler = null;
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Label for the unlimited entries, compared by equals in the tap listeners.
	 */
	private static final String UNLIMITED_TEXT = "不限";
}
