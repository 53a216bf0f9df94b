/*
 * Shows a bottom sheet for one shared user or team, with their name, designation, image and
 * partner marker, and lets the user pick a permission row or a remove or info action. newInstance
 * packs the values into the arguments Bundle, and onCreate copies them into fields. onViewCreated
 * binds the views, wires every option row to onClick, and uses selectedPermissionPosition to
 * highlight one row and set permissionIconRes. onClick sends the tapped view, itemCount,
 * permissionIconRes and userId to the Listener found in onAttach, then dismisses the sheet.
 */
package app.ui.sort

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansabex.brity.drive.R
import app.auth.TokenHolder
import app.device.identity.DriveHelper
import app.media.files.ImageFileHelper
import app.media.files.setInitial
import java.util.Locale

class ItemListDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Set only in onViewCreated from selectedPermissionPosition, so onClick reports the icon of
     * the pre-selected permission and not the icon of the row that was tapped. It stays 0 when the
     * position is outside 0..3.
     */
    private var permissionIconRes = 0
    var behavior: BottomSheetBehavior<*>? = null
    var listener: Listener? = null
    var layoutView: View? = null
    /**
     * Read by the when in onViewCreated: 0 viewer, 1 duplicator, 2 editor, 3 share.
     */
    var selectedPermissionPosition = 0


    var itemCount = 0
    var userName: String? = null
    var userDesignation: String? = null
    var userId: String? = null
    var userEmail: String? = null
    var userImage: String? = null
    var isFile = false
    var isTeam = false
    var deptName: String? = null

    /**
     * Guarded by the context check because requireContext throws once the fragment is detached.
     * When detached, neither the background colour nor the check icon changes.
     */
    private fun highlightOption(layout: LinearLayout, icon: ImageView) {
        if (context != null) {
            layout.setBackgroundColor(DriveHelper.getThemeColor(requireContext(), R.attr.bottom_sheet_background_click_color, "default"))
            icon.visibility = View.VISIBLE
        }
    }

    /**
     * The host tells which option was chosen by the id of the passed view, because every row
     * shares the single onClick handler.
     */
    interface Listener {
        fun onOptionSelected(view: View, itemCount: Int, selectedPermissionIcon: Int, userId: String)
    }

    /**
     * The listener obtained here is held until onDetach clears it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = if (parentFragment != null) {
            // This is a nested fragment within another fragment
            parentFragment as Listener
        } else {
            // This fragment is hosted directly by an activity
            context as Listener
        }
    }

    /**
     * Every registered row and the permission info text route here. userId!! needs a non-null
     * user_id argument, and the sheet closes after the host is notified.
     */
    override fun onClick(v: View) {
        listener?.onOptionSelected(v, itemCount, permissionIconRes, userId!!)
        dismiss()
    }

    /**
     * After this, any late click reaches no host, because onClick uses a safe call.
     */
    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    /**
     * The keys must match those written by newInstance. Without a Bundle the fields keep their
     * defaults: 0, null and false, so the viewer row is highlighted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            itemCount = requireArguments().getInt("item_count")
            userName = requireArguments().getString("user_name")
            userDesignation = requireArguments().getString("user_designation")
            userId = requireArguments().getString("user_id")
            userImage = requireArguments().getString("user_image")
            userEmail = requireArguments().getString("user_email")
            isFile = requireArguments().getBoolean("is_file")
            isTeam = requireArguments().getBoolean("is_team")
            deptName = requireArguments().getString("dept_name")
            requireArguments().getString("Auth_cd")
            selectedPermissionPosition = requireArguments().getInt("selected_permission_position")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Kept so that onStart can reach the parent container that carries the bottom sheet
        // behaviour.
        layoutView = inflater.inflate(R.layout.fragment_item_list_dialog, container, false)
        return layoutView
    }

    override fun onStart() {
        super.onStart()
        // The behaviour belongs to the dialog's sheet container, which is the parent of the
        // inflated layout, not the layout itself. Expanding it shows all option rows without a
        // drag.
        behavior = BottomSheetBehavior.from(layoutView?.parent as View)
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvName = view.findViewById<TextView>(R.id.tvSharedName)
        val tvDesignation = view.findViewById<TextView>(R.id.tvSharedUserDesignation)
        val tvPosition = view.findViewById<TextView>(R.id.position_user)
        val ivOwnerImage = view.findViewById<ImageView>(R.id.ivOwnerImage)
        val txtInitial = view.findViewById<TextView>(R.id.tvInitial)
        val ivPartner = view.findViewById<ImageView>(R.id.viewPartner)

        // Needs a signed-in token, and the !! throws if there is none. When the sheet describes
        // the signed-in user, the remove row shows the shared_remove_access text instead of
        // remove_access.
        val user = TokenHolder.token!!
        if (userId == user.user.userId) {
            requireView().findViewById<TextView>(R.id.tvRemove).text = (getString(R.string.shared_remove_access))
        } else {
            requireView().findViewById<TextView>(R.id.tvRemove).text = (getString(R.string.remove_access))
        }

        // Set designation text
        when {
            // For example, an empty designation with dept "Sales" shows "Sales", and designation
            // "Lead" with an empty dept shows "Lead".
            TextUtils.isEmpty(userDesignation) -> tvDesignation.text = deptName
            TextUtils.isEmpty(deptName) -> tvDesignation.text = userDesignation
            else -> tvDesignation.text = "$deptName"
        }

        // Set position text
        if (!TextUtils.isEmpty(userDesignation))
            tvPosition.text = userDesignation

        // Set name and initial
        if (userName != null) {
            txtInitial.tag = "$userName"
            txtInitial.setInitial()
        } else {
            userName = ""
            txtInitial.tag = ""
            txtInitial.setInitial()
        }

        // Set name
        tvName.text = userName

        // Set user image
        if (TextUtils.isEmpty(userImage)) {
            if (isTeam) {
                Glide.with(this).load(R.drawable.ic_body_organization)
                    .apply(RequestOptions().circleCrop()).into(ivOwnerImage)
                txtInitial.tag = ""
                txtInitial.setInitial()
            } else {
                ivOwnerImage.visibility = View.INVISIBLE
            }
        } else {
            if (isTeam) {
                Glide.with(this).load(R.drawable.ic_body_organization)
                    .apply(RequestOptions().circleCrop()).into(ivOwnerImage)
                txtInitial.tag = ""
                txtInitial.setInitial()
            } else {
                ImageFileHelper.loadProfileImage(ivOwnerImage, userImage, userId, false, false, 0.0f, 0, false)
            }
        }

        // Set visibility for partner image
        if(!TextUtils.isEmpty(userEmail)){
            // Matching is case-insensitive after a lowercase in the default locale, so an email
            // containing "Partner" also shows the marker.
            if (userEmail.orEmpty().lowercase(Locale.getDefault()).contains("partner")) {
                ivPartner.visibility = View.VISIBLE
            } else {
                ivPartner.visibility = View.INVISIBLE
            }
        }else
        {
            ivPartner.visibility = View.INVISIBLE
        }




        // Set onClick listeners
        with(view) {
            findViewById<LinearLayout>(R.id.llViewer).setOnClickListener(this@ItemListDialogFragment)
            findViewById<LinearLayout>(R.id.llDuplicator).setOnClickListener(this@ItemListDialogFragment)

            // For files the editor and share rows are removed with GONE, so they take no space.
            // Their click listeners are still attached below.
            if (isFile) {
                findViewById<LinearLayout>(R.id.llEditor).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llShare).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.llEditor).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llShare).visibility = View.VISIBLE
            }

            findViewById<LinearLayout>(R.id.llEditor).setOnClickListener(this@ItemListDialogFragment)
            findViewById<LinearLayout>(R.id.llShare).setOnClickListener(this@ItemListDialogFragment)
            findViewById<LinearLayout>(R.id.llRemove).setOnClickListener(this@ItemListDialogFragment)
            findViewById<LinearLayout>(R.id.llinfo).setOnClickListener(this@ItemListDialogFragment)
            findViewById<TextView>(R.id.tvPermissionInfo).setOnClickListener(this@ItemListDialogFragment)
        }

        // Highlight selected option based on permission position
        when (selectedPermissionPosition) {
            0 -> highlightOption(
                view.findViewById(R.id.llViewer),
                view.findViewById(R.id.ivViewerSelected)
            ).also { permissionIconRes = R.drawable.ic_bottom_sheet_eye_view_icon }

            1 -> highlightOption(
                view.findViewById(R.id.llDuplicator),
                view.findViewById(R.id.ivDuplicatorSelected)
            ).also { permissionIconRes = R.drawable.ic_h_20_copy__1_ }

            2 -> highlightOption(
                view.findViewById(R.id.llEditor),
                view.findViewById(R.id.ivEditorSelected)
            ).also { permissionIconRes = R.drawable.ic_bottom_sheet_rename_icon }

            3 -> highlightOption(
                view.findViewById(R.id.llShare),
                view.findViewById(R.id.ivShareSelected)
            ).also { permissionIconRes = R.drawable.ic_bottom_sheet_share }

        }

    }


    /**
     * itemCount and isTeam are forced with !!, so passing null throws at the call site. auth is
     * stored under "Auth_cd".
     */
    companion object {
        /**
         * Create an instance of the Fragment
         *
         * @return An instance of [ItemListDialogFragment]
         */
        fun newInstance(
            itemCount: Int?, userName: String?, userDesignation: String?, userId: String?, userImage: String?,
            userEmail: String?, selectedPermissionPosition: Int, isFile: Boolean, isTeam: Boolean?, deptName: String?,
            auth: String?,
        ): ItemListDialogFragment {
            val args = Bundle()
            args.putInt("item_count", itemCount!!)
            args.putString("user_name", userName)
            args.putString("user_designation", userDesignation)
            args.putString("user_id", userId)
            args.putString("user_image", userImage)
            args.putString("user_email", userEmail)
            args.putString("Auth_cd", auth)
            args.putInt("selected_permission_position", selectedPermissionPosition)
            args.putBoolean("is_file", isFile)
            args.putBoolean("is_team", isTeam!!)
            args.putString("dept_name", deptName)

            val fragment = ItemListDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
