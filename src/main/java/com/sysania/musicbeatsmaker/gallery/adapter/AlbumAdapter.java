/*
 * Feeds a RecyclerView of album rows, one per Bucket. Each row shows a Glide-loaded thumbnail, the
 * bucket name, its item count and, when images from that folder have been picked, a badge with how
 * many. Buckets arrive one at a time through addBucket. Selection state lives in a map from folder
 * path to the list of chosen paths, which setSelectedCount replaces wholesale and updateArrayList
 * changes one folder at a time. onBindViewHolder reads that map through getSelectedCount on every
 * bind, so a row shows a new count only after one of the notify calls those two methods make.
 */
package com.sysania.musicbeatsmaker.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.gallery.util.Bucket;
import com.sysania.musicbeatsmaker.gallery.util.Helper;
import com.sysania.musicbeatsmaker.gallery.util.MyHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.MyViewHolder> {
    Context context;
    /**
     * Backing list in display order; rows are addressed by index into it, so a position passed to
     * updateArrayList must match this list.
     */
    ArrayList<Bucket> al = new ArrayList<>();
    /**
     * Keyed by a bucket's folder path; the badge number is the size of the list stored under that
     * key.
     */
    HashMap<String, ArrayList<String>> mSelectedCount;
    int width, height;


    public AlbumAdapter(Context context) {
        this.context = context;
        mSelectedCount = new HashMap<>();
        // Base values for getWidth/getHeight, which scale design sizes against a 1080 by 1920
        // layout.
        width = Helper.getWidth(context);
        height = Helper.getHeight(context);
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_gallary_listsc, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position ) {
        final Bucket bucket = al.get(position);
        // The transparent placeholder keeps a recycled row from showing the previous bucket's
        // image while the new one loads.
        Glide.with(context).load(bucket.getPath()).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().placeholder(android.R.color.transparent).into(holder.iv);

        holder.tvAlbumTitle.setText(bucket.getName());
        holder.tvCount.setText("" + bucket.getCount());
        // The badge and its container are hidden together when the count is 0, so a recycled
        // holder never keeps an old badge.
        int selCount = getSelectedCount(bucket.getFolderpath());
        if (selCount > 0) {
            holder.tvSelected.setVisibility(View.VISIBLE);
            holder.relative_textselected.setVisibility(View.VISIBLE);
            holder.tvSelected.setText("" + selCount);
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
     * Returns 0 when the folder has no entry, maps to null, or the lookup throws.
     */
    private int getSelectedCount(String folderpath) {
        try {
            if (mSelectedCount.containsKey(folderpath) && mSelectedCount.get(folderpath) != null) {
                return mSelectedCount.get(folderpath).size();
            } else return 0;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Keeps a reference to the caller's map rather than a copy, then rebinds every row because any
     * folder's count may have changed.
     */
    public void setSelectedCount(HashMap<String, ArrayList<String>> mSelectedCount) {
        this.mSelectedCount = mSelectedCount;
        notifyDataSetChanged();
    }

    /**
     * Stores the list under id and rebinds only the row at position; id has to be that row's
     * folder path, or the badge will not reflect the change.
     */
    public void updateArrayList(ArrayList<String> arrayList, String id, int position) {
        mSelectedCount.put(id, arrayList);
        notifyItemChanged(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv, imSelected;
        TextView tvAlbumTitle, tvCount, tvSelected;
        LinearLayout mainlay;
        RelativeLayout relative, relativelayout, relative_textselected;
        LinearLayout layList2;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.ivThumbImg);
            tvAlbumTitle = itemView.findViewById(R.id.tvAlbumTitle);
            tvCount = itemView.findViewById(R.id.tvCount);
            layList2 = itemView.findViewById(R.id.layList2);
            tvSelected = itemView.findViewById(R.id.tvSelected);
            relative_textselected = itemView.findViewById(R.id.relative_textselected);
            relative = itemView.findViewById(R.id.relative);
            relativelayout = itemView.findViewById(R.id.relativelayout);

            MyHelper.setSize(relative, 375, 375, true);
            MyHelper.setSize(relative_textselected, 375, 375, true);
            MyHelper.setSize(relativelayout, 375, 94, true);
            // The thumbnail size depends on the screen. The first branch holds when
            // widthPixels*430/1080 truncates to 430, that is, widths 1080 to 1082, and gives
            // height 405. Screens taller than 1280 use (heightPixels-60)*405/1920, e.g. 2340 gives
            // 480. Others use heightPixels*405/1920, e.g. 1280 gives 270. In all three branches
            // the width is widthPixels*430/1080, e.g. 720 gives 286.
            if (context.getResources().getDisplayMetrics().widthPixels * 430 / 1080 == 430) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 430 / 1080, 405);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                iv.setLayoutParams(params);
            } else if (context.getResources().getDisplayMetrics().heightPixels > 1280) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 430 / 1080, (context.getResources().getDisplayMetrics().heightPixels - 60) * 405 / 1920);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                iv.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 430 / 1080, context.getResources().getDisplayMetrics().heightPixels * 405 / 1920);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                iv.setLayoutParams(params);
            }
            forUI();
        }

        private void forUI() {

        }
    }

    /**
     * Scales a length from the 1080-wide design to the stored width with integer division, e.g.
     * width 720 and px 375 give 250.
     */
    public int getWidth(int px) {
        return width * px / 1080;
    }

    /**
     * Same scaling against a 1920 design height, e.g. height 1280 and px 94 give 62.
     */
    public int getHeight(int px) {
        return height * px / 1920;
    }

    /**
     * Notifies only the new last index, so existing rows are not rebound as buckets are added one
     * by one.
     */
    public void addBucket(Bucket bucket) {
        al.add(bucket);
        notifyItemInserted(al.size() - 1);
    }
}
