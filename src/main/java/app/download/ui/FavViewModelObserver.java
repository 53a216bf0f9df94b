package app.download.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lansabex.brity.drive.data.base.ApiResponse;

import app.drive.list.adapter.MyFilesAdapter;
import app.drive.viewmodel.DriveApiViewModel;

import java.util.ArrayList;

// Callback class for DriveItemActionsFragment
public final class FavViewModelObserver implements Observer {

    /**
     * Here favOwner is a String, unlike the Ref.ObjectRef-typed owner in FavoriteResponseObserver. The two
     * observers are not interchangeable.
     */
    private final String favKey;
    private final String favTitle;
    private final DriveApiViewModel favSelection;
    private final DriveItemActionsFragment favViewModel;
    private final String favOwner;
    private final ArrayList favItems;
    private final MyFilesAdapter favHost;
    private final int favPosition;
    private final Runnable favCallback;
    private final View favRoot;
    private final ShimmerFrameLayout favShimmer;
    private final LinearLayout favList;

    /**
     * Arguments are positional. favKey, favTitle and favOwner are all String, so a swap still
     * compiles.
     */
    public FavViewModelObserver(String favKey, String favTitle, DriveApiViewModel favSelection, DriveItemActionsFragment favViewModel, String favOwner, ArrayList favItems, int favPosition, MyFilesAdapter favHost, Runnable favCallback, View favRoot, ShimmerFrameLayout favShimmer, LinearLayout favList) {
        this.favKey = favKey;
        this.favTitle = favTitle;
        this.favSelection = favSelection;
        this.favViewModel = favViewModel;
        this.favOwner = favOwner;
        this.favItems = favItems;
        this.favPosition = favPosition;
        this.favHost = favHost;
        this.favCallback = favCallback;
        this.favRoot = favRoot;
        this.favShimmer = favShimmer;
        this.favList = favList;
    }

    /**
     * Each emitted value must be an ApiResponse or the cast throws ClassCastException.
     */
    @Override
    public final void onChanged(Object obj) {
        favViewModel.onBulkResponse(favKey, favTitle, favSelection, favOwner, favItems, favPosition, favHost, favCallback, favRoot, favShimmer, favList, (ApiResponse) obj);
    }
}
