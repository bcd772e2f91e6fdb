package commands

import command.DownloadCommand

// The command names the notification receiver and the settings screen use.
fun PauseAllCommand(): DownloadCommand = DownloadCommand.PauseAll
fun ResumeAllCommand(): DownloadCommand = DownloadCommand.ResumeAll
fun RetryDownloadCommand(id: Int): DownloadCommand = DownloadCommand.Retry(id)
fun SummaryCommand(): DownloadCommand = DownloadCommand.Summary
