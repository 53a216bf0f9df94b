package app.download.ui

/** The screens name their common base under these names; DriveItemActionsFragment holds that role. */
typealias BaseFragment = DriveItemActionsFragment
typealias DriveBaseFragment = DriveItemActionsFragment
