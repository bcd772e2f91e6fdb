/*
 * An AsyncTask base that passes its string result to finish. When an owner is set, finish clears
 * the owner's active task and asks it to start the next one, so tasks run one after another.
 */
package app.webview;

import android.os.AsyncTask;

import bindings.IncludedBindings;

import app.holder.PagingHelper;

public abstract class BaseResultTask extends AsyncTask {

    public final PagingHelper state;
    public IncludedBindings owner;

    public BaseResultTask(PagingHelper state) {
        this.state = state;
    }

    @Override
    public void onPostExecute(Object obj) {
        finish((String) obj);
    }

    public void finish(String jsonObject) {
        IncludedBindings bridge = this.owner;
        if (bridge != null) {
            bridge.activeTask = null;
            bridge.startNext();
        }
    }
}
