package app.drive.recyclebin.click

/** The recycle-bin screens' bases, held by the abstract layers of this package. */
typealias BaseRecycleBinFolderFragment = RecycleBinFragment
typealias BaseMyRecycleBinFragment = RecycleBinListFragment
