/*
 * An androidx.startup initializer that does no setup work: create returns Boolean.FALSE and it
 * declares no dependencies, returning a new empty list.
 */
package com.weltaren.activpanel;

import android.content.Context;

import androidx.startup.Initializer;

import java.util.ArrayList;
import java.util.List;

public class ActivpanelInitializer implements Initializer {
    @Override
    public final Object create(Context context) {
        return Boolean.FALSE;
    }

    @Override
    public final List dependencies() {
        return new ArrayList();
    }
}
