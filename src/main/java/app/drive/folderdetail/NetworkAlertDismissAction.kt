package app.drive.folderdetail

/** Dismiss action of the network error alert while paging: closing the alert does nothing more. */
object NetworkAlertDismissAction : Runnable {
    override fun run() {}
}
