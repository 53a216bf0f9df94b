/*
 * Abstract base binding for a dialog layout that holds an included progress-bar binding, a title
 * text view and a message string for subclasses to bind.
 */
package app.drive.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * This is a abstract class for a binding layout file only.
 * Not a regular view binding class.
 */
public abstract class AbstractDialogBinding extends ViewDataBinding {
    public final RelativeLayoutBinding progressBar;
    public String message;

    public final AppCompatTextView titleView;

    public AbstractDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    RelativeLayoutBinding progressBar, AppCompatTextView titleView,
                                    AppCompatTextView tvNote, AppCompatTextView tvOk, AppCompatTextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        // Registering the included binding as a child ties its lifecycle and rebinding to this
        // dialog binding.
        setContainedBinding(this.progressBar);
        this.titleView = titleView;
    }

}
