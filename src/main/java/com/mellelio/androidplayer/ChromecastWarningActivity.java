/*
 * Shows the Chromecast-warning layout with the support action bar hidden when present. Its disable
 * and continue buttons are bound to one listener class, distinguished by kind 0 and kind 1. What
 * each click does lives in that listener.
 */
package com.mellelio.androidplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ChromecastWarningClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class ChromecastWarningActivity extends AppCompatActivity {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        setContentView(R.layout.activity_chromecast_warning);
        View disableButton = findViewById(R.id.btnDisable);
        // Each lookup is checked for null before the Button cast, so a layout missing either id
        // fails here with the quoted expression in the message.
        Intrinsics.checkNotNullExpressionValue(disableButton, "findViewById(R.id.btnDisable)");
        ((Button) disableButton).setOnClickListener(new ChromecastWarningClickListener(this, 0));
        View continueButton = findViewById(R.id.btnContinue);
        Intrinsics.checkNotNullExpressionValue(continueButton, "findViewById<Button>(R.id.btnContinue)");
        ((Button) continueButton).setOnClickListener(new ChromecastWarningClickListener(this, 1));
    }
}
