/*
 * Tracks fragments as they attach and adds a draw listener to each one's decor view the first time
 * it is seen, doing nothing while attached is true.
 */
package app.download;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.J_2;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import tracing.FragmentCallbacks;

import tracing.DrawListener;

public final class ViewDrawObserver implements FragmentCallbacks {
    public final Object observed;
    public volatile boolean attached;

    public ViewDrawObserver(int type) {
        switch (type) {
            case 1:
                // The set is backed by a WeakHashMap, so it holds fragments weakly and lets them
                // be collected.
                observed = Collections.newSetFromMap(new WeakHashMap<>());
                return;
            default:
                observed = new Object();
                return;
        }
    }

    @Override
    public void onFragmentAttached(J_2 fragment) {
        if (attached) {
            return;
        }
        Object obj = observed;
        Set set = (Set) obj;
        // add returns false for a fragment already in the set, so one fragment gets one
        // DrawListener while it stays there.
        boolean z = set.add(fragment);
        if (z) {
            View decorView = fragment.getWindow().getDecorView();
            ViewTreeObserver treeObserver = decorView.getViewTreeObserver();
            treeObserver.addOnDrawListener(new DrawListener(this, decorView));
        }
    }
}
