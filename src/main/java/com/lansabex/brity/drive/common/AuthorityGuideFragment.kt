/*
 * Shows a guide of access levels for the selected items. On view creation it records a preference
 * flag, binds the list adapter, reads the file or folder arguments and requests the authority
 * data. A successful response turns each authority code into a list item, links each level to the
 * next lower one as its subtitle, and spreads policy names into those items' descriptions before
 * refreshing the adapter and choosing the guide message. Failures and lost connections go through
 * reportError or a network alert whose retry repeats the step and whose cancel finishes the
 * screen.
 */
package com.lansabex.brity.drive.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.data.repository.DriveSearchApiCaller
import app.drive.viewmodel.DriveApiViewModel
import app.drive.list.adapter.AuthorityAdapter
import e.g.a.a.g.callback.ActionCallback
import e.g.a.a.g.callback.NetworkResultListener
import app.network.api.ApiClientFactory
import app.network.api.ApiErrorHandler
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import app.download.ui.DriveItemActionsFragment
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.data.base.ApiResponse
import com.lansabex.brity.drive.data.common.AppData
import com.lansabex.brity.drive.data.common.AuthCds
import com.lansabex.brity.drive.data.common.Authority
import com.lansabex.brity.drive.data.common.AuthorityItemData
import com.lansabex.brity.drive.network.model.NetworkModel

class AuthorityGuideFragment : DriveItemActionsFragment(), NetworkResultListener<AppData> {
    companion object {
    }
    private lateinit var viewModelAuthorityGuide: DriveApiViewModel
    private var isFile: Boolean = false
    private var subject: String? = null
    private var objectCount: Int = 0
    private lateinit var adapterAuthorityGuide: AuthorityAdapter
    /**
     * The adapter receives this same list instance, so items are added here in place and then
     * shown through notifyDataSetChanged.
     */
    private val authorityItems = arrayListOf<AuthorityItemData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registers this fragment in the inherited mFragment field before the layout is inflated.
        mFragment = this
        return inflater.inflate(R.layout.authority_guide, container, false)
    }

    fun onCancelClick(v: View?) {
        (context as DashboardActivity).navigateUp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireContext either returns a context or throws, so this block always runs once the
        // view exists.
        requireContext()?.let {
            // Creates the shared preferences holder lazily, so the flag below always has a store
            // to write to.
            if (AppPreferences.instance == null) {
                AppPreferences.instance = SharedPrefs(it, "Pref1", 0, true)
            }
            AppPreferences.instance!!.putBoolean("manage_Authority_screen", true)
        }
        adapterAuthorityGuide = AuthorityAdapter(requireContext(), authorityItems)
        requireView().findViewById<RecyclerView>(ViewIds.rvAuthority).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = adapterAuthorityGuide
        }
        // Each value is read only when its key is present; otherwise the field keeps its default
        // (false, null or 0).
        arguments?.let {
            if (it.containsKey("is_file")) {
                isFile = it.getBoolean("is_file", false)
            }
            if (it.containsKey("")) {
                subject = it.getString("")
            }
            if (it.containsKey("objst_count")) {
                objectCount = it.getInt("objst_count", 0)
            }
        }
        requireView().findViewById<TextView>(ViewIds.folderName).text = getString(R.string.authority_guide)
        requireView().findViewById<ImageView>(ViewIds.ic_cancel).setOnClickListener(::onCancelClick)
        viewModelAuthorityGuide = ViewModelProvider(this).get(DriveApiViewModel::class.java)
        // Called last, after the list, title and cancel button are set up, because the response
        // handler writes into those views.
        loadAuthorities()
    }

    @SuppressLint("FragmentLiveDataObserve")
    private fun loadAuthorities() {
        // With no connection, no request is sent; the alert's retry calls this method again and
        // its cancel finishes the screen.
        if (checkNetworkConnection(0)) {
            showGenericProgress(false)
            val call = ApiClientFactory.instance.createApi().getFileFolderAuthority()
            // Each call creates a fresh LiveData and observer, and the result reaches
            // handleAuthorityResponse through that observer.
            val onSuccessData = MutableLiveData<ApiResponse<Authority?>>()
            DriveSearchApiCaller.instance.enqueue(call, onSuccessData)
            // The observer's lifecycle owner is the fragment itself rather than its view, which is
            // why the lint warning is suppressed above.
            onSuccessData.observe(this) { response ->
                handleAuthorityResponse(response)
            }
        } else {
            showNetworkErrorAlert({ retryLoad() }, { closeGuide() })
        }
    }

    private fun handleAuthorityResponse(response: ApiResponse<Authority?>) {
        hideGenericProgress()
        // Only a 200 result with non-null data builds the list; every other outcome goes to
        // reportError without a callback.
        if (response.resultCode == 200) {
            val authority: Authority? = response.data
            if (authority != null) {
                val itemsByKey = HashMap<String, AuthorityItemData>()
                // Each authority code becomes one item keyed by its abbreviation; a repeated
                // abbreviation replaces the earlier map entry. The item goes into the visible list
                // only when the activity title is non-empty, but it always goes into the map.
                authority.authCds.forEach { entity ->
                    val data = AuthorityItemData()
                    data.title = entity.authCdNm
                    val title = requireActivity().title
                    if (title != null && title.isNotEmpty()) {
                        authorityItems.add(data)
                    }
                    data.key = entity.authAbbrCd
                    itemsByKey[data.key] = data
                }
                // isPlus records whether an owner subtitle came from the share level; the own
                // branch of the policy loop uses it to decide which set filters duplicates.
                var isPlus = false
                // Chains each level to the next lower one as its subtitle: own uses share (or edit
                // if share is absent), share uses edit, edit uses copy and copy uses view.
                // Example: with codes view, copy, edit and own but no share, own gets the edit
                // title and isPlus stays false.
                authorityItems.forEach {
                    when (it.key) {
                        "own" -> {
                            val authorityItem = itemsByKey["share"]
                            if (authorityItem != null) {
                                isPlus = true
                                it.subTitle = authorityItem.title
                            } else {
                                val item = itemsByKey["edit"]
                                if (item != null) {
                                    it.subTitle = item.title
                                }
                            }
                        }

                        "share" -> {
                            val authorityItem = itemsByKey["edit"]
                            if (authorityItem != null) {
                                it.subTitle = authorityItem.title
                            }
                        }

                        "edit" -> {
                            val authorityItem = itemsByKey["copy"]
                            if (authorityItem != null) {
                                it.subTitle = authorityItem.title
                            }
                        }

                        "copy" -> {
                            val authorityItem = itemsByKey["view"]
                            if (authorityItem != null) {
                                it.subTitle = authorityItem.title
                            }
                        }
                    }
                }
                val viewSet = HashSet<String>()
                val copySet = HashSet<String>()
                val editSet = HashSet<String>()
                val shareSet = HashSet<String>()
                // Each policy is placed by the first of its view, copy, edit, share and own fields
                // that matches, in that order. The sets carry policy names down a level so a name
                // already placed one level higher is skipped. The filtering depends on list order:
                // if policy P matches view first and copy later, the copy entry is dropped, but in
                // reverse order P is appended to both.
                repeat(authority.list.size) { index ->
                    val model = authority.list[index]
                    if (model.view == "") {
                        viewSet.add(model.policyTypCdNm)
                        val authorityItemData = itemsByKey["view"]
                        authorityItemData?.run {
                            appendPolicyDescription(this, model)
                        }
                    } else if (model.copy == "") {
                        if (!viewSet.contains(model.policyTypCdNm)) {
                            copySet.add(model.policyTypCdNm)
                            val authorityItemData = itemsByKey["copy"]
                            authorityItemData?.run {
                                appendPolicyDescription(this, model)
                            }
                        }
                    } else if (model.edit == "") {
                        if (!copySet.contains(model.policyTypCdNm)) {
                            editSet.add(model.policyTypCdNm)
                            val authorityItemData = itemsByKey["edit"]
                            authorityItemData?.run {
                                appendPolicyDescription(this, model)
                            }
                        }
                    } else if (model.share == "") {
                        if (!editSet.contains(model.policyTypCdNm)) {
                            shareSet.add(model.policyTypCdNm)
                            val authorityItemData = itemsByKey["share"]
                            authorityItemData?.run {
                                appendPolicyDescription(this, model)
                            }
                        }
                    } else if (model.own == "") {
                        if (isPlus) {
                            if (!shareSet.contains(model.policyTypCdNm)) {
                                val authorityItemData = itemsByKey[""]
                                authorityItemData?.run {
                                    appendPolicyDescription(this, model)
                                }
                            }
                        } else {
                            if (!editSet.contains(model.policyTypCdNm)) {
                                val authorityItemData = itemsByKey[""]
                                authorityItemData?.run {
                                    appendPolicyDescription(this, model)
                                }
                            }
                        }
                    }
                }
                // Items that received no policy get only their subtitle and a blank line; desc is
                // the text the adapter displays.
                authorityItems.forEach {
                    if (it.sb.isEmpty()) {
                        it.sb.append(it.subTitle).append("\n").append("\n")
                    }
                    it.desc = it.sb.toString()
                }
                adapterAuthorityGuide.notifyDataSetChanged()
                // The file or folder message is chosen first, and a count above 1 then overrides
                // it with the multi-item message.
                if (isFile) {
                    requireView().findViewById<TextView>(ViewIds.tv_message_authorityguide).text = getString(R.string.authority_guide_msg)
                } else {
                    requireView().findViewById<TextView>(ViewIds.tv_message_authorityguide).text = getString(R.string.authority_guide_folder_msg)
                }
                if (objectCount > 1) {
                    requireView().findViewById<TextView>(ViewIds.tv_message_authorityguide).text = getString(R.string.authority_guide_multi_msg)
                }

                // Kotlin's nullable equals returns false for a null subject, so the message stays
                // visible when no subject argument was given.
                if (subject.equals("")
                    || subject.equals("")
                ) {
                    requireView().findViewById<TextView>(ViewIds.tv_message_authorityguide).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(ViewIds.tv_message_authorityguide).visibility = View.VISIBLE
                }
            } else {
                reportError(response.resultCode, null)
            }
        } else {
            reportError(response.resultCode, null)
        }
    }

    /**
     * The first policy written to an item starts with its subtitle, a "+" separator line and blank
     * lines, and later policies add one line each. Example: subtitle "Edit" with policies A and B
     * gives "Edit\n\n+\n\nA\nB\n"; with no subtitle it gives "A\nB\n".
     */
    private fun appendPolicyDescription(authorityItemData: AuthorityItemData, model: Authority.AuthorityModel) {
        if (authorityItemData.sb.isEmpty()) {
            if (authorityItemData.subTitle.isEmpty()) {
                authorityItemData.sb.append(model.policyTypCdNm).append("\n")
            } else {
                authorityItemData.sb.append(authorityItemData.subTitle).append("\n").append("\n")
                    .append("+").append("\n").append("\n")
                    .append(model.policyTypCdNm).append("\n")
            }
        } else {
            authorityItemData.sb.append(model.policyTypCdNm).append("\n")
        }
    }

    private fun retryLoad() {
        loadAuthorities()
    }

    private fun closeGuide() {
        finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A null resultCode reaches the handler as the text "null", because Kotlin's nullable toString
     * produces that string.
     */
    private fun reportError(resultCode: Int?, alertCallback: ActionCallback?) {
        if (checkNetworkConnection(0)) {
            ApiErrorHandler.instance.handleApiError(resultCode.toString(), alertCallback)
        } else {
            // When offline, the alert's retry repeats this whole check and its other action
            // finishes the screen.
            showNetworkErrorAlert({ reportErrorRetry(resultCode, alertCallback) }, { dismissOnError() })
        }
    }

    private fun reportErrorRetry(
        resultCode: Int?,
        alertCallback: ActionCallback?
    ) {
        reportError(resultCode, alertCallback)
    }

    private fun dismissOnError() {
        finish()
    }

    /**
     * Does nothing; the authority data arrives through the LiveData observer in loadAuthorities
     * instead.
     */
    override fun onNetworkResult(response: NetworkModel<AppData>) {

    }
}
