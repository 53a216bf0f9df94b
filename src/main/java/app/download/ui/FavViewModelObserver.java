/*
 * LiveData observer that carries the state of one favorite request into the fragment's response
 * handler. The constructor captures twelve values. On each change, onChanged casts the value to
 * ApiResponse and passes it, with every other captured value, to
 * DriveItemActionsFragment.onBulkResponse. All fields are final, so every emission is handled with
 * the same list, adapter, position, callback and views.
 */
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
     * Here preferred is a String, unlike the Ref.ObjectRef-typed favOwner in FavoriteResponseObserver. The two
     * observers are not interchangeable.
     */
    private final String objId;
    private final String onpstId;
    private final DriveApiViewModel driveViewModel;
    private final DriveItemActionsFragment fragment;
    private final String preferred;
    private final ArrayList favItems;
    private final MyFilesAdapter favHost;
    private final int favPosition;
    private final Runnable favCallback;
    private final View favRoot;
    private final ShimmerFrameLayout favShimmer;
    private final LinearLayout favList;

    /**
     * Arguments are positional. objId, onpstId and preferred are all String, so a swap still
     * compiles.
     */
    public FavViewModelObserver(String objId, String onpstId, DriveApiViewModel driveViewModel, DriveItemActionsFragment fragment, String preferred, ArrayList favItems, int favPosition, MyFilesAdapter favHost, Runnable favCallback, View favRoot, ShimmerFrameLayout favShimmer, LinearLayout favList) {
        this.objId = objId;
        this.onpstId = onpstId;
        this.driveViewModel = driveViewModel;
        this.fragment = fragment;
        this.preferred = preferred;
        this.favItems = favItems;
        this.favPosition = favPosition;
        this.favHost = favHost;
        this.favCallback = favCallback;
        this.favRoot = favRoot;
        this.favShimmer = favShimmer;
        this.favList = favList;
    }

    /**
     * The raw Observer type lets any object arrive here, and a value that is not an ApiResponse
     * fails the cast with ClassCastException before the fragment is called. Null passes the cast.
     * favPosition stays the value given at construction even if favItems changes between
     * emissions.
     */
    @Override
    public final void onChanged(Object obj) {
        fragment.onBulkResponse(objId, onpstId, driveViewModel, preferred, favItems, favPosition, favHost, favCallback, favRoot, favShimmer, favList, (ApiResponse) obj);
    }
}
