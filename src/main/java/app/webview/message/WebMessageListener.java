package app.webview.message;

import androidx.webkit.JavaScriptReplyProxy;

import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONException;

/**
 * Callback for messages that a page posts to a named JS object. A JSONException thrown by
 * onMessage goes back to whoever delivered the message.
 */
public interface WebMessageListener {
    /**
     * Called when a page posts a message.
     *
     * @param view         the WebView corresponding to the current callback trigger
     * @param message      the incoming message
     * @param sourceOrigin the origin of the page that posted the message
     * @param isMainFrame  whether or not the sender frame is the main frame
     * @param replyProxy   the reply object used to answer the sender
     */
    public void onMessage(WebView view, WebMessagePayload message, Uri sourceOrigin,
            boolean isMainFrame, JavaScriptReplyProxy replyProxy) throws JSONException;
}
