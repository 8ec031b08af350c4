/*
 * Binds a list of CreatedVideoModel entries into grid cards that show a file name and a thumbnail.
 * Taps on a thumbnail go back through OnVideoClickedListener with the adapter position. Card and
 * caption-bar sizes are recomputed from the screen's pixel size on every bind. The list is stored,
 * not copied, so the caller must notify the adapter after changing it.
 */
package com.sysania.musicbeatsmaker.postcreation;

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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sysania.musicbeatsmaker.R;

import java.util.ArrayList;

public class CreatedVideoAdapter extends RecyclerView.Adapter<CreatedVideoAdapter.CreatedVideoViewHolder> {
    private Context context;
    private ArrayList<CreatedVideoModel> createdVideoModelArrayList;
    private OnVideoClickedListener onVideoClickedListener;
    private int requiredWidth, requiredHeight;

    /**
     * The context is kept for reading display metrics during binding and for Glide loads.
     */
    public CreatedVideoAdapter(Context context, ArrayList<CreatedVideoModel> createdVideoModelArrayList, OnVideoClickedListener onVideoClickedListener) {
        this.context = context;
        this.createdVideoModelArrayList = createdVideoModelArrayList;
        this.onVideoClickedListener = onVideoClickedListener;
        int width = context.getResources().getDisplayMetrics().widthPixels;
        requiredWidth = (width / 2) - 50;
        requiredHeight = (requiredWidth / 9) * 16;
    }

    @NonNull
    @Override
    public CreatedVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.pqyt_rv_videos,parent,false);
        return new CreatedVideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CreatedVideoViewHolder holder, int position) {
        // The position indexes straight into the stored list, so getItemCount must keep matching
        // its size.
        CreatedVideoModel createdVideoModel=createdVideoModelArrayList.get(position);
        TextView fileName=holder.tvFileName;
        fileName.setText(createdVideoModel.getVideoFileName());

        // Sizes are scaled from a 1080x1920 reference screen
        if (context.getResources().getDisplayMetrics().widthPixels*536/1080==536) {
            // The integer test holds only for screen widths of 1080 to 1082 px, and then the card
            // height is fixed at 848. Otherwise both sides scale. On a 720x1280 screen the card is
            // 720*536/1080 = 357 by 1280*848/1920 = 565.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 536 / 1080, 848);
            holder.rlmain.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 536 / 1080, context.getResources().getDisplayMetrics().heightPixels*848/1920);
            holder.rlmain.setLayoutParams(layoutParams);
        }

        if (context.getResources().getDisplayMetrics().widthPixels*500/1080==500) {
            // The caption bar follows the same rule, with a 500-wide, 80-high reference. On
            // 720x1280 it becomes 333 by 53, with fixed pixel margins of 20 left, 30 right and 30
            // bottom.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 500 / 1080, 80);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.rightMargin=30;
            layoutParams.leftMargin=20;
            layoutParams.bottomMargin=30;
            holder.rl.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 500 / 1080, context.getResources().getDisplayMetrics().heightPixels*80/1920);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.rightMargin=30;
            layoutParams.leftMargin=20;
            layoutParams.bottomMargin=30;
            holder.rl.setLayoutParams(layoutParams);
        }

        ImageView thumbnail=holder.ivThumbnail;
        // The path is the video file's path. Glide produces the frame, and disk caching is turned
        // off, so each bind reads from the file unless Glide's memory cache already holds it.
        Glide.with(context)
                .load(createdVideoModel.getImageFilePath())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(thumbnail);
    }

    @Override
    public int getItemCount() {
        return createdVideoModelArrayList.size();
    }

    /**
     * Looks up the card's views once per holder. Only the thumbnail gets a click listener, which
     * forwards the view and the current adapter position.
     */
    public class CreatedVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivThumbnail;
        private TextView tvFileName;
        RelativeLayout rlmain;
        LinearLayout rl;

        public CreatedVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail=itemView.findViewById(R.id.iv_thumbnail);
            tvFileName=itemView.findViewById(R.id.tv_file_name);
            rl=itemView.findViewById(R.id.rl);
            rlmain=itemView.findViewById(R.id.rlmain);
            ivThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is passed on as returned, which can be RecyclerView.NO_POSITION
                    // while the item is being removed.
                    onVideoClickedListener.onVideoClicked(view,getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View view) {
            onVideoClickedListener.onVideoClicked(view,getAdapterPosition());
        }
    }
}
