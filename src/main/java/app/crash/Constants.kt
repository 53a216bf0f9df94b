/*
 * Holds shared regex patterns and mutable global string values, such as action codes and the
 * current folder path and sort field, in one singleton that other code reads and writes.
 */
package app.crash

import java.util.regex.Pattern

object Constants {
    /**
     * Needs at least one digit and one letter, with 6 to 12 characters of any kind in total.
     */
    val digitAndLetterPattern = Pattern.compile("^(?=.*\\d)(?=.*[a-zA-Z]).{6,12}$")
    val alphanumericPattern = Pattern.compile("^[a-zA-Z0-9]{6,12}$")
    val mixedAlnumPattern = Pattern.compile("^(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9]+)$");
    /**
     * Matches when any digit or letter appears three times in a row, e.g. "ab111c".
     */
    val repeatedCharPattern = Pattern.compile("^.*([0-9]|[a-zA-Z])\\1\\1.*$")

    var myModelName = ""
    var actionAll = "ALL"
    var actionCreate = "CREATE"
    var actionMove = "MOVE"
    var actionCopy = "COPY"
    var actionRename = "RENAME_FILE"
    var actionShareAdd = "SHAREADD"
    var actionShareDel = "SHAREDEL"
    var actionShareMod = "SHAREMOD"
    var actionVersionUp = "VERSIONUP"
    var actionDownload = "DOWNLOAD"
    var actionOpenViewer = "OPEN_VIEWER"
    var actionCreateFileLink = "CREATE_FILE_LINK"
    var actionDeleteFileLink = "DELETE_FILE_LINK"
    var actionEtc = "ETC"
    var currentFolderPath = ""
    var sortField = ""

}
