package command

/** A request for a fresh download summary (= DownloadCommand.Summary). */
fun RefreshCommand(): DownloadCommand = DownloadCommand.Summary
