/*
 * Each call to getUnreadCount builds a new LiveData and a new API call, hands both to
 * SysConfigRepository.enqueue, and returns the LiveData at once. Observers see a value only when
 * the LiveData is filled later.
 */
package com.lansabex.brity.drive.viewmodel.common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.repository.SysConfigRepository
import app.network.api.ApiClientFactory
import com.lansabex.brity.drive.data.base.ApiResponse

/**
 * The dashboard's own data: the number of unread notifications.
 */
class DashboardCommonViewModel(application: Application) : AndroidViewModel(application) {

    fun getUnreadCount(): LiveData<ApiResponse<Int>> {
        val data: MutableLiveData<ApiResponse<Int>> = MutableLiveData()
        SysConfigRepository.enqueue(ApiClientFactory.createApi().getUnreadCount(), data)
        return data
    }
}
