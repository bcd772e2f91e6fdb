/*
 * Clears the helper's stored last hierarchy on the background thread, so a later change-only
 * comparison has no previous JSON to match.
 */
package app.webview;

import app.holder.PagingHelper;

public final class ResetTask extends BaseResultTask {

    public ResetTask(PagingHelper state) {
        super(state);
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        state.lastState = null;
        return null;
    }
}
