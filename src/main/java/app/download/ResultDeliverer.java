/*
 * Passes one half of a ResultPair to a ResultListener: type 0 sends the first value, and any other
 * type sends the second.
 */
package app.download;

import fetchcore.ResultListener;

import lang.ResultPair;

public final class ResultDeliverer implements Runnable {
    public final int type;
    public final ResultListener listener;
    public final ResultPair result;

    public ResultDeliverer(ResultListener listener, ResultPair result, int type) {
        this.type = type;
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                ResultListener resultListener = listener;
                // A null listener skips delivery, and the pair is not read at all in that case.
                if (resultListener != null){
                    resultListener.onResult(result.first());
                }
                return;
            default:
                resultListener = listener;
                if (resultListener != null) {
                    resultListener.onResult(result.second());
                }
                return;
        }
    }
}
