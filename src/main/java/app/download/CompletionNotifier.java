/*
 * Hands a list of results to a ResultListener when run, with the type deciding whether a null
 * listener is tolerated.
 */
package app.download;

import java.util.List;

import fetchcore.ResultListener;

public final class CompletionNotifier implements Runnable {
    public final int type;
    public final ResultListener listener;
    public final List results;

    public CompletionNotifier(ResultListener listener, List results, int type) {
        this.type = type;
        this.listener = listener;
        this.results = results;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                ResultListener resultListener = listener;
                if (resultListener != null) {
                    resultListener.onResult(results);
                }
                return;
            // Unlike the other branches, type 1 calls the listener without a null check, so a null
            // listener throws NullPointerException.
            case 1:
                listener.onResult(results);
                return;
            default:
                resultListener = listener;
                if (resultListener != null) {
                    resultListener.onResult(results);
                }
                return;
        }
    }
}
