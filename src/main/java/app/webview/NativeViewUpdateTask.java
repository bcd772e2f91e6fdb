/*
 * Sends a JSON view hierarchy to web views through a script call named setNativeViewHierarchy, for
 * each registered session whose id is in the task's id set. On the background thread the JSON
 * becomes a string; in change-only modes it is first compared with the helper's stored last state
 * and dropped when equal. On the UI thread, finish walks SessionRegistry's sessions and skips
 * bridges whose updateTime is newer than the task's timestamp. For the rest it sets hierarchyState
 * and calls the script, then hands off to the base class so the owner can start its next task.
 */
package app.webview;

import android.text.TextUtils;
import android.webkit.WebView;

import app.holder.PagingHelper;

import tracking.SessionBridge;

import json.JsonUtils;

import session.AdSession;

import core.ScriptInvoker;
import core.SessionRegistry;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public final class NativeViewUpdateTask extends BaseResultTask {

    // Mode 0 always sends the hierarchy; other modes send it only when it changed.
    public final int mode;
    public final JSONObject payload;
    public final HashSet uids;
    public final long timestamp;

    /**
     * Arguments run state, id set, JSON, timestamp, mode; the id set is copied, so later changes
     * to the caller's set do not change which sessions this task targets.
     */
    public NativeViewUpdateTask(PagingHelper state, HashSet set, JSONObject json, long j, int i) {
        super(state);
        this.mode = i;
        this.uids = new HashSet(set);
        this.payload = json;
        this.timestamp = j;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        switch (mode) {
            case 0:
                return payload.toString();
            default:
                // Reads and writes the helper's lastState from the background thread; a null
                // return here tells finish that nothing changed.
                PagingHelper helper = state;
                JSONObject json = (JSONObject) helper.lastState;
                JSONObject json2 = payload;
                if (JsonUtils.isEqual(json2, json)) {
                    return null;
                }
                // Stored before sending, so a later task carrying equal JSON is dropped in
                // doInBackground.
                helper.lastState = json2;
                return json2.toString();
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (mode) {
            case 0:
                finish((String) obj);
                return;
            default:
                finish((String) obj);
                return;
        }
    }

    @Override
    public final void finish(String str) {
        switch (mode) {
            case 0:
                SessionRegistry oEMView = SessionRegistry.instance;
                if (oEMView != null) {
                    for (AdSession adView : Collections.unmodifiableCollection(oEMView.sessions)) {
                        if (uids.contains(adView.id)) {
                            SessionBridge panelHandler = adView.bridge;
                            // Once a bridge's hierarchyState is 3, later mode-0 tasks skip it
                            // until something else changes that state.
                            if (this.timestamp >= panelHandler.updateTime && panelHandler.hierarchyState != 3) {
                                panelHandler.hierarchyState = 3;
                                WebView adWebView = panelHandler.getWebView();
                                Object[] objArr = {str, panelHandler.sessionId};
                                ScriptInvoker.instance.callFunction(adWebView, "setNativeViewHierarchy", objArr);
                            }
                        }
                    }
                }
                // Called after the loop even when no session matched, so the owner's queue still
                // advances.
                super.finish(str);
                return;
            default:
                // An empty or null string, produced when the JSON was unchanged, skips every
                // script call but still reaches super.finish below.
                if (!TextUtils.isEmpty(str)) {
                    SessionRegistry oEMView2 = SessionRegistry.instance;
                    if (oEMView2 != null) {
                        for (AdSession adView2 : Collections.unmodifiableCollection(oEMView2.sessions)) {
                            if (uids.contains(adView2.id)) {
                                SessionBridge panelHandler2 = adView2.bridge;
                                // Stale tasks are skipped: a timestamp of 100 against an
                                // updateTime of 150 sends nothing to that bridge, while 150 or
                                // more sends and sets hierarchyState to 2.
                                if (this.timestamp >= panelHandler2.updateTime) {
                                    panelHandler2.hierarchyState = 2;
                                    WebView adWebView2 = panelHandler2.getWebView();
                                    Object[] objArr2 = {str, panelHandler2.sessionId};
                                    ScriptInvoker.instance.callFunction(adWebView2, "setNativeViewHierarchy", objArr2);
                                }
                            }
                        }
                    }
                }
                super.finish(str);
                return;
        }
    }
}
