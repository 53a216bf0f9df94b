package app.drive.base.ui.generated.callback;

import android.view.View;

/**
 * The click listener the data-binding compiler makes for a binding's click expressions: it hands
 * each click to the binding with the id of the expression it was made for.
 */
public final class ClickListener implements View.OnClickListener {
    final ClickCallbackHandler mListener;
    final int mSourceId;

    public ClickListener(ClickCallbackHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickCallbackHandler {
        void onClick(int sourceId, View callbackArg_0);
    }
}
