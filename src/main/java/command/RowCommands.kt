package command

/**
 * Row button requests of the first commit with no backend job (B found no DownloadClient branch
 * whose meaning fits): DownloadClient.dispatchCommand drops them (see DownloadNames.kt).
 */
class IdCommand(val id: Int)

class ToggleCommand(val id: Int)
