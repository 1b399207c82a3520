package app.core;

import com.mellelio.androidplayer.ViewerActivity;

/** The viewer screen as the bridge's UI-thread tasks reach it. */
public final class ViewerUiController {
    public final ViewerActivity activity;

    public ViewerUiController(ViewerActivity activity) {
        this.activity = activity;
    }
}
