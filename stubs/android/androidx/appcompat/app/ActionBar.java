// Stand-in for the AndroidX AAR (its resources need attributes Debian's aapt lacks, so it is not compiled here): only the members the app calls.
package androidx.appcompat.app;

public final class ActionBar {
    private final android.app.ActionBar platformBar;

    ActionBar(android.app.ActionBar platformBar) {
        this.platformBar = platformBar;
    }

    public void hide() {
        platformBar.hide();
    }

    public void show() {
        platformBar.show();
    }
}
