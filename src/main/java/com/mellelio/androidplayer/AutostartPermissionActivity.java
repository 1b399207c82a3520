/*
 * Shows the autostart-permission layout full screen, hiding the support action bar when there is
 * one. Both buttons are wired to the same listener class, told apart by a kind argument: 0 for the
 * open-permissions button and 1 for the continue button.
 */
package com.mellelio.androidplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.core.AutostartPermissionClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class AutostartPermissionActivity extends AppCompatActivity {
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
        setContentView(R.layout.activity_autostart_permission);
        View openPermissionsButton = findViewById(R.id.btnOpenPermissions);
        // Throws here, with the quoted expression in the message, if the layout lacks this id,
        // rather than failing later on the cast. The same check guards the continue button.
        Intrinsics.checkNotNullExpressionValue(openPermissionsButton, "findViewById(R.id.btnOpenPermissions)");
        ((Button) openPermissionsButton).setOnClickListener(new AutostartPermissionClickListener(this, 0));
        View continueButton = findViewById(R.id.btnContinue);
        Intrinsics.checkNotNullExpressionValue(continueButton, "findViewById(R.id.btnContinue)");
        ((Button) continueButton).setOnClickListener(new AutostartPermissionClickListener(this, 1));
    }
}
