/*
 * A view model holding just the application reference, with no members of its own.
 */
package app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class ResetViewModel(application: Application) : AndroidViewModel(application)
