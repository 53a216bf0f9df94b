/*
 * Declares an AndroidViewModel with no state or methods of its own.
 */
package app.drive.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class DriveViewModel(application: Application) : AndroidViewModel(application) {

}
