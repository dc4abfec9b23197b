/*
 * Shows activity_policy and starts Splash_MenuActivity when btn_accept is clicked. The policy
 * screen is not finished, so pressing back from the menu returns to it.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.startapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevan.photo.effect.editor.injuryphotoeditor.R;
import com.valtevan.photo.effect.editor.injuryphotoeditor.Splash_MenuActivity;

/**
 * The privacy policy; its button leads on to the menu.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PolicyActivity.this is needed because inside the anonymous listener, this is the
                // listener and not a Context.
                startActivity(new Intent(PolicyActivity.this, Splash_MenuActivity.class));
            }
        });
    }
}
