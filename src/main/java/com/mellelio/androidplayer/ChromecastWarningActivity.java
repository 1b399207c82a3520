package com.mellelio.androidplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ChromecastWarningClickListener;
import app.core.DisplayIdValidation;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class ChromecastWarningActivity extends AppCompatActivity {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Button 0 disables, button 1 continues; both go through the same listener type.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        setContentView(2131427357);
        View findViewById = findViewById(R.id.btnDisable);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.btnDisable)");
        ((Button) findViewById).setOnClickListener(new ChromecastWarningClickListener(this, 0));
        // Reading the pattern only triggers the validation class's static setup; the local is
        // unused.
        Pattern DISPLAY_ID_PATTERN = DisplayIdValidation.DISPLAY_ID_PATTERN;
        View findViewById2 = findViewById(R.id.btnContinue);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById<Button>(R.id.btnContinue)");
        ((Button) findViewById2).setOnClickListener(new ChromecastWarningClickListener(this, 1));
    }
}
