/*
 * Lists a team's members in a RecyclerView and opens a member's profile when the adapter reports a
 * click. The list comes from the companion members field, which TeamMemberCardFragment fills. If
 * the arguments carry a parcelable list under EXTRA_TEXT, that list replaces it. As in the card
 * fragment, the inflated view is kept and the initialized flag limits setup to the first
 * onViewCreated.
 */
package com.lansabex.brity.drive.activity.auth.privacy

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.User
import app.download.ui.DriveItemActionsFragment
import app.drive.adapter.MemberListAdapter
import app.share.ui.TeamMembersScrollListener
import java.util.ArrayList

class TeamMembersFragment : DriveItemActionsFragment(), MemberListAdapter.OnMemberClickListener {
    companion object {
         /**
          * Shared across all instances and with TeamMemberCardFragment, which assigns and clears
          * it. The adapter is built from whatever list this holds at setup time.
          */
         var members: ArrayList<User>  = ArrayList()
    }
    lateinit var membersAdapter: MemberListAdapter
    lateinit var layoutManager: LinearLayoutManager
    var rootView: View? = null
    var initialized = false

    private fun onBackClicked(view: View) {
        finish()
    }

    override fun onMemberClick(view: View, user: User) {
        // Throws if the user has no userId.
        openUserProfilePage(user?.userId!!, user.name)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragment = this
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_team_members, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!initialized) {
            initialized = true
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.toolbar_title).text =
                    getString(R.string.Members)
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(::onBackClicked)

            val arguments = arguments
            if (arguments != null && arguments.containsKey(Intent.EXTRA_TEXT)) {
                // The !! throws if the key exists but holds no list.
                members = arguments.getParcelableArrayList(Intent.EXTRA_TEXT)!!
            }

            layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rvMembers).layoutManager = layoutManager
            // The adapter reports row clicks back to onMemberClick through this fragment.
            membersAdapter = MemberListAdapter(requireContext(), members, this)
            requireView().findViewById<RecyclerView>(R.id.rvMembers).adapter = membersAdapter
            requireView().findViewById<AppCompatImageView>(R.id.fabTopFiles).setOnClickListener(::onTopFabClick)
            requireView().findViewById<RecyclerView>(R.id.rvMembers).addOnScrollListener(TeamMembersScrollListener(this))
        }
    }


    /**
     * Scrolls back to the first row and hides the floating button through the inherited
     * hideFabIcon.
     */
    private fun onTopFabClick(view: View) {
        requireView().findViewById<RecyclerView>(R.id.rvMembers).smoothScrollToPosition(0)
        hideFabIcon(requireView().findViewById(R.id.fabTopFiles))
    }
}
