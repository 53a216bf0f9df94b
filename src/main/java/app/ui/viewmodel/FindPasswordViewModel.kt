/*
 * Starts the send-or-resend OTP request used for password recovery and exposes its answer as
 * LiveData, building a new API client and result holder on every call.
 */
package app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.repository.SharedApiCaller
import app.network.api.ApiClientFactory
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.findPwd.Data

class FindPasswordViewModel(application: Application) : AndroidViewModel(application) {

    fun sendOtp(
        username: String,
        tenantId: String,
        useremail: String,
        langCd: String
    ): LiveData<ApiResponse<Data>> {
        // A new holder per call, so each send or resend has its own result and an earlier observer
        // never sees a later answer.
        val result = MutableLiveData<ApiResponse<Data>>()
        val api = ApiClientFactory.createApi()
        val call = api.sendOrResendOtpForFindPwd(username, tenantId, useremail, langCd)

        // The holder is returned at once; its value comes from whatever SharedApiCaller.enqueue
        // posts.
        SharedApiCaller.enqueue(call, result)
        return result
    }
}
