/*
 * Shows a row or grid of tab icons in a RecyclerView and reports taps through a
 * BottomLayoutListener. The constructor fixes three things: which item layout to use, how to size
 * the icons, and the list to show. onCreateViewHolder inflates one of two item layouts based on
 * isGrid. onBindViewHolder sets each icon and its size. Each holder forwards its clicks, with the
 * adapter position, to the listener. The list is kept by reference and is read at bind and count
 * time.
 */
package com.sysania.musicbeatsmaker.bottomlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.activity.BaseActivity;

import java.util.ArrayList;

public class BottomLayoutAdapter extends RecyclerView.Adapter<BottomLayoutAdapter.BottomLayoutViewHolder> {

    private Context context;
    private boolean isGrid;
    /**
     * When true, the first item is sized wider than the others; see onBindViewHolder.
     */
    private boolean isFrame;
    private ArrayList<BottomLayoutModel> bottomLayoutModelArrayList;
    private BottomLayoutListener bottomLayoutListener;

    public BottomLayoutAdapter(Context context, boolean isGrid, boolean isFrame, ArrayList<BottomLayoutModel> bottomLayoutModelArrayList, BottomLayoutListener bottomLayoutListener) {
        this.context = context;
        this.isGrid = isGrid;
        this.isFrame = isFrame;
        this.bottomLayoutModelArrayList = bottomLayoutModelArrayList;
        this.bottomLayoutListener = bottomLayoutListener;
    }

    @NonNull
    @Override
    public BottomLayoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // The layout choice applies to every item, since viewType is not consulted.
        if (isGrid)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pqyt_rv_bottom_grid, parent, false);
        else
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pqyt_rv_bottom, parent, false);
        return new BottomLayoutViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull BottomLayoutViewHolder holder, int position) {
        holder.ivTabIcon.setImageResource(bottomLayoutModelArrayList.get(position).getTabIcon());
        // In frame mode position 0 gets 164 by 187 and later positions get 99 by 187; outside
        // frame mode every item gets 164 by 187. The size is set on every bind because a recycled
        // holder may arrive from a different position.
        if (isFrame) {
            if (position == 0)
                BaseActivity.setLayoutOfView(context, holder.ivTabIcon, 164, 187);
            else
                BaseActivity.setLayoutOfView(context, holder.ivTabIcon, 99, 187);
        } else {
            BaseActivity.setLayoutOfView(context, holder.ivTabIcon, 164, 187);
        }
    }

    @Override
    public int getItemCount() {
        return bottomLayoutModelArrayList.size();
    }

    public class BottomLayoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivTabIcon;

        public BottomLayoutViewHolder(@NonNull View itemView) {
            super(itemView);
            ivTabIcon = itemView.findViewById(R.id.iv_tab_icon);
            // The whole item view is clickable, not only the icon.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or the adapter is refreshing; such a tap is dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                bottomLayoutListener.onTabSelectedListener(itemView, getAdapterPosition());
        }
    }
}
