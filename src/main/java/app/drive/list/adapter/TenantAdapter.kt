/*
 * Shows tenants as rows of a name and a radio button, and reports taps to an optional
 * TenantSelectListener. The constructor clears the selected flag on every tenant it is given, so
 * all radios start unchecked. Binding only mirrors that flag and a tap does not change it. A radio
 * therefore shows checked only if the flag is set elsewhere and the row is bound again.
 */
package app.drive.list.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.data.common.AppTenant

class TenantAdapter(
    private var tenants: List<AppTenant>,
    private val listener: TenantSelectListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // This changes the tenant objects themselves, which the caller's list also holds.
        for (t in tenants) t.selected = false
    }

    override fun getItemCount(): Int = tenants.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = tenants[position]
        val vh = holder as TenantViewHolder
        vh.nameView.text = item.name
        vh.radioButton.isChecked = item.selected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TenantViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.company_name_item_row, parent, false)
        )
    }

    interface TenantSelectListener {
        fun onTenantSelected(position: Int, tenant: AppTenant)
    }

    inner class TenantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tvCompanyName)
        val radioButton: RadioButton = itemView.findViewById(R.id.rbCompany)

        init {
            itemView.setOnClickListener { onItemClicked(this@TenantAdapter, this, it) }
        }

        private fun onItemClicked(
            tenantAdapter: TenantAdapter, item: TenantViewHolder,
            itemView: View?
        ) {
            // The position is taken at tap time. A holder no longer bound to a row reports
            // NO_POSITION, and the tap is dropped.
            val position = item.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            tenantAdapter.listener?.onTenantSelected(position, tenantAdapter.tenants[position])
        }
    }

}
