package com.mellelio.androidplayer;

/** Injects MainActivity's fields from its activity component. */
public interface MainActivity_GeneratedInjector {
    /**
     * The activity's injected fields stay unset until this has been called for it.
     */
    void injectMainActivity(MainActivity mainActivity);
}
