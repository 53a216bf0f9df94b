/*
 * Feeds a spinner with one row per User, showing the user's name and department name. Rows are
 * recycled through a tag-held UserViewHolder so each child view is looked up only when a row is
 * first inflated.
 */
package app.share.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.User

class UserSpinnerAdapter(private val users: ArrayList<User>) : BaseAdapter() {
    override fun getCount(): Int {
        return users.size
    }

    override fun getItem(position: Int): Any {
        return users[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so selections must be matched by position, not by id.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: UserViewHolder
        val view: View?
        if (convertView == null) {
            // A new row gets its holder stored in its tag. The recycled path below casts that tag
            // back, which requires convertView to have been inflated here.
            holder = UserViewHolder()
            val inflater = LayoutInflater.from(parent.context)
            view = inflater.inflate(R.layout.row_user_spinner_drop_down, parent, false)
            holder.nameView = view.findViewById(R.id.tvUserName)
            holder.designationView = view.findViewById(R.id.tvDesignation)
            holder.bottomView = view.findViewById(R.id.viewBottom)
            view.tag = holder
        } else {
            holder = convertView.tag as UserViewHolder
            view = convertView
        }
        // Both fields are rewritten on every call, so a recycled row never shows the previous
        // user's text.
        val model: User = users[position]
        holder.nameView.text = model.userNm
        holder.designationView.text = model.deptNm

        return view!!
    }

    inner class UserViewHolder {
        lateinit var nameView: TextView
        lateinit var designationView: TextView
        lateinit var bottomView: View
    }
}
