/*
 * Empty subclass that binds GenericTypeHolder's type argument to a List of WebViewResult subtypes.
 */
package app.scrape;

import app.reflect.GenericTypeHolder;

import com.code.data.model.webview.WebViewResult;

import java.util.List;

public final class WebViewResultListTypeTokenW extends GenericTypeHolder<List<? extends WebViewResult>> { }
