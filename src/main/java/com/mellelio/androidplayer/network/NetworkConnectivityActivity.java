package com.mellelio.androidplayer.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import app.cec.TaskRunnable;
import app.core.RemoteLogger;
import com.mellelio.androidplayer.PlayerApplication;
import com.mellelio.androidplayer.R;

/**
 * Shown while the device is offline at startup: checks the network 5 s after opening, then at
 * doubling intervals up to a minute, and closes itself once online.
 */
public final class NetworkConnectivityActivity extends AppCompatActivity {
    public RemoteLogger logger;
    public Handler connectivityCheckHandler;
    public TaskRunnable connectivityCheckRunnable;
    /**
     * Delay before the first check, in ms: 5000 ms, so the first check comes 5 s after opening.
     */
    public long retryDelayMs = 5000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_connectivity);
        logger = ((PlayerApplication) getApplication()).getLogger();
        // The main looper runs the check on the UI thread.
        connectivityCheckHandler = new Handler(Looper.getMainLooper());
        connectivityCheckRunnable = new TaskRunnable(3, this);
        connectivityCheckHandler.postDelayed(connectivityCheckRunnable, retryDelayMs);
    }

    @Override
    protected void onDestroy() {
        // Drops a check that is still pending, so none runs after the activity is gone.
        connectivityCheckHandler.removeCallbacks(connectivityCheckRunnable);
        super.onDestroy();
    }
}
