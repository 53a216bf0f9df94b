package com.lansabex.brity.drive.fragment.profile

import android.annotation.SuppressLint
import app.media.files.ImageFileHelper.loadProfileImage
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lansabex.brity.drive.R
import app.profile.listeners.EmailSupportClickListener
import app.profile.listeners.MobileCallClickListener
import app.profile.listeners.PhoneCallClickListener
import app.profile.listeners.ProfileImageUploadListener
import app.profile.listeners.ProfileRefreshClickListener
import app.profile.listeners.SignOutClickListener
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import app.ui.toast.ToastHelper.showToast
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.base.MoreItem
import com.lansabex.brity.drive.data.common.User
import com.lansabex.brity.drive.data.uploadProfilePiocture.UploadProfilePic
import e.g.a.a.gesture.GestureTouchListener
import e.g.a.a.g.callback.ActionHandler
import e.g.a.a.g.player.PlayerPositionListener
import app.network.api.getHmac
import app.auth.TokenHolder
import app.download.ui.DriveItemActionsFragment
import app.media.files.DateUtils
import app.media.files.ImageFileHelper
import app.upload.progress.AppLogger as LogHelper
import app.security.storage.AppPreferences
import app.drive.viewmodel.DriveOperationViewModel
import app.ui.viewmodel.UserViewModel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import app.media.files.setInitial
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The `UserProfileFragment` class represents the user profile fragment in the application.
 * This fragment allows users to view their profile information, including their username,
 * email address, mobile number, and office phone number. It also provides functionality
 * to upload or remove a profile photo and handle user interactions within the profile.
 */
class UserProfileFragment : DriveItemActionsFragment(), PlayerPositionListener {
    private var isOtherUserProfile = true
    var userId = ""
    private lateinit var pathuserprofile: String
    var statusChangeDate: String? = null
    /**
     * Nullable, but finishWithResult posts null as false.
     */
    private var uploadSucceeded: Boolean? = false
    var removeMode = false
    private var hmac = ""
    /**
     * Set in handleCropResult before any upload, and read only on the "updated" branch of
     * handleProfileUpdateResponse.
     */
    private lateinit var bitmap: Bitmap
    var profilePhotoPath: String? = null

    private lateinit var userDataViewModel: UserViewModel
    private var resultViewModel: DriveOperationViewModel? = null

    var requestBody: RequestBody? = null

    companion object {
        /**
         * Shared by every instance of this fragment. onPosition indexes into it, so it must hold
         * the items of the dialog opened last, in the same order.
         */
        private val moreItems = ArrayList<MoreItem>()
    }

    /**
     * Called when the fragment is first attached to its context. This method is used to set up
     * any specific navigation or UI changes when the fragment is added to the host activity.
     *
     * @param context The context to which the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    /**
     * Inflates the layout of the user profile.
     *
     * @param savedInstanceState Bundle containing the fragment's previously saved state,
     *                          or null if there is no saved state.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    /**
     * Called immediately after `onCreateView()` has returned, but before any saved state
     * has been restored into the view. This method is used to set up the UI
     * components and handle interactions within the user profile.
     *
     * @param view The view returned by `onCreateView()`.
     * @param savedInstanceState Bundle containing the fragment's previously saved state,
     *                          or null if there is no saved state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rootViewProfile = view.findViewById<RelativeLayout>(R.id.rootProfile)
        rootViewProfile.setOnTouchListener(GestureTouchListener(requireContext(), this))

        requireView().findViewById<TextView>(R.id.toolbar_title).text = ""
        requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
        userDataViewModel = ViewModelProvider(this).get(UserViewModel::class.java)

        resultViewModel = ViewModelProvider(this).get(DriveOperationViewModel::class.java)
        requireView().findViewById<LinearLayout>(R.id.signOut).setOnClickListener(SignOutClickListener(this))

        arguments?.let { args ->
            if (args.containsKey(Intent.EXTRA_TEXT)) {
                // containsKey alone does not guarantee a value, so a null string stored under
                // EXTRA_TEXT throws here.
                userId = args.getString(Intent.EXTRA_TEXT)!!
                if (userId == TokenHolder.token?.user?.userId) {
                    isOtherUserProfile = false
                } else {
                    requireView().findViewById<ImageView>(R.id.ivCamIcon).visibility = View.INVISIBLE
                }
                fetchUserData()
            }

            if (args.containsKey("userName")) {
                // Falls back to "A" when the argument is present but null.
                requireView().findViewById<TextView>(R.id.tvInitial).tag = args.getString("userName") ?: "A"
                requireView().findViewById<TextView>(R.id.tvInitial).setInitial()
            }
        }

        if (!isOtherUserProfile) {
            requireView().findViewById<ImageView>(R.id.ivCamIcon).setOnClickListener { onMoreButtonClick(it) }
        }

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(ProfileRefreshClickListener(this))
        if (isOtherUserProfile) {
            requireView().findViewById<ImageView>(R.id.ivEmail)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivPhone)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivMobile)?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlSignOut)?.visibility = View.GONE
        }
        requireContext()?.let { AppPreferences.getPreferences(it).putBoolean("manage_Authority_screen", true) }
    }

    /**
     * Handles click events on the camera icon to display the profile photo options
     * in a dialog.
     *
     * @param view The view that was clicked.
     */
    private fun onMoreButtonClick(view: View) {
        if (removeMode) {
            // In remove mode the list is rebuilt with Gallery and Camera only, each with -1 as the
            // last field, so Remove is not offered.
            populateMoreItems(-1)
        } else {
            moreItems.clear()
            moreItems.add(MoreItem(1003, getString(R.string.Gallery), R.drawable.ic_bottom_sheet_jpg_videos, -1))
            moreItems.add(MoreItem(1004, getString(R.string.Camera), R.drawable.ic_bottom_sheet_camera, -1))

            // Remove is offered only while the profile icon holds a drawable.
            if (requireView().findViewById<ImageView>(R.id.userProfileIcon).drawable != null) {
                moreItems.add(MoreItem(1005, getString(R.string.remove), R.drawable.ic_bottom_sheet_delete_icon, -1))
            }
        }
        openMoreOptionsDialog(moreItems)
    }

    /**
     * Called when the user selects a position from the options displayed in the dialog.
     * Based on the selected position, this method picks an image from the gallery,
     * opens the camera to capture a photo or asks to confirm removing the photo.
     *
     * @param itemPosition The position of the selected item in the options list.
     */
    override fun onPosition(itemPosition: Int) {
        // The position maps to an action id through moreItems: 1003 opens the gallery, 1004 the
        // camera, and 1005 asks to confirm removal.
        when (moreItems[itemPosition].actionId) {
            1003 -> {
                startActivityForResult(
                    Intent.createChooser(
                        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        "Select Picture"
                    ), 1
                )
            }
            1004 -> takePhotoFromCamera()
            1005 -> showAlertDialog(
                getString(R.string.Confirm),
                getString(R.string.confirmationRemovePic),
                negativeText = getString(R.string.cancel),
                actionHandler = ProfileImageUploadListener(this)
            )
        }
    }

    /**
     * Called when the activity retrieved from a previous launch with `startActivityForResult` returns a result.
     * This method handles the result of the image selection or capture and triggers the cropping process if necessary.
     *
     * @param requestCode The integer request code originally supplied to `startActivityForResult`.
     * @param resultCode The integer result code returned by the child activity through its `setResult()`.
     * @param data An Intent, which can return result data to the caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // This branch runs only when the pick returns a result.
            requestCode == 1 && resultCode == Activity.RESULT_OK -> {
                val imageUri = CropImage.getPickImageResultUri(requireContext(), data)
                try {
                    CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(requireActivity())
                } catch (e: IOException) {
                    e.printStackTrace()
                    requireView().findViewById<TextView>(R.id.tvInitial).visibility = View.VISIBLE
                }
            }

            // Request code 2 is the camera capture. The crop reads the photo from photoURI,
            // not from data.
            requestCode == 2 && resultCode == Activity.RESULT_OK -> {
                if (photoURI != null) {
                    CropImage.activity(photoURI)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(requireActivity())
                }
            }

            requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                handleCropResult(true, data)
            }
        }
    }

    /**
     * Finishes the fragment.
     */
    fun finishFragment() {
        finish()
    }

    /**
     * Handles the click event for signing out of the user profile.
     * This method initiates the sign-out process for the current user.
     */
    fun onSignOutClick() {
        signOutUser()
    }

    /**
     * Retries fetching user data when requested, allowing the user to
     * attempt to retrieve their profile information again if the initial
     * request fails. This method is used as a callback.
     */
    private fun onRetryFetch() {
        fetchUserData()
    }

    /**
     * Fetches the user data from the server based on the provided user ID.
     * This method performs a network request to obtain user profile details.
     */
    @SuppressLint("FragmentLiveDataObserve")
    private fun fetchUserData() {
        if (checkNetworkConnection(0)) {
            showGenericProgress(false)
            // Each call registers a new observer on the returned LiveData, so every retry adds
            // another binding.
            userDataViewModel.loadUserData(userId).observe(this, Observer {
                bindUserData(it)
            })
        } else {
            showNetworkErrorAlert({ onRetryFetch() }, { finishOnError() })
        }
    }

    /**
     * Finishes the fragment and posts whether a profile photo upload succeeded.
     */
    fun finishWithResult() {
        finish()
        // postValue delivers on the main thread later, so observers receive the flag after
        // finish() has run.
        resultViewModel?.shareFlag?.postValue(uploadSucceeded ?: false)
    }

    private fun populateMoreItems(failSafeIndex: Int) {
        moreItems.clear()
        moreItems.add(
            MoreItem(
                1003, getString(
                    R.string.Gallery
                ), R.drawable.ic_bottom_sheet_jpg_videos, failSafeIndex
            )
        )
        moreItems.add(
            MoreItem(
                1004, getString(
                    R.string.Camera
                ), R.drawable.ic_bottom_sheet_camera, failSafeIndex
            )
        )
    }

    private fun bindUserData(apiResponse: ApiResponse<*>?) {
        hideGenericProgress()
        // Unchecked cast. Null data, or an empty list, leads to the warning dialog below.
        val users = apiResponse?.data as ArrayList<*>?

        if (users.isNullOrEmpty()) {
            showAlertDialog(getString(R.string.warning_title), getString(R.string.unable_to_fetch_user_data), negativeText = null, actionHandler = object : ActionHandler {
                override fun performAction(actionIndex: Int) {
                    // Only action 1001 closes the fragment. Any other action leaves the empty
                    // screen open.
                    if (actionIndex == 1001) {
                        finishFragment()
                    }
                }
            })
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.parentCl)?.visibility = View.VISIBLE
            // Only the first user in the list is shown.
            val user = users[0] as User?
            val useLocal = Locale.getDefault().let { it == Locale.KOREA || it.language == Locale.CHINESE.language }
            requireView().findViewById<TextView>(R.id.userName).text = when {
                useLocal -> user?.userLangCdNm ?: ""
                else -> user?.userEngNm ?: ""
            }
            // Visibility follows the role field that is displayed for the locale.
            requireView().findViewById<TextView>(R.id.userRole).visibility = if (TextUtils.isEmpty(when { useLocal -> user?.userLangCdCopNm; else -> user?.userCopEngNm })) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.userRole).text = when {
                useLocal -> user?.userLangCdCopNm ?: ""
                else -> user?.userCopEngNm ?: ""
            }
            // Visibility follows the department field that is displayed for the locale.
            requireView().findViewById<TextView>(R.id.userTeam).visibility = if (!TextUtils.isEmpty(when { useLocal -> user?.deptLangCdNm; else -> user?.deptEngNm })) View.VISIBLE else View.GONE
            requireView().findViewById<TextView>(R.id.userTeam).text = when {
                useLocal -> user?.deptLangCdNm ?: ""
                else -> user?.deptEngNm ?: ""
            }
            // A missing login id dims and disables the email icon. The same rule applies to the
            // mobile and office numbers below.
            if (user?.userLoginId != null && !TextUtils.isEmpty(user.userLoginId)) {
                requireView().findViewById<TextView>(R.id.etEmailId).text = user.userLoginId
                requireView().findViewById<ImageView>(R.id.ivEmail)?.isEnabled = true
            } else {
                requireView().findViewById<TextView>(R.id.etEmailId)?.text = ""
                requireView().findViewById<ImageView>(R.id.ivEmail)?.alpha = 0.5f
                requireView().findViewById<ImageView>(R.id.ivEmail)?.isFocusable = false
                requireView().findViewById<ImageView>(R.id.ivEmail)?.isEnabled = false
            }
            if (user?.userCelno != null && !TextUtils.isEmpty(user.userCelno)) {
                requireView().findViewById<TextView>(R.id.etMobile).text = user.userCelno
                requireView().findViewById<ImageView>(R.id.ivMobile)?.isEnabled = true
            } else {
                requireView().findViewById<TextView>(R.id.etMobile).text = ""
                requireView().findViewById<ImageView>(R.id.ivMobile)?.alpha = 0.5f
                requireView().findViewById<ImageView>(R.id.ivMobile)?.isFocusable = false
                requireView().findViewById<ImageView>(R.id.ivMobile)?.isEnabled = false
            }
            if (user?.userTelno != null && !TextUtils.isEmpty(user.userTelno)) {
                requireView().findViewById<TextView>(R.id.etOfficePhone)?.text = user.userTelno
                requireView().findViewById<ImageView>(R.id.ivPhone)?.isEnabled = true
            } else {
                requireView().findViewById<TextView>(R.id.etOfficePhone).text = ""
                requireView().findViewById<ImageView>(R.id.ivPhone)?.alpha = 0.5f
                requireView().findViewById<ImageView>(R.id.ivPhone)?.isFocusable = false
                requireView().findViewById<ImageView>(R.id.ivPhone)?.isEnabled = false
            }
            // This is stored even when null. It decides whether the next upload sends objtId and
            // which string is signed.
            this.profilePhotoPath = user?.userPhotoFilePathVal

            if (!TextUtils.isEmpty(user?.userPhotoFilePathVal)) {
                requireView().findViewById<ImageView>(R.id.userProfileIcon).visibility = View.VISIBLE
                val iconView = requireView().findViewById<ImageView>(R.id.userProfileIcon)

                with(ImageFileHelper) {
                    iconView.loadProfileImage(user?.userPhotoFilePathVal, user?.userId)
                }
            }
            // The contact listeners are attached only when isOtherUserProfile is true.
            if (isOtherUserProfile) {
                requireView().findViewById<ImageView>(R.id.ivEmail).setOnClickListener(
                    EmailSupportClickListener(
                        user, this
                    )
                )
                requireView().findViewById<ImageView>(R.id.ivPhone).setOnClickListener(
                    PhoneCallClickListener(
                        user,
                        this
                    )
                )
                requireView().findViewById<ImageView>(R.id.ivMobile).setOnClickListener(
                    MobileCallClickListener(
                        user, this
                    )
                )
            }
        }
    }

    private fun handleUploadPicResponse(uploadPicResponseObj: ApiResponse<*>?) {
        if (uploadPicResponseObj?.resultCode == 200) {
            val uplProPic = uploadPicResponseObj.data as UploadProfilePic?
            profilePhotoPath = uplProPic?.objtId ?: ""
            // Always null here. handleProfileUpdateResponse picks the message itself.
            var profileResMessage: String? = null

            userDataViewModel.updateProfileImage(profilePhotoPath!!).observe(
                this,
                Observer<ApiResponse<*>?> { response ->
                    handleProfileUpdateResponse(profileResMessage, response)
                })
        } else {
            // A non-200 upload only hides the progress bar. No message is shown.
            requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.GONE
        }
    }

    /**
     * Uploads a profile picture to the server.
     *
     * If a network connection is present, it calculates an HMAC signature from the upload
     * path, the current photo id (if any) and [objtStatChgDt], then uploads [requestBody]
     * and handles the response in [handleUploadPicResponse]. Without a network connection
     * it displays a network error alert with a retry option.
     *
     * @param requestBody The request body containing the profile picture data.
     * @param objtStatChgDt The object status change date (used in the HMAC calculation).
     */
    fun uploadProfilePicture(requestBody: RequestBody, objtStatChgDt: String) {
        if (checkNetworkConnection(0)) {
            var dataFromHmac: String

            // The signed string is the upload path, then the current photo id if present, then the
            // change date. For example, with id "P1" and date "D" it is
            // "/drive/v1/upload/multipart/profileP1D"; with no id it is
            // "/drive/v1/upload/multipart/profileD". It must use the same profilePhotoPath and
            // date as the form parts built in handleCropResult.
            dataFromHmac = if (profilePhotoPath == null || profilePhotoPath!!.isEmpty()) {
                // With no token or chip, this !! throws. When called from handleCropResult, that
                // exception is caught and logged there.
                getHmac("/drive/v1/upload/multipart/profile$objtStatChgDt", TokenHolder.token?.auth?.chip!!)!!
            } else {
                val dataForHmac = "/drive/v1/upload/multipart/profile$profilePhotoPath$objtStatChgDt"
                getHmac(dataForHmac, TokenHolder.token?.auth?.chip!!)!!
            }
            hmac = dataFromHmac
            userDataViewModel.uploadProfile(requestBody, dataFromHmac).observe(
                this,
                Observer<ApiResponse<*>?> { response ->
                    handleUploadPicResponse(response)
                })
        } else {
            // Offline, only a retry action is passed, and it reuses the same body and date.
            showNetworkErrorAlert(
                { retryUpload(requestBody, objtStatChgDt) }
            )
        }
    }

    private fun retryUpload(requestBody: RequestBody, objtStatChgDt: String) {
        uploadProfilePicture(requestBody, objtStatChgDt)
    }

    private fun handleProfileUpdateResponse(profileResMessage: String?, response: ApiResponse<*>?) {
        var toastMessage = profileResMessage
        if (response != null) {
            // Success is judged by the response carrying string data, not by its result code.
            val testString = response.data as String?
            if (testString != null) {
                uploadSucceeded = true
                if (removeMode) {
                    toastMessage = getString(R.string.profile_pic_removed_successfully)
                    AppPreferences.getPreferences(requireContext()).putString("profile_path", "")
                    AppPreferences.getPreferences(requireContext()).putBoolean("removed", true)

                    requireView().findViewById<ImageView>(R.id.userProfileIcon).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tvInitial).visibility = View.VISIBLE
                    populateMoreItems(-1)
                } else {
                    toastMessage = getString(R.string.profile_pic_updated_successfully)
                    // pathuserprofile is assigned in handleCropResult before the upload that leads
                    // here.
                    AppPreferences.getPreferences(requireContext()).putString("profile_path", pathuserprofile)
                    AppPreferences.getPreferences(requireContext()).putBoolean("removed", false)
                    // Shows the cropped bitmap already in memory rather than loading the photo
                    // from the server.
                    Glide.with(this)
                        .load(bitmap)
                        .apply(RequestOptions().centerCrop())
                        .into(requireView().findViewById<ImageView>(R.id.userProfileIcon))
                    requireView().findViewById<ImageView>(R.id.userProfileIcon).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvInitial).visibility = View.INVISIBLE
                }
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.GONE
        // A toast appears only when the response carried string data.
        toastMessage?.let { showToast(requireContext(), it) }
    }

    fun handleCropResult(success: Boolean, data: Intent?) {
        if (checkNetworkConnection(0)) {
            try {
                // onActivityResult always passes true, so this early return only shows the
                // initials for other callers.
                if (!success) {
                    requireView().findViewById<TextView>(R.id.tvInitial).visibility = View.VISIBLE
                    return
                }
                // Throws when data holds no crop result. The catch below logs it.
                val result = CropImage.getActivityResult(data)!!

                val resultUri: Uri? = result.uri
                bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, resultUri)

                // The context must be a BaseActivity for saveBitmapToFile.
                val activity = context as BaseActivity

                pathuserprofile = activity.saveBitmapToFile(bitmap)
                requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.VISIBLE

                // This one timestamp goes into both the objtStatChgDt form part and the HMAC
                // input, so both must use the same value.
                statusChangeDate = DateUtils.getCurrentTimestamp()
                val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                // Cleared so the update response takes the "updated" branch instead of the
                // "removed" one.
                removeMode = false

                // A new photo only sends its change date; replacing one also sends the current photo id
                if (profilePhotoPath.isNullOrEmpty()) {
                    if (statusChangeDate != null) {
                        builder.addFormDataPart("objtStatChgDt", statusChangeDate!!)
                    }
                } else {
                    profilePhotoPath?.let { objtId ->
                        statusChangeDate?.let { date ->
                            builder.addFormDataPart("objtId", objtId)
                                .addFormDataPart("objtStatChgDt", date)
                        }
                    }
                }

                if (this::pathuserprofile.isInitialized) {
                    val file = File(pathuserprofile)
                    // If the saved file does not exist, the request is sent without a
                    // multipartFile part.
                    if (file.exists()) {
                        val attachment: RequestBody = RequestBody.create(MultipartBody.FORM, file)
                        builder.addFormDataPart(
                            "multipartFile",
                            URLEncoder.encode("$userId.png", "utf-8"),
                            attachment
                        )
                    }
                }
                val requestBody: RequestBody = builder.build()
                // Passes the same timestamp that went into the form, so the signature matches the
                // sent fields.
                uploadProfilePicture(requestBody, statusChangeDate!!)
            } catch (e: Exception) {
                LogHelper.e("e", "$e")
            }
        } else {
            // A retry reruns with the same crop intent. Cancel does nothing and leaves the screen
            // as it is.
            showNetworkErrorAlert({ retryCropResult(success, data) }, { noOp() })
        }
    }

    private fun retryCropResult(success: Boolean, data: Intent?) {
        handleCropResult(success, data)
    }

    private fun finishOnError() {
        finishFragment()
    }

    private fun noOp() {}

}
