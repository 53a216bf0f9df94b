/*
 * Lists departments in a RecyclerView, starting with only the root departments filtered out of the
 * list given to the constructor. Each row shows a name chosen by locale, plus an arrow when the
 * department has subdepartments. Tapping a row highlights it and passes its position and item to
 * the fragment's searchDepSelect. Tapping the arrow clears the highlight and passes the same
 * values with isExpand set to true. The fragment can then load a different list through
 * updateListAsPerDept, while selectedDeptPos stays an index into whichever list is current.
 */
package com.lansabex.brity.drive.fragment.addRegisterPartner

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.identity.DriveHelper
import app.ui.click.DebouncedClickListener
import com.lansabex.brity.drive.R
import java.util.Locale

class SearchDepartmentAdapter(
    private val mSearchDepFragment: SearchDepFragment,
    searchDeptList: List<SearchDepartmentItem>
) : RecyclerView.Adapter<SearchDepartmentAdapter.ViewHolder>() {

    /**
     * Current rows, replaced first by the root filter in init and later by updateListAsPerDept.
     */
    private var searchDeptList: List<SearchDepartmentItem> = searchDeptList
    /**
     * Index of the highlighted row, where -1 means none; bindItem compares it with each row's
     * position.
     */
    private var selectedDeptPos = -1

    init {
        // Only root departments are listed at first
        this.searchDeptList = filterRootDept(searchDeptList as ArrayList<SearchDepartmentItem>)
    }

    private fun setSelectedDeptHighlighted(linLayout: LinearLayout)  {

        linLayout.setBackgroundColor(DriveHelper.getThemeColor(linLayout.context,R.attr.bottom_sheet_background_click_color,"default"))
    }

    /**
     * The default of -1 clears the highlight, and the full rebind repaints every visible row so
     * the old highlight goes away.
     */
    fun updateSelectedRowPos(_pos : Int = -1){
        selectedDeptPos = _pos
        notifyDataSetChanged()
    }
    /**
     * Returns the departments whose upper id equals their own id, and sets isChild on those that
     * have a direct child, which changes the shared items. Example: A(upper A), B(upper A),
     * C(upper B) gives [A] with A.isChild true.
     */
    fun filterRootDept(deptList: ArrayList<SearchDepartmentItem>): List<SearchDepartmentItem>{
        val rootDeptList = ArrayList<SearchDepartmentItem>()
        for (dept in deptList){
            if(dept.uprDeptId == dept.deptId){
                rootDeptList.add(dept)
            }
        }

        for (rootDept in rootDeptList){
            val childDepList = ArrayList<SearchDepartmentItem>()
            for (subDept in deptList){
                // The second check stops a root from counting itself as its own child.
                if(rootDept.deptId == subDept.uprDeptId && subDept.deptId != subDept.uprDeptId) {
                    childDepList.add(subDept)
                }
            }
            if(childDepList.isNotEmpty()){
                rootDept.isChild = true
            }
        }
        return rootDeptList
    }

    override fun getItemCount(): Int {
        return searchDeptList.size
    }

    interface OnSearchDepartmentSelect {
        fun searchDepSelect(pos: Int, searchModel : SearchDepartmentItem,
                            isExpand : Boolean = false)
    }

    /**
     * Shows the given list as it is, without root filtering, and keeps selectedDeptPos as it was.
     */
    fun updateListAsPerDept(deptList:  ArrayList<SearchDepartmentItem>){
        searchDeptList = deptList
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View, val parent: ViewGroup) :
        RecyclerView.ViewHolder(itemView) {

        private val tvDeptName: TextView = itemView.findViewById(R.id.tvDeptName) as TextView
        private val ivDeptArrow: ImageView = itemView.findViewById(R.id.ivDeptArrow) as ImageView
        private val rlRow: LinearLayout = itemView.findViewById(R.id.rlRow) as LinearLayout

        fun bindItem(searchModel: SearchDepartmentItem, pos: Int) {
            val deptPosition = pos

            var deptName = searchModel.deptNm
            val deptEngName = searchModel.deptEngNm

            // Korean and Chinese locales show the local name, others the English name
            var localLang =  Locale.getDefault()
            // Korean equality is exact: ko_KR matches KOREA, but plain ko falls to the
            // English name. Any Chinese locale matches by language.
            if (localLang == Locale.KOREA || localLang.language == Locale.CHINESE.language)   {
                deptName = deptName ?: ""
            }
            else{
                deptName = deptEngName ?: ""
            }

            // Writing the chosen name back means that after an English bind, deptNm holds the
            // English name for later binds and for the fragment.
            searchModel.deptNm = deptName
            tvDeptName.text = searchModel.deptNm


            // The arrow is reset on every bind because recycled views keep the previous row's
            // state.
            ivDeptArrow.visibility = View.GONE
            if(searchModel.isChild){
                ivDeptArrow.visibility = View.VISIBLE
            }

            // The background is set in both branches for the same reason, so a recycled row does
            // not keep a stale highlight.
            if (selectedDeptPos == pos){
                setSelectedDeptHighlighted(rlRow)
            }else{
                rlRow.setBackgroundColor(Color.TRANSPARENT)
            }

            // The listener reports deptPosition as captured at bind time, together with this row's
            // item.
            rlRow.setOnClickListener(object : DebouncedClickListener(){
                override fun onSingleClick(v: View) {
                    updateSelectedRowPos(_pos = deptPosition)
                    mSearchDepFragment.searchDepSelect(deptPosition, searchModel)
                    notifyDataSetChanged()
                }
            })


            // The arrow has its own listener, so tapping it clears the highlight and asks to
            // expand instead of selecting the row.
            ivDeptArrow.setOnClickListener(object : DebouncedClickListener(){
                override fun onSingleClick(v: View) {
                    updateSelectedRowPos(_pos = -1)
                    mSearchDepFragment.searchDepSelect(deptPosition, searchModel, isExpand = true)

                }
            })
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(searchDeptList[position], position)
    }

    /**
     * The row is inflated without attaching to the parent, because RecyclerView attaches it
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_dep_search, parent, false)
        return ViewHolder(view, parent)
    }


}
