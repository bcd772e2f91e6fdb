package com.quatera.lib;

import android.content.Context;
import android.view.ViewGroup;

/** A view that hosts a banner ad. */
public interface AdViewContainer {
    ViewGroup getAdContainer();

    Context getViewContext();

    void setAdVisible(boolean visible);

    void setup(AdManager adManager);
}
