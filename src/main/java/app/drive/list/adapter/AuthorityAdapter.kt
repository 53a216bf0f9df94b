/*
 * Shows a fixed list of authority entries as rows, each with a title and a description.
 * onCreateViewHolder inflates one row layout per holder using the context passed to the
 * constructor. onBindViewHolder then fills the two text views from the item at that position.
 */
package app.drive.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.AuthorityItemData

class AuthorityAdapter(
    private val context: Context,
    private val items: List<AuthorityItemData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The views are looked up again on every bind rather than kept in the holder. The cast
        // holds because onCreateViewHolder only returns AuthorityViewHolder.
        val titleTV = (holder as AuthorityViewHolder).itemView.findViewById<TextView>(R.id.tvTitle)
        val descTV = holder.itemView.findViewById<TextView>(R.id.tvDesc)

        titleTV.text = item.title
        descTV.text = item.desc

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.row_authority_item, parent, false)

        return AuthorityViewHolder(view)
    }

    class AuthorityViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
