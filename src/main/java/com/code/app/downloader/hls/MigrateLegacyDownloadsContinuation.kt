package com.code.app.downloader.hls

import com.code.app.downloader.model.DownloadUpdate
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import logging.RxLogger
import java.io.File
import java.io.FileReader

/**
 * Migrates legacy downloads.
 * Reads from hls_downloads.json, inserts into DB via DAO, deletes file.
 */
internal class MigrateLegacyDownloadsContinuation(
    private val manager: HlsDownloadManager
) {

    suspend operator fun invoke() {
        // Migrate download records from legacy json file
        val jsonFile = File(manager.context.filesDir, DOWNLOAD_UPDATE_FILE_NAME)
        if (jsonFile.exists()) {
            // An insert error is logged inside migrateDownloads and keeps the file; a parse error
            // propagates and keeps it.
            if (migrateDownloads(jsonFile)) jsonFile.delete()
        }

        // Posted on every call, even when there was nothing to migrate.
        val action = { manager.fillActiveSlots() }
        synchronized(manager) {
            manager.postAction { action() }
        }
    }

    private suspend fun migrateDownloads(jsonFile: File): Boolean {
        // Read old json file
        val reader = FileReader(jsonFile)
        val gson   = Gson()

        val type = object : TypeToken<List<DownloadUpdate>>() {}.type
        @Suppress("UNCHECKED_CAST")
        val downloads: List<DownloadUpdate> =
            reader.use { gson.fromJson(it, TypeToken.get(type)) as List<DownloadUpdate>? } ?: emptyList()

        val downloadEntities = downloads.map { manager.downloadMapper.toEntity(it) }
        if (downloadEntities.isEmpty()) {
            return true
        }

        // Insert records
        try {
            // All entities are inserted in one transaction.
            manager.downloadDao.upsertInTransaction(downloadEntities.toTypedArray())
            RxLogger.log("Migrated ${downloadEntities.size} HLS downloads")
        } catch (ex: Throwable) {
            RxLogger.logError(ex)
            return false
        }
        return true
    }

    private companion object {
        private const val DOWNLOAD_UPDATE_FILE_NAME = "hls_downloads.json"
    }
}
