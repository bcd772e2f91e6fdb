package app.scrape;

import app.logging.RxLogger;
import app.rx.RunAction;

import com.code.data.scrapper.webview.WebViewScrapper;

public final class ScrapperCancelTask implements RunAction{
    public final int mode;
    public final WebViewScrapper scrapper;

    public ScrapperCancelTask(WebViewScrapper scrapper, int mode) {
        this.mode =  mode;
        this.scrapper =  scrapper;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.scrapper.cancel();
                return;
            case 1:
                io.reactivex.rxjava3.internal.operators.observable.a_2 logger = RxLogger.observable;
                Object[] args = new Object[0];
                logger.getClass();
                io.reactivex.rxjava3.internal.operators.observable.a_2.g(args);
                this.scrapper.cancel();
                return;
            case 2:
                io.reactivex.rxjava3.internal.operators.observable.a_2 logger2 = RxLogger.observable;
                Object[] args2 = new Object[0];
                logger2.getClass();
                io.reactivex.rxjava3.internal.operators.observable.a_2.g(args2);
                this.scrapper.cancel();
                return;
            default:
                this.scrapper.cancel();
                return;
        }
    }
}
