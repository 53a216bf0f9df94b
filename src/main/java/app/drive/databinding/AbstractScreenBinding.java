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
public abstract class AbstractScreenBinding extends ViewDataBinding {
  /**
   * Only three of the constructor's views become fields: headerLayout, taken from
   * listProgressRequestBody, plus emptyText and pageHeader. The rest are not stored.
   */
  public final ProgressRequestBody headerLayout;
  public final TextView emptyText;
  public final TextView pageHeader;
  public AbstractScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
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
      ScrollView svCreateItem, ProgressRequestBody listProgressRequestBody,
      TextView tvCreateFileText, TextView tvCreateFolderText,
      TextView tvCreateSharedLinkText, TextView tvDetailsFileTypeLabelListFixBottomSheet,
      TextView tvDetailsNameLabelListFixBottomSheet,
      TextView tvDetailsNameValueListFixBottomSheet, TextView tvEmptyText,
      TextView tvListProgressFailedDownload, TextView tvListProgressFailedUpload,
      TextView tvListProgressingDownload, TextView tvListProgressingUpload,
      TextView tvManagerTitle, TextView tvPageHeader,
      TextView tvSearchedItemLabel, TextView tvSearchedItemValue, TextView tvUnitKB) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerLayout = listProgressRequestBody;
    // Marks headerLayout as contained in this binding, so its rebinds are scheduled through this
    // one.
    setContainedBinding(this.headerLayout);
    this.emptyText = tvEmptyText;
    this.pageHeader = tvPageHeader;
  }
}
