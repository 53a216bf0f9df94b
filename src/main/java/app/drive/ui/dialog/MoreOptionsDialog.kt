/*
 * Shows a bottom sheet with an optional user header (name, designation and department, avatar or
 * initial) above a list of MoreItem rows, and reports the chosen row's position to a
 * PlayerPositionListener before closing. onAttach resolves the listener and onCreate copies the
 * arguments bundle into fields. onCreateView and onViewCreated then read those fields to build the
 * header and the list. onStart runs once the view sits inside the dialog's sheet container and
 * forces that sheet to full size and the expanded state.
 */
package app.drive.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import e.g.a.a.more.MoreItemAdapter
import e.g.a.a.g.player.PlayerPositionListener
import app.media.files.ImageFileHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.base.MoreItem
import app.media.files.setInitial

/**
 * The class is its own MoreItemAdapter callback, so a row tap in the list arrives at onItemClick.
 */
class MoreOptionsDialog : BottomSheetDialogFragment(), MoreItemAdapter.OnMoreItemSelectedListener {

    /**
     * Assigned in onStart from the sheet container that wraps layoutView.
     */
    private var bottomBehavior: BottomSheetBehavior<*>? = null
    /**
     * Filled in onCreate from the "items" argument; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var items: ArrayList<MoreItem>
    private var layoutView: View? = null
    /**
     * Set in onAttach, so it is ready before any row can be tapped.
     */
    private lateinit var listener: PlayerPositionListener
    private lateinit var moreItemAdapter:MoreItemAdapter
    private var deptName: String? = null
    private var userName: String? = null
    private var userDesignation: String? = null
    private var userId: String? = null
    /**
     * getBoolean returns false for a missing key, so this stays null only when no arguments bundle
     * exists.
     */
    private var isTeam:Boolean? = null
    private var userImage: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes precedence over the activity; whichever is used must implement
        // PlayerPositionListener or the cast throws.
        listener = if (parentFragment != null) {
            parentFragment as PlayerPositionListener
        } else {
            context as PlayerPositionListener
        }
    }

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The unchecked cast requires an "items" ArrayList in the arguments; a missing bundle or
        // key yields null, and casting that to the non-null type throws.
        items = arguments?.getSerializable("items") as ArrayList<MoreItem>
        userName = arguments?.getString("user_name")
        userDesignation = arguments?.getString("user_designation")
        userId = arguments?.getString("user_id")
        isTeam = arguments?.getBoolean("is_team")
        userImage = arguments?.getString("user_image")
        deptName = arguments?.getString("dept_name")
        // Called in onCreate so the theme is in place before the dialog itself is built.
        setStyle(STYLE_NORMAL, R.style.DialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutView = inflater.inflate(R.layout.dialog_more_options, container, false)

        val parentLinearLayout: LinearLayout? = layoutView?.findViewById(R.id.parent_ll)
        val constLayout: ConstraintLayout? = layoutView?.findViewById(R.id.cons_ll)

        // Tapping the outer layout closes the sheet.
        parentLinearLayout?.setOnClickListener { dismissDialog(this, it) }

        // the user header is shown only when a name or an id was given
        if ( userName.isNullOrEmpty() && userId.isNullOrEmpty() ){
            return layoutView
        }
        // Reveals the header container; the early return above leaves it as the layout declares
        // it.
        constLayout?.visibility = View.VISIBLE

        return layoutView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // A full-size, transparent window lets the inflated layout draw the whole visible
        // backdrop.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The parent is the sheet container that the dialog wraps around the content, and it
        // exists only after the view is attached, which is why this runs in onStart.
        val bottomBehaviorView = layoutView?.parent as View
        bottomBehavior = BottomSheetBehavior.from(bottomBehaviorView)
        // Opens fully instead of at the collapsed peek height.
        bottomBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    @SuppressLint("SetTextI18n", "SuspiciousIndentation")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val txtName: TextView = view.findViewById(R.id.tvName)
        val tvDesignation: TextView = view.findViewById(R.id.tvDesignation)
        val imgUser: ImageView = view.findViewById(R.id.ivOwnerImage)
        val tvInitial: TextView = view.findViewById(R.id.tvInitial)
        val imgViewPartner: ImageView = view.findViewById(R.id.viewPartner)
       
        // For example, "Manager" and "Sales" give "Manager | Sales", only "Sales" gives "Sales",
        // and an empty designation shows deptName as it is, even if that is null.
        if (TextUtils.isEmpty(userDesignation)){
            tvDesignation.text = deptName
        }else if (TextUtils.isEmpty(deptName)){
            tvDesignation.text = userDesignation
        }else{
            tvDesignation.text = "$userDesignation | $deptName"
        }
        // setInitial works from the tag. A null name is replaced by an empty string, so both the
        // tag and the name text are never null.
        if(userName != null ) {
            tvInitial.tag = "" + userName
            tvInitial.setInitial()
        } else{
            userName = ""
            tvInitial.tag = userName
            tvInitial.setInitial()
        }
        txtName.text = userName
        // Team entries always get the circle-cropped organization drawable, whatever the image.
        // Other entries hide the avatar when there is no image (INVISIBLE keeps its space) and
        // otherwise load it through ImageFileHelper.
        if (TextUtils.isEmpty(userImage)) {
          if (isTeam!!){
              // Glide.with(this) ties the request to the fragment's lifecycle.
              val requestManager = Glide.with(this).load(R.drawable.ic_body_organization)
              val requestOptions = RequestOptions().circleCrop()
              requestManager.apply(requestOptions)
              requestManager.into(imgUser)
          } else{
              imgUser.visibility = View.INVISIBLE
          }
        } else{
            if (isTeam!!){
                val requestManager = Glide.with(this).load(R.drawable.ic_body_organization)
                val requestOptions = RequestOptions().circleCrop()
                requestManager.apply(requestOptions)
                requestManager.into(imgUser)
            }else {
                ImageFileHelper.loadProfileImage(imgUser, userImage, userId, false)
            }
        }

        // Inside run the receiver is the RecyclerView; the adapter gets the argument list and this
        // dialog as its callback.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).run {
            layoutManager = LinearLayoutManager(this@MoreOptionsDialog.context)
            moreItemAdapter = MoreItemAdapter(context =requireContext(), items = items, callback = this@MoreOptionsDialog)
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = moreItemAdapter
        }
    }

    override fun onItemClick(position: Int) {
        // The adapter position goes through unchanged, and the listener is told before the sheet
        // closes.
        listener.onPosition(position)
        dismiss()
    }

    //--------- handle click listeners-------//
    private fun dismissDialog(dialog: MoreOptionsDialog, view: View) {
        dialog.dismiss()
    }
}
