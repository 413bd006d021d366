/*
 * Binds parallel arrays of drawable resource ids and optional description strings to a
 * RecyclerView, one icon row per id. The constructor checks the arrays and decides once whether
 * descriptions are shown. Each bind then sets the icon, shows or hides the label, and attaches
 * click and long-click handlers. Those handlers forward the holder's current layout position to
 * the listener given to setOnItemClickListener.
 */
package com.callerex.utillib.view.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerex.utillib.R;

public class BottomHorAdapter extends RecyclerView.Adapter<BottomHorAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Drawable resource ids passed to setImageResource; their count is the item count.
     */
    protected int[] icMenuDatas;
    /**
     * Optional labels, one per icon at the same index.
     */
    protected String[] desMenuDatas;
    private BottomHorAdapter.OnItemClickListener onItemClickListener;
    /**
     * True only when descriptions were supplied with the same length as the icons; it is not
     * changed after construction.
     */
    private boolean isShowDes = false;

    public void setOnItemClickListener(BottomHorAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public BottomHorAdapter(Context context, int[] icMenuDatas,String[] desMenuDatas) {
        this.layoutInflater = LayoutInflater.from(context);
        this.icMenuDatas = icMenuDatas;
        this.desMenuDatas = desMenuDatas;
        // Icons are required, and a null array throws. With 3 icons, null descriptions leave
        // isShowDes false, 3 descriptions set it true, and 2 descriptions throw.
        if(icMenuDatas == null){
            throw  new RuntimeException("desMenuDatas is null");
        }else{
            if(desMenuDatas != null){
                if(desMenuDatas.length != icMenuDatas.length){
                    throw  new RuntimeException("icMenuDatas length and desMenuDatas length atypism");
                }else{
                    isShowDes = true;
                }
            }
        }
    }

    /**
     * The first method is called on a tap and the second on a long press, each with the row's view
     * and position.
     */
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
        void setOnItemLongClickListener(View view, int position);
    }

    @Override
    public BottomHorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent still supplies
        // layout params.
        View view = layoutInflater.inflate(R.layout.ly_bottom_hormenu_item, parent, false);
        return new BottomHorAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return icMenuDatas != null ? icMenuDatas.length : 0;
    }

    @Override
    public void onBindViewHolder(BottomHorAdapter.ViewHolder holder, int position) {
        holder.ivMenu.setImageResource(icMenuDatas[position]);
        // Visibility is set in both branches, so every bound row explicitly shows or hides its
        // label instead of relying on the layout default.
        if(isShowDes){
            holder.tvMenu.setVisibility(View.VISIBLE);
            holder.tvMenu.setText(desMenuDatas[position]);
        }else{
            // GONE rather than INVISIBLE, so the hidden label takes no space in the row.
            holder.tvMenu.setVisibility(View.GONE);
        }
        setUpItemEvent(holder);
    }

    /**
     * Called on each bind; with no listener set, no handlers are attached.
     */
    protected void setUpItemEvent(final BottomHorAdapter.ViewHolder holder) {
        if(onItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the position at click time keeps it correct after rows shift, unlike
                    // a position captured during bind.
                    int layoutPosition = holder.getLayoutPosition();
                    onItemClickListener.setOnItemClickListener(holder.itemView, layoutPosition);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    onItemClickListener.setOnItemLongClickListener(holder.itemView,layoutPosition);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivMenu;
        TextView tvMenu;

        public ViewHolder(View view) {
            super(view);
            // Both views are looked up once per inflated row and reused on every rebind.
            tvMenu = (TextView) view.findViewById(R.id.tv_menu);
            ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        }
    }
}
