/*
 * A view model with no state or methods of its own beyond the application reference.
 */
package app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class MainViewModel(application: Application) : AndroidViewModel(application)
