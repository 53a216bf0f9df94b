package app.common.util.helper

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The view model an activity shares with its fragments. */
object ViewModelUtils {
    fun <T : ViewModel> getViewModel(activity: FragmentActivity, modelClass: Class<T>): T =
        ViewModelProvider(activity).get(modelClass)
}
