package com.lansabex.brity.drive.activity.activitybase.base

import app.download.ui.DriveItemActionsFragment

/** The dashboard's fragment type: the drive screens' common base. */
typealias AppFragment = DriveItemActionsFragment
