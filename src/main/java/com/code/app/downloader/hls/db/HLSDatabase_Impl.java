/*
 * Room database implementation with the single table HLSDownload. It hands out one lazily built
 * HlsDownloadDao and declares no type converters, auto-migrations or auto-migration specs. Schema
 * creation and opening go through HlsOpenDelegate.
 */
package com.code.app.downloader.hls.db;

import androidx.room.RoomOpenDelegate;

import androidx.room.InvalidationTracker;

import com.code.app.downloader.hls.db.dao.HlsDownloadDao;

import hlsdb.HlsOpenDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HLSDatabase_Impl extends HLSDatabase {

    /**
     * Volatile, so a DAO published under the lock is seen fully built by threads that take the
     * unlocked fast path.
     */
    public volatile HlsDownloadDao downloadDao;

    @Override
    public final HlsDownloadDao getDownloadDao() {
        HlsDownloadDao _this_downloadDao;
        if (this.downloadDao != null) {
            return this.downloadDao;
        } else {
            synchronized (this) {
                // Checked again under the lock because another thread may have built the DAO
                // between the first check and entering the block.
                if (this.downloadDao == null) {
                    this.downloadDao = new HlsDownloadDao(this);
                }
                _this_downloadDao = this.downloadDao;
            }
            return _this_downloadDao;
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        byte size = 0;
        // Both maps are empty, so no shadow tables or views are tracked; only HLSDownload is.
        HashMap map = new HashMap(size);
        HashMap hashMap2 = new HashMap(size);
        return new InvalidationTracker(this, map, hashMap2, "HLSDownload");
    }

    @Override
    public final void clearAllTables() {
        performClear(false, "HLSDownload");
    }

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        return new HlsOpenDelegate(this);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(HlsDownloadDao.class, Collections.EMPTY_LIST);
        return hashMap;
    }

    @Override
    public final List createAutoMigrations(Map autoMigrationSpecs) {
        ArrayList arrayList = new ArrayList();
        return arrayList;
    }
}
