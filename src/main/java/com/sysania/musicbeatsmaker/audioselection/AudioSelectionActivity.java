package com.sysania.musicbeatsmaker.audioselection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.activity.BaseActivity;
import com.sysania.musicbeatsmaker.activity.PQYT_MainActivity;
import com.sysania.musicbeatsmaker.audiocutter.AudioSoundFile;
import com.yusufolokoba.FFmpeg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Lists .mp3 files from external storage, previews them, and returns the chosen one to
 * PQYT_MainActivity. Audio longer than 30 s also gets a range bar to pick a 30 s slice.
 */
public class AudioSelectionActivity extends BaseActivity implements OnAudioTappedListener {
    AdView adView;
    AudioSoundFile audioSoundFile;
    long duration;
    RelativeLayout rlbtm;
    TextView textend, textstart;
    MediaPlayer mp;
    private RecyclerView rvAudio;
    private AudioAdapter audioAdapter;
    private ArrayList<AudioModel> audioModelArrayList;
    private MediaPlayer mediaPlayer;
    /**
     * -1 means no row has been played yet. Otherwise this is the row whose icon shows pause.
     */
    private int prevPosition = -1;
    public int pos;
    private FrameLayout adContainerView;
    private PublisherAdView admobadView;
    private boolean isAudioFileFound;
    File croppedAudioFile;
    CrystalRangeSeekbar videoSliceSeekBar;
    ImageView use;
    /**
     * Slice bounds in whole seconds, kept as strings. The defaults cover the first 30 seconds.
     */
    String start = "0";
    String end = "30";
    boolean sort = false;
    /**
     * Slice start in milliseconds, taken when the thumb is released. setAudio seeks to it.
     */
    int min = 0;
    public boolean initialLayoutComplete = false;
    /**
     * Makes onBackPressed release the player and open the main screen only once.
     */
    boolean bc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pqyt_activity_audio_selection);

        mediaPlayer = new MediaPlayer();

        initialize();

        //Load Banner Ads
        adContainerView = findViewById(R.id.ad_view_container);

        //This is to estimate the layout extents.
        adContainerView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Load the banner only once, after the first layout pass.
                                if (!initialLayoutComplete ){
                                    initialLayoutComplete = true;

                                    // Banner Ad inside a container with xml.
                                    loadBanner(getAdSize());
                                }
                            }
                        });

        //call the asynctask in onCreate on Activity
        LoadAudioFilesAsyncTask loadAudioFilesAsyncTask = new LoadAudioFilesAsyncTask();
        // The scan walks the whole external storage tree, so it runs off the UI thread.
        loadAudioFilesAsyncTask.execute();
    }

    private void initialize() {
        //find the recyclerview
        rvAudio = findViewById(R.id.rv_audio);
        textend = findViewById(R.id.endtext);
        textstart = findViewById(R.id.starttext);
        rlbtm = findViewById(R.id.btmbg);
        use = findViewById(R.id.done);
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PQYT_MainActivity.onpus = false;
                // sort is true only for audio longer than 30 s. Then the crop task runs instead of
                // returning the full file.
                if (sort) {
                    new cropaudiofile().execute();
                } else {
                    returnAudio(audioModelArrayList.get(pos).getAudioPath());
                }
            }
        });
        videoSliceSeekBar = findViewById(R.id.seek_bar);
        rlbtm.setVisibility(View.GONE);
        //back listener
        ImageView backbtn = findViewById(R.id.back);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //init the arraylist
        audioModelArrayList = new ArrayList<>();
        audioAdapter = new AudioAdapter(AudioSelectionActivity.this, audioModelArrayList);
        audioAdapter.setOnAudioTappedListener(this);
        //set layout manager and adapter to recyclerview
        rvAudio.setLayoutManager(new LinearLayoutManager(AudioSelectionActivity.this, LinearLayoutManager.VERTICAL, false));

        rvAudio.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvAudio.setAdapter(audioAdapter);

        videoSliceSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // The window is always 30 s wide from the left thumb, and maxValue is not used.
                // For example, minValue 45000 ms gives max 75000, shown as 00:00:45 to 00:01:15.
                int max = minValue.intValue() + 30000;
                // Each field subtracts the whole higher units. For 75000 ms, toMinutes is 1 and
                // toSeconds is 75, so the seconds shown are 75 - 60 = 15.
                @SuppressLint
                        ("DefaultLocale") String progressstart = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(minValue.intValue()),
                        TimeUnit.MILLISECONDS.toMinutes(minValue.intValue()) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(minValue.intValue())),
                        TimeUnit.MILLISECONDS.toSeconds(minValue.intValue()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(minValue.intValue()))
                );
                @SuppressLint("DefaultLocale") String progressend = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(max),
                        TimeUnit.MILLISECONDS.toMinutes(max) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(max)),
                        TimeUnit.MILLISECONDS.toSeconds(max) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(max))
                );
                // Integer division drops the milliseconds, so 45900 ms becomes "45".
                start = "" + minValue.intValue() / 1000;
                end = "" + max / 1000;
                // Seeking on every change lets the user hear the slice start while dragging.
                mediaPlayer.seekTo(minValue.intValue());
                textstart.setText("" + progressstart);
                textend.setText("" + progressend);
            }
        });

//we can check what is final value when user stop touching seeker
        videoSliceSeekBar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                // Only the release updates min. Values seen during the drag do not.
                min = minValue.intValue();
            }
        });

    }

    /**
     * The player is released before finishing so playback stops with the screen. The result
     * carries the name of row pos and the path of the audio to use.
     */
    private void returnAudio(String audioPath) {
        releasePlayer();
        Intent intent = new Intent(AudioSelectionActivity.this, PQYT_MainActivity.class);
        intent.putExtra("selectedAudio", audioModelArrayList.get(pos).getAudioName());
        intent.putExtra("selectedAudioPath", audioPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (bc) {
            bc = false;
            releasePlayer();
            openActivity(PQYT_MainActivity.class);
        }
    }

    /**
     * Stops, resets and releases the player, then nulls it so the null check in
     * onAudioPlayPauseTapped can see that it is gone.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onAudioPlayPauseTapped(View v, int position) {
        //if previous position and current position is same
        // then just pause the audio and change the image
        if (prevPosition == position) { //same audio pause it
            //check if mediaplayer is playing
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause(); //pause the audio
                audioModelArrayList.get(position).setImage(this.getResources()
                        .getDrawable(R.drawable.ic_small_play));
                audioAdapter.notifyItemChanged(position);
            } else { //resume the audio and change drawable to pause icon
                mediaPlayer.start();
                audioModelArrayList.get(position).setImage(this.getResources()
                        .getDrawable(R.drawable.ic_small_pause));
                audioAdapter.notifyItemChanged(position);
            }
        } else { //new audio need to play new one
            //Update the previous item to image first then
            // update the current item to pause
            if (prevPosition != -1) {
                //previous position not equal to -1
                //Update the previous item to image
                audioModelArrayList.get(prevPosition).setImage(this.getResources()
                        .getDrawable(R.drawable.ic_small_play));
                audioAdapter.notifyItemChanged(prevPosition);
            }

            //set curr position to prev position
            prevPosition = position;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                //check if mediaplayer is currently playing
                //Pause the current audio
                mediaPlayer.pause();

            }
            try {
                // The old player is released and replaced by a new one for the tapped row.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                //set the audio path to player
                mediaPlayer.setDataSource(audioModelArrayList.get(position).getAudioPath());

                //Prepare the audio
                mediaPlayer.prepare();

                mediaPlayer.setOnPreparedListener(MediaPlayer::start);

                //update the image after setting the audio
                audioModelArrayList.get(position).setImage(this.getResources()
                        .getDrawable(R.drawable.ic_small_pause));

                //notify the recyclerview adapter
                audioAdapter.notifyItemChanged(position);
            } catch (IOException e) {
                e.printStackTrace();
                // No row is playing, so the next tap on this row tries it again.
                prevPosition = -1;
            }
        }
    }

    @Override
    public void onAudioSelected(View v, int position) {
        // The done button returns or crops this row.
        pos = position;

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
        }
        mediaPlayer.release();
        // Reset the slice start so the new audio plays from its beginning.
        min = 0;
        setAudio();
    }

    /**
     * Converts seconds to a frame index of audioSoundFile, rounded to the nearest frame. For
     * example, 2 s at 44100 Hz with 1152 samples per frame gives 76.56, which rounds to 77.
     * audioSoundFile must be set before this is called.
     */
    public int secondsToFrames(double seconds) {
        return (int)
                (1.0 * seconds * audioSoundFile.getSampleRate() / audioSoundFile
                        .getSamplesPerFrame() + 0.5);
    }

    /**
     * find all audio files on external storage
     * of Device
     *
     * @param directory
     */
    public void findAllAudio(File directory) {
        // Scans the directory recursively and adds each file whose name ends in ".mp3". The check
        // is case-sensitive, so "A.MP3" is skipped. This runs on the background thread, and the
        // adapter is notified only in onPostExecute.
        if (directory != null && directory.exists() && directory.listFiles() != null) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) { //if it is file
                        //Check at end of file for .mp3
                        if (f.getName().endsWith(".mp3")) {
                            //Found audio file
                            //update boolean value
                            isAudioFileFound = true;

                            //Create our own AudioModel
                            AudioModel audioModel = new AudioModel();
                            //Add all the data to AudioModel class from file
                            audioModel.setAudioName(f.getName());
                            audioModel.setAudioPath(f.getAbsolutePath());
                            audioModel.setImage(this.getResources().getDrawable(R.drawable.ic_small_play));
                            audioModelArrayList.add(audioModel); //add to arraylist
                        }
                    } else { //it is a directory
                        //call same method to scan this directory
                        findAllAudio(new File(f.getAbsolutePath()));
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void setAudio() {
        // Each selection gets a new player for row pos; onAudioSelected released the old one.
        mediaPlayer = new MediaPlayer(); // initialize it here

        try {
            // below line is use to set the audio
            // path to our media player.
            mediaPlayer.setDataSource(audioModelArrayList.get(pos).getAudioPath());

            // below line is use to prepare
            // and start our media player.
            mediaPlayer.prepare();
            // Playback starts at min, which onAudioSelected sets to 0.
            mediaPlayer.seekTo(min);

            mediaPlayer.start();
            duration = mediaPlayer.getDuration();
//set slider value
            if (duration / 1000 > 30) {
                sort = true;
//set min value
                videoSliceSeekBar.setMinValue(0);
//set maxvalue
                videoSliceSeekBar.setMaxValue(duration);
//set gap value to 30 seconds
                videoSliceSeekBar.setGap(30000);
                rlbtm.setVisibility(View.VISIBLE);
            } else {
                sort = false;
                rlbtm.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            // this block of code is called
            // when we have any exception.
            e.printStackTrace();
        }
    }

    private void loadBanner(AdSize adSize) {
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(PQYT_util.banner);
        admobadView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

        // Replace ad container with new ad container.
        adContainerView.removeAllViews();
        adContainerView.addView(admobadView);

        admobadView.setAdSizes(adSize);

        // Start loading the ad in the background.
        PublisherAdRequest adRequest =
                new PublisherAdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();
        admobadView.loadAd(adRequest);
    }

    /**
     * Returns a banner size in dp that matches the container width. Before layout the width is 0,
     * so the full screen width is used instead. For example, 1080 px at density 2.75 gives 392 dp,
     * with the fraction truncated.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    /**
     * LoadAudioFilesAsyncTask
     * Class for loading all audio files from external storage
     */
    private class LoadAudioFilesAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(AudioSelectionActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading Audios...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... ignore) {
            //Root directory of external storage to scan
            File current = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            findAllAudio(current); //call to method
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If no .mp3 was found, a toast is shown and the user goes back to the main screen.
            if (isAudioFileFound) { //if found
                //Notify the Adapter
                audioAdapter.notifyDataSetChanged();
            } else { //Not Found
                Toast.makeText(AudioSelectionActivity.this, "No Audio Files found", Toast.LENGTH_SHORT).show();
                openActivity(PQYT_MainActivity.class);
            }
            progressDialog.dismiss();
        }
    }

    private class cropaudiofile extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(AudioSelectionActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading Audios...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... ignore) {
            //Output file for the cropped audio
            String mp3path = TEMP_FOLDER_PATH + "/audio.mp3";
            croppedAudioFile = new File(mp3path);
            // Any earlier output at this path is removed first.
            if (croppedAudioFile.exists()) {
                croppedAudioFile.delete();
            }
            // The arguments are in ffmpeg form: the input path, the slice from start to end in
            // seconds, stream copy without re-encoding, and the output path.
            String command[] = new String[]{"-i", "" + audioModelArrayList.get(pos).getAudioPath(), "-ss", "" + start, "-to", "" + end, "-c", "copy", "" + croppedAudioFile.getAbsolutePath()};
            FFmpeg.getInstance(AudioSelectionActivity.this).execute(command);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The slice is returned as the audio to use.
            returnAudio(croppedAudioFile.getAbsolutePath());
        }
    }

}
