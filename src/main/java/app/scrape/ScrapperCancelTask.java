/*
 * RxJava Action that cancels the held WebViewScrapper when run; modes 1 and 2 also log "cancel
 * scrape" first.
 */
package app.scrape;

import io.reactivex.rxjava3.functions.Action;
import logging.RxLogger;

import com.code.data.scrapper.webview.WebViewScrapper;

public final class ScrapperCancelTask implements Action {
    public final int mode;
    public final WebViewScrapper scrapper;

    public ScrapperCancelTask(WebViewScrapper scrapper, int mode) {
        this.mode =  mode;
        this.scrapper =  scrapper;
    }

    @Override
    public final void run() {
        // Mode 0, and any value other than 1 or 2, only cancels. The log call comes before cancel,
        // so it is written even if cancel throws.
        switch (this.mode) {
            case 0:
                this.scrapper.cancel();
                return;
            case 1:
                RxLogger.log("cancel scrape");
                this.scrapper.cancel();
                return;
            case 2:
                RxLogger.log("cancel scrape");
                this.scrapper.cancel();
                return;
            default:
                this.scrapper.cancel();
                return;
        }
    }
}
