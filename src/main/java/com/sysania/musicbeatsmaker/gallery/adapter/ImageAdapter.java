/*
 * Feeds a RecyclerView of image paths from one album and lets the user pick images, including the
 * same image more than once. A tap on a cell's selection view appends the path to the selection
 * list, bumps that path's count in a map and tells the OnImageClick listener; binding then shows
 * the count as a badge. setSelected rebuilds the count map from a full list, and removeSelected
 * drops one occurrence of a path and then rebuilds through setSelected. The max-limit check
 * compares against count, which changes only through setCount and is not touched by
 * handleSelected.
 */
package com.sysania.musicbeatsmaker.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.gallery.util.Helper;
import com.sysania.musicbeatsmaker.gallery.util.MyHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
    Context context;
    ArrayList<String> al = new ArrayList<>();
    /**
     * Holds every pick in order, duplicates included; the count map is derived from it.
     */
    ArrayList<String> alselect = new ArrayList<>();
    /**
     * Maps each path to the number of times it appears in alselect.
     */
    HashMap<String, Integer> mSelectedCount;
    int width, height;
    OnImageClick oic;
    /**
     * Compared with maxLimit before a pick is accepted; set from outside through setCount.
     */
    int count;
    int maxLimit;

    public ImageAdapter(Context context, OnImageClick oic) {
        this.context = context;
        mSelectedCount = new HashMap<>();
        this.oic = oic;
        width = Helper.getWidth(context);
        height = Helper.getHeight(context);
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_gvalbum_listsc, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final String path = al.get(position);
        Glide.with(context).load(path).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().placeholder(android.R.color.transparent).into(holder.iv);


        // A new listener is set on each bind, capturing this row's path and position.
        holder.ivImgSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A maxLimit of 0 or less means no limit. Otherwise a pick is refused with a
                // message once count reaches maxLimit, e.g. a limit of 5 with count 5.
                if (maxLimit > 0) {
                    if (count < maxLimit) {
                        handleSelected(path, position);
                        if (oic != null)
                            oic.onSelected(path);
                    } else {
                        Helper.show(context, "You can select only " + maxLimit + " images");
                    }
                } else {
                    handleSelected(path, position);
                    if (oic != null)
                        oic.onSelected(path);
                }

            }
        });
        int selectedCount = getSelectedCount(path);
        if (selectedCount > 0) {
            holder.tvSelected.setVisibility(View.VISIBLE);
            holder.relative_textselected.setVisibility(View.VISIBLE);
            holder.tvSelected.setText("" + selectedCount);
        } else {
            holder.relative_textselected.setVisibility(View.GONE);
            holder.tvSelected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return al.size();
    }

    /**
     * Returns 0 for a path that was never picked, or if the lookup throws.
     */
    private int getSelectedCount(String path) {
        try {
            if (mSelectedCount.containsKey(path)) {
                return mSelectedCount.get(path);
            } else return 0;

        } catch (Exception e) {
            return 0;
        }
    }

    private boolean isSelected(String path) {
        return alselect.contains(path);
    }

    /**
     * Stores the given list itself, so later picks made through handleSelected append to the
     * caller's list; null becomes a fresh empty list. Counts are rebuilt from scratch, e.g. [a, b,
     * a] gives a=2 and b=1, and then every row is rebound.
     */
    public void setSelected(ArrayList<String> selected) {
        if (selected == null)
            selected = new ArrayList<>();

        this.alselect = selected;

        mSelectedCount.clear();

        for (String path : selected) {
            if (mSelectedCount.containsKey(path)) {
                mSelectedCount.put(path, mSelectedCount.get(path) + 1);
            } else {
                mSelectedCount.put(path, 1);
            }
        }

        notifyDataSetChanged();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    /**
     * Keeps the count map and alselect in step without a full rebuild; only the tapped row is
     * rebound.
     */
    private void handleSelected(String path, int position) {

        if (mSelectedCount.containsKey(path)) {
            mSelectedCount.put(path, mSelectedCount.get(path) + 1);
        } else {
            mSelectedCount.put(path, 1);
        }

        alselect.add(path);
        notifyItemChanged(position);
    }

    public ArrayList<String> getSelectedList() {
        return alselect;
    }

    /**
     * Removes the occurrence of path that follows count earlier matches. With [a, b, a] and count
     * 1, the first a lowers count to 0 and the a at index 2 is removed. If there are too few
     * matches, nothing changes. setSelected then recomputes all counts from the shortened list.
     */
    public void removeSelected(String path, int count) {
        for (int i = 0; i < alselect.size(); i++) {
            if (alselect.get(i).equals(path)) {
                if (count == 0) {
                    alselect.remove(i);
                    setSelected(alselect);
                    return;
                } else
                    count--;
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv, ivImgSelection, imSelected;
        RelativeLayout relative, mainbg, relative_textselected;
        TextView tvSelected;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.ivThumbImg);
            ivImgSelection = itemView.findViewById(R.id.ivImgSelection);
            relative = itemView.findViewById(R.id.relative);
            tvSelected = itemView.findViewById(R.id.tvSelected);
            imSelected = itemView.findViewById(R.id.imSelected);
            relative_textselected = itemView.findViewById(R.id.relative_textselected);

            MyHelper.setSize(relative, 375, 375, true);
            MyHelper.setSize(relative_textselected, 375, 375, true);

            forUI();
        }

        private void forUI() {

        }
    }

    public int getWidth(int px) {
        return width * px / 1080;
    }

    public int getHeight(int px) {
        return height * px / 1920;
    }

    /**
     * Appends the path and notifies only the new last position.
     */
    public void addPath(String path) {
        al.add(path);
        notifyItemInserted(al.size() - 1);
    }

    public interface OnImageClick {
        void onSelected(String path);
    }
}
