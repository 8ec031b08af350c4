/*
 * Shows pqyt_activity_select with two buttons, one opening PQYT_Theme_List and one opening
 * PQYT_Slide_Theme_List_3. Neither handler finishes this screen, so it stays under the lists it
 * opens.
 */
package com.sysania.musicbeatsmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sysania.musicbeatsmaker.PQYT_Slide_Theme_List_3;
import com.sysania.musicbeatsmaker.PQYT_Theme_List;
import com.sysania.musicbeatsmaker.R;

/**
 * The theme chooser: photo themes or slideshow themes.
 */
public class PQYT_SelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pqyt_activity_select);
        findViewById(R.id.btn_photo_themes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PQYT_SelectActivity.this, PQYT_Theme_List.class));
            }
        });
        findViewById(R.id.btn_slide_themes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from PQYT_Slide_Theme_List_3 starts this class with CLEAR_TOP, which
                // removes the screens stacked above this one.
                startActivity(new Intent(PQYT_SelectActivity.this, PQYT_Slide_Theme_List_3.class));
            }
        });
    }
}
