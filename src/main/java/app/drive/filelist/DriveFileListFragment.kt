package app.drive.filelist

/** The file-list screens' base, held by BaseFileListFragment. */
typealias DriveFileListFragment = BaseFileListFragment
