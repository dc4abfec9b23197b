/*
 * Shows activity_exit, then posts a task to a Handler on this thread that runs 1500 ms later. The
 * task calls finishAffinity, which finishes this activity and the ones below it in the task that
 * share its affinity.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.startapp;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.valtevan.photo.effect.editor.injuryphotoeditor.R;

/**
 * Thanks the user, then closes the app's task.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finishAffinity();
            }
        }, 1500);
    }
}
