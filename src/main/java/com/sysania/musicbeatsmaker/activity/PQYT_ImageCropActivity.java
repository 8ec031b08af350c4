package com.sysania.musicbeatsmaker.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sysania.musicbeatsmaker.PQYT_util;
import com.sysania.musicbeatsmaker.R;
import com.sysania.musicbeatsmaker.imageselect.PQYT_Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops one photo: the editor's gallery pick (extra KEY_IMAGE_URI, a file or content Uri), or else
 * the first image picked in PQYT_HomeTab. Save writes the crop as PNG to CROPPED_IMAGE_PATH, sets
 * PQYT_util.imgpath to it and returns RESULT_OK; cancel returns no result.
 */
public class PQYT_ImageCropActivity extends BaseActivity {

    private ImageCropView imageCropView;
    private float[] positionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pqyt_activity_crop);
        imageCropView = findViewById(R.id.image);
        ((TextView) findViewById(R.id.title)).setText("Crop Image");

        String photo = getIntent().getStringExtra(KEY_IMAGE_URI);
        if (photo == null) {
            if (PQYT_Utils.myUri.isEmpty()) {
                finish();
                return;
            }
            photo = PQYT_Utils.myUri.get(0);
        }
        try {
            imageCropView.setImageFilePath(this, toFilePath(photo));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageCropView.setRotation((imageCropView.getRotation() + 90) % 360);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * A file Uri gives its path, a plain path stays as it is; a content Uri is copied to a file in
     * the temp folder, since the crop view reads a file.
     */
    private String toFilePath(String photo) throws IOException {
        Uri uri = Uri.parse(photo);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return photo;
        }
        File file = new File(TEMP_FOLDER_PATH, "crop_source");
        file.getParentFile().mkdirs();
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No stream for " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] data = new byte[8192];
            int count;
            while ((count = input.read(data)) != -1) {
                out.write(data, 0, count);
            }
        }
        return file.getAbsolutePath();
    }

    private void save() {
        // As in PQYT_CropActivity, a tap during a scale gesture is ignored.
        if (imageCropView.isChangingScale()) {
            return;
        }
        Bitmap cropImage = imageCropView.getCroppedImage();
        if (cropImage == null) {
            Toast.makeText(this, "Cropping failed !!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The rotate button turns the view; the saved crop is turned the same way.
        float rotation = imageCropView.getRotation();
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            cropImage = Bitmap.createBitmap(cropImage, 0, 0, cropImage.getWidth(), cropImage.getHeight(), matrix, true);
        }
        File outFile = new File(CROPPED_IMAGE_PATH);
        outFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(outFile)) {
            cropImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Cropping failed !!", Toast.LENGTH_SHORT).show();
            return;
        }
        PQYT_util.imgpath = outFile.getAbsolutePath();
        setResult(RESULT_OK);
        finish();
    }

    // The layout's keep and restore buttons, as in PQYT_CropActivity.
    public void onClickSaveButton(View v) {
        positionInfo = imageCropView.getPositionInfo();
        findViewById(R.id.restore_btn).setEnabled(true);
    }

    public void onClickRestoreButton(View v) {
        imageCropView.applyPositionInfo(positionInfo);
    }
}
