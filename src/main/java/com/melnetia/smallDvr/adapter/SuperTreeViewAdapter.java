/*
 * Drives a two-level brand picker: each top-level group is a brand header built from the parent
 * map of a SuperTreeNode, and each child of it is drawn as its own nested ExpandableListView
 * backed by a new TreeViewAdapter holding that one TreeNode. Callers load data with
 * UpdateTreeNode, which sorts the groups, and pass a catalog-to-first-position map through
 * setHashMapIndexs so getGroupView shows a letter header only on the first group of each catalog.
 * The two click listeners given to the constructor are attached to every nested list. Nested list
 * heights follow TreeViewAdapter.ItemChildHeight, which the inner adapter measures when it first
 * draws a header.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.utils.CharacterParser;
import com.melnetia.smallDvr.utils.CompareUtil;
import com.melnetia.smallDvr.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuperTreeViewAdapter extends BaseExpandableListAdapter implements AbsListView.OnScrollListener{

	private ExpandableListView.OnChildClickListener stvClickEvent;
	private Context parentContext;
	private ExpandableListView.OnGroupClickListener stvGroupEvent;
	
	/**
	 * Group data in display order; the group positions passed in by the list view index straight
	 * into this list.
	 */
	private List<SuperTreeNode> superTreeNodes = new ArrayList<SuperTreeNode>();
	/**
	 * Maps a catalog letter, or the common-brands label, to the position of the first group in
	 * that catalog; its values must match the order left by UpdateTreeNode's sort.
	 */
	private HashMap<String, Integer> mAlphaIndexMap = new HashMap<String, Integer>();
	
    
    LayoutInflater inflater ; 
	
	/**
	 * One top-level group: parent holds the brandname and logo entries read by getGroupView, and
	 * each entry of childs becomes one nested list.
	 */
	public static class SuperTreeNode{
		public HashMap<String,Object> parent = new HashMap<String, Object>();
		public List<TreeViewAdapter.TreeNode> childs = new ArrayList<TreeViewAdapter.TreeNode>();
	}

	public void setHashMapIndexs(HashMap<String, Integer> mAlphaIndexMap) {
		this.mAlphaIndexMap = mAlphaIndexMap;
	}

	public SuperTreeViewAdapter(Context parentContext,ExpandableListView.OnChildClickListener ccl,ExpandableListView.OnGroupClickListener cgl) {
		this.parentContext = parentContext;
		this.stvClickEvent = ccl;
		this.stvGroupEvent = cgl;
		this.inflater = LayoutInflater.from(parentContext);
	}
	
	public List<SuperTreeNode> GetTreeNode(){
		return(superTreeNodes);
	}
	
	/**
	 * Keeps the caller's list itself and sorts it in place, so the caller, RemoveAll and this
	 * adapter all act on the same list.
	 */
	public void UpdateTreeNode(List<SuperTreeNode> nodes){
		superTreeNodes = nodes;

		Collections.sort(superTreeNodes, new CompareUtil.ChineseCharComp2());
	}
	
	public void RemoveAll(){
		superTreeNodes.clear();
	}
	
	@Override   
    public Object getChild(int groupPosition, int childPosition) {   
		return superTreeNodes.get(groupPosition).childs.get(childPosition);   
	}
	
	@Override   
    public long getChildId(int groupPosition, int childPosition) {   
		// Ids are plain positions, so they only stay tied to the same node while the list is not
		// re-sorted or replaced.
		return childPosition;   
	}     
	
	@Override   
    public int getChildrenCount(int groupPosition) {   
		return superTreeNodes.get(groupPosition).childs.size();   
	}
	
	/**
	 * Builds a full-width list with no group indicator or divider on a white background, to hold
	 * one nested child row.
	 */
	public ExpandableListView getExpandableListView(){
		AbsListView.LayoutParams l = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ExpandableListView tv = new ExpandableListView(this.parentContext);
		tv.setLayoutParams(l);
		tv.setGroupIndicator(null);  
		tv.setDivider(null);    
		tv.setBackgroundColor(parentContext.getResources().getColor(R.color.color_ffffff));
		return tv;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// A new nested list and adapter are built on every call and convertView is never reused,
		// so each child row carries its own TreeViewAdapter.
		final ExpandableListView tv = getExpandableListView();
		final TreeViewAdapter tvr = new TreeViewAdapter(this.parentContext,0);
		// The new adapter's own list is fetched, given this single node and set back, so the
		// nested list has exactly one group.
		List<TreeViewAdapter.TreeNode> tns = tvr.getTreeNode();
		final TreeViewAdapter.TreeNode tn = (TreeViewAdapter.TreeNode)this.getChild(groupPosition, childPosition);
		tns.add(tn);
		tvr.updateTreeNode(tns);
		tv.setAdapter(tvr);
		
		tv.setOnChildClickListener(this.stvClickEvent);
		tv.setOnGroupClickListener(this.stvGroupEvent);
		
		tv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int i) {
				// Collapses every group other than the one just expanded; with the single group
				// added above, no other group exists.
				for(int j=0;j<tvr.getGroupCount();j++){
					if(i != j){
						tv.collapseGroup(j);
					}
				}
				
				// 展开后高度：item高度×（子项数 + 组标题）
				AbsListView.LayoutParams l = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
						(tn.childs.size()+1)*TreeViewAdapter.ItemChildHeight);
				// For example, 4 children at an item height of 50 px make the list 250 px tall,
				// enough for the header and every child without inner scrolling.
				tv.setLayoutParams(l);	
			}
		});
		
		tv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){  
			@Override  
			public void onGroupCollapse(int i) {
				// Shrinks back to one item height, so only the group header stays visible.
				AbsListView.LayoutParams l = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
						TreeViewAdapter.ItemChildHeight); 
				tv.setLayoutParams(l);
			}
		});
		
		return tv;
	}


		
	
	public class ViewHolder {
        public View baseView;

		public ImageView logo;
		public TextView alphaHeader;
		public TextView brandName;
		public ImageView jiantou;
	}
	
    /**
     * Shared holder field, reassigned for each row before any of its views is touched.
     */
    ViewHolder holder = null;
    
    String temp = "-1";
	
	@Override   
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parentContext).inflate(R.layout.auto_select_first_groupitem, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.car_select_img);
			holder.alphaHeader = (TextView) convertView.findViewById(R.id.car_select_letter);
			holder.brandName = (TextView) convertView.findViewById(R.id.car_select_name);
			holder.jiantou = (ImageView) convertView.findViewById(R.id.car_select_jiantou);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The arrow follows the expansion state, but a group without a logo gets a right arrow
		// further down instead.
		if (isExpanded) {
			holder.jiantou.setImageResource(R.drawable.jiantou_up);
		} else {
			holder.jiantou.setImageResource(R.drawable.jiantou_down);
		}
		

		String name = getGroup(groupPosition).get("brandname").toString();
		String catalog = "";

		// Names starting with the ouge string file under O, names starting with the common label
		// stay under that label, and the rest take the upper-cased first letter of the
		// CharacterParser spelling; any result that is not letters falls back to the common label.
		if (name.startsWith(parentContext.getString(R.string.ouge))) {
			catalog = "O";
		} else if (name.startsWith(parentContext.getString(R.string.changyong))) {
			catalog = parentContext.getString(R.string.changyong);
		} else {
			catalog = CharacterParser.getInstance().getSelling(name)
					.substring(0, 1).toUpperCase();
		}
		if (!isLetter(catalog)) {
			catalog = parentContext.getString(R.string.changyong);
		}

		// 只在每个字母分组的第一项显示字母标题
		if (mAlphaIndexMap.get(catalog) == groupPosition) {
			holder.alphaHeader.setText(catalog);
			holder.alphaHeader.setVisibility(View.VISIBLE);
		} else {
			holder.alphaHeader.setVisibility(View.GONE);
		}
		
		// Only the part after the first underscore is shown, rearranged by comma count: x_A,B,C
		// shows B C, x_A,B shows A B, x_A shows A; four or more parts show unchanged, and a name
		// without an underscore shows whole.
		if (name.split("_").length > 1) {
			String strBrand = name.split("_")[1];
			if (strBrand.split(",").length == 3) {
				strBrand = strBrand.split(",")[1]
						+ " " + strBrand.split(",")[2];
			} else if (strBrand.split(",").length == 2) {
				strBrand = strBrand.split(",")[0]
						+ " " + strBrand.split(",")[1];
			} else if (strBrand.split(",").length == 1) {
				strBrand = strBrand.split(",")[0];
			}
			holder.brandName.setText(strBrand);
		} else {
			holder.brandName.setText(name);
		}

		// A missing, empty or "null" logo hides the image and swaps the expand arrow for a right
		// arrow; otherwise a placeholder shows until GlideUtils loads the image from the fixed
		// prefix plus the logo path.
		if (getGroup(groupPosition).get("logo") == null
				|| getGroup(groupPosition).get("logo").equals("")
				|| getGroup(groupPosition).get("logo").equals("null")) {
			holder.jiantou.setImageResource(R.drawable.arrows_right);
			holder.logo.setVisibility(View.GONE);// 隐藏logo
		} else {
			holder.logo.setVisibility(View.VISIBLE);// 显示logo
			holder.logo.setImageResource(R.drawable.xiaofang_place_120);
			String logoUrl = "https://images.example/assets" + (String) getGroup(groupPosition).get("logo");
			GlideUtils.loadInterPhoto(parentContext, holder.logo, logoUrl);
		}
		return convertView;
	}

	
	@Override   
    public HashMap<String,Object> getGroup(int groupPosition) {   
		return superTreeNodes.get(groupPosition).parent;   
	}

	
	@Override   
    public long getGroupId(int groupPosition) {   
		return groupPosition;   
	} 
	
	@Override   
    public int getGroupCount() {   
        return superTreeNodes.size();   
    }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
    /**
     * True only when the whole string is one or more ASCII letters; an empty string fails.
     */
    private boolean isLetter(String str) {
		String wordStr = "[a-zA-Z]+";
		Pattern pattern = Pattern.compile(wordStr);
		Matcher matcher = pattern.matcher(str);

		return matcher.matches();
	}


	public void loaderRelease() {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		switch (arg1) {
		case SCROLL_STATE_IDLE: // listview静止
			break;
		case SCROLL_STATE_TOUCH_SCROLL: // 手指移动时
			break;
		case SCROLL_STATE_FLING: // 手指离开屏幕后惯性滑动
			break;
		}
	}

	@Override   
	public boolean hasStableIds() {   
        return true;   
    }
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;  
	}
}
