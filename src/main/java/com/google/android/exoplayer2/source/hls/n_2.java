/*
 * Adapts one object to many callback interfaces: the int tag c picks the behavior and the untyped
 * payload e is cast to whatever type each method expects. Constructors either take a kind alone
 * (12 allocates a LinkedHashSet, 13 a one-count CountDownLatch), copy a Bundle as kind 9, or store
 * a given payload with a kind. The Bundle-backed methods share r as the single lookup that k, n, p
 * and q build on. The other methods forward events into the payload: completing a future or
 * resuming a continuation, counting down a latch, rebuilding a client state under its lock, or
 * merging wrapper groups once the last wrapper is done. A method called on an instance whose
 * payload has a different type fails with ClassCastException.
 */
package com.google.android.exoplayer2.source.hls;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.core.view.D0_2;
import androidx.core.view.z_2;

import com.google.android.gms.common.api.internal.B_2;
import com.google.android.gms.common.api.internal.D_2;
import com.google.android.gms.internal.cast.zzf;
import com.google.android.gms.internal.consent_sdk.I_2;
import com.google.android.gms.internal.consent_sdk.J_2;
import com.google.android.gms.internal.consent_sdk.K_2;

import h4.P_2;
import h4.Q_2;
import h4.U_2;
import h4.V_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.N_2;

public final class n_2 implements P_2, B_2, K_2, J_2, P5.f_2, androidx.appcompat.view.menu.l_2, z_2, P5.e_2, P5.c_2, retrofit2.g_2, w1.f_2 {
    /**
     * Kind tag fixed at construction; g, l, onSuccess and zza switch on it to choose a branch.
     */
    public final int c;
    /**
     * Payload whose runtime type must match the method being called.
     */
    public Object e;

    public n_2(int kind) {
        this.c = kind;
        // Only kinds 12 and 13 allocate a payload here; any other kind leaves e null.
        switch (kind) {
            case 12:
                this.e = new LinkedHashSet();
                return;
            case 13:
                this.e = new CountDownLatch(1);
                return;
            default:
                return;
        }
    }

    public n_2(Bundle bundle) {
        this.c = 9;
        // Copies the mappings, so later puts on the caller's bundle don't change what r reads.
        this.e = new Bundle(bundle);
    }

    public n_2(Object payload, int kind) {
        this.c = kind;
        this.e = payload;
    }

    /**
     * True only when the short key or its "gcm.notification." form holds exactly "1"; a missing
     * key gives false.
     */
    public static boolean s(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * Shortens keys for log text: "gcm.n.title" becomes "title", because 6 is the length of
     * "gcm.n.".
     */
    public static String w(String key) {
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    @Override
    public t1.e_2 Y() {
        // The first element's c() picks between the two results; an empty list throws
        // IndexOutOfBoundsException.
        ArrayList arrayList = (ArrayList) this.e;
        return ((D1.a_2) arrayList.get(0)).c() ? new t1.j(arrayList, 1) : new t1.m_2(arrayList);
    }

    @Override
    public void a(Bundle bundle) {
    }

    @Override
    public void b(m5.b_2 result, com.google.android.gms.common.api.g_2 api, boolean flag) {
    }

    @Override
    public void c() {
        D_2 client = (D_2) this.e;
        // All steps run under client.c, so threads woken by signalAll see M already replaced and
        // started by h(); the finally releases the lock even if h() throws.
        client.c.lock();
        try {
            client.M = new com.google.android.gms.common.api.internal.x_2(client, client.J, client.K, client.F, client.L, client.c, client.E);
            client.M.h();
            client.e.signalAll();
        } finally {
            client.c.unlock();
        }
    }

    @Override
    public void d(int cause) {
    }

    @Override
    public void e(Q_2 loader) {
        u_2 wrapper = (u_2) loader;
        o_2 period = (o_2) this.e;
        period.S.e(period);
    }

    @Override
    public void g(retrofit2.d_2 call, Throwable throwable) {
        // Kind 14 fails the future; every other kind resumes the continuation with the value
        // E1.p_2.i builds from the throwable.
        switch (this.c) {
            case 14:
                ((retrofit2.h_2) this.e).completeExceptionally(throwable);
                return;
            default:
                ((kotlinx.coroutines.k_2) this.e).resumeWith(E1.p_2.i(throwable));
                return;
        }
    }

    @Override
    public void h() {
        D_2 client = (D_2) this.e;
        // Disconnects every client in H before replacing R with the empty set.
        for (com.google.android.gms.common.api.e_2 apiClient : (Collection<com.google.android.gms.common.api.e_2>) client.H.values()) {
            apiClient.disconnect();
        }
        client.O.R = Collections.EMPTY_SET;
    }

    @Override
    public List h0() {
        return (ArrayList) this.e;
    }

    @Override
    public boolean i() {
        return true;
    }

    @Override
    public com.google.android.gms.common.api.internal.e_2 j(com.google.android.gms.common.api.internal.e_2 call) {
        // Every call routed through this method fails at once.
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public boolean k(String key) {
        // "1" or a case-insensitive "true" counts as true; a missing key yields null, which
        // parseBoolean treats as false.
        String rawParam = r(key);
        return "1".equals(rawParam) || Boolean.parseBoolean(rawParam);
    }

    @Override
    public boolean k0() {
        ArrayList arrayList = (ArrayList) this.e;
        // True only for a one-element list whose element reports c().
        return arrayList.size() == 1 && ((D1.a_2) arrayList.get(0)).c();
    }

    @Override
    public void l(retrofit2.d_2 call, N_2 response) {
        switch (this.c) {
            case 14:
                CompletableFuture completableFuture = (retrofit2.h_2) this.e;
                // response.a.p() decides the outcome: the body b on success, otherwise a
                // retrofit2.m_2 wrapping the whole response.
                if (response.a.p()) {
                    completableFuture.complete(response.b);
                    return;
                } else {
                    completableFuture.completeExceptionally(new retrofit2.m_2(response));
                    return;
                }
            default:
                ((kotlinx.coroutines.k_2) this.e).resumeWith(response);
                return;
        }
    }

    @Override
    public D0_2 m(View view, D0_2 insets) {
        o6.f_2 target = (o6.f_2) this.e;
        // Copies three inset values into target, then calls e(); the insets are returned
        // unchanged.
        target.l = insets.a();
        target.m = insets.b();
        target.n = insets.c();
        target.e();
        return insets;
    }

    public Integer n(String key) {
        String rawParam = r(key);
        // Missing or empty gives null, "12" gives 12, and "abc" logs a warning and gives null.
        if (TextUtils.isEmpty(rawParam)) {
            return null;
        }
        try {
            return Integer.valueOf(Integer.parseInt(rawParam));
        } catch (NumberFormatException e) {
            Log.w("NotificationParams", "Couldn't parse value of " + w(key) + "(" + rawParam + ") into an int");
            return null;
        }
    }

    @Override
    public void o() {
        ((CountDownLatch) this.e).countDown();
    }

    @Override
    public void onFailure(Exception exception) {
        ((CountDownLatch) this.e).countDown();
    }

    @Override
    public boolean onMenuItemSelected(androidx.appcompat.view.menu.n_2 menu, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onMenuModeChange(androidx.appcompat.view.menu.n_2 menu) {
        i.K_2 host = (i.K_2) this.e;
        Window.Callback callback = host.b;
        // With the overflow menu showing, reports panel 108 closed; otherwise reports it opened
        // only if onPreparePanel returns true.
        if (host.a.isOverflowMenuShowing()) {
            callback.onPanelClosed(108, menu);
        } else if (callback.onPreparePanel(0, null, menu)) {
            callback.onMenuOpened(108, menu);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        switch (this.c) {
            case 4:
                e5.b_2 source = (e5.b_2) this.e;
                Bundle bundle = (Bundle) obj;
                // Kind 4 passes the Bundle result to the object zzf.zza builds from five fields of
                // the payload.
                zzf.zza(source.a, source.f, source.c, source.j, source.g).zzc(bundle);
                return;
            default:
                ((CountDownLatch) this.e).countDown();
                return;
        }
    }

    public JSONArray p(String key) {
        String rawParam = r(key);
        // Missing and malformed values both give null, so callers fall back to their defaults.
        if (TextUtils.isEmpty(rawParam)) {
            return null;
        }
        try {
            return new JSONArray(rawParam);
        } catch (JSONException e) {
            Log.w("NotificationParams", "Malformed JSON for key " + w(key) + ": " + rawParam + ", falling back to default");
            return null;
        }
    }

    public String q(Resources resources, String packageName, String key) {
        String[] formatArgs;
        // Resolution order: a literal value wins; otherwise key+"_loc_key" names a string resource
        // whose text is formatted with key+"_loc_args". Example: no "gcm.n.body" but
        // "gcm.n.body_loc_key"="msg" and args ["5"] gives getString(id of msg, "5").
        String rawParam = r(key);
        if (!TextUtils.isEmpty(rawParam)) {
            return rawParam;
        }
        String locKey = r(key.concat("_loc_key"));
        if (TextUtils.isEmpty(locKey)) {
            return null;
        }
        int identifier = resources.getIdentifier(locKey, "string", packageName);
        // getIdentifier returns 0 when no such resource exists in packageName.
        if (identifier == 0) {
            Log.w("NotificationParams", w(key.concat("_loc_key")) + " resource not found: " + key + " Default value will be used.");
            return null;
        }
        JSONArray locArgs = p(key.concat("_loc_args"));
        if (locArgs == null) {
            formatArgs = null;
        } else {
            int length = locArgs.length();
            String[] parsed = new String[length];
            for (int i = 0; i < length; i++) {
                // optString turns each JSON element into text, so a number 5 becomes "5".
                parsed[i] = locArgs.optString(i);
            }
            formatArgs = parsed;
        }
        if (formatArgs == null) {
            // Without args the resource text is returned as is, and any format specifiers in it
            // stay unfilled.
            return resources.getString(identifier);
        }
        try {
            return resources.getString(identifier, formatArgs);
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams", "Missing format argument for " + w(key) + ": " + Arrays.toString(formatArgs) + " Default value will be used.", e);
            return null;
        }
    }

    public String r(String key) {
        Bundle bundle = (Bundle) this.e;
        // Fall back to the long "gcm.notification." form of a "gcm.n." key
        if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
            String altKey;
            if (!key.startsWith("gcm.n.")) {
                altKey = key;
            } else {
                altKey = key.replace("gcm.n.", "gcm.notification.");
            }
            // The key is switched only when the long form is present; otherwise getString on the
            // original key returns null for a missing entry.
            if (bundle.containsKey(altKey)) {
                key = altKey;
            }
        }
        return bundle.getString(key);
    }

    public void t() {
        o_2 period = (o_2) this.e;
        // Decrements T and returns until it is at or below zero, so only the last call builds the
        // merged result.
        int pending = period.T - 1;
        period.T = pending;
        if (pending > 0) {
            return;
        }
        u_2[] wrappers = period.V;
        // Two passes: the first sums each wrapper's count to size the array, the second copies
        // groups in wrapper order. Example: counts 2 and 1 give three slots filled as w0g0, w0g1,
        // w1g0. g() is called before every k0 access.
        int total = 0;
        for (u_2 wrapper : wrappers) {
            wrapper.g();
            total += wrapper.k0.c;
        }
        U_2[] groups = new U_2[total];
        int groupIndex = 0;
        int wrapperIndex = 0;
        while (true) {
            u_2[] currentWrappers = period.V;
            if (wrapperIndex < currentWrappers.length) {
                u_2 wrapper = currentWrappers[wrapperIndex];
                wrapper.g();
                int count = wrapper.k0.c;
                for (int j = 0; j < count; j++) {
                    wrapper.g();
                    groups[groupIndex] = wrapper.k0.a(j);
                    groupIndex++;
                }
                wrapperIndex++;
            } else {
                // The merged V_2 is stored in U before S.f is notified, so the callback can read
                // it.
                period.U = new V_2(groups);
                period.S.f(period);
                return;
            }
        }
    }

    public void u(v0.k_2 controller, v0.h_2 descriptor, Collection collection) {
        v0.u_2 router = (v0.u_2) this.e;
        // For controller w with a descriptor, builds a route from the provider, the descriptor id
        // and router.b's unique id, passes it to router.h with the constant 3, then clears v and
        // w.
        if (controller == router.w && descriptor != null) {
            v0.x_2 provider = router.v.a;
            String descriptorId = descriptor.c();
            String uniqueId = router.b(provider, descriptorId);
            v0.y_2 route = new v0.y_2(provider, descriptorId, uniqueId);
            route.i(descriptor);
            v0.y_2 selected = router.t;
            if (selected != route) {
                router.h(router, route, router.w, 3, router.v, collection);
                router.v = null;
                router.w = null;
                return;
            }
            return;
        }
        // For controller u, refreshes t from the descriptor when one is given, then hands the
        // collection to t.n.
        if (controller == router.u) {
            if (descriptor != null) {
                router.o(router.t, descriptor);
            }
            router.t.n(collection);
        }
    }

    public Bundle v() {
        // Keeps only keys starting with "google.c.a." plus "from"; iterating the original's key
        // set while removing from the copy leaves the iterated set unmodified.
        Bundle bundle = new Bundle((Bundle) this.e);
        for (String key : ((Bundle) this.e).keySet()) {
            if (!key.startsWith("google.c.a.") && !key.equals("from")) {
                bundle.remove(key);
            }
        }
        return bundle;
    }

    @Override
    public Object zza() {
        // Kind 2 wraps the payload's c field in a new c_2; other kinds delegate to the I_2 payload
        // and throw IllegalStateException when it is null.
        switch (this.c) {
            case 2:
                return new com.google.android.gms.internal.consent_sdk.c_2((com.google.android.gms.internal.consent_sdk.b_2) ((com.google.android.gms.internal.consent_sdk.b_2) this.e).c);
            default:
                I_2 provider = (I_2) this.e;
                if (provider != null) {
                    return provider.zza();
                }
                throw new IllegalStateException();
        }
    }
}
