/*
 * Routes the action strings sent by recycle bin list rows to the fragment. "sort" opens the
 * sorting dialog. "more" builds a bottom sheet for allItems[position] with its name, type icon,
 * size, deletion cause and dates, shows the delete row only when a stored preference allows it,
 * and hands restore and delete taps to DialogActionClickListener and DeleteConfirmClickListener.
 * "item_click", "select" and "check" toggle that item's selection. Any other action string does
 * nothing.
 */
package app.drive.recyclebin.click

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import e.g.a.a.g.callback.ActionListener
import app.device.identity.DriveListHelper
import app.security.storage.AppPreferences
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansabex.brity.drive.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The action strings come from the list rows, and position indexes allItems.
 */
class RecycleBinActionHandler(private val recycleBinFragment: RecycleBinFragment) : ActionListener {
    /**
     * Every branch except "sort" indexes allItems with position, so position must be a valid index
     * there; "sort" ignores it.
     */
    override fun performAction(action: String, position: Int) {
        when (action) {
            "sort" -> {
                // The current sortIndex is passed so the dialog can show it, along with the
                // recycle_bin_detail key.
                recycleBinFragment.openSortingDialog(recycleBinFragment.sortIndex,"recycle_bin_detail")
            }

            "more" -> {
                val dialog =
                    BottomSheetDialog(recycleBinFragment.requireContext(), 0)

                dialog.window?.setGravity(Gravity.BOTTOM)
                dialog.window?.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, 50)
                dialog.setContentView(R.layout.layout_resore_delet)
                dialog.window?.attributes?.width = FrameLayout.LayoutParams.MATCH_PARENT
                val bottomSheetBehavior = dialog.behavior
                // The sheet is forced to the expanded state so all of its rows are visible when it
                // opens.
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                val layoutManager = LinearLayoutManager(recycleBinFragment.context)
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

                val titleTV: TextView = dialog.findViewById(R.id.tvHeading)!!
                val userTM: TextView = dialog.findViewById(R.id.userTeam)!!

                titleTV.text = recycleBinFragment.allItems[position].objtNm

                // format reads objtDelDt with a space before the time, and format2 reads
                // permDeleteDueDt with a literal T. Both results are reprinted through
                // oldCustomFormat as month and day only. SimpleDateFormat.parse throws
                // ParseException on text that does not match, and nothing here catches it.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val format2 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                val oldCustomFormat = SimpleDateFormat("MM-dd")


                val myCtx = recycleBinFragment.requireContext()
                // The !! makes a null preference value throw here instead of falling through to
                // the hide branch.
                val value =
                    AppPreferences.getPrefValue(myCtx, "deletionvalueforrecycler")!!


                // Only the exact value "Y" shows the delete row. Any other value, including an
                // empty one, hides it.
                if (value != "Y") {
                    dialog.findViewById<LinearLayout>(R.id.llDelete)!!.visibility = View.GONE
                } else {
                    dialog.findViewById<LinearLayout>(R.id.llDelete)!!.visibility = View.VISIBLE
                }
                var tex1: String = ""
                // Folders get no size text. Files get " | " followed by the formatted fileSize,
                // which is appended right after the deleter name.
                val sizeText = if (recycleBinFragment.allItems[position].objtSectCd == "FOLDER") {
                    ""
                } else {
                    val fileSize =
                        DriveListHelper.formatFileSize(
                            recycleBinFragment.allItems[position].fileSize
                        )
                    val nt = " | $fileSize"
                    nt
                }

                val deleteData: String?
                val messageText2: String
                // objtDelCd picks the deleter shown and an extra reason line. DCPGS and DPRSRVEXP
                // name the system, and DTEMPORARY names objtDelUserNm. Any other code leaves both
                // blank, so no reason line is added.
                when (recycleBinFragment.allItems[position].objtDelCd) {
                    "DCPGS" -> {
                        deleteData = recycleBinFragment.getString(R.string.System)
                        messageText2 = "\n" + recycleBinFragment.getString(R.string.non_compliance_detected)
                    }

                    "DTEMPORARY" -> {
                        deleteData = recycleBinFragment.allItems[position].objtDelUserNm
                        messageText2 = "\n" + recycleBinFragment.getString(R.string.deleted_by_user)
                    }

                    "DPRSRVEXP" -> {
                        deleteData = recycleBinFragment.getString(R.string.System)
                        messageText2 = "\n" + recycleBinFragment.getString(R.string.retention_period_expired)
                    }

                    else -> {
                        deleteData = ""
                        messageText2 = ""
                    }
                }
                // The text has two lines: the deleted label with the month-day of deletion, the
                // deleter and the size, then the permanent-deletion label with its month-day. The
                // reason line from the when block is appended last.
                userTM.text = recycleBinFragment.getString(R.string.deleted) + " : " +
                    format.parse(recycleBinFragment.allItems[position].objtDelDt)?.let { oldCustomFormat.format(it) } +
                    " " + deleteData + sizeText + "\n" + recycleBinFragment.getString(R.string.date_to_be_permanent_deleted) + " : " +
                    format2.parse(recycleBinFragment.allItems[position].permDeleteDueDt)?.let { oldCustomFormat.format(it) } +
                    messageText2

                // Folders never use the extension lookup. The icon depends only on whether
                // onpstSectCd is SYSTFOLDER.
                if (recycleBinFragment.allItems[position].objtSectCd == "FOLDER") {
                    val csImage = if (recycleBinFragment.allItems[position].onpstSectCd == "SYSTFOLDER") {
                        R.drawable.ic_folder_system
                    } else {
                        R.drawable.folder
                    }
                    dialog.findViewById<ImageView>(R.id.ivType)!!.setImageResource(csImage)
                } else {
                    val objtNm = recycleBinFragment.allItems[position].objtNm
                    val dotIndex = objtNm.lastIndexOf('.')
                    // Extension only when the dot is neither first nor last
                    if (dotIndex > 0 && dotIndex < objtNm.length - 1) {
                        // For example, "Report.PDF" has its dot at index 6, giving "pdf".
                        // ".bashrc" (dot at 0) and "notes." (dot last) leave tex1 empty.
                        tex1 = objtNm.substring(dotIndex + 1).lowercase(Locale.ROOT)
                    }
                    val imageResource = DriveListHelper.getFileIconRes(tex1)
                    dialog.findViewById<ImageView>(R.id.ivType)!!.setImageResource(imageResource)
                }
                // Both listeners get the same dialog and position, so restore and delete act on
                // the item this sheet describes.
                dialog.findViewById<LinearLayout>(R.id.llRestore)!!.setOnClickListener(
                    DialogActionClickListener(
                        recycleBinFragment,
                        dialog,
                        position
                    )
                )

                dialog.findViewById<LinearLayout>(R.id.llDelete)!!.setOnClickListener(
                    DeleteConfirmClickListener(
                        recycleBinFragment,
                        dialog,
                        position
                    )
                )

                if (!dialog.isShowing)
                    dialog.show()

            }


            "item_click" -> {
                // "item_click" and "check" toggle only while the item has multi-select enabled,
                // whereas "select" toggles unconditionally.
                if (recycleBinFragment.allItems[position].isMultiSelectEnabled) {
                    recycleBinFragment.toggleItemSelection(position)
                }
            }


            "select" -> {
                recycleBinFragment.toggleItemSelection(position)
            }

            "check" -> {
                if (recycleBinFragment.allItems[position].isMultiSelectEnabled) {
                    recycleBinFragment.toggleItemSelection(position)
                }
            }
        }
    }
}
