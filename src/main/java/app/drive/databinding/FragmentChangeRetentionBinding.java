/*
 * Gives a screen's layout to code as a ViewDataBinding that keeps only the included toolbar
 * binding and two text views out of the many views its constructor receives. The constructor must
 * call super first, then store the toolbar binding, then register it with setContainedBinding, and
 * then store the two text views. Every other argument is accepted only to keep the positional
 * signature, and nothing reaches it through this class.
 */
package app.drive.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lansabex.brity.drive.helper.widget.AppSpinner;

/**
 * This is a abstract class for a binding layout file only.
 * Not a regular view binding class.
 */
public abstract class FragmentChangeRetentionBinding extends ViewDataBinding {
  /**
   * Only three of the constructor's views become fields: toolbarInclude, taken from
   * listProgressRequestBody, plus titleView and subtitleView. The rest are not stored.
   */
  public final ToolbarHeaderBinding toolbarInclude;
  public final TextView titleView;
  public final TextView subtitleView;
  /**
   * Most parameters share a type with their neighbours, such as the long run of TextView. Swapping
   * two of them still compiles and silently changes what titleView or subtitleView hold.
   */
  public FragmentChangeRetentionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout layoutFolderOptions, ConstraintLayout layoutNavigator,
      ConstraintLayout layoutSearch, View placeHolderSearch, AppCompatEditText etSearch,
      FrameLayout framelayoutListFixBottomSheet,
      FrameLayout framelayoutListPickCountBottomSheet, AppCompatImageView imageviewCancelSearch,
      AppCompatImageView ivBack, ImageView ivSortListFixBottomSheet,
      LinearLayout lLayoutDetailsListFixBottomSheet,
      LinearLayout lLayoutSortByListPickCountBottomSheet, LinearLayout layoutListMainFolder,
      LinearLayout layoutSearchedItem, ProgressBar listDownloadProgressBottomSheet,
      ProgressBar listUploadProgressBottomSheet,
      RelativeLayout listProgressUploadAndDownloadRealtime, RecyclerView rvFolderList,
      Space spCreateItem, AppSpinner spinnerListFixBottomSheet,
      AppSpinner spinnerSortByListPickCountBottomSheet,
      ScrollView svCreateItem, ToolbarHeaderBinding listProgressRequestBody,
      TextView tvCreateFileText, TextView tvCreateFolderText,
      TextView tvCreateSharedLinkText, TextView tvDetailsFileTypeLabelListFixBottomSheet,
      TextView tvDetailsNameLabelListFixBottomSheet,
      TextView tvDetailsNameValueListFixBottomSheet, TextView tvEmptyText,
      TextView tvListProgressFailedDownload, TextView tvListProgressFailedUpload,
      TextView tvListProgressingDownload, TextView tvListProgressingUpload,
      TextView tvManagerTitle, TextView tvPageHeader,
      TextView tvSearchedItemLabel, TextView tvSearchedItemValue, TextView tvUnitKB) {
    super(_bindingComponent, _root, _localFieldCount);
    // The field must be assigned before the setContainedBinding call below, which reads it.
    // Calling it first would register null in place of the toolbar binding.
    this.toolbarInclude = listProgressRequestBody;
    // Marks toolbarInclude as contained in this binding, so its rebinds are scheduled through this
    // one.
    setContainedBinding(this.toolbarInclude);
    // titleView takes the tvEmptyText view and subtitleView takes the tvPageHeader view. Code that
    // uses these fields therefore changes the empty-list text and the page header.
    this.titleView = tvEmptyText;
    this.subtitleView = tvPageHeader;
  }
}
