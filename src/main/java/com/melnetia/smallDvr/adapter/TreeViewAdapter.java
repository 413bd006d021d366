/*
 * Renders TreeNode groups as an expandable list whose headers are inflated from a layout and whose
 * child rows are built in code. The header's measured height, captured once per adapter on its
 * first pre-draw, goes into the static ItemChildHeight, which sizes every child row here and the
 * nested list heights set by SuperTreeViewAdapter. Data is set through getTreeNode or
 * updateTreeNode, both working on the caller's list itself.
 */
package com.melnetia.smallDvr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends BaseExpandableListAdapter {
    Context parentContext;
    List<TreeNode> treeNodes = new ArrayList<TreeNode>();
    /**
     * Shared by every instance; it stays 0 until some adapter has measured a header.
     */
    public static int ItemChildHeight;

    public TreeViewAdapter(Context parentContext,int ItemChildHeight) {
        this.parentContext = parentContext;
    }

    public List<TreeNode> getTreeNode() {
        return (treeNodes);
    }

    public void updateTreeNode(List<TreeNode> nodes) {
        treeNodes = nodes;
    }

    public void removeAll() {
        treeNodes.clear();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return treeNodes.get(groupPosition).childs.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds a full-width label with left-aligned, vertically centred white text, three pixels
     * shorter than one item.
     */
    public static TextView getTextView(Context context) {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ItemChildHeight - 3);
        TextView textView = new TextView(context);
        textView.setLayoutParams(lp);

        textView.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        return textView;
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is built on every call and convertView is ignored; the row is one item tall,
        // with grey text indented by the dp_70 dimension over a light background.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ItemChildHeight);
        LinearLayout ll = new LinearLayout(this.parentContext);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(parentContext.getResources().getColor(R.color.color_fafafa));

        TextView textView = getTextView(this.parentContext);
        // Child text is the toString of whatever object the node stores.
        textView.setText(getChild(groupPosition, childPosition).toString());
        textView.setTextSize(12);
        textView.setTextColor(parentContext.getResources().getColor(R.color.color_666666));
        textView.setBackgroundColor(parentContext.getResources().getColor(R.color.color_fafafa));
        textView.setPadding(parentContext.getResources().getDimensionPixelOffset(R.dimen.dp_70),
                0, 0, 0);
        ll.addView(textView);
        textView.setSelected(false);

        // 非最后一项时添加分隔线
        if (!isLastChild) {
            // The separator is a one-pixel light grey line placed under the label.
            View view = new View(this.parentContext);
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
            view.setLayoutParams(lp);
            view.setBackgroundColor(this.parentContext.getResources().getColor(R.color.color_eeeeee));
            ll.addView(view);
        }
        return ll;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return treeNodes.get(groupPosition).childs.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return treeNodes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return treeNodes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    /**
     * Flag per adapter; since SuperTreeViewAdapter builds a new adapter for each child row, each
     * new adapter overwrites the shared height once more.
     */
    private boolean isGroupFirstGetWH = true;


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Header views are reused when offered, so only a fresh header needs inflating.
        if (null == convertView) {
            convertView = LayoutInflater.from(this.parentContext).inflate(R.layout.auto_select_second_groupitem,null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.tv_second_grouitem_title);
        textView.setTextColor(parentContext.getResources().getColor(R.color.color_666666));
        textView.setBackgroundColor(parentContext.getResources().getColor(R.color.color_ffffff));

        LinearLayout textBoxLayout = (LinearLayout) convertView.findViewById(R.id.ll_second_grouitem_title);
        textBoxLayout.setBackgroundColor(parentContext.getResources().getColor(R.color.color_eeeeee));
        final LinearLayout finalTextBoxLayout = textBoxLayout;
        // 首次绘制前记录组标题高度，作为子项高度
        textBoxLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only the first header this adapter draws sets the height; a header measured at
                // 48 px makes child rows 48 px tall and their labels 45 px.
                if (isGroupFirstGetWH) {
                    ItemChildHeight = finalTextBoxLayout.getMeasuredHeight();
                    isGroupFirstGetWH = false;
                }
                // The listener removes itself after its first call and returns true so the pending
                // draw goes ahead.
                finalTextBoxLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // Header text is the toString of the node's parent object.
        textView.setText(((TreeNode) getGroup(groupPosition)).parent.toString());

        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One group: parent becomes the header text and each entry of childs becomes a row below it.
     */
    public static class TreeNode {
        public Object parent;
        public List<Object> childs = new ArrayList<Object>();
        public List<Object> childs_detailid = new ArrayList<Object>();
        public String modelid;
    }
}
