/*
 * Static helpers around the platform WebView. One reads the loaded WebView package by reflection,
 * another registers a web message listener through the support-library boundary interface, and
 * createProvider supplies that boundary for a given WebView.
 */
package app.webview.message;

import app.bridge.WebMessageListenerAdapter;
import app.provider.ProviderHolder;
import app.wrapper.TaggedHolder;
import app.wrapper.WebViewFeatureGate;
import app.wrapper.WebViewProviderFactory;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public abstract class WebViewCompat {
    public static final int DEFAULT_FLAGS = 0;

    static {
        Uri.parse("*");
        Uri.parse("");
    }

    public static PackageInfo getLoadedPackageInfo() throws ClassNotFoundException,
            IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException {
        // Looks up the static method by name and invokes it with a null receiver; any lookup or
        // invocation failure surfaces as one of the declared checked exceptions.
        Method getLoadedPackageInfo = Class.forName("android.webkit.WebViewFactory")
                .getMethod("getLoadedPackageInfo");
        return (PackageInfo) getLoadedPackageInfo.invoke(null);
    }

    public static void addWebMessageListener(WebView webview,
            String jsObjectName,
            Set allowedOriginRules,
            WebMessageListener listener) {
        // When the feature gate reports no support, the gate's exception is thrown and nothing is
        // registered.
        if (WebViewFeatureGate.webMessageListener.isSupported()) {
            ProviderHolder provider = createProvider(webview);
            // Every element of allowedOriginRules must be a String, or toArray throws
            // ArrayStoreException.
            String[] rules = (String[]) allowedOriginRules.toArray(new String[0]);
            WebViewProviderBoundaryInterface boundary = (WebViewProviderBoundaryInterface) provider.value;

            TaggedHolder holder = new TaggedHolder(0);
            // The listener is held in a TaggedHolder and wrapped by an adapter before it is handed
            // to the boundary.
            holder.payload = listener;

            boundary.addWebMessageListener(jsObjectName, rules, new WebMessageListenerAdapter(holder));
        } else {
            throw WebViewFeatureGate.unsupportedException();
        }
    }

    // Wraps the boundary provider created for the given WebView.
    public static ProviderHolder createProvider(WebView webView) {
        WebViewProviderBoundaryInterface boundary = WebViewProviderFactory.factory.createWebView(webView);
        ProviderHolder holder = new ProviderHolder(23, false);
        holder.value = boundary;
        return holder;
    }
}
