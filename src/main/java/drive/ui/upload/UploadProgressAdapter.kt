/*
 * Shows the rows of an upload or download progress list, grouped under path headers, with controls
 * that depend on each file's status. setUploads stores the source list and a mode string, "upload"
 * or "download", and refreshes everything. Every bind then sorts the whole source list by path and
 * reads its row from that sorted copy, so click handlers and header checks see the same order. The
 * mode decides the progress wording and whether taps go to the lambdas or to the ActionListener.
 * Holders are pinned while attached, and each position has its own view type.
 */
package drive.ui.upload

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.upload.UploadFileModel
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import app.device.identity.DriveHelper
import app.device.identity.DriveListHelper
import java.util.Locale

class UploadProgressAdapter(
    private val context: Context,
    private val clickListener: (UploadFileModel) -> Unit,
    private val clickPauseResume: (UploadFileModel) -> Unit,
    private val seeMorePath: (Int) -> Unit,
    private val listener: ActionListener // handles parent item click listener for downloading
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * uploadFiles is the source list. sortedUploads is rebuilt on every bind, and rows and click
     * handlers index into it.
     */
    private var uploadFiles: List<UploadFileModel> = ArrayList()
    /**
     * Public and replaced on each bind; the handlers below read it at click time, so they see the
     * ordering from the latest bind.
     */
    var sortedUploads: List<UploadFileModel> = ArrayList()
    /**
     * Mode string; any value other than "upload" or "download" leaves the progress wording unset
     * and binds no click handlers.
     */
    private var type: String = ""

    private val scale: Float = context.resources.displayMetrics.density
    /**
     * Converts dp to pixels, rounded to the nearest pixel: with a density of 2.0, 30 * 2 + 0.5 =
     * 60.5 gives 60 px, and 18 * 2 + 0.5 = 36.5 gives 36 px.
     */
    private val topPadding: Int = (30 * scale + 0.5f).toInt() // 30dp in pixels
    private val leftPadding: Int = (18 * scale + 0.5f).toInt() // 18dp in pixels
    private val rightPadding: Int = (18 * scale + 0.5f).toInt() // 18dp in pixels

    fun setUploads(files: List<UploadFileModel>?, type: String) {
        // files must not be null, or the cast throws. The list itself is stored rather than
        // copied, so later changes by the caller show up on the next bind.
        uploadFiles = files as MutableList<UploadFileModel>
        this.type = type
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewItem = LayoutInflater.from(context)
            .inflate(R.layout.show_download_progress_items, parent, false)
        return UploadProgressHolder(viewItem)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is UploadProgressHolder) {
            // While a holder is on screen it cannot be recycled; detaching makes it recyclable
            // again.
            holder.setIsRecyclable(false)
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is UploadProgressHolder) {
            holder.setIsRecyclable(true)
        }
        super.onViewDetachedFromWindow(holder)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as UploadProgressHolder).apply {
            val seenPaths = hashSetOf<String?>()
            val uniqueUploadPaths = mutableListOf<UploadFileModel>()
            uploadFiles.forEach {
                if (seenPaths.add(it.uploadPath)) {
                    uniqueUploadPaths.add(it)
                }
            }
            sortedUploads = uniqueUploadPaths
            // Sorted fresh on every bind, which costs a full sort per row. sortedWith is stable,
            // so files with the same path keep their source order. The sorted list has as many
            // items as uploadFiles, which is the count getItemCount reports.
            sortedUploads = uploadFiles.sortedWith(UploadPathComparator())
            fileNameText.text = sortedUploads[position].fileName
            pathText.text = sortedUploads[position].uploadPath

            // The header shows on the first row and wherever the path differs from the row above,
            // with 30dp top and 18dp side padding in the latter case. This check is case-sensitive
            // while the sort is not, so "/Docs" and "/docs" sort together yet each gets its own
            // header.
            if(position==0){
                pathLayout.visibility = View.VISIBLE
            } else if (sortedUploads[position].uploadPath != sortedUploads[position-1].uploadPath) {
                pathLayout.visibility = View.VISIBLE
                pathLayout.setPadding(leftPadding, topPadding, rightPadding, 0)
            } else {
                pathLayout.visibility = View.GONE
            }


            // Resets the controls to visible first, because a bound holder may still carry the
            // visibility set for an earlier status.
            pauseResumeButton.visibility = View.VISIBLE
            fileSizeText.visibility = View.VISIBLE
            progressText.visibility = View.VISIBLE
            cancelButton.visibility = View.VISIBLE

            if (type == "upload") {
                progressText.text = context.getString(R.string.Uploading)
            } else if (type == "download") {
                progressText.text = context.getString(R.string.Downloading)
            }
            // Status codes run from 0 to 4; any other value is shown like preparing, with the
            // progress text also forced visible.
            when (sortedUploads[position].fileStatus) {
                4 -> { // completed
                    // Net result for completed: the pause button, progress text and cancel button
                    // are hidden, and the size field reads Completed in the approved color.
                    pauseResumeButton.visibility = View.GONE
                    progressText.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_text_highlight_color,
                            "default"
                        )
                    )
                    progressText.visibility = View.GONE
                    fileSizeText.text = context.getString(R.string.Completed)
                    cancelButton.visibility = View.VISIBLE
                    cancelButton.isClickable = false
                    fileSizeText.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_text_approved,
                            "default"
                        )
                    )
                    cancelButton.visibility = View.GONE
                }

                0 -> { // failed
                    pauseResumeButton.setImageResource(R.drawable.ic_body_resume)
                    fileSizeText.visibility = View.GONE
                    progressText.text = context.getString(R.string.Failed)
                    progressText.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.text_error_Color_ed4839,
                            "default"
                        )
                    )
                }

                1 -> { // preparing
                    // INVISIBLE keeps the pause button's space so the row does not shift, while
                    // the cancel button gets the close icon and stays tappable.
                    pauseResumeButton.visibility = View.INVISIBLE
                    progressText.text = context.getString(R.string.preparing)
                    cancelButton.isClickable = true
                    cancelButton.visibility = View.VISIBLE
                    cancelButton.setBackgroundResource(R.drawable.ic_body_close)
                    fileSizeText.visibility = View.GONE
                }

                2 -> { // in progress
                    pauseResumeButton.setImageResource(R.drawable.ic_body_pause)
                    fileSizeText.visibility = View.VISIBLE
                    if (type == "upload") {
                        progressText.text = context.getString(R.string.uploading)
                    } else if (type == "download") {
                        progressText.text = context.getString(R.string.Downloading)
                    }
                    progressText.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_text_sub_title_color,
                            "default"
                        )
                    )
                    // fileProgress is shown as a percentage, so 42 reads "42%".
                    fileSizeText.text = "${sortedUploads[position].fileProgress}%"
                    fileSizeText.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_text_highlight_color,
                            "default"
                        )
                    )
                }

                3 -> { // paused
                    pauseResumeButton.setImageResource(R.drawable.ic_body_resume)
                    fileSizeText.visibility = View.VISIBLE
                    fileSizeText.text = "${sortedUploads[position].fileProgress}%"
                    progressText.text = context.getString(R.string.Paused)
                    progressText.setTextColor(
                        DriveHelper.getThemeColor(
                            context,
                            R.attr.body_text_sub_title_color,
                            "default"
                        )
                    )
                }

                else -> {
                    pauseResumeButton.visibility = View.INVISIBLE
                    fileSizeText.visibility = View.GONE
                    progressText.text = context.getString(R.string.preparing)
                    progressText.visibility = View.VISIBLE
                    cancelButton.isClickable = true
                    cancelButton.visibility = View.VISIBLE
                    cancelButton.setBackgroundResource(R.drawable.ic_body_close)
                }
            }

            // Text after the last dot, lowercased; names with no usable dot give an empty string.
            // fileName must not be null.
            val extension = sortedUploads[position].fileName!!.let {
                val index = it.lastIndexOf('.')
                if (index > 0 && index < it.length - 1)
                    it.substring(index + 1).toLowerCase(Locale.ROOT)
                else ""
            }

            DriveListHelper.getFileIconRes(extension).let {
                fileIcon.setBackgroundResource(it)
            }

            // Handlers capture the position at bind time and look the item up in sortedUploads
            // when tapped.
            if (type == "upload") {
                seeMoreText.setOnClickListener { onSeeMoreClick(position, it) }
                cancelButton.setOnClickListener { onCancelClick(position, it) }
                pauseResumeButton.setOnClickListener { onPauseResumeClick(position, it) }
            } else if (type == "download") {
                seeMoreText.setOnClickListener { onMoreClick(position, it) }
                cancelButton.setOnClickListener { onDownloadCancelClick(position, it) }
                pauseResumeButton.setOnClickListener { onPauseResumeAction(position, it) }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A distinct view type per position means a holder is only reused for the same position.
        return position
    }

    override fun getItemCount(): Int {
        // Counts the source list with duplicates included, which matches the size of the sorted
        // list.
        return uploadFiles.size
    }

    inner class UploadProgressHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pathText: TextView = itemView.findViewById(ViewIds.tvPath)
        val seeMoreText: TextView = itemView.findViewById(ViewIds.seemore)
        val fileNameText: TextView = itemView.findViewById(ViewIds.fileName)
        val fileSizeText: TextView = itemView.findViewById(ViewIds.fileSize)
        val progressText: TextView = itemView.findViewById(ViewIds.progressBar_download)
        val fileIcon: ImageView = itemView.findViewById(ViewIds.fileTypeIcon)
        val cancelButton: ImageView = itemView.findViewById(ViewIds.ivCancel)
        val pauseResumeButton: ImageView = itemView.findViewById(ViewIds.ivPauseResume)
        val pathLayout: LinearLayout = itemView.findViewById(ViewIds.linPath)

        fun onCancelClick(position: Int, view: View?) {
            // The size check skips taps whose captured position is no longer inside the list.
            if (sortedUploads.size > position) clickListener(sortedUploads[position])
        }

        fun onSeeMoreClick(position: Int, view: View?) {
            // Passes the raw position without a range check.
            seeMorePath(position)
        }

        fun onPauseResumeClick(position: Int, view: View?) {
            if (sortedUploads.size > position) clickPauseResume(sortedUploads[position])
        }

        fun onMoreClick(position: Int, view: View) {
            // Reports the "more" action with the position, without a range check.
            listener.performAction("more", position)
        }

        fun onDownloadCancelClick(position: Int, view: View?) {
            if (sortedUploads.size > position) clickListener(sortedUploads[position])
        }

        /**
         * The action string carries the file id, so file id 17 yields "ACTION_PAUSE_RESUME 17".
         */
        fun onPauseResumeAction(position: Int, view: View?) { // handle resume or  Pause
            // ACTION_PAUSE_RESUME is used
            if (sortedUploads.size > position) listener.performAction("ACTION_PAUSE_RESUME ${sortedUploads[position].fileId}", position)
        }
    }

    // orders items by upload path, ignoring case
    internal class UploadPathComparator : Comparator<UploadFileModel> {
        override fun compare(o1: UploadFileModel, o2: UploadFileModel): Int {
            // uploadPath must not be null for either item, or the comparison throws. lowercase()
            // uses the invariant locale, so "/docs" sorts before "/Photos" because "/docs" <
            // "/photos".
            return o1.uploadPath!!.lowercase().compareTo(o2.uploadPath!!.lowercase())
        }
    }
}
