/*
 * Subclasses AndroidX FileProvider unchanged, giving the app its own provider class.
 */
package com.lansabex.brity.drive.helper.base

import androidx.core.content.FileProvider

class AppFileProvider : FileProvider()
