/*
 * Builds, once, in a static initializer, a table that maps DownloadStatus ordinals to case
 * numbers. QUEUED, STARTED, CONNECTING, DOWNLOADING, PAUSED and ERROR get 1 to 6 in that order,
 * and every other status keeps 0. Each store sits in its own try that catches NoSuchFieldError, so
 * a constant absent at run time leaves its slot at 0 instead of failing class initialization.
 */
package com.code.app.downloader.manager;

import com.code.app.downloader.model.DownloadStatus;

import engine.EngineStatus;
import engine.EngineStatusCompanion;

// Switch lookup table from enum ordinals to case numbers.
public abstract class StatusOrdinalMap {
    /**
     * Indexed by DownloadStatus ordinal despite its name; for example,
     * DownloadStatus.PAUSED.ordinal() reads back 5.
     */
    public static final int[] $SwitchMap$engine$EngineStatus;

    static {
        // Filled at fixed positions 0 to 9; for example, position 9 gets case 1 and position 0
        // gets case 10.
        int[] engineCases = new int[EngineStatus.values().length];
        try {
            engineCases[9] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            EngineStatusCompanion companion = EngineStatus.Companion;
            engineCases[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            EngineStatusCompanion companion = EngineStatus.Companion;
            engineCases[4] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            EngineStatusCompanion companion = EngineStatus.Companion;
            engineCases[5] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            EngineStatusCompanion companion = EngineStatus.Companion;
            engineCases[6] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            EngineStatusCompanion companion = EngineStatus.Companion;
            engineCases[3] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            EngineStatusCompanion companion = EngineStatus.Companion;
            engineCases[8] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            EngineStatusCompanion companion = EngineStatus.Companion;
            engineCases[7] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            EngineStatusCompanion companion = EngineStatus.Companion;
            engineCases[2] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            EngineStatusCompanion companion = EngineStatus.Companion;
            engineCases[0] = 10;
        } catch (NoSuchFieldError e) {
        }
        // Sized by DownloadStatus.values(), so every ordinal is a valid index.
        int[] statusCases = new int[DownloadStatus.values().length];
        try {
            statusCases[DownloadStatus.QUEUED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusCases[DownloadStatus.STARTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusCases[DownloadStatus.CONNECTING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusCases[DownloadStatus.DOWNLOADING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusCases[DownloadStatus.PAUSED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusCases[DownloadStatus.ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$engine$EngineStatus = statusCases;
    }
}
