/*
 * Shows a paged tutorial inside DashboardActivity. The page list comes from a string array
 * resource and is trimmed by device type and by the FLCM availability preference before it is
 * handed to a TutorialPagerAdapter on the ViewPager. A row of dot images mirrors the pages.
 * onPageSelected repaints the dots and a bottom-navigation mock-up, and on late pages it can turn
 * the close button into a start label. Checkbox taps flip the checked flag, which
 * navigateToDashboard saves under "never_see_again" before calling setupNavigation. Most calls
 * cast the context to DashboardActivity, so the fragment must be hosted by one.
 */
package com.lansabex.brity.drive.fragment.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.common.BaseActivity
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import drive.ui.tutorial.TutorialPagerAdapter
import app.ui.helper.KnoxLogger as FileLogger
import app.security.storage.AppPreferences
import java.io.FileWriter
import java.util.ArrayList
import java.util.Locale

class TutorialFragment : Fragment(), ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Set from the "page" argument in onAttach. When true, the opt-out checkbox is hidden and
     * pages 5 and 6 keep the cross icon instead of the start label.
     */
    private var checkboxHidden = false
    /**
     * Number of adapter pages, set in onViewCreated; it bounds every loop over dotViews.
     */
    private var pageCount = 0
    /**
     * One indicator image per page, indexed by page position; each dot's tag holds that same index
     * so onDotClick can jump to its page.
     */
    private val dotViews = ArrayList<ImageView>()
    /**
     * Flipped by each checkbox tap; it is only saved when navigateToDashboard reaches the
     * setupNavigation branch.
     */
    private var checked = false

    companion object {

        /**
         * Parses the dot's tag back to its page index (tag 3 selects page 3). Selecting the page
         * then fires onPageSelected, which repaints the dots.
         */
        fun onDotClick(fragment: TutorialFragment, view: View) {
            Log.e("TutorialFragmentonClick", "dot click : " + view.tag)
            fragment.requireView().findViewById<ViewPager>(R.id.pager)?.setCurrentItem(view.tag.toString().toInt())
        }

        /**
         * Serves as the retry action of the network error alert, so every check in
         * navigateToDashboard runs again from the start.
         */
        fun retryNavigateToDashboard(fragment: TutorialFragment) {
            fragment.navigateToDashboard()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val args = this.arguments
        if (args != null) {
            // Read at attach time so the flag is already set when onViewCreated decides checkbox
            // visibility.
            checkboxHidden = args.getBoolean("page", false)
        }
        (context as DashboardActivity).setBottomViewVisible(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Copied into a mutable list so pages can be removed by name; removing a name that is
        // absent does nothing.
        val list = ArrayList(resources.getStringArray(R.array.tutorials).asList())
        if (checkboxHidden) {
            requireView().findViewById<TextView>(R.id.txtCheckbox)?.visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.ivCheckBox)?.visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.txtCheckbox)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivCheckBox)?.visibility = View.VISIBLE
        }

        // Tablets keep the "_tab" variants and phones keep the plain ones. For example, a phone
        // whose FLCM value contains "N" loses flcm_files_tab and recycle_bin_tab here, then
        // flcm_files and recycle_bin below, which leaves recycle_bin_flcmoff.
        if (requireContext().resources
                .getBoolean(R.bool.isTablet)
        ) {
            list.remove("flcm_files.html")
            list.remove("recycle_bin.html")
        } else {
            list.remove("flcm_files_tab.html")
            list.remove("recycle_bin_tab.html")
        }

        // A null preference becomes an empty string, so it counts as FLCM available and only the
        // FLCM-off recycle bin page is dropped.
        if (AppPreferences.getFlcmAvailable().orEmpty().contains("N")) {

            list.remove("flcm_files.html")
            list.remove("flcm_files_tab.html")
            list.remove("recycle_bin.html")

        } else {
            list.remove("recycle_bin_flcmoff.html")
        }

        val adapter = TutorialPagerAdapter((context as DashboardActivity), list)
        if (this.arguments != null) {
            if (requireArguments().containsKey("lang")) {
                // Applied only when the key is present; a null value falls back to the device
                // language.
                adapter.language = requireArguments().getString("lang") ?: Locale.getDefault().language
            }
        }
        requireView().findViewById<ViewPager>(R.id.pager)?.adapter = adapter
        pageCount = adapter.count
        // Keeps up to four pages on each side of the current one alive instead of rebuilding them.
        requireView().findViewById<ViewPager>(R.id.pager)?.offscreenPageLimit = 4

        // Builds one clickable dot per page in the SliderDots row, all drawn inactive at first.
        for (i in 0 until pageCount) {
            dotViews.add(i, ImageView(context as DashboardActivity))
            dotViews[i]?.tag = i
            dotViews[i]?.setImageDrawable(ContextCompat.getDrawable(context as DashboardActivity, R.drawable.nonactive_dot))

            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT
            )

            dotViews[i]?.setPadding(4, 4, 4, 4)

            dotViews[i].setOnClickListener { onDotClick(this@TutorialFragment, it) }

            requireView().findViewById<LinearLayout>(R.id.SliderDots)?.addView(dotViews[i], params)
        }

        // Marks page 0 active because the pager opens on the first page.
        dotViews[0]?.setImageDrawable(ContextCompat.getDrawable(context as DashboardActivity, R.drawable.active_dot))

        // The close button starts as a bare cross icon; onPageSelected restores this look before
        // it decides whether to show a text label.
        requireView().findViewById<TextView>(R.id.btnClose)
                ?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross_icon, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.btnClose)?.text = ""

        requireView().findViewById<ViewPager>(R.id.pager)?.addOnPageChangeListener(this@TutorialFragment)

        requireView().findViewById<TextView>(R.id.btnClose)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCheckBox)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.txtCheckbox)?.setOnClickListener(this)

    }

    fun navigateToDashboard() {
        // Help-center sessions only navigate up, without a network check and without saving the
        // checkbox state.
        if (BaseApplication.sessionKey.orEmpty().contains(getString(R.string.help_center))) {
            (context as DashboardActivity).navigateUp()
        } else {
            // Without a connection, the error alert's retry calls this method again through
            // retryNavigateToDashboard.
            if ((context as BaseActivity).isNetworkTypeConnected(0)) {
                // A "moveToHome" argument also just navigates up and skips saving the checkbox
                // state.
                if (this.arguments != null && (requireArguments().containsKey("moveToHome"))) {
                    (context as DashboardActivity).navigateUp()
                } else {
                    // Append a timestamped trace line to the log file, if one is set
                    val logMessage = "CoachMarks -> DashboardActivity: openNavigationPage() Time - " +
                            System.currentTimeMillis()
                    val logFile = FileLogger.logFile
                    if (logFile != null) {
                        // Opened in append mode, so each close adds a new trace entry after the
                        // earlier ones.
                        val writer = FileWriter(logFile, true)
                        writer.append(logMessage)
                        writer.append("\n\n")
                        writer.flush()
                        writer.close()
                    }
                    // The checkbox state is stored before setupNavigation runs, so the preference
                    // is already written when navigation is rebuilt.
                    AppPreferences.setBooleanValue((context as DashboardActivity), "never_see_again", checked)
                    (context as DashboardActivity).setupNavigation(true)
                }
            } else {
                (context as BaseActivity).showNetworkErrorAlertDefaults({
                    retryNavigateToDashboard(this@TutorialFragment)
                })
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Resets every dot and then highlights the one at position. It also resets all five bottom-bar
     * icons and labels before highlighting one, so no earlier selection is left behind.
     */
    override fun onPageSelected(position: Int) {
        for (i in 0 until pageCount) {
            dotViews[i]?.setImageDrawable(ContextCompat.getDrawable((context as DashboardActivity), R.drawable.nonactive_dot))
        }
        dotViews[position]?.setImageDrawable(ContextCompat.getDrawable((context as DashboardActivity), R.drawable.active_dot))

        requireView().findViewById<ImageView>(R.id.ivHome)?.setBackgroundResource(R.drawable.home_unselected)
        requireView().findViewById<ImageView>(R.id.ivMyFiles)?.setBackgroundResource(R.drawable.folder_unselected)
        requireView().findViewById<ImageView>(R.id.ivSharedToMe)
                ?.setBackgroundResource(R.drawable.ic_sharedfiles)
        requireView().findViewById<ImageView>(R.id.ivWorkgroup)?.setBackgroundResource(R.drawable.ic_workgroups)
        requireView().findViewById<ImageView>(R.id.ivMore)?.setBackgroundResource(R.drawable.ic_more_unsel)

        requireView().findViewById<TextView>(R.id.btnClose)
                ?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross_icon, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.btnClose)?.setText("")

        val colorSelected = ContextCompat.getColor(context as DashboardActivity, R.color.colorAccent)
        val colorNonSelected = ContextCompat.getColor(
                context as DashboardActivity,
                R.color.bottom_view_tex_color_unselected
        )

        requireView().findViewById<TextView>(R.id.tvHome)?.setTextColor(colorNonSelected)
        requireView().findViewById<TextView>(R.id.tvMyFiles)?.setTextColor(colorNonSelected)
        requireView().findViewById<TextView>(R.id.tvSharedToMe)?.setTextColor(colorNonSelected)
        requireView().findViewById<TextView>(R.id.tvWorkgroup)?.setTextColor(colorNonSelected)
        requireView().findViewById<TextView>(R.id.tvMore)?.setTextColor(colorNonSelected)
        // Position to tab mapping: 0 and 1 Home, 2 My Files, 3 Shared, 4 Workgroup, 5 and 6 More.
        // Positions above 6 leave every tab unselected.
        when (position) {
            0, 1 -> {
                requireView().findViewById<ImageView>(R.id.ivHome)?.setBackgroundResource(R.drawable.home_selected)
                requireView().findViewById<TextView>(R.id.tvHome)?.setTextColor(colorSelected)
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.ivMyFiles)
                        ?.setBackgroundResource(R.drawable.folder_selected)
                requireView().findViewById<TextView>(R.id.tvMyFiles)?.setTextColor(colorSelected)
            }
            3 -> {
                requireView().findViewById<ImageView>(R.id.ivSharedToMe)
                        ?.setBackgroundResource(R.drawable.ic_sharedfiles_sel)
                requireView().findViewById<TextView>(R.id.tvSharedToMe)?.setTextColor(colorSelected)
            }
            4 -> {
                requireView().findViewById<ImageView>(R.id.ivWorkgroup)
                        ?.setBackgroundResource(R.drawable.ic_workgroups_sel)
                requireView().findViewById<TextView>(R.id.tvWorkgroup)?.setTextColor(colorSelected)
            }
            5 -> {
                requireView().findViewById<ImageView>(R.id.ivMore)?.setBackgroundResource(R.drawable.ic_more_sel)
                requireView().findViewById<TextView>(R.id.tvMore)?.setTextColor(colorSelected)
                // On page 5, the start label replaces the cross only when the checkbox is visible
                // and the FLCM value contains "N".
                if (!checkboxHidden && AppPreferences.getFlcmAvailable().orEmpty().contains("N")) {
                    requireView().findViewById<TextView>(R.id.btnClose)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    requireView().findViewById<TextView>(R.id.btnClose)?.text = getString(R.string.lets_start_knox_drive)
                    requireView().findViewById<TextView>(R.id.btnClose)?.isAllCaps = false
                }
            }
            6 -> {
                // On page 6, the label appears whenever the checkbox is visible, whatever the FLCM
                // value.
                if (!checkboxHidden) {
                    requireView().findViewById<ImageView>(R.id.ivMore)?.setBackgroundResource(R.drawable.ic_more_sel)
                    requireView().findViewById<TextView>(R.id.tvMore)?.setTextColor(colorSelected)
                    requireView().findViewById<TextView>(R.id.btnClose)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    requireView().findViewById<TextView>(R.id.btnClose)?.text = getString(R.string.lets_start_knox_drive)
                    requireView().findViewById<TextView>(R.id.btnClose)?.isAllCaps = false
                }
            }
            else -> {
                // No IMPL
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The image and its text toggle the same flag, and the background image follows the
            // new value.
            R.id.ivCheckBox, R.id.txtCheckbox -> {
                checked = !checked
                if (checked) {
                    requireView().findViewById<ImageView>(R.id.ivCheckBox)?.setBackgroundResource(R
                            .drawable
                            .ic_body_checkbox_on)
                } else {
                    requireView().findViewById<ImageView>(R.id.ivCheckBox)?.setBackgroundResource(R
                            .drawable
                            .ic_checkbox_transparent)
                }

            }

            R.id.btnClose -> {
                // The close button runs the same checks as the network retry.
                navigateToDashboard()
            }
        }

    }

}
