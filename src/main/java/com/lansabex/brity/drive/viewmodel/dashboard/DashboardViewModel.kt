package com.lansabex.brity.drive.viewmodel.dashboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lansabex.brity.drive.data.base.MorePopupModel

/**
 * The dashboard's "more" popup: its items and the selected row, kept across configuration
 * changes.
 */
class DashboardViewModel : ViewModel() {

    val popupItems = MutableLiveData<ArrayList<MorePopupModel>>()

    val selectedPosition = MutableLiveData<Int>()

    fun updatePopupItems(freshList: ArrayList<MorePopupModel>, position: Int) {
        popupItems.value = freshList
        selectedPosition.value = position
    }

    /** Tells the observers that the items changed in place. */
    fun notifyDataSetChanged() {
        popupItems.value = popupItems.value
    }
}
