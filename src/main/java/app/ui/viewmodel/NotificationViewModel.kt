package app.ui.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lansabex.brity.drive.data.notification.NotificationView
import com.lansabex.brity.drive.data.notification.PushNotificationItem

/**
 * Only holds LiveData fields. Nothing here fills them, so callers set every value.
 */
class NotificationViewModel : ViewModel() {

    val notifications = MutableLiveData<List<NotificationView>>()

    val message = MutableLiveData<String>()

    val pushItems = MutableLiveData<List<PushNotificationItem>>()

    val lastMessage = MutableLiveData<String>()

    /** The dashboard hides the keyboard when a progress step is posted here. */
    val progressLiveData = MutableLiveData<Boolean>()

    /** Result intents for the dashboard's current screen (see onNewIntentRequest). */
    val intentLiveData = MutableLiveData<Intent>()

}
