package touch;

import android.view.MotionEvent;
import android.view.View;
import com.mellelio.androidplayer.ViewerActivity;

/** In screen-saver mode, any touch on the viewer ends the screen saver. */
public final class ActivityTouchListener implements View.OnTouchListener {
    public final int kind;
    public final ViewerActivity activity;

    public ActivityTouchListener(int kind, ViewerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Read once into a local, so a field cleared after the check cannot make run() throw.
        Runnable screenSaverRunnable = activity.screenSaverRunnable;
        if (screenSaverRunnable != null) {
            screenSaverRunnable.run();
        }
        // Returning false leaves the touch unconsumed, so the view still handles it.
        return false;
    }
}
