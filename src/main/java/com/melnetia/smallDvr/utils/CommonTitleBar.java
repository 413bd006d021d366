/*
 * Builds a title bar inside an activity layout that holds the layout_left, layout_mid,
 * layout_right and linear_parent LinearLayouts plus a divider view with id view. Every
 * addLeftTitle and addRightTitle overload fills in defaults and ends in addTitle(Activity, int,
 * TextView, ...). That method puts a back ImageButton first on the left and the title TextView in
 * the middle, then passes the three lists to addTitle(Activity, List, List, List), which appends
 * them. The activity's content view must already be set, because every lookup goes through
 * findViewById on each call.
 */
package com.melnetia.smallDvr.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;

import java.util.ArrayList;
import java.util.List;

public class CommonTitleBar {
	private static String tag="CommonTitleBar";

	/**
	 * Fixed ids set on the generated widgets: leftId on the back button, leftStrId on the
	 * generated title text, rightStrId on the right-hand text, and rightId0 and rightId1 on the
	 * first and second right icon buttons.
	 */
	public static final int leftId = 0;
	public static final int titleId = 1;
	public static final int rightId = 2;
	public static final int rightId0 = 3; // 右侧第1个按钮
	public static final int rightId1 = 4; // 右侧第2个按钮
	public static final int leftStrId = 5; // id为5了的
	public static final int rightStrId = 6;// id为6了

	/**
	 * Each layout getter also makes its region VISIBLE as a side effect, so any styling or adding
	 * call shows that region.
	 */
	public static LinearLayout getTitleLayoutLeft(Activity a) {
		LinearLayout layoutLeft = (LinearLayout) a.findViewById(R.id.layout_left);
		layoutLeft.setVisibility(View.VISIBLE);
		return layoutLeft;
	}

	public static LinearLayout getTitleLayoutRight(Activity a) {
		LinearLayout layoutRight = (LinearLayout) a.findViewById(R.id.layout_right);
		layoutRight.setVisibility(View.VISIBLE);
		return layoutRight;
	}

	public static LinearLayout getTitleLayoutMid(Activity a) {
		LinearLayout layoutMid = (LinearLayout) a.findViewById(R.id.layout_mid);
		layoutMid.setVisibility(View.VISIBLE);
		return layoutMid;
	}

	public static LinearLayout getTitleLayout(Activity a) {
		LinearLayout layout = (LinearLayout) a.findViewById(R.id.linear_parent);
		layout.setVisibility(View.VISIBLE);
		return layout;
	}

	public static View getTitleLine(Activity a) {
		return a.findViewById(R.id.view);
	}

	public static void setTitleLineVis(Activity a, int vis) {
		getTitleLine(a).setVisibility(vis);
	}

	/**
	 * bg is a color value, not a resource id, because it goes to setBackgroundColor.
	 */
	public static void setTitleLineBg(Activity a, int bg) {
		getTitleLine(a).setBackgroundColor(bg);
	}

	// 0全部 1左侧 2中间 3右侧
	public static void setBgColor(Activity a, int resId) {
		setBgColor(a, resId, 0);
	}

	/**
	 * resId is a drawable or color resource passed to setBackgroundResource. A whitch value
	 * outside 0–3 falls back to the whole bar, the same as 0.
	 */
	public static void setBgColor(Activity a, int resId, int whitch) {
		switch (whitch) {
		case 0:
			getTitleLayout(a).setBackgroundResource(resId);
			break;
		case 1:
			getTitleLayoutLeft(a).setBackgroundResource(resId);
			break;
		case 2:
			getTitleLayoutMid(a).setBackgroundResource(resId);
			break;
		case 3:
			getTitleLayoutRight(a).setBackgroundResource(resId);
			break;
		default:
			getTitleLayout(a).setBackgroundResource(resId);
			break;
		}
	}

	/**
	 * Appends to whatever the layouts already hold and never clears them, so calling this twice
	 * shows two sets of views. A view that already has a parent makes LinearLayout.addView throw.
	 * A null list is skipped.
	 */
	public static void addTitle(Activity a, List<View> leftList, List<View> midList, List<View> rigntList) {
		LinearLayout leftLayout = CommonTitleBar.getTitleLayoutLeft(a);
		LinearLayout midLayout = CommonTitleBar.getTitleLayoutMid(a);
		LinearLayout rightLayout = CommonTitleBar.getTitleLayoutRight(a);

		if (leftList != null) {
			for (View view : leftList) {
				leftLayout.addView(view);
			}
		}
		if (midList != null) {
			for (View view : midList) {
				midLayout.addView(view);
			}
		}

		if (rigntList != null) {
			for (View view : rigntList) {
				rightLayout.addView(view);
			}
		}
	}

	/**
	 * Text size used when a caller passes textSize 0. Because it is public and mutable, changing
	 * it affects every later title.
	 */
	public static int defaultTextSize = 18;

	public static void addTitle(final Activity a, int iconId, final TextView textView, View.OnClickListener listener,
			List<View> leftList, List<View> rightList) {

		List<View> mLeftList = new ArrayList<View>();
		List<View> mMidList = new ArrayList<View>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 8, 0);
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		// ImageButton
		ImageButton ib = new ImageButton(a);
		ib.setLayoutParams(lp);
		ib.setId(leftId);
		ib.setPadding(0, 0, 0, 0);
		// iconId 0 picks the default back drawable, -1 leaves the button without an image, and any
		// other value is used as a drawable resource id.
		if (iconId == 0) {// default image
			ib.setImageResource(R.drawable.xf_fanhui);
		} else if (iconId != -1) { // -1: no image
			ib.setImageResource(iconId);
		}
		ib.setBackgroundColor(Color.TRANSPARENT);
		// Without a listener, the back button closes the activity.
		if (listener == null) {
			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != a) {
						a.finish();
					}
				}
			});
		} else {
			ib.setOnClickListener(listener);
		}
		// The back button always comes first on the left, ahead of any caller-supplied left views.
		mLeftList.add(ib);
		if (leftList != null) {
			mLeftList.addAll(leftList);
		}
		mMidList.add(textView);
		addTitle(a, mLeftList, mMidList, rightList);
	}

	// 使用tv的title
	public static void addTitle(final Activity a, int iconId, String title, int textSize, int textColor,
			View.OnClickListener listener, List<View> leftList, List<View> rightList) {
		TextView tv = new TextView(a);
		tv.setText(title);
		tv.setId(leftStrId);
		// The title is capped at 9 ems on one line, and longer text is cut with an ellipsis at the
		// end.
		tv.setMaxEms(9);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		if (textSize == 0) {
			tv.setTextSize(defaultTextSize);
		} else {
			tv.setTextSize(textSize);
		}
		// A nonzero textColor is treated as a color resource id and resolved through
		// getResources().getColor. Zero means the color_000000 resource.
		if (textColor == 0) {
			tv.setTextColor(a.getResources().getColor(R.color.color_000000));
		} else {
			tv.setTextColor(a.getResources().getColor(textColor));
		}
		addTitle(a, iconId, tv, listener, leftList, rightList);
	}

	// 带图标
	public static void addLeftTitle(final Activity a, int iconId, String title, int textSize, int textColor,
			View.OnClickListener listener) {
		addTitle(a, iconId, title, textSize, textColor, listener, null, null);
	}

	public static void addLeftTitle(final Activity a, String title, int textSize, int textColor, View.OnClickListener listener) {
		addLeftTitle(a, 0, title, textSize, textColor, listener);
	}

	public static void addLeftTitle(final Activity a, int iconId, String title, View.OnClickListener listener) {
		addLeftTitle(a, iconId, title, 0, 0, listener);
	}

	private static void addRightTitle(final Activity a, int iconId, String title, int textSize, int textColor,
			View.OnClickListener listener, List<View> rightList) {
		addTitle(a, iconId, title, textSize, textColor, listener, null, rightList);
	}

	public static void addRightTitle(final Activity a, int iconId, String title, int textSize, int textColor,
			View.OnClickListener listener, View view0, View view1, int flag) {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 10, 0);
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		List<View> rightList = new ArrayList<View>();
		// flag sets which views go right and in what order. 0 and 4 add only view0. 1 and 3 add
		// view0 then view1. 2 adds view1 then view0. Any other value adds nothing. For example,
		// flag 2 with a text and an icon puts the icon left of the text.
		switch (flag) {
		case 0:
			view0.setLayoutParams(lp);
			rightList.add(view0);
			break;
		case 1:
			view0.setLayoutParams(lp);
			view1.setLayoutParams(lp);
			rightList.add(view0);
			rightList.add(view1);
			break;
		case 2:
			view0.setLayoutParams(lp);
			view1.setLayoutParams(lp);
			rightList.add(view1);
			rightList.add(view0);
			break;
		case 3:
			view0.setLayoutParams(lp);
			view1.setLayoutParams(lp);
			rightList.add(view0);
			rightList.add(view1);
			break;
		case 4:
			view0.setLayoutParams(lp);
			rightList.add(view0);
			break;
		default:
			break;
		}

		addRightTitle(a, iconId, title, textSize, textColor, listener, rightList);
	}

	public static void addRightTitle(final Activity a, int iconId, String title, int textSize, int textColor,
			View.OnClickListener listener, String rightTxtTitle, int rigthTextSize, int rigthTextColor,
			View.OnClickListener rigthListener, int rightIconId, View.OnClickListener rightIconListener, int flag) {
		int rightTextSize = 14;
		if (rigthTextSize == 0) {
			rightTextSize = defaultTextSize;
		}
		// Unlike the left title, a nonzero right color is used directly as a color value. Zero
		// falls back to the color_333333 resource.
		int rightTextColor = rigthTextColor;
		if (rightTextColor == 0) {
			rightTextColor = a.getResources().getColor(R.color.color_333333);
		}

		// 第一个按钮
		TextView rightTxt = new TextView(a);
		rightTxt.setText(rightTxtTitle);
		rightTxt.setTextSize(14);
		rightTxt.setPadding(0, 10, 0, 0);
		rightTxt.setTextColor(rightTextColor);
		rightTxt.setId(rightStrId);
		if (rigthListener != null) {
			rightTxt.setOnClickListener(rigthListener);
		}

		// 第二个按钮
		ImageButton rightButton = null;
		// The icon button is created only for a nonzero rightIconId. Otherwise null goes on as
		// view1, so only flags that use just view0 (0 and 4) fit.
		if (rightIconId != 0) {
			rightButton = new ImageButton(a);
			rightButton.setImageResource(rightIconId);
			rightButton.setBackgroundColor(Color.TRANSPARENT);
			rightButton.setPadding(6, 6, 0, 15);
			rightButton.setId(rightId0);
			if (rightIconListener != null) {
				rightButton.setOnClickListener(rightIconListener);
			}
		}
		addRightTitle(a, iconId, title, textSize, textColor, listener, rightTxt, rightButton, flag);
	}

	public static void addRightTitle(final Activity a, int iconId, String title, View.OnClickListener listener,
			String rightTxtTitle, int rigthTextSize, int rigthTextColor, View.OnClickListener rigthListener, int rightIconId,
			View.OnClickListener rightIconListener, int flag) {
		addRightTitle(a, iconId, title, 0, 0, listener, rightTxtTitle, rigthTextSize, rigthTextColor, rigthListener, rightIconId,
				rightIconListener, flag);
	}

	public static void addRightTitle(final Activity a, int iconId, String title, View.OnClickListener listener,
			String rightTxtTitle, View.OnClickListener rigthListener, int rightIconId, View.OnClickListener rightIconListener,
			int flag) {
		addRightTitle(a, iconId, title, listener, rightTxtTitle, 0, 0, rigthListener, rightIconId, rightIconListener, flag);
	}

	public static void addRightTitle(final Activity a, int iconId, String title, int textSize, int textColor,
			View.OnClickListener listener, int rightIconId1, View.OnClickListener rightIconListener1, int rightIconId2,
			View.OnClickListener rightIconListener2, int flag) {
		// 第一个按钮
		ImageButton rightButton1 = null;
		// Each right icon button exists only when its icon id is nonzero. Otherwise null is passed
		// for it.
		if (rightIconId1 != 0) {
			rightButton1 = new ImageButton(a);
			rightButton1.setImageResource(rightIconId1);
			rightButton1.setPadding(6, 6, 0, 15);
			rightButton1.setId(rightId0);
			rightButton1.setBackgroundColor(Color.TRANSPARENT);
			if (rightIconListener1 != null) {
				rightButton1.setOnClickListener(rightIconListener1);
			}
		}
		// 第二个按钮
		ImageButton rightButton2 = null;
		if (rightIconId2 != 0) {
			rightButton2 = new ImageButton(a);
			rightButton2.setImageResource(rightIconId2);
			rightButton2.setPadding(6, 6, 0, 15);
			rightButton2.setId(rightId1);
			rightButton2.setBackgroundColor(Color.TRANSPARENT);
			if (rightIconListener2 != null) {
				rightButton2.setOnClickListener(rightIconListener2);
			}
		}

		addRightTitle(a, iconId, title, textSize, textColor, listener, rightButton1, rightButton2, flag);

	}

	public static void addRightTitle(final Activity a, int iconId, String title, View.OnClickListener listener,
			int rightIconId1, View.OnClickListener rightIconListener1, int rightIconId2, View.OnClickListener rightIconListener2,
			int flag) {

		addRightTitle(a, iconId, title, 0, 0, listener, rightIconId1, rightIconListener1, rightIconId2, rightIconListener2, flag);
	}

	public static void addRightTitle(final Activity a, String title, View.OnClickListener listener, int rightIconId1,
			View.OnClickListener rightIconListener1, int rightIconId2, View.OnClickListener rightIconListener2, int flag) {

		addRightTitle(a, 0, title, listener, rightIconId1, rightIconListener1, rightIconId2, rightIconListener2, flag);
	}

	public static void addLeftTitle(final Activity a, String title, View.OnClickListener listener) {
		addLeftTitle(a, 0, title, 0, 0, listener);
	}

	public static void addLeftTitle(final Activity a, String title) {
		CommonTitleBar.addLeftTitle(a, title, null);
	}

	public static void addRightTitle(final Activity a, String title, View.OnClickListener listener, String rightTxtTitle,
			View.OnClickListener rigthListener) {
		// Flag 0 shows only the right text.
		addRightTitle(a, 0, title, listener, rightTxtTitle, rigthListener, 0, null, 0);
	}

	public static void addRightTitle(final Activity a, String title, View.OnClickListener listener, String rightTxtTitle,
			View.OnClickListener rigthListener, int rightIconId2, View.OnClickListener rightIconListener2) {
		// Flag 1 places the text first and the icon after it.
		addRightTitle(a, 0, title, listener, rightTxtTitle, rigthListener, rightIconId2, rightIconListener2, 1);
	}

	public static void addRightTitle(final Activity a, String title, View.OnClickListener listener, int rightIconId1,
			View.OnClickListener rightIconListener1, String rigthTxtTitle, View.OnClickListener rigthListener) {
		// Flag 2 puts the icon before the text.
		addRightTitle(a, 0, title, listener, rigthTxtTitle, rigthListener, rightIconId1, rightIconListener1, 2);
	}

	public static void addRightTitle(final Activity a, String title, View.OnClickListener listener, int rightIconId1,
			View.OnClickListener rightIconListener1) {
		// Flag 4 shows only the first icon.
		addRightTitle(a, title, listener, rightIconId1, rightIconListener1, 0, null, 4);
	}

	public static void addRightTitle(final Activity a, String title, View.OnClickListener listener, int rightIconId1,
			View.OnClickListener rightIconListener1, int rightIconId2, View.OnClickListener rightIconListener2) {
		// Flag 3 shows both icons in the given order.
		addRightTitle(a, title, listener, rightIconId1, rightIconListener1, rightIconId2, rightIconListener2, 3);
	}

	public static void addRightTitle(final Activity a, TextView title, View.OnClickListener listener, int rightIconId1,
			View.OnClickListener rightIconListener1) {
		List<View> rightList = new ArrayList<View>();
        ImageButton rightButton1 = new ImageButton(a);
		rightButton1 = new ImageButton(a);
		rightButton1.setImageResource(rightIconId1);
		rightButton1.setBackgroundColor(Color.TRANSPARENT);
		rightButton1.setPadding(6, 6, 0, 15);
		rightButton1.setId(rightId0);
		if (rightIconListener1 != null) {
			rightButton1.setOnClickListener(rightIconListener1);
		}

		rightList.add(rightButton1);

		// Uses iconId 0, so the left side gets the default back drawable.
		CommonTitleBar.addTitle(a, 0, title, listener, null, rightList);
	}

}
