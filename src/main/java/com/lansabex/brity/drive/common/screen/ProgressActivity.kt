package com.lansabex.brity.drive.common.screen

/** Marks a screen whose user interaction does not extend the session. */
interface ProgressActivity
