/*
 * Runs a check on a SettingsManager's results list under that manager's lock, with the same body
 * for every type. The list is only read: an empty list returns normally, while a non-empty one
 * throws on its first element. Types 3 to 7 go through private helpers, and the other types run
 * the body inline.
 */
package app.download;

import java.util.ArrayList;
import java.util.Iterator;

import app.download.db.DownloadInfo;

public final class ObserverNotifier implements Runnable {
    public final int type;
    /**
     * Supplies both the lock and the results list; the list is cast to ArrayList, so it must be
     * one.
     */
    public final SettingsManager owner;

    public ObserverNotifier(SettingsManager owner, DownloadInfo download, int type) {
        this.type = type;
        this.owner = owner;
    }

    // Any registered entry is rejected: a null one with a NullPointerException, any other with a ClassCastException.
    private void notifyListenersForType5() {
        SettingsManager settingsManager = owner;
        synchronized (settingsManager.lock) {
            // Only the first element is inspected, because both outcomes leave the method by
            // throwing.
            Iterator it = ((ArrayList) settingsManager.results).iterator();
            if (it.hasNext()) {
                if (it.next() == null) {
                    // throw null raises a NullPointerException, since the thrown expression is
                    // null.
                    throw null;
                }
                throw new ClassCastException();
            }
        }
    }

    /**
     * Same check as the type-5 helper above, reached when type is 3.
     */
    private void notifyListenersForType3() {
        SettingsManager settingsManager = owner;
        synchronized (settingsManager.lock) {
            Iterator it = ((ArrayList) settingsManager.results).iterator();
            if (it.hasNext()) {
                if (it.next() == null) {
                    throw null;
                }
                throw new ClassCastException();
            }
        }
    }

    /**
     * Same check as the type-5 helper above, reached when type is 4.
     */
    private void notifyListenersForType4() {
        SettingsManager settingsManager = owner;
        synchronized (settingsManager.lock) {
            Iterator it = ((ArrayList) settingsManager.results).iterator();
            if (it.hasNext()) {
                if (it.next() == null) {
                    throw null;
                }
                throw new ClassCastException();
            }
        }
    }

    /**
     * Same check as the type-5 helper above, reached when type is 6.
     */
    private void notifyListenersForType6() {
        SettingsManager settingsManager = owner;
        synchronized (settingsManager.lock) {
            Iterator it = ((ArrayList) settingsManager.results).iterator();
            if (it.hasNext()) {
                if (it.next() == null) {
                    throw null;
                }
                throw new ClassCastException();
            }
        }
    }

    /**
     * Same check as the type-5 helper above, reached when type is 7.
     */
    private void notifyListenersForType7() {
        SettingsManager settingsManager = owner;
        synchronized (settingsManager.lock) {
            Iterator it = ((ArrayList) settingsManager.results).iterator();
            if (it.hasNext()) {
                if (it.next() == null) {
                    throw null;
                }
                throw new ClassCastException();
            }
        }
    }

    @Override
    public void run() {
        // Examples for every branch: an empty list returns; [null] throws NullPointerException;
        // [x] or [x, null] throws ClassCastException, because only the first element is ever
        // examined.
        switch (type) {
            case 0:
                SettingsManager settingsManager = owner;
                // Holding the owner's lock keeps the read from overlapping with other code that
                // synchronizes on it.
                synchronized (settingsManager.lock) {
                    Iterator it = ((ArrayList) settingsManager.results).iterator();
                    if (it.hasNext()) {
                        if (it.next() == null) {
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                }
                return;

            case 1:
                settingsManager = owner;
                synchronized (settingsManager.lock) {
                    Iterator it = ((ArrayList) settingsManager.results).iterator();
                    if (it.hasNext()) {
                        if (it.next() == null) {
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                }
                return;

            case 2:
                settingsManager = owner;
                synchronized (settingsManager.lock) {
                    Iterator it = ((ArrayList) settingsManager.results).iterator();
                    if (it.hasNext()) {
                        if (it.next() == null) {
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                }
                return;
            case 3:
                notifyListenersForType3();
                return;
            case 4:
                notifyListenersForType4();
                return;
            case 5:
                notifyListenersForType5();
                return;
            case 6:
                notifyListenersForType6();
                return;
            case 7:
                notifyListenersForType7();
                return;
            // Any type above 7, or below 0, lands here and runs the same check.
            default:
                settingsManager = owner;
                synchronized (settingsManager.lock) {
                    Iterator it = ((ArrayList) settingsManager.results).iterator();
                    if (it.hasNext()) {
                        if (it.next() == null) {
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                }
                return;
        }
    }
}
