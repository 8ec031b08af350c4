/*
 * Lets the user crop a series of images one at a time, with the first image and its aspect ratio
 * (from QTO_util) loaded in onCreate. Each tap on save crops the view, fits the bitmap to
 * QTO_util.width by QTO_util.height through PQYT_ScalingUtilities, writes it as a JPEG and appends
 * its path to QTO_util.finalimglist. It then advances position and loads the next image. Once
 * position equals Louvre.totalphoto, the paths are joined into one string and handed to Unity's
 * UIManager, after an interstitial ad closes if one has loaded. Its state is shared through static
 * fields of PQYT_Utils, QTO_util and Louvre, and a banner ad is loaded once the ad container is
 * first laid out.
 */
package com.sysania.musicbeatsmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.hiren.beet.Louvre;
import com.sysania.musicbeatsmaker.CommonUtility;
import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.imageselect.PQYT_HomeTab;
import com.sysania.musicbeatsmaker.imageselect.PQYT_Util;
import com.sysania.musicbeatsmaker.imageselect.PQYT_Utils;
import com.sysania.musicbeatsmaker.imageselect.QTO_util;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Steps through the images in PQYT_Utils.myUri one at a time. Each crop is saved under img_temp,
 * and once position reaches Louvre.totalphoto the collected paths are sent to Unity as one string.
 */
public class PQYT_CropActivity extends Activity {

    /**
     * Tag used by the log line in uriToPath.
     */
    public static final String TAG = "QTELLO_CropActivity";

    /**
     * Set in onCreate to img_temp inside a folder named after the app under external storage;
     * every saved crop is written here.
     */
    File imgDir;
    private ImageCropView imageCropView;
    private TextView tvSave;
    ImageView tvCancel;
    ImageView crop, rotate;
    /**
     * Static copy of PQYT_Utils.myUri taken in onCreate; onBackPressed puts it back into myUri
     * when myUri is empty.
     */
    public static ArrayList<String> temimaglist;
    private FrameLayout adContainerView;
    /**
     * Index into PQYT_Utils.myUri of the image on screen, which also equals the number of crops
     * saved so far and sets the output file number.
     */
    public int position = 0;
    public int anglepo = 0;
    int[] angle = {0, 90, 180, 360};
    /**
     * Set from the first image's EXIF orientation in onCreate: 90, 180 or 270, and 0 when the tag
     * is missing or normal.
     */
    int rotationAngle = 0;
    private boolean isPause = false;
    private PublisherAdView admobadView;
    private TextView title;
    /**
     * onGlobalLayout fires on every layout pass, so this flag makes the banner load only on the
     * first one.
     */
    public boolean initialLayoutComplete = false;
    /**
     * Snapshot of the crop view's position taken by onClickSaveButton and re-applied by
     * onClickRestoreButton; null until the first snapshot.
     */
    private float[] positionInfo;
    /**
     * Whether this ad has loaded when the last crop is saved decides if the hand-off to Unity
     * waits for the ad to close.
     */
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.pqyt_activity_crop);

        imageCropView = findViewById(R.id.image);
        tvSave = findViewById(R.id.save);
        tvCancel = findViewById(R.id.cancel);
        crop = findViewById(R.id.crop);
        rotate = findViewById(R.id.rotate);



        // Started before the crop UI is built so the ad has the whole cropping session to load.
        loadInterstitial();

        adContainerView = findViewById(R.id.ad_view_container);
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (!initialLayoutComplete) {
                                    initialLayoutComplete = true;
                                    // getAdSize reads the container's width, which is only
                                    // non-zero once layout has run.
                                    loadBanner(getAdSize());

                                }
                            }
                        });

        // Button sizes scale a 150 by 136 design from a 1080 by 1920 reference screen, e.g. a 720
        // px wide screen gives 150 * 720 / 1080 = 100 px.
        int buttonWidth = 150 * getResources().getDisplayMetrics().widthPixels / 1080;
        int buttonHeight = 136 * getResources().getDisplayMetrics().heightPixels / 1920;
        // Integer division makes this true only for widths 1080 to 1087 px; then the height is
        // kept at a fixed 136 px.
        if (buttonWidth == 150) {
            buttonWidth = 150 * getResources().getDisplayMetrics().widthPixels / 1080;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, 136);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            crop.setLayoutParams(params);
            // crop and rotate share one LayoutParams instance, so both get the same size and
            // centring.
            rotate.setLayoutParams(params);

        } else if (getResources().getDisplayMetrics().heightPixels > 1280) {
            int height = getResources().getDisplayMetrics().heightPixels - 60;
            buttonWidth = 150 * getResources().getDisplayMetrics().widthPixels / 1080;
            buttonHeight = 136 * height / 1920;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            crop.setLayoutParams(params);
            rotate.setLayoutParams(params);

        } else {
            // Remaining screens scale both sides directly, e.g. 720 by 1280 gives 100 by 90.
            buttonWidth = 150 * getResources().getDisplayMetrics().widthPixels / 1080;
            buttonHeight = 136 * getResources().getDisplayMetrics().heightPixels / 1920;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            crop.setLayoutParams(params);
            rotate.setLayoutParams(params);

        }
        temimaglist = new ArrayList<>();
        if (PQYT_Utils.myUri.size() >= 0) {
            for (String s : PQYT_Utils.myUri) {
                temimaglist.add(s);
            }
        }
        // Reset on each launch so the list holds only this session's crops, in the order they were
        // saved.
        QTO_util.finalimglist = new ArrayList<>();
        title = findViewById(R.id.title);
        File sdCard = Environment.getExternalStorageDirectory();
        File folder = new File(sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        imgDir = new File(folder, "img_temp");

        getIntent();


        // Shows a one-based counter over myUri's size, e.g. "Crop Image (1/5)" for the first of
        // five.
        title.setText("Crop Image" + " (" + (position + 1) + "/" + (PQYT_Utils.myUri.size()) + ")");
        try {
            // If loading the first image throws a NullPointerException, the screen is closed.
            imageCropView.setImageFilePath(PQYT_CropActivity.this, PQYT_Utils.myUri.get(position));
            imageCropView.setAspectRatio(QTO_util.ascpectratiox, QTO_util.ascpectratioy);
        } catch (NullPointerException e) {
            e.printStackTrace();
            finish();
        }
        // Only the first image's EXIF is read here; later images loaded on save do not update
        // rotationAngle.
        ExifInterface exif;
        try {
            exif = new ExifInterface(PQYT_Utils.myUri.get(position));

            String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds 90 degrees to the view's own rotation, so it cycles 0, 90, 180,
                // 270, and 270 + 90 wraps to 0.
                float rotation = imageCropView.getRotation();

                rotation = rotation + 90;
                if (rotation == 360) {
                    imageCropView.setRotation(0);
                } else {
                    imageCropView.setRotation(rotation);
                }


            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
 CommonUtility.disableDoubleClick(view);
                // Reached when position already equals Louvre.totalphoto at the time of the tap,
                // e.g. when totalphoto is 0.
                if (position == Louvre.totalphoto) {

                    // The message is bundleurl#bundleprefeb, then $, then the paths joined by #,
                    // e.g. "U#P$/x/img000.jpg#/x/img001.jpg"; with no paths it ends in "$".
                    String str = QTO_util.bundleurl + "#" + QTO_util.bundleprefeb;
                    str = str + "$";
                    for (int i = 0; i < QTO_util.finalimglist.size(); i++) {
                        if (i == QTO_util.finalimglist.size() - 1) {
                            str = str + QTO_util.finalimglist.get(i);
                        } else {
                            str = str + QTO_util.finalimglist.get(i) + "#";
                        }

                    }
                    PQYT_Util.slideedit = true;

                    // With a loaded ad, sending to Unity and finishing are deferred to onAdClosed;
                    // otherwise both happen at once.
                    if (interstitialAd.isLoaded()) {
                        final String finalPicturePath = str;
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {

                                UnityPlayer.UnitySendMessage("UIManager", "AddSlideshowPhotoImage", finalPicturePath);
                                finish();

                            }
                        });
                        interstitialAd.show();
                    } else {
                        UnityPlayer.UnitySendMessage("UIManager", "AddSlideshowPhotoImage", str);
                        finish();
                    }

                } else {


                    // While the crop view is still changing scale, the tap is ignored with no
                    // message.
                    if (!imageCropView.isChangingScale()) {
                        final Bitmap cropImage = imageCropView.getCroppedImage();

                        if (cropImage != null) {


                            // The crop goes through checkBitmap2, then scaleCenterCrop gives the
                            // rectangle that convertSameSize uses to build bitmap b at the target
                            // QTO_util.width by QTO_util.height.
                            Bitmap bitmap = PQYT_ScalingUtilities.checkBitmap2(cropImage, getApplicationContext());


                            Rect cropRect = PQYT_ScalingUtilities.scaleCenterCrop(bitmap,
                                    QTO_util.width,
                                    QTO_util.height);


                            final Bitmap b = PQYT_ScalingUtilities.convertSameSize(bitmap, cropRect,
                                    QTO_util.width,
                                    QTO_util.height,
                                    1.0f, 0f);

                            // The index is zero-padded to three digits, so position 3 gives
                            // img003.jpg. Indexes from 1000 up get four digits.
                            File outFile = new File(imgDir, String.format("img%03d.jpg", position));
                            // The path is recorded before the write, so finalimglist stays in the
                            // same order as position.
                            QTO_util.finalimglist.add(outFile.getAbsolutePath());
                            try {

                                // A file left from an earlier run under the same name is removed
                                // before the new crop is written.
                                if (outFile.exists()) {
                                    outFile.delete();
                                }
                                OutputStream fOut = new FileOutputStream(outFile);
                                b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.close();
                                System.gc();
                            } catch (IOException e) {
                                // A crop that was not written is not recorded, and the same image
                                // stays on screen.
                                e.printStackTrace();
                                QTO_util.finalimglist.remove(outFile.getAbsolutePath());
                                Toast.makeText(PQYT_CropActivity.this, "Cropping failed !!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            try {


                                // position advances only after a non-null crop that was written. A
                                // failed crop shows a toast and leaves the same image on screen.
                                position++;
                                // Same hand-off as the earlier branch, reached in the same tap
                                // that saves the last crop.
                                if (position == Louvre.totalphoto) {
                                    String str = QTO_util.bundleurl + "#" + QTO_util.bundleprefeb;
                                    str = str + "$";
                                    for (int i = 0; i < QTO_util.finalimglist.size(); i++) {
                                        if (i == QTO_util.finalimglist.size() - 1) {
                                            str = str + QTO_util.finalimglist.get(i);
                                        } else {
                                            str = str + QTO_util.finalimglist.get(i) + "#";
                                        }

                                    }


                                    if (interstitialAd.isLoaded()) {
                                        final String finalPicturePath = str;
                                        interstitialAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdClosed() {

                                                UnityPlayer.UnitySendMessage("UIManager", "AddSlideshowPhotoImage", finalPicturePath);
                                                finish();

                                            }
                                        });
                                        interstitialAd.show();
                                    } else {
                                        UnityPlayer.UnitySendMessage("UIManager", "AddSlideshowPhotoImage", str);
                                        finish();
                                    }

                                } else {
                                    // Loads the next image and re-applies the aspect ratio, since
                                    // each new image starts a fresh crop; a NullPointerException
                                    // here closes the screen.
                                    imageCropView.setImageFilePath(PQYT_CropActivity.this, PQYT_Utils.myUri.get(position));
                                    imageCropView.setAspectRatio(QTO_util.ascpectratiox, QTO_util.ascpectratioy);
                                    title.setText("Crop Image" + " (" + (position + 1) + "/" + (PQYT_Utils.myUri.size()) + ")");
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                finish();
                            }

                        } else {
                            Toast.makeText(PQYT_CropActivity.this, "Cropping failed !!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }


            }
        });
    }


    /**
     * Replaces anything in the container with a new banner view at the given size, then requests
     * an ad.
     */
    private void loadBanner(AdSize adSize) {
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(PQYT_util.banner);
        admobadView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

        adContainerView.removeAllViews();
        adContainerView.addView(admobadView);
        admobadView.setAdSizes(adSize);



        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        admobadView.loadAd(adRequest);

    }

    /**
     * Builds the interstitial request with ConsentSDK.getAdRequest.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(PQYT_util.fullscreen);

        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Converts the container's pixel width to dp for an adaptive banner, e.g. 1080 px at density
     * 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        //Determine the screen width  to use for the ad width.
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
     * True when either side of the view's bitmap reaches the requested size, e.g. a 800 by 600
     * source and a 1000 by 500 request give true because 600 >= 500.
     */
    private boolean isPossibleCrop(int w, int h) {
        final int sourceWidth = imageCropView.getViewBitmap().getWidth();
        final int sourceHeight = imageCropView.getViewBitmap().getHeight();
        return (sourceWidth >= w || sourceHeight >= h);
    }

    /**
     * Writes the bitmap as a quality 40 JPEG to pic_crop.jpg in the app's external files folder,
     * then asks the media scanner to index it. When the scan completes, it sets RESULT_OK with the
     * scanned Uri and finishes on the UI thread. The File is returned before that happens, and it
     * is still returned after an exception.
     */
    public File bitmapConvertToFile(Bitmap sourceBitmap) {

        File file = null;

        FileOutputStream out = null;
        try {

            file = new File(getExternalFilesDir(null), "pic_crop.jpg");
            if (!file.exists()) {
                // Only logs; opening the FileOutputStream below creates the file.
                Log.i("QTELLO_CropActivity", "bitmapConvertToFile: file not exist");
            }
            out = new FileOutputStream(file);

            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        public void onMediaScannerConnected() {
                        }

                        public void onScanCompleted(String path, final Uri uri) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent i = new Intent();
                                    i.setData(uri);
                                    setResult(RESULT_OK, i);
                                    finish();
                                }
                            });

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (null != out) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    /**
     * Reads the MediaStore DATA column from the first row the query returns.
     */
    private String uriToPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(projection[0]));
        cursor.close();
        if (!TextUtils.isEmpty(path)) {
            Log.v(TAG, "SELECT_PICTURE... " + path);
        }
        return path;
    }


    /**
     * Stores the crop view's current position so restore can return to it, and enables the restore
     * button if the layout has one.
     */
    public void onClickSaveButton(View v) {

        positionInfo = imageCropView.getPositionInfo();

        View restoreBtn = findViewById(R.id.restore_btn);
        if (restoreBtn != null && !restoreBtn.isEnabled()) {
            restoreBtn.setEnabled(true);
        }
    }

    public void onClickRestoreButton(View v) {

        imageCropView.applyPositionInfo(positionInfo);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * finish only marks the activity to close, so the lines after it still run: txtedit is set and
     * PQYT_HomeTab is started with the hash extra.
     */
    @Override
    public void onBackPressed() {
        if (PQYT_Utils.myUri.size() > 0) {
        } else {
            PQYT_Utils.myUri = temimaglist;
        }
        finish();

        QTO_util.txtedit = true;
        Intent intent = new Intent(this, PQYT_HomeTab.class);
        intent.putExtra("hash", PQYT_Utils.mHashBucketmusicbit);
        startActivity(intent);

    }

}
