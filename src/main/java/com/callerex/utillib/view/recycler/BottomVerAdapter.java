/*
 * Shows a list of strings in a RecyclerView, one text row per entry, using the string at the row's
 * index. Binding a row also attaches tap and long-press handlers when an OnItemClickListener is
 * present, and they pass the holder's current layout position to it. Handlers are attached only
 * while binding, so the listener must be set before rows appear.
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

public class BottomVerAdapter extends RecyclerView.Adapter<BottomVerAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Used as given; getItemCount calls size() on it directly, so it must not be null.
     */
    protected List<String> menuDatas;
    private BottomVerAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(BottomVerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public BottomVerAdapter(Context context, List<String> menuDatas) {
        this.layoutInflater = LayoutInflater.from(context);
        this.menuDatas = menuDatas;
    }

    /**
     * The first method receives taps and the second receives long presses, each with the row's
     * view and position.
     */
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
        void setOnItemLongClickListener(View view, int position);
    }

    @Override
    public BottomVerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item layout's params apply while leaving
        // attachment to the RecyclerView.
        View view = layoutInflater.inflate(R.layout.ly_bottom_vermenu_item, parent, false);
        return new BottomVerAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return menuDatas.size();
    }

    @Override
    public void onBindViewHolder(BottomVerAdapter.ViewHolder holder, int position) {
        holder.tvMenu.setText(menuDatas.get(position));

        setUpItemEvent(holder);
    }

    /**
     * Invoked on every bind; nothing is attached while the listener is null.
     */
    protected void setUpItemEvent(final BottomVerAdapter.ViewHolder holder) {
        if(onItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is taken when the click happens, so it reflects the current layout
                    // even after items were inserted or moved.
                    int layoutPosition = holder.getLayoutPosition();
                    onItemClickListener.setOnItemClickListener(holder.itemView, layoutPosition);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    onItemClickListener.setOnItemLongClickListener(holder.itemView,layoutPosition);
                    // Returning true marks the long press as handled, so no ordinary click is
                    // reported after it.
                    return true;
                }
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMenu;

        public ViewHolder(View view) {
            super(view);
            // The view is looked up once per inflated row and reused whenever the holder is
            // rebound.
            tvMenu = (TextView) view.findViewById(R.id.tv_menu);
        }
    }

}
