/*
 * Removes the downloads with the given ids for a FetchManager and returns the list that was
 * loaded. Type 0 hands that list to the core's deleteDownloads. Any other type evicts the
 * downloads, deletes them from the repository, marks each one REMOVED and tells the repository's
 * listener if one is set.
 */
package app.download;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.download.db.DownloadInfo;

import app.download.db.DownloadRepository;

import model.Status;

import listeners.Listener;

import collections.CollectionUtils;

import functions.Thunk;

public final class RemoveTasksAction implements Thunk {
    public final int type;
    public final FetchManager manager;
    public final List ids;

    public RemoveTasksAction(FetchManager manager, List ids, int type) {
        this.type = type;
        this.manager = manager;
        this.ids = ids;
    }

    @Override
    public Object invoke() {
        if (type != 0) {
            DownloadCore downloadCore = manager.core;
            // getClass serves as a null check: a null core throws NullPointerException before the
            // repository is touched.
            downloadCore.getClass();
            DownloadRepository downloadRepository = downloadCore.repository;
            ArrayList arrayList = CollectionUtils.toArrayList(downloadRepository.getByIds(ids));
            downloadCore.evict(arrayList);
            downloadRepository.delete(arrayList);
            Iterator it = arrayList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    return arrayList;
                }
                Object next = it.next();
                DownloadInfo downloadInfo = (DownloadInfo) next;
                // The status is set after the delete, so the listener sees each download already
                // marked REMOVED.
                downloadInfo.setStatus(Status.REMOVED);
                Listener listener = downloadRepository.getListener();
                if (listener != null) {
                    listener.onRemoved(downloadInfo);
                }
            }
        } else {
            DownloadCore downloadCore2 = manager.core;
            downloadCore2.getClass();
            ArrayList arrayList2 = CollectionUtils.toArrayList(downloadCore2.repository.getByIds(ids));
            downloadCore2.deleteDownloads(arrayList2);
            return arrayList2;
        }
    }
}
