/*
 * Runs an editor screen that shows a chosen photo under stacked overlay layers and plays the
 * chosen audio in step with a beat analysis. Audio flows in three steps. ConvertAudioAsyncTask has
 * FFmpeg resample audioPath into a 44100 Hz WAV, LoadSpectrumAsyncTask turns that file into
 * per-window spectral flux values in the static spectralFlux, and playMusic then starts a
 * MediaPlayer whose prepared callback attaches a Visualizer. Render snapshots the overlay
 * container to a PNG and hands the photo, overlay, audio path and particle position to the Unity
 * player. Several public static fields and onpus are shared state that other classes read or set.
 */
package com.sysania.musicbeatsmaker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.divyanshu.colorseekbar.ColorSeekBar;
import com.google.android.gms.ads.AdView;
import com.sysania.musicbeatsmaker.OnLaunchActivity;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.audiodecoder.FFT;
import com.sysania.musicbeatsmaker.audiodecoder.WaveDecoder;
import com.sysania.musicbeatsmaker.audioselection.AudioSelectionActivity;
import com.sysania.musicbeatsmaker.bottomlayout.BottomLayoutAdapter;
import com.sysania.musicbeatsmaker.bottomlayout.BottomLayoutModel;
import com.sysania.musicbeatsmaker.bottomlayout.listener.ColorEffectSelector;
import com.sysania.musicbeatsmaker.bottomlayout.listener.OnTextViewTouchListener;
import com.sysania.musicbeatsmaker.bottomlayout.listener.ParticleEffectListener;
import com.sysania.musicbeatsmaker.medialisteners.OnVisualizerDataCaptured;
import com.unity3d.player.UnityPlayer;
import com.yusufolokoba.FFmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PQYT_MainActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "MainActivity";
    private Context context;
    private LinearLayout llMain;
    private LinearLayout llBottomLayout;
    private ImageView ivBack;
    private ArrayList<ImageView> tabArrayList;
    private LinearLayout llTabHolder;
    private TextView tvToolbarTitle;
    PowerManager pm;
    PowerManager.WakeLock wl;
    private ImageView btnMusic;
    private ImageView btnParticles;
    private ImageView btnEffects;
    private ImageView btnFrames;
    private ImageView btnText;
    private Button btnSelectMusic;
    private Button btnSelectPhoto;
    private Button btnSelectDefault;
    private ImageView btnRender;
    private TextView tvSelectedAudio;
    private RecyclerView rvParticle;
    private RecyclerView rvColorEffect;
    private RecyclerView rvFrame;
    /**
     * Decoded from PQYT_util.imgpath at start and after each crop; other classes can read it
     * through this static field.
     */
    public static Bitmap mainBitmap;
    public static ImageView ivImage;
    public static Bitmap filterBitmap;
    public static ImageView ivFrame;
    /**
     * Container for every overlay added at run time; later children draw above earlier ones, and
     * render snapshots this view.
     */
    public static FrameLayout flEffects;
    private ImageView btnRestart;
    private ScrollView svTabText;
    private EditText etShowText;
    private ToggleButton btnToggle;
    public static int colorFilter;
    public static LottieAnimationView lottieAnimationView;
    /**
     * A null value makes render refuse with a toast and makes ConvertAudioAsyncTask skip FFmpeg.
     */
    private String audioPath;
    /**
     * Set inside the llMain.post callback in initialize, so it stays 0 until the first layout pass
     * has run.
     */
    private int requiredHeight;
    private int requiredWidth;
    private MediaPlayer mPlayer;
    private Visualizer mVisualizer;
    private ColorSeekBar colorSeekBar;
    private Spinner spinnerFontSelector;
    /**
     * Set when the screen pauses so that onResume re-runs conversion and playback. Code that
     * starts another screen clears it first, and onActivityResult clears it again because onPause
     * sets it once more in between.
     */
    public static boolean onpus = false;
    public static TextView textView;
    /**
     * One flux value per 1024-sample window of the converted audio; each LoadSpectrumAsyncTask run
     * replaces the list.
     */
    public static ArrayList<Float> spectralFlux;
    boolean fail = false;

    AdView adView;

    // Constants used when calling startActivityForResult.
    private static final int REQUEST_CODE_AUDIO_RESULT = 0;
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_IMAGE_RESULT = 2;

    /**
     * Holds the WAV output only when the last conversion returned 0, else null, which stops the
     * spectrum and playback chain.
     */
    public static File convertedFile;
    private LinearLayout llTabMusic;
    private LinearLayout llTabParticle;
    private LinearLayout llTabColorEffect;
    private LinearLayout llTabFrame;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView, and initialize must come after setContentView
        // because it looks up views by id.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pqyt_activity_main);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-bright wake lock keeps the display on while editing. It is held from here until
        // onBackPressed or render releases it.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyApp::MyWakelockTag");
        wl.acquire();
        initBannerAd();
        loadBanner();
        initialize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback and the visualizer are released so audio stops while the screen is hidden;
        // onResume rebuilds them from scratch.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        onpus = true;
        resetMediaPlayer();
        resetVisualizer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only after a pause that no result handler cleared. Conversion is re-run
        // rather than merely resuming because resetMediaPlayer released the player.
        if (onpus) {
            onpus = false;
            resetMediaPlayer();
            resetVisualizer();
            new ConvertAudioAsyncTask().execute();
        }
    }

    /**
     * Binds views, sizes controls, loads the photo and starts the first audio conversion. Overlay
     * views are built later in the posted callback because they need measured sizes.
     */
    private void initialize() {
        context = this;
        llMain = findViewById(R.id.ll_main);
        llBottomLayout = findViewById(R.id.ll_bottom_layout);
        ivBack = findViewById(R.id.iv_back);
        llTabHolder = findViewById(R.id.ll_tab_holder);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText("Video Editior");
        btnMusic = findViewById(R.id.btn_music);
        btnParticles = findViewById(R.id.btn_particles);
        btnEffects = findViewById(R.id.btn_color_effects);
        btnFrames = findViewById(R.id.btn_frames);
        btnText = findViewById(R.id.btn_text);
        btnSelectMusic = findViewById(R.id.btn_select_music);
        btnSelectPhoto = findViewById(R.id.btn_select_photo);
        btnSelectDefault = findViewById(R.id.btn_select_defult);
        btnRender = findViewById(R.id.btn_render);
        tvSelectedAudio = findViewById(R.id.tv_selected_audio);
        tvSelectedAudio.setText("Defult");
        flEffects = findViewById(R.id.fl_effects);
        ivImage = findViewById(R.id.iv_image);
        llTabMusic = findViewById(R.id.ll_tab_music);
        llTabParticle = findViewById(R.id.ll_tab_particle);
        llTabColorEffect = findViewById(R.id.ll_tab_color_effect);
        llTabFrame = findViewById(R.id.ll_tab_frame);
        svTabText = findViewById(R.id.sv_tab_text);

        setLayoutOfView(context, ivBack, 90, 90);
        setLayoutOfView(context, btnSelectPhoto, 301, 81);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams buttonParams;
        // A 1080-pixel-wide screen gets a fixed 301x81 button. Any other width scales from that
        // base: for 720x1280, the width is 720*301/1080 = 200 and the height is (1280-60)*81/1920
        // = 51, with integer division.
        if (widthPixels == 1080) {
            buttonParams = new RelativeLayout.LayoutParams(301, 81);
        } else if (screenHeight > 1280) {
            buttonParams = new RelativeLayout.LayoutParams(((widthPixels * 301) / 1080), (((screenHeight-60) * 81) / 1920));
        } else {
            buttonParams = new RelativeLayout.LayoutParams(((widthPixels * 301) / 1080), (((screenHeight-60) * 81) / 1920));
        }
        buttonParams.addRule(RelativeLayout.BELOW, R.id.btn_select_defult);
        buttonParams.topMargin = 20;
        btnSelectMusic.setLayoutParams(buttonParams);

        // Same sizing rule, applied to the default-audio button, which is centred with its own top
        // margin.
        if (widthPixels == 1080) {
            buttonParams = new RelativeLayout.LayoutParams(301, 81);
        } else if (screenHeight > 1280) {
            buttonParams = new RelativeLayout.LayoutParams(((widthPixels * 301) / 1080), (((screenHeight-60) * 81) / 1920));
        } else {
            buttonParams = new RelativeLayout.LayoutParams(((widthPixels * 301) / 1080), (((screenHeight-60) * 81) / 1920));
        }


        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonParams.topMargin = 30;
        btnSelectDefault.setLayoutParams(buttonParams);


        // Posting waits until llMain has been measured; before that getMeasuredHeight returns 0
        // and every size below would be 0.
        llMain.post(() -> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llBottomLayout.getLayoutParams();
            // The bottom panel takes a third of the screen's main height, and the preview is sized
            // from what remains.
            params.height = llMain.getMeasuredHeight() / 3;
            llBottomLayout.setLayoutParams(params);

            setLayoutOfView2(context, btnMusic, 180, 150);
            setLayoutOfView2(context, btnParticles, 180, 150);
            setLayoutOfView2(context, btnEffects, 180, 150);
            setLayoutOfView2(context, btnFrames, 180, 150);
            setLayoutOfView2(context, btnText, 180, 150);
            setLayoutOfView2(context, btnRender, 180, 150);

            // Preview keeps a 9:16 shape. For a measured height of 1800 this gives 1800-600-150 =
            // 1050, then 1050/16 = 65 and 65*9 = 585. The division runs first, so the width is
            // rounded down to a multiple of 9.
            requiredHeight = llMain.getMeasuredHeight() - (llMain.getMeasuredHeight() / 3) - 150;
            requiredWidth = (requiredHeight / 16) * 9;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivImage.getLayoutParams();
            layoutParams.width = requiredWidth;
            layoutParams.height = requiredHeight;
            ivImage.setLayoutParams(layoutParams);

            // Replay button, hidden until playback completes. It is added first, so later overlays
            // draw above it.
            btnRestart = new ImageView(context);
            FrameLayout.LayoutParams restartParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            restartParams.gravity = Gravity.CENTER;
            btnRestart.setLayoutParams(restartParams);
            btnRestart.setImageResource(R.drawable.play);
            btnRestart.setVisibility(View.GONE);
            flEffects.addView(btnRestart);

            // These run here, not in initialize, because they use requiredWidth and
            // requiredHeight. Their order sets the stacking: particles, then frame, then text on
            // top.
            createParticleView();
            createColorEffectView();
            createFrameView();
            createTextView();
        });



        ivBack.setOnClickListener(this);
        btnSelectMusic.setOnClickListener(this);
        btnSelectPhoto.setOnClickListener(this);
        btnSelectDefault.setOnClickListener(this);
        btnRender.setOnClickListener(this);
        btnMusic.setOnClickListener(this);
        btnParticles.setOnClickListener(this);
        btnEffects.setOnClickListener(this);
        btnFrames.setOnClickListener(this);
        btnText.setOnClickListener(this);


        // The order must match bottomTabIcons in the base class, because pressHandler uses the
        // same index for both lists.
        tabArrayList = new ArrayList<>();
        tabArrayList.add(btnMusic);
        tabArrayList.add(btnParticles);
        tabArrayList.add(btnEffects);
        tabArrayList.add(btnFrames);
        tabArrayList.add(btnText);

        File file = new File(PQYT_util.imgpath);

        // If the file is missing or cannot be decoded, BitmapFactory returns null and the preview
        // shows no image.
        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        mainBitmap=myBitmap;
        ivImage.setImageBitmap(mainBitmap);
        audioPath = PQYT_util.audiopath;
        // The first conversion uses the default path from PQYT_util, which matches the Defult
        // label set above.
        new ConvertAudioAsyncTask().execute();




     // Particle panel and tab start as the selected pair, matching what a click on the particle
     // tab would do.
     llTabParticle.bringToFront();
     btnParticles.setBackgroundResource(R.drawable.particles_press);

        File folderTemp = new File(BASE_STORAGE_PATH, ".mvm_temp");
        File folderMyVideos = new File(BASE_STORAGE_PATH, "Music Beats Partical Video Maker");

        // mkdirs returns false when a folder already exists, and the result is not checked.
        folderTemp.mkdirs();
        folderMyVideos.mkdirs();

    }

    /**
     * Creates the particle animation layer at preview size and wires a horizontal list whose
     * clicks go to ParticleEffectListener with that layer.
     */
    private void createParticleView() {
        int[] dummyList = new int[]{};

        lottieAnimationView = new LottieAnimationView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(requiredWidth, requiredHeight);
        lottieAnimationView.setLayoutParams(params);
        flEffects.addView(lottieAnimationView);

        final ArrayList<BottomLayoutModel> modelArrayList = new ArrayList<>();
        final BottomLayoutAdapter particleAdapter = new BottomLayoutAdapter(this, false, false, modelArrayList, new ParticleEffectListener(context, lottieAnimationView));
        rvParticle = findViewById(R.id.rv_particle);
        rvParticle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        rvParticle.setAdapter(particleAdapter);
        for (int i = 0; i < dummyList.length; i++) {
            BottomLayoutModel bottomLayoutModel = new BottomLayoutModel();
            bottomLayoutModel.setTabIcon(dummyList[i]);
            modelArrayList.add(bottomLayoutModel);
        }
        particleAdapter.notifyDataSetChanged();
    }

    private void createColorEffectView() {
        final ArrayList<BottomLayoutModel> modelArrayList = new ArrayList<>();
        // Three color effects are listed, and the selector receives the preview image view that it
        // acts on.
        final BottomLayoutAdapter colorEffectAdapter = new BottomLayoutAdapter(this, false, false, modelArrayList, new ColorEffectSelector(ivImage));
        rvColorEffect = findViewById(R.id.rv_color_effect);
        rvColorEffect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        rvColorEffect.setAdapter(colorEffectAdapter);
        int[] effectArray = new int[]{R.drawable.none, R.drawable.black_beat, R.drawable.white_beat};
        for (int i = 0; i < effectArray.length; i++) {
            BottomLayoutModel bottomLayoutModel = new BottomLayoutModel();
            bottomLayoutModel.setTabIcon(effectArray[i]);
            modelArrayList.add(bottomLayoutModel);
        }
        colorEffectAdapter.notifyDataSetChanged();
    }

    private void createFrameView() {
        rvFrame = findViewById(R.id.rv_frame);
        ivFrame = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(requiredWidth, requiredHeight);

        params.gravity = Gravity.CENTER;
        ivFrame.setLayoutParams(params);
        flEffects.addView(ivFrame);

        final ArrayList<BottomLayoutModel> modelArrayList = new ArrayList<>();
        // Parallel to frameArray below: frameArray supplies the thumbnails shown in the list, and
        // this array supplies the overlay for the same position. Both have 11 entries, and entry 0
        // is the none choice.
        final int[] frameImages = new int[]{0, R.drawable.ic_frame_1, R.drawable.ic_frame_1,
                R.drawable.ic_frame_1, R.drawable.ic_frame_1, R.drawable.ic_frame_1,
                R.drawable.ic_frame_1, R.drawable.ic_frame_1, R.drawable.ic_frame_1,
                R.drawable.ic_frame_1, R.drawable.ic_frame_1};
        final BottomLayoutAdapter frameAdapter = new BottomLayoutAdapter(this, false, true, modelArrayList, (view, position) -> {
            // Position 0 hides the frame layer rather than decoding resource 0.
            if (position == 0) {
                ivFrame.setVisibility(View.GONE);
            } else {
                filterBitmap = BitmapFactory.decodeResource(getResources(), frameImages[position]);
                // Scaled to exactly the preview size so the frame lines up with the image under
                // it. The result is kept in the static filterBitmap.
                filterBitmap = Bitmap.createScaledBitmap(filterBitmap, requiredWidth, requiredHeight, true);
                ivFrame.setImageBitmap(filterBitmap);
                ivFrame.setVisibility(View.VISIBLE);
            }
        });
        rvFrame.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvFrame.setAdapter(frameAdapter);
        int[] frameArray = new int[]{R.drawable.none, R.drawable.frame_1, R.drawable.frame_1,
                R.drawable.frame_1, R.drawable.frame_1, R.drawable.frame_1,
                R.drawable.frame_1, R.drawable.frame_1, R.drawable.frame_1,
                R.drawable.frame_1, R.drawable.frame_1};
        for (int i = 0; i < frameArray.length; i++) {
            BottomLayoutModel bottomLayoutModel = new BottomLayoutModel();
            bottomLayoutModel.setTabIcon(frameArray[i]);
            modelArrayList.add(bottomLayoutModel);
        }

        frameAdapter.notifyDataSetChanged();

    }

    /**
     * Builds the text overlay and its controls: OK applies the typed text, the toggle shows or
     * hides it, the seek bar colors it and the spinner sets its font.
     */
    private void createTextView() {
        etShowText = findViewById(R.id.et_show_text);
        btnToggle = findViewById(R.id.btn_toggle);
        colorSeekBar = findViewById(R.id.color_seek_bar);
        spinnerFontSelector = findViewById(R.id.spinner_font_selector);

        textView = new TextView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(16, 16, 0, 0);
        textView.setLayoutParams(params);
        // Sized in sp, so the text follows the user's font scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        flEffects.addView(textView);
        textView.setOnTouchListener(new OnTextViewTouchListener());

        Button btnOk = findViewById(R.id.btn_ok);
        setLayoutOfView(context, btnOk, 79, 79);

        // Checking the toggle fires its listener below, which makes the new text visible.
        btnOk.setOnClickListener(v -> {
            textView.setText(etShowText.getText().toString());
            btnToggle.setChecked(true);
        });

        // Only visibility changes here; the text and its position on the preview are kept while
        // hidden.
        btnToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        });

        colorSeekBar.setOnColorChangeListener(colorInt -> textView.setTextColor(colorInt));


        List<String> strings = new ArrayList<>();
        strings.add("Birch STD");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.ats_custom_dropdown_spinner, strings);
        arrayAdapter.setDropDownViewResource(R.layout.ats_custom_dropdown_spinner_item);
        spinnerFontSelector.setAdapter(arrayAdapter);
        spinnerFontSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner has one entry, so any selection loads the same asset font.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/birch_std.otf");
                textView.setTypeface(typeface);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }




    @Override
    public void onClick(View view) {
        // Tab buttons bring their panel forward, picker buttons open other screens, and render
        // ends this screen.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_music:
                pressHandler(llTabMusic, view.getId(), R.drawable.music_press);
                break;
            case R.id.btn_select_music:

                // Cleared before the picker opens; onPause sets it true again, and
                // onActivityResult decides whether it stays set.
                onpus = false;
                Intent intent = new Intent(PQYT_MainActivity.this, AudioSelectionActivity.class);
                startActivityForResult(intent, REQUEST_CODE_AUDIO_RESULT);
                break;
            case R.id.btn_select_defult:

                // Resets to the default audio and converts it again at once, without leaving the
                // screen.
                audioPath = PQYT_util.audiopath;
                tvSelectedAudio.setText("Defult");
                resetMediaPlayer();
                resetVisualizer();
                new ConvertAudioAsyncTask().execute();
                break;
            case R.id.btn_select_photo:
                onpus = false;
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), REQUEST_CODE_GALLERY);
                break;
            case R.id.btn_render:
                // Render needs an audio path; the check does not cover a path whose conversion
                // failed.
                if (audioPath == null) {
                    Toast.makeText(context, "Please choose audio", Toast.LENGTH_SHORT).show();
                } else {
                    // Image, particle layer and replay button are taken out so the snapshot holds
                    // only the remaining overlays. The Unity side receives the photo and the
                    // particle position as separate fields.
                    ivImage.setVisibility(View.GONE);
                    flEffects.removeView(lottieAnimationView);
                    if (btnRestart.getVisibility() == View.VISIBLE)
                        flEffects.removeView(btnRestart);

                    // This saves the snapshot synchronously and stores its path in
                    // PQYT_util.overlayimgpath, which the message below reads. If the save fails,
                    // the path stays null: the preview is put back and the editor stays open.
                    PQYT_util.overlayimgpath = null;
                    loadBitmapFromView(flEffects, flEffects.getWidth(), flEffects.getHeight());
                    if (PQYT_util.overlayimgpath == null) {
                        ivImage.setVisibility(View.VISIBLE);
                        if (btnRestart.getParent() == null)
                            flEffects.addView(btnRestart, 1);
                        flEffects.addView(lottieAnimationView, flEffects.indexOfChild(ivFrame));
                        Toast.makeText(context, "Rendering failed !!", Toast.LENGTH_SHORT).show();
                        break;
                    }


                    resetVisualizer();
                    resetMediaPlayer();
                    // Four fields joined by '#': the photo path, the overlay PNG path, the audio
                    // path and PQYT_util.partpos.
                    UnityPlayer.UnitySendMessage("UIManager", "startrecoring", new File(PQYT_util.imgpath).getAbsolutePath() + "#" + PQYT_util.overlayimgpath + "#" + audioPath + "#" + PQYT_util.partpos);
                    // Released here because finish skips onBackPressed, which would otherwise
                    // release it.
                    if (wl.isHeld()) wl.release();
                    finish();
                }
                break;
            case R.id.btn_particles:
                pressHandler(llTabParticle, view.getId(), R.drawable.particles_press);
                break;
            case R.id.btn_color_effects:
                pressHandler(llTabColorEffect, view.getId(), R.drawable.add_photo_press);
                break;
            case R.id.btn_frames:
                pressHandler(llTabFrame, view.getId(), R.drawable.frame_press);
                break;
            case R.id.btn_text:
                pressHandler(svTabText, view.getId(), R.drawable.text_press);
                break;
        }
    }

    /**
     * Draws v into a new ARGB_8888 bitmap of the given size and saves it through saveImage. Width
     * and height must be positive, because Bitmap.createBitmap throws for zero.
     */
    public Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Forces layout at the origin with the requested size so the drawing matches the bitmap
        // bounds.
        v.layout(0, 0, width, height);
        Drawable bgDrawable = v.getBackground();
        // Background is drawn first so that v.draw paints the children over it.
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.TRANSPARENT);
        }
        v.draw(c);



        saveImage(b, v);

        return b;
    }

    /**
     * Writes the bitmap as PNG into a folder under the public Pictures directory and registers it
     * with MediaStore. On any caught I/O exception it only prints the trace, leaving
     * PQYT_util.overlayimgpath unchanged.
     */
    public void saveImage(final Bitmap bitmap, View view) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Magic PhotoShoot");
        if (!folder.exists()) {
            folder.mkdir();
        }

        Calendar calendar = Calendar.getInstance();
        // date and time pattern used in the file name
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // File names come from the time to the second, so two saves within one second use the same
        // name and the later write replaces the earlier file.
        String dateTime = sdf.format(calendar.getTime());
        File savedImage = new File(folder, "Photoshoot_" + dateTime + ".png");
        try {
            OutputStream fos = new FileOutputStream(savedImage);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            // Set only after the PNG is written and closed. The MediaStore insert that follows can
            // still fail, but the path stays set.
            PQYT_util.overlayimgpath = savedImage.getAbsolutePath();
            MediaStore.Images.Media.insertImage(getContentResolver(), savedImage.getAbsolutePath(), savedImage.getName(), savedImage.getName());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the tab's panel above its siblings and gives only the clicked tab its pressed
     * drawable; every other tab gets its normal icon back.
     */
    private void pressHandler(ViewGroup viewLayout, int viewId, int pressImage) {
        viewLayout.bringToFront();
        for (int i = 0; i < tabArrayList.size(); i++) {
            if (tabArrayList.get(i).getId() == viewId) {
                tabArrayList.get(i).setBackgroundResource(pressImage);
            } else {
                // bottomTabIcons[i] must match tabArrayList position i.
                tabArrayList.get(i).setBackgroundResource(bottomTabIcons[i]);
            }
        }
    }

    /**
     * Replaces any current player with a new one on audioPath. start is left to OnMediaPrepared,
     * which also attaches the visualizer.
     */
    private void playMusic() {
        btnRestart.setVisibility(View.GONE);
        try {
            resetMediaPlayer();
            resetVisualizer();
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(audioPath);
            // Synchronous prepare. An IOException from here or setDataSource is only logged, and
            // the next resetMediaPlayer releases the half-built player.
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new OnMediaPrepared());
            mPlayer.setOnCompletionListener(new OnMediaCompleted());
        } catch (IOException e) {

            Log.i(TAG, "IOException: " + e.getMessage());
        }
    }

    /**
     * Tears down the player in the order stop, reset, release. It does nothing when no player
     * exists.
     */
    private void resetMediaPlayer() {

        if (mPlayer != null) {

            try {

                // stop is called only while playing, because the prepared-only or completed states
                // do not need it.
                if (mPlayer.isPlaying()){
                    mPlayer.stop();}

                mPlayer.reset();
                mPlayer.release();
            } catch (IllegalStateException e) {
                // player may be in an invalid state; it is released anyway
                e.printStackTrace();
            } finally {
                // Nulled in finally so a failed release still leaves the field clear, and later
                // calls skip it.
                mPlayer = null;
            }
        }
    }

    /**
     * Disables capture before release and nulls the field so repeated calls are harmless.
     */
    private void resetVisualizer() {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's name extra is the label; its path extra is the audio that is converted and
        // played.
        if (requestCode == REQUEST_CODE_AUDIO_RESULT && resultCode == Activity.RESULT_OK) {
            // Both extras come from the audio picker; if the path extra is missing, audioPath
            // becomes null and conversion is skipped.
            String selectedAudio = data.getStringExtra("selectedAudio");
            audioPath = data.getStringExtra(KEY_SELECTED_AUDIO_PATH);
            tvSelectedAudio.setText(selectedAudio);
            fail=true;
            // The conversion below replaces the one onResume would start after the picker.
            onpus = false;
            resetMediaPlayer();
            resetVisualizer();
            new ConvertAudioAsyncTask().execute();
        } else if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
            onpus = false;
            // The gallery returns a content URI, which is passed on as a string for the crop
            // screen to open.
            Intent intent = new Intent(PQYT_MainActivity.this, PQYT_ImageCropActivity.class);
            // A gallery pick goes to cropping first. The cropped result arrives as
            // REQUEST_CODE_IMAGE_RESULT.
            intent.putExtra("imageUri", data.getData().toString());
            startActivityForResult(intent,REQUEST_CODE_IMAGE_RESULT);
        }
        else if (requestCode == REQUEST_CODE_IMAGE_RESULT && resultCode == Activity.RESULT_OK) {
            // The conversion below replaces the one onResume would start after the crop screen.
            onpus = false;
            resetMediaPlayer();
            resetVisualizer();
            new ConvertAudioAsyncTask().execute();
            // The crop screen's output is read from PQYT_util.imgpath, the same path initialize
            // loads.
            Bitmap myBitmap = BitmapFactory.decodeFile(new File(PQYT_util.imgpath).getAbsolutePath());
            mainBitmap=myBitmap;
            ivImage.setImageBitmap(mainBitmap);
        }

    }

    @Override
    public void onBackPressed() {
        // Playback is released before the screen closes. The wake lock taken in onCreate is
        // released here, unless render or an earlier press has released it.
        resetMediaPlayer();
        resetVisualizer();
        finish();
        // The launch screen is opened after finish has been called, so back does not return to
        // this editor.
        openActivity(OnLaunchActivity.class);
        if (wl.isHeld()) wl.release();

    }

    /**
     * Runs when a track ends. It stops visualizer capture and shows the replay button, whose click
     * starts playback again from the already converted file.
     */
    private class OnMediaCompleted implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // mVisualizer was created in OnMediaPrepared for this player, so it exists by the time
            // playback completes.
            mVisualizer.setEnabled(false);
            btnRestart.setVisibility(View.VISIBLE);
            // Set again on each completion, replacing the earlier click listener. Replay skips
            // conversion and spectrum analysis.
            btnRestart.setOnClickListener(v -> {
                getMainActivity().playMusic();
                getMainActivity().btnRestart.setVisibility(View.GONE);
            });
        }

        private PQYT_MainActivity getMainActivity() {
            return PQYT_MainActivity.this;
        }
    }
    /**
     * Attaches a Visualizer to the prepared player's audio session, then starts playback, so
     * capture is live from the first sample.
     */
    private class OnMediaPrepared implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i(TAG, "Audio Session Id: " + mp.getAudioSessionId());

            mVisualizer = new Visualizer(mp.getAudioSessionId());
            // Uses the smallest capture size the device supports.
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            // Captures at the highest rate the device allows. Only waveform data is requested
            // (waveform true, FFT false) and delivered to OnVisualizerDataCaptured.
            mVisualizer.setDataCaptureListener(new OnVisualizerDataCaptured(), Visualizer.getMaxCaptureRate(), true, false);
            mVisualizer.setEnabled(true);

            // Started only after the visualizer is enabled, so no opening audio goes uncaptured.
            mp.start();


        }

    }

    /**
     * Computes spectral flux from the converted WAV behind a non-cancelable dialog, then starts
     * playback when it is done.
     */
    private class LoadSpectrumAsyncTask extends AsyncTask<File, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Preparing Playback...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(File... files) {
            WaveDecoder decoder = null;
            try {
                // Any exception from opening the file is printed and decoder stays null.
                decoder = new WaveDecoder(new FileInputStream(files[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A 1024-sample window at 44100 Hz, matching the -ar 44100 rate ConvertAudioAsyncTask
            // requests.
            FFT fft = new FFT(1024, 44100);
            float[] amplitudes = new float[1024];
            // An FFT of size 1024 yields 1024/2+1 = 513 frequency bins.
            float[] spectrum = new float[1024 / 2 + 1];
            float[] lastSpectrum = new float[1024 / 2 + 1];
            // A fresh list per run, so values from an earlier track are dropped.
            spectralFlux = new ArrayList<>();

            while (decoder.readSamples(amplitudes) > 0) {
                fft.forward(amplitudes);
                // The previous window is saved before the new spectrum overwrites it. For the
                // first window, lastSpectrum is all zeros, so its flux is the sum of its own bins.
                System.arraycopy(spectrum, 0, lastSpectrum, 0, spectrum.length);
                System.arraycopy(fft.getSpectrum(), 0, spectrum, 0, spectrum.length); // copies the new spectrum
                float flux = 0;
                for (int i = 0; i < spectrum.length; i++) {
                    // Differences are summed with their sign, so a window quieter than the last
                    // gives negative flux.
                    flux += (spectrum[i] - lastSpectrum[i]);
                }

                PQYT_MainActivity.spectralFlux.add(flux);
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Playback starts only after the whole track has been analysed.
            playMusic();
        }
    }

    /**
     * Converts audioPath into a 44100 Hz WAV in the temp folder behind a non-cancelable dialog. If
     * that succeeds, LoadSpectrumAsyncTask starts next.
     */
    public class ConvertAudioAsyncTask extends AsyncTask<Void, Void, Void> {
      private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Preparing Audio...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A fixed name, so each conversion replaces the previous output; the old file is
            // deleted first.
            File outputFile = new File(TEMP_FOLDER_PATH+"/audionew.wav");
            if (outputFile.exists())
                outputFile.delete();
            // -y lets FFmpeg overwrite without asking, -ar 44100 sets the sample rate, and the
            // .wav extension selects the output format.
            String[] cmd = {"-y", "-i", audioPath, "-ar", "44100", outputFile.getAbsolutePath()};
            // A failed conversion, or no audio at all, leaves no file to analyse, so nothing is
            // played.
            convertedFile = audioPath != null && FFmpeg.getInstance(context).execute(cmd) == 0 ? outputFile : null;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // A null file means no audio or a failed conversion, so no analysis or playback
            // follows.
            if (convertedFile != null)
                new LoadSpectrumAsyncTask().execute(convertedFile);
        }
    }

    private void initBannerAd() {

    }

    private void loadBanner() {

    }
}
