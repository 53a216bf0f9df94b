/*
 * Keeps the crumbs list and the children of crumbStrip in the same order, one TextView per crumb.
 * addCrumb appends a crumb's view, sets its position to its index and scrolls the row to its right
 * end. removeCrumbAt renumbers the crumbs that follow the removed one. A tap on a crumb's view
 * runs selectCrumb, which records the selection and reports it to the selection listener. The
 * crumb-view listener hears when the row gains its second crumb, and again when it falls back to
 * one crumb or is cleared from more than one.
 */
package com.lansabex.brity.drive.breadcrumb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder path shown above a list: one crumb per opened folder, in a row that scrolls sideways.
 * Tapping a crumb selects it; the screens move to that folder and drop the crumbs after it.
 */
public class BreadcrumbLayout extends HorizontalScrollView {

    /**
     * selectCrumb calls onBreadcrumbReselected when the tapped crumb was already selected.
     * Otherwise it calls onBreadcrumbUnselected for the previous crumb, if there is one, and then
     * onBreadcrumbSelected.
     */
    public interface OnBreadcrumbSelectedListener {
        void onBreadcrumbSelected(Breadcrumb breadcrumb);

        void onBreadcrumbUnselected(Breadcrumb breadcrumb);

        void onBreadcrumbReselected(Breadcrumb breadcrumb);
    }

    /** Told when the path leaves its root crumb and when it is back at the root. */
    public interface OnCrumbViewChangedListener {
        /**
         * removeCrumbAt calls this when one crumb is left. removeAllCrumbs calls it after
         * clearing, when there were two or more crumbs, so the row is empty by then.
         */
        void onCrumbViewBackToRoot();

        /**
         * Called only from addCrumb, when the crumb being added is the second.
         */
        void onCrumbViewEscapeRoot();
    }

    /**
     * An inner class, so it is created through newCrumb and belongs to this layout. Its view stays
     * null until addCrumb creates one.
     */
    public final class Breadcrumb {
        private CharSequence text;
        private Object tag;
        /**
         * Stays -1 until the crumb is added, and goes back to -1 after it is removed.
         */
        private int position = -1;
        private TextView view;

        /**
         * Before the crumb is added, this only stores the text that addCrumb later shows.
         */
        public Breadcrumb setText(CharSequence text) {
            this.text = text;
            if (view != null) view.setText(text);
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public Breadcrumb setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public int getPosition() {
            return position;
        }

        public String toString() {
            return String.valueOf(text);
        }
    }

    private final LinearLayout crumbStrip;
    private final List<Breadcrumb> crumbs = new ArrayList<>();
    private Breadcrumb selectedCrumb;
    /**
     * Set by an animated addCrumb and cleared in the same posted task that starts the smooth
     * scroll. It therefore covers the wait before that task runs.
     */
    private boolean animating;
    private OnBreadcrumbSelectedListener onBreadcrumbSelectedListener;
    private OnCrumbViewChangedListener onCrumbViewChangedListener;

    public BreadcrumbLayout(Context context) {
        this(context, null);
    }

    public BreadcrumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        crumbStrip = new LinearLayout(context);
        crumbStrip.setOrientation(LinearLayout.HORIZONTAL);
        crumbStrip.setGravity(Gravity.CENTER_VERTICAL);
        // The width is WRAP_CONTENT, so the strip grows wider than this view and the row can
        // scroll.
        addView(crumbStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public Breadcrumb newCrumb() {
        return new Breadcrumb();
    }

    public void addCrumb(Breadcrumb crumb, boolean setSelected, boolean animate) {
        int countBefore = crumbs.size();
        crumb.position = countBefore;
        TextView view = new TextView(getContext());
        // Every crumb after the first gets a separator. Crumbs "Root" then "A" show "Root" and "
        // >  A".
        view.setText(countBefore == 0 ? crumb.text : "  >  " + crumb.text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setOnClickListener(v -> selectCrumb(crumb));
        crumb.view = view;
        crumbs.add(crumb);
        crumbStrip.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Selecting here does not call the selection listener, and passing false keeps the earlier
        // selection.
        if (setSelected) selectedCrumb = crumb;
        if (countBefore == 1 && onCrumbViewChangedListener != null) {
            onCrumbViewChangedListener.onCrumbViewEscapeRoot();
        }
        if (animate) {
            animating = true;
            // Posted so that the strip has laid out the new view first. Scrolling to the strip's
            // full width stops at the right end.
            post(() -> {
                smoothScrollTo(crumbStrip.getWidth(), 0);
                animating = false;
            });
        } else {
            post(() -> scrollTo(crumbStrip.getWidth(), 0));
        }
    }

    public void removeCrumbAt(int position) {
        // A position outside the list is ignored.
        if (position < 0 || position >= crumbs.size()) return;
        Breadcrumb removed = crumbs.remove(position);
        crumbStrip.removeView(removed.view);
        removed.position = -1;
        // Renumbers the crumbs that follow. Removing position 1 from three crumbs moves the old
        // crumb 2 to position 1.
        for (int i = position; i < crumbs.size(); i++) crumbs.get(i).position = i;
        // If the selected crumb was removed, the selection moves to the last crumb, or to null
        // when none are left.
        if (selectedCrumb == removed) selectedCrumb = crumbs.isEmpty() ? null : crumbs.get(crumbs.size() - 1);
        if (crumbs.size() == 1 && onCrumbViewChangedListener != null) {
            onCrumbViewChangedListener.onCrumbViewBackToRoot();
        }
    }

    public void removeAllCrumbs() {
        // Read before clearing, because the back-to-root call depends on the old count.
        boolean wasOutOfRoot = crumbs.size() > 1;
        crumbs.clear();
        crumbStrip.removeAllViews();
        selectedCrumb = null;
        if (wasOutOfRoot && onCrumbViewChangedListener != null) {
            onCrumbViewChangedListener.onCrumbViewBackToRoot();
        }
    }

    public Breadcrumb getCrumbAt(int position) {
        return position >= 0 && position < crumbs.size() ? crumbs.get(position) : null;
    }

    public int getCrumbCount() {
        return crumbs.size();
    }

    public boolean isBreadCrumAnimating() {
        return animating;
    }

    /**
     * The selection is recorded even when no listener is set.
     */
    private void selectCrumb(Breadcrumb crumb) {
        Breadcrumb previous = selectedCrumb;
        selectedCrumb = crumb;
        if (onBreadcrumbSelectedListener == null) return;
        if (previous == crumb) {
            onBreadcrumbSelectedListener.onBreadcrumbReselected(crumb);
        } else {
            if (previous != null) onBreadcrumbSelectedListener.onBreadcrumbUnselected(previous);
            onBreadcrumbSelectedListener.onBreadcrumbSelected(crumb);
        }
    }

    public OnBreadcrumbSelectedListener getOnBreadcrumbSelectedListener() {
        return onBreadcrumbSelectedListener;
    }

    public void setOnBreadcrumbSelectedListener(OnBreadcrumbSelectedListener listener) {
        onBreadcrumbSelectedListener = listener;
    }

    public OnCrumbViewChangedListener getOnCrumbViewChangedListener() {
        return onCrumbViewChangedListener;
    }

    public void setOnCrumbViewChangedListener(OnCrumbViewChangedListener listener) {
        onCrumbViewChangedListener = listener;
    }
}
