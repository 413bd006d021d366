/*
 * Binds a list of strings to a RecyclerView, inflating one text row per entry and showing the
 * string at the same index. Each bind also attaches click and long-click handlers when an
 * OnItemClickListener has been set, and these forward the holder's current layout position to that
 * listener. Set the listener before rows bind, because handlers are attached only during binding.
 */
package com.callerex.utillib.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callerex.utillib.R;

import java.util.List;

public class BottomAdapter extends RecyclerView.Adapter<BottomAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Shown as given; getItemCount calls size() directly, so the list must not be null.
     */
    protected List<String> menuDatas;
    private BottomAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(BottomAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public BottomAdapter(Context context, List<String> menuDatas) {
        this.layoutInflater = LayoutInflater.from(context);
        this.menuDatas = menuDatas;
    }

    /**
     * The first method is called on a tap and the second on a long press, each with the row's view
     * and its position.
     */
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
        void setOnItemLongClickListener(View view, int position);
    }

    @Override
    public BottomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while passing parent
        // still lets the item layout's params apply.
        View view = layoutInflater.inflate(R.layout.ly_bottom_vermenu_item, parent, false);
        return new BottomAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return menuDatas.size();
    }

    @Override
    public void onBindViewHolder(BottomAdapter.ViewHolder holder, int position) {
        holder.tvMenu.setText(menuDatas.get(position));

        setUpItemEvent(holder);
    }

    /**
     * Runs on every bind; when no listener is set, nothing is attached to the row.
     */
    protected void setUpItemEvent(final BottomAdapter.ViewHolder holder) {
        if(onItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time rather than captured at bind, so it matches
                    // the current layout after items move.
                    int layoutPosition = holder.getLayoutPosition();
                    onItemClickListener.setOnItemClickListener(holder.itemView, layoutPosition);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    onItemClickListener.setOnItemLongClickListener(holder.itemView,layoutPosition);
                    // Returning true consumes the long press, so no ordinary click is reported
                    // after it.
                    return true;
                }
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMenu;

        public ViewHolder(View view) {
            super(view);
            // The lookup is done once per inflated row and reused on every rebind.
            tvMenu = (TextView) view.findViewById(R.id.tv_menu);
        }
    }

}
