/*
 * Lists the public links of a drive item, each row showing the link URL, a summary line and the
 * file version. onBindViewHolder builds the summary from three parts kept on the holder: expiry,
 * download limit and password. It also dims rows whose status is not ACTIVE. The holder wires its
 * more button to report the row position to the ActionListener, and its copy button to put the
 * shown URL on the clipboard with a toast.
 */
package app.drive.list.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.view.ids.ViewIds
import app.media.files.DateUtils
import app.ui.toast.ToastHelper
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.lock.DriveItemPublicLink
import e.g.a.a.g.callback.ActionListener

class PublicLinkAdapter(
    private val publicLinks: List<DriveItemPublicLink>,
    private var listener: ActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = publicLinks.size
    override fun onBindViewHolder(c1: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = c1 as PublicLinkViewHolder
        val item = publicLinks[position]
        viewHolder.urlView.text = item.outLinkUrl
        viewHolder.descView.text = item.outLinkVal
        val context = viewHolder.versionView.context
        // A null or zero expiry time means no expiry. Otherwise the time is formatted as month-day
        // and hour:minute, with a leading "~ " marking it as an end point.
        viewHolder.expiryText = if (item.outLinkExpireDt != null && item.outLinkExpireDt != 0L)
            "~ ${
                DateUtils.instance.createFormat("MM-dd HH:mm").format(item.outLinkExpireDt)
            }" else context.getString(R.string.no_expiration)

        // Only the exact value "Y" counts as a password being set; anything else, null included,
        // shows the unset text.
        viewHolder.passwordText = if (item.outLinkPwd == "Y") context.getString(R.string.pwd_set)
        else context.getString(R.string.pwd_unset)

        // Null or zero means unlimited downloads. A count such as 5 gives the Download text, then
        // 5, a space and the times text.
        viewHolder.limitText =
            if (item.outLinkDownloadLmtCnt != null && item.outLinkDownloadLmtCnt != 0)
                "${context.getString(R.string.Download)}${item.outLinkDownloadLmtCnt} ${
                    context.getString(R.string.times)
                }"
            else context.getString(R.string.download_unlimited)

        // The parts are joined as expiry | limit | password, for example no-expiry text |
        // unlimited text | unset text. This replaces the text set earlier from outLinkVal.
        val description =
            viewHolder.expiryText + " | " + viewHolder.limitText + " | " + viewHolder.passwordText
        viewHolder.descView.text = description

        // Any status other than exactly ACTIVE draws all three texts at half opacity.
        if (item.outLinkStatCd == "ACTIVE") {
            viewHolder.urlView.alpha = 1f
            viewHolder.descView.alpha = 1f
            viewHolder.versionView.alpha = 1f
        } else {
            viewHolder.urlView.alpha = .5f
            viewHolder.descView.alpha = .5f
            viewHolder.versionView.alpha = .5f
        }

        viewHolder.versionView.text =
            viewHolder.versionView.context.getString(R.string.ver) + " " + item.outLinkFileVerSno

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.create_public_link_add_row, viewGroup, false)
        return PublicLinkViewHolder(view, viewGroup)
    }

    /**
     * The holder is inner so the more handler can reach the adapter's listener. The parent view
     * group is kept only to give the copy handler a context.
     */
    inner class PublicLinkViewHolder(itemView: View, viewGroup: ViewGroup) :
        RecyclerView.ViewHolder(itemView) {
        val urlView: TextView = itemView.findViewById(ViewIds.tvLink)
        val descView: TextView = itemView.findViewById(ViewIds.tvLinkDescription)
        val versionView: TextView = itemView.findViewById(ViewIds.version_tv)
        val moreButton: ImageButton = itemView.findViewById(R.id.more_ib)
        val copyButton = itemView.findViewById<View>(R.id.ivCopy) as ImageButton
        var limitText = ""
        var passwordText = ""
        var expiryText = ""

        init {
            moreButton.setOnClickListener {
                onMoreClicked(this, this@PublicLinkAdapter, it)
            }
            copyButton.setOnClickListener {
                onCopyClicked(viewGroup, this, it)
            }
        }

        private fun onMoreClicked(
            item: PublicLinkViewHolder,
            adapter: PublicLinkAdapter,
            more: View
        ) {
            // The position is read at click time, and NO_POSITION, for example during removal or a
            // pending layout, is ignored.
            val position = item.adapterPosition
            if (position == RecyclerView.NO_POSITION) return

            adapter.listener.performAction("more", position)
        }

        private fun onCopyClicked(viewGroup: ViewGroup, item: PublicLinkViewHolder, copy: View) {
            val clipboard =
                viewGroup.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies whatever the URL view currently shows, labelled "link", so the copy matches
            // the bound row.
            val clip: ClipData = ClipData.newPlainText("link", item.urlView.text)
            clipboard.setPrimaryClip(clip)
            ToastHelper.showToast(
                viewGroup.context,
                viewGroup.context.getString(R.string.public_link_has_been_copied))
        }

    }

}
