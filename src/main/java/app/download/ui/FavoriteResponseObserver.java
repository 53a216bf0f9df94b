/*
 * LiveData observer that holds the values needed to finish a favorite action. On each emitted
 * value it calls DriveItemActionsFragment.onFavoriteResponse with them and the value cast to
 * ApiResponse. The arguments keep the constructor's relative order, minus the fragment receiver
 * and favOwner. Unlike FavViewModelObserver, it calls onFavoriteResponse rather than
 * onBulkResponse, and its constructor takes preferred before objId and onpstId. All fields are
 * final, so repeated emissions reuse the same list, position, adapter and views.
 */
package app.download.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lansabex.brity.drive.data.base.ApiResponse;

import app.drive.list.adapter.MyFilesAdapter;
import app.drive.viewmodel.DriveApiViewModel;

import kotlin.jvm.internal.Ref;

import java.util.ArrayList;

// Callback class for DriveItemActionsFragment
public final class FavoriteResponseObserver implements Observer {

    private final DriveItemActionsFragment fragment;
    private final String preferred;
    private final ArrayList favItems;
    private final int favPosition;
    private final Ref.ObjectRef favOwner;
    private final MyFilesAdapter favHost;
    private final Runnable favCallback;
    private final DriveApiViewModel driveViewModel;
    private final String objId;
    private final String onpstId;
    private final View favRoot;
    private final ShimmerFrameLayout favShimmer;
    private final LinearLayout favList;

    /**
     * Arguments are positional. preferred, objId and onpstId are all String, so swapping two
     * of them still compiles.
     */
    public FavoriteResponseObserver(DriveItemActionsFragment fragment, String preferred, ArrayList favItems, int favPosition, Ref.ObjectRef favOwner, MyFilesAdapter favHost, Runnable favCallback, DriveApiViewModel driveViewModel, String objId, String onpstId, View favRoot, ShimmerFrameLayout favShimmer, LinearLayout favList) {
        this.fragment = fragment;
        this.preferred = preferred;
        this.favItems = favItems;
        this.favPosition = favPosition;
        this.favOwner = favOwner;
        this.favHost = favHost;
        this.favCallback = favCallback;
        this.driveViewModel = driveViewModel;
        this.objId = objId;
        this.onpstId = onpstId;
        this.favRoot = favRoot;
        this.favShimmer = favShimmer;
        this.favList = favList;
    }

    /**
     * An emitted value of another type throws ClassCastException here, so the fragment is never
     * reached for it, while null passes the cast unchanged.
     */
    @Override
    public final void onChanged(Object obj) {
        this.fragment.onFavoriteResponse(
                this.preferred, this.favItems, this.favPosition,
                this.favHost, this.favCallback, this.driveViewModel,
                this.objId, this.onpstId, this.favRoot, this.favShimmer,
                this.favList, (ApiResponse) obj);
    }
}
