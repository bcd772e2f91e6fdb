/*
 * Wraps each list-screen action as a DownloadCommand for either one id or a list of ids.
 */
package com.code.app.downloader.command

import command.DownloadCommand

/* The list screen's names for the download commands (command.DownloadCommand). */
fun ResumeDownload(id: Int): DownloadCommand = DownloadCommand.Resume(id)
fun PauseDownload(id: Int): DownloadCommand = DownloadCommand.Pause(id)
fun RetryDownload(id: Int): DownloadCommand = DownloadCommand.Retry(id)
fun ResumeDownloads(ids: List<Int>): DownloadCommand = DownloadCommand.Batch(ids)
/**
 * PauseDownloads builds a Cancel command with the given ids, and ResumeDownloads builds a Batch
 * command.
 */
fun PauseDownloads(ids: List<Int>): DownloadCommand = DownloadCommand.Cancel(ids)
fun DeleteDownloads(ids: List<Int>): DownloadCommand = DownloadCommand.Delete(ids)
fun ClearDownloads(): DownloadCommand = DownloadCommand.Clear
/**
 * ClearErrors takes no ids and returns the Export object.
 */
fun ClearErrors(): DownloadCommand = DownloadCommand.Export
