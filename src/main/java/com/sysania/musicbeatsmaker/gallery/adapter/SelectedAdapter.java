/*
 * Shows the chosen image paths as rounded thumbnails, each with a close button. The close button
 * reports the position and path to OnImageClick so the owner can remove that image. While
 * PQYT_HomeTab's static relpbar view is visible, close taps are refused with a toast. Item sizes
 * come from getWidth and getHeight, which scale design values against 1080 by 1920 using the
 * display size read in the constructor.
 */
package com.sysania.musicbeatsmaker.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.imageselect.PQYT_HomeTab;

import java.util.ArrayList;

public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.MyViewHolder> {


    Context con;
    /**
     * Rows index into this list; setSelectedList swaps it out and rebinds everything.
     */
    ArrayList<String> ad;
    OnImageClick oic;
    int width, height;

    public SelectedAdapter(Context con, ArrayList<String> ad, OnImageClick oic) {
        this.con = con;
        this.ad = ad;
        this.oic = oic;
        // Raw display size in pixels, used as the base for getWidth/getHeight.
        width = con.getResources().getDisplayMetrics().widthPixels;
        height = con.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public SelectedAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.selimage_item, parent, false);
        return new SelectedAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectedAdapter.MyViewHolder holder, int position) {
        final String path = ad.get(position);
        Glide.with(con).load(path).centerCrop().into(holder.iv);
        holder.ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // relpbar is a static field of PQYT_HomeTab and must be non-null by the time a
                // close tap arrives.
                if (PQYT_HomeTab.relpbar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(con, "Data loading... \n Please Wait...", Toast.LENGTH_SHORT).show();
                } else {
                    if (oic != null)
                        oic.onClose(position, path);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return ad.size();
    }

    public interface OnImageClick {
        void onClose(int position, String path);
    }

    public void setSelectedList(ArrayList<String> selectedList) {
        this.ad = selectedList;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iv;
        ImageView ivclose;
        RelativeLayout relinside, relmain;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.ivsel);
            ivclose = itemView.findViewById(R.id.ivclose);
            relinside = itemView.findViewById(R.id.relsin);
            relmain = itemView.findViewById(R.id.relsitem);
            forUI();
        }

        private void forUI() {
            // The item is square and both sides are scaled from screen height, e.g. height 1920
            // gives 220 pixels and height 1280 gives 146; only the left margin and the corner
            // radius scale with width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getHeight(220), getHeight(220));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.setMargins(getWidth(17), 0, 0, 0);
            relmain.setLayoutParams(params);
            // The inner box and the close button are resized in place, so the inflated layout must
            // already give them layout params.
            relinside.getLayoutParams().width = getHeight(190);
            relinside.getLayoutParams().height = getHeight(190);
            relinside.setPadding(getHeight(2), getHeight(2), getHeight(2), getHeight(2));
            ivclose.getLayoutParams().width = getHeight(60);
            ivclose.getLayoutParams().height = getHeight(60);
            iv.setCornerRadius(getWidth(25));
        }
    }

    /**
     * Integer scaling against a 1080 design width, e.g. width 720 and px 17 give 11.
     */
    public int getWidth(int px) {
        return width * px / 1080;
    }

    /**
     * Same scaling against a 1920 design height, e.g. height 1280 and px 190 give 126.
     */
    public int getHeight(int px) {
        return height * px / 1920;
    }
}
