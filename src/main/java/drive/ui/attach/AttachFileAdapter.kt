/*
 * Lists attached files in a RecyclerView, each row showing the name, a readable size and a type
 * icon chosen from the extension. The public files list is read at bind time. Tapping a row's
 * remove button reports the "delete" action and the row position to the ActionListener, which does
 * the actual removal.
 */
package drive.ui.attach

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.AttachFileModel
import app.res.view.ids.ViewIds
import e.g.a.a.g.callback.ActionListener
import app.device.identity.DriveListHelper
import java.text.DecimalFormat
import java.util.Locale

class AttachFileAdapter(
    private val context: Context,
    private val listener: ActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var files: MutableList<AttachFileModel> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewItem = LayoutInflater.from(context)
            .inflate(R.layout.custom_oto_inq_file_row, parent, false)
        return AttachFileHolder(viewItem)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AttachFileHolder).apply {
            fileNameText.text = files[position].fileName

            // fileSize must not be null. Below 1 MiB it is shown in KB and below 1 GiB in MB, each
            // with one decimal: 1536 gives "1.5 KB", 5242880 gives "5.0 MB", and 1 GiB or more
            // gives an empty string. The decimal separator follows the default locale.
            fileSizeText.text = files[position].fileSize!!.let {
                val kb = 1024 //단위
                val mb = kb * 1024

                val df = DecimalFormat("0.0")
                if (it < mb.toFloat()) {
                    df.format(it / kb.toFloat()) + " KB"
                } else if (it < (mb * 1024).toFloat()) {
                    df.format(it / mb.toFloat()) + " MB"
                } else {
                    ""
                }
            }

            // Takes the text after the last dot, lowercased: "Report.PDF" gives "pdf", while
            // ".profile" or "notes." give an empty extension.
            val extension = files[position].fileName!!.let {
                val index = it.lastIndexOf('.')
                if (index > 0 && index < it.length - 1)
                    it.substring(index + 1).toLowerCase(Locale.ROOT)
                else ""
            }
            DriveListHelper.getFileIconRes(extension).let {
                holder.fileIcon.setBackgroundResource(it)
            }

            removeButton.setOnClickListener {
                // The position is the one captured at bind time; the size check only skips it when
                // the list has shrunk below it.
                if (files.size > position) listener.performAction(ACTION_DELETE, position)
            }
        }
    }

    override fun getItemCount(): Int = files.size

    inner class AttachFileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fileNameText: TextView = itemView.findViewById(ViewIds.fileName)
        val fileSizeText: TextView = itemView.findViewById(ViewIds.tvFileSize)
        val fileIcon: ImageView = itemView.findViewById(ViewIds.fileTypeIcon)
        val removeButton: ImageView = itemView.findViewById(ViewIds.ivRemoveAttachment)
    }

    companion object {
        private const val ACTION_DELETE = "delete"
    }
}
