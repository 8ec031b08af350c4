/*
 * Shows a list of audio entries as rows, each with a name and a play/pause button, read by
 * position from the AudioModel list the adapter was given. The button's background comes from the
 * model, so a caller changes a row's icon by updating its model and then notifying that item.
 * Every tap goes through one click handler to the listener. The button reports play/pause, any
 * other part of the row reports a selection, and both pass the adapter position.
 * setOnAudioTappedListener is expected to run before rows are tapped.
 */
package com.sysania.musicbeatsmaker.audioselection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sysania.musicbeatsmaker.R;

import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    private Context context;
    /**
     * The list is kept by reference, not copied, so items the owner adds later show up once it
     * notifies the adapter.
     */
    private ArrayList<AudioModel> audioModelArrayList;
    private OnAudioTappedListener onAudioTappedListener;

    public AudioAdapter(Context context, ArrayList<AudioModel> audioModelArrayList) {
        this.context = context;
        this.audioModelArrayList = audioModelArrayList;
    }

    public void setOnAudioTappedListener(OnAudioTappedListener onAudioTappedListener) {
        this.onAudioTappedListener = onAudioTappedListener;
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //Inflate the row layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pqyt_rv_audio, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        //set the data here
        holder.tvAudioFileName.setText(audioModelArrayList.get(position).getAudioName());

        // The drawable lives on the model, so a recycled row shows whatever play or pause image
        // its current model holds.
        holder.btnPlayPause.setBackground(audioModelArrayList.get(position).getImage());
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so it is zero until the owner fills the list.
        return audioModelArrayList.size();
    }

    /**
     * View holder class
     * for recyclerview row item
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivBgRow, ivImage;
        private Button btnPlayPause;
        private TextView tvAudioFileName;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);

            //init the widgets
            ivBgRow = itemView.findViewById(R.id.iv_bg_row);
            ivImage = itemView.findViewById(R.id.iv_image);
            btnPlayPause = itemView.findViewById(R.id.btn_play_pause);
            tvAudioFileName = itemView.findViewById(R.id.tv_audio_file_name);

            //for button listener on recyclerview item click
            btnPlayPause.setOnClickListener(this);

            //for row item listener
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Comparing v to the button decides which callback fires, so a button tap is never
            // also reported as a row selection.
            if (v == btnPlayPause) {
                onAudioTappedListener.onAudioPlayPauseTapped(v, getAdapterPosition());
            } else {
                onAudioTappedListener.onAudioSelected(v, getAdapterPosition());
            }
        }
    }
}
