/*
 * Shows a team's card (name, icon and member count) for the department id passed in the arguments,
 * and opens the member list on tap. Setup runs once per fragment instance: the inflated view is
 * kept in rootView, and the initialized flag skips later onViewCreated calls. Loading is a chain:
 * loadUpperDept queries the upper department, and only a non-null response triggers loadMembers.
 * The loadMembers result is written into the shared TeamMembersFragment.members list, which the
 * member list screen reads and which onDestroy clears. Each request goes through
 * SysConfigRepository.enqueue into a fresh MutableLiveData observed with the fragment as owner.
 */
package com.lansabex.brity.drive.activity.auth.privacy

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.User
import app.download.ui.DriveItemActionsFragment
import app.media.files.ImageFileHelper
import app.media.files.UiUtils
import app.network.api.ApiClientFactory
import app.data.repository.SysConfigRepository
import app.ui.toast.ToastHelper
import app.ui.viewmodel.UserViewModel
import com.bumptech.glide.Glide
import java.util.ArrayList

class TeamMemberCardFragment : DriveItemActionsFragment() {

    lateinit var viewModel: UserViewModel
    var rootView: View? = null
    var initialized = false

    /**
     * Department id taken from the EXTRA_TEXT argument and used for both requests and the profile
     * image. It stays empty when the argument is absent.
     */
    var deptId = ""
    var userName: String? = ""
    var imageUrl: String? = ""

    private fun closeOnBack(view: View) {
        finish()
    }

    private fun onMemberIconClick(view: View) {
        navigateToTeamMembers()
    }

    private fun onMemberClick(view: View) {
        navigateToTeamMembers()
    }

    private fun closeFragment() {
        finish()
    }

    private fun retryLoadUpperDept() {
        loadUpperDept()
    }

    private fun retryLoadMembers(deptId: String?) {
        loadMembers(deptId)
    }

    /**
     * Observes with the fragment itself as lifecycle owner, which the suppressed lint check warns
     * about. A new LiveData and observer are created on each call. Without a connection, it shows
     * a dialog whose OK retries and whose cancel closes the fragment.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadUpperDept() {
        if (checkNetworkConnection(0)) {
            requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.VISIBLE
            val upperDeptLiveData: MutableLiveData<ApiResponse<ArrayList<User?>?>> = MutableLiveData()
            SysConfigRepository.enqueue(ApiClientFactory.createApi().getTeamUpperDeptData(deptId), upperDeptLiveData)
            upperDeptLiveData.observe(this, Observer { onUpperDeptResponse(it) })
            return
        }
        UiUtils.showCustomDialog(activity, R.string.notice, R.string.network_connect_error, R.string.Ok, R.string.cancel, Runnable { retryLoadUpperDept() }, Runnable { closeFragment() })
    }

    fun navigateToTeamMembers() {
        (context as DashboardActivity).navigateTo(R.id.destTeamMembers)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        // Reusing rootView returns the same view on later onCreateView calls, such as after coming
        // back from the member list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_team_member_card, container, false)
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the list shared with TeamMembersFragment, so this team's members do not remain
        // there after this fragment is destroyed.
        TeamMembersFragment.members.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With the retained rootView, onViewCreated can run again for the same view. This flag
        // limits argument parsing, listeners and the network load to the first time.
        if (!initialized) {
            initialized = true
            requireView().findViewById<TextView>(R.id.toolbar_title).text = ""
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
            val arguments = arguments
            if (arguments != null) {
                if (arguments.containsKey(Intent.EXTRA_TEXT)) {
                    // The !! throws if the key is present with a null value.
                    this.deptId = arguments.getString(Intent.EXTRA_TEXT)!!
                }
                if (arguments.containsKey("userNm")) {
                    this.userName = arguments.getString("userNm")
                    requireView().findViewById<TextView>(R.id.teamName).text = userName
                }
                if (arguments.containsKey("image_url")) {
                    this.imageUrl = arguments.getString("image_url")
                    // A null or empty image URL falls back to the bundled organization icon.
                    // Otherwise, the profile image is loaded using the URL and deptId.
                    if (TextUtils.isEmpty(imageUrl)) {
                        Glide.with(this)
                            .load(R.drawable.ic_body_organization)
                            .into(requireView().findViewById<ImageView>(R.id.teamIcon))
                    } else {
                        ImageFileHelper.loadProfileImage(
                            requireView().findViewById(R.id.teamIcon),
                            imageUrl,
                            deptId,
                        )
                    }
                }
            }
            loadUpperDept()
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(::closeOnBack)
            requireView().findViewById<ImageView>(R.id.memberClick).setOnClickListener(::onMemberIconClick)
            requireView().findViewById<TextView>(R.id.memberCount).setOnClickListener(::onMemberClick)
        }
    }

    /**
     * Any non-null response, whatever its content, moves on to the member request and leaves the
     * progress overlay visible until onMembersResponse hides it. A null response shows the content
     * with an error toast.
     */
    private fun onUpperDeptResponse(response: ApiResponse<*>?) {
        if (response != null) {
            loadMembers(deptId)
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.parent_cl).visibility = View.VISIBLE
        ToastHelper.showToast(context, getString(R.string.something_went_wrong))
        requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.GONE
    }

    /**
     * Uses the same LiveData pattern as loadUpperDept, and deptId!! throws on null. Without a
     * connection, it uses the inherited network alert, whose retry calls this again with the same
     * id.
     */
    @SuppressLint("FragmentLiveDataObserve")
    fun loadMembers(deptId: String?) {
        if (checkNetworkConnection(0)) {
            val membersLiveData: MutableLiveData<ApiResponse<ArrayList<User?>?>> = MutableLiveData()
            SysConfigRepository.enqueue(ApiClientFactory.createApi().getTeamMemberList(deptId!!), membersLiveData)
            membersLiveData.observe(this, Observer { onMembersResponse(it) })
            return
        }
        showNetworkErrorAlert(Runnable { retryLoadMembers(deptId) })
    }

    private fun onMembersResponse(response: ApiResponse<*>?) {
        if (response != null) {
            // Replaces the shared list with the response data, and a null data field throws here.
            // The count label then shows the list size: for example, 3 members gives "3", while
            // zero also hides the member icon.
            TeamMembersFragment.members = response.data!! as ArrayList<User>
            if (TeamMembersFragment.members.size == 0) {
                requireView().findViewById<TextView>(R.id.memberCount).text = "0"
                requireView().findViewById<ImageView>(R.id.memberClick).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.memberCount).text = TeamMembersFragment.members.size.toString()
            }
        } else {
            ToastHelper.showToast(context, getString(R.string.something_went_wrong))
        }
        // Reached on both success and failure, so after the members reply the overlay is hidden
        // and the content is shown.
        requireView().findViewById<RelativeLayout>(R.id.circularProgressBar).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.parent_cl).visibility = View.VISIBLE
    }

}
