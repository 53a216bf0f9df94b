package com.lansabex.brity.drive;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lansabex.brity.drive.activity.common.BaseIntroActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.DriveServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start (`mvn test -Pstart`): the server stand-in on 127.0.0.1, the base-URL setting,
 * the launcher activity started as the launcher starts it; then the app runs its own flow, and the host starts
 * each activity the app asks for, answers the system permission request as a user who allows it (after tapping
 * OK on the app's own explanation), prints the texts of the screen reached and writes target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = run(10_000);
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : visibleTexts(screen)) System.out.println("  " + text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                for (String text : visibleTexts(dialog.getWindow().getDecorView())) System.out.println("  " + text);
            }
            System.out.println("PNG: " + screenshot(screen, new File("target/start.png")));
        } finally {
            server.stop();
        }
    }

    /** The activities below the top one, each with the intent that started the one above it. */
    private static final java.util.ArrayDeque<Object[]> BACK_STACK = new java.util.ArrayDeque<>();

    /** The activities the app opened since the last run, in order. */
    public static final List<Class<? extends Activity>> OPENED = new ArrayList<>();

    /** Launches the launcher activity and follows the app's own navigation for up to millis of app time. */
    public static Activity run(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        return run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), millis);
    }

    /** As run, with the intent that starts BaseIntroActivity (e.g. another app's share). */
    public static Activity run(Intent intent, long millis) throws InterruptedException {
        BACK_STACK.clear();
        OPENED.clear();
        return follow(Robolectric.buildActivity(BaseIntroActivity.class, intent).setup().get(), millis);
    }

    /** Signs in on the login screen as a user does: id, its company (the first of several), password, "Sign in". */
    public static Activity signIn(Activity login, String id, String password) throws InterruptedException {
        for (int i = 0; i < 50 && login.findViewById(R.id.idInputEditTextView) == null; i++) login = follow(login, 200); // a slow machine
        ((TextView) login.findViewById(R.id.idInputEditTextView)).setText(id);
        login.findViewById(R.id.ivCompanyArrow).performClick();
        follow(login, 1000);
        Dialog companies = ShadowDialog.getLatestDialog();
        if (companies != null && companies.isShowing()) { // several companies: the first one
            ((androidx.recyclerview.widget.RecyclerView) companies.findViewById(R.id.rvCompany)).getChildAt(0).performClick();
            companies.findViewById(R.id.tvOk).performClick();
        }
        ((TextView) login.findViewById(R.id.pwdInputEditTextView)).setText(password);
        click(login.findViewById(R.id.signInBtn));
        return follow(login, 5000);
    }

    /** From the start, signs in and sets up a numeric screen lock with pin as a new user does, on to the dashboard. */
    public static Activity toDashboard(String id, String password, String pin) throws InterruptedException {
        return toDashboard(run(10_000), id, password, pin);
    }

    /** As toDashboard, from the login screen reached. */
    public static Activity toDashboard(Activity login, String id, String password, String pin) throws InterruptedException {
        Activity screen = sso.agent.LockCipherService.loginId != null ? login : signIn(login, id, password); // the SSO agent signed the app in
        tap(screen.getWindow().getDecorView(), screen.getString(R.string.passcode_type_option_numeric));
        screen = follow(screen, 1000);
        for (int round = 0; round < 2; round++) { // enter, then confirm
            for (char digit : pin.toCharArray()) tap(screen.getWindow().getDecorView(), String.valueOf(digit));
            screen = follow(screen, 1500);
        }
        Dialog offer = ShadowDialog.getLatestDialog(); // a device that reads fingerprints offers them: not now
        if (offer != null && offer.isShowing()) tap(offer.getWindow().getDecorView(), screen.getString(R.string.cancel));
        return follow(screen, 5000);
    }

    /** toDashboard, then leaves the first sign-in's tutorial with its close button, on to the home screen. */
    public static Activity toHome(String id, String password, String pin) throws InterruptedException {
        Activity screen = toDashboard(id, password, pin);
        click(screen.findViewById(R.id.btnClose));
        return follow(screen, 3000);
    }

    /** Follows the app's own navigation from top for up to millis of app time. */
    public static Activity follow(Activity top, long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.PermissionsRequest answered = null;
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(30); // background work (HTTP, database) runs in real time
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()
                    && visibleTexts(dialog.getWindow().getDecorView()).toString().startsWith("[" + app.getString(R.string.app_permissions_desc))) {
                tap(dialog.getWindow().getDecorView(), app.getString(R.string.Ok));
            }
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null) { // Android resolves an action to the activity declaring it
                android.content.pm.ResolveInfo declarer = app.getPackageManager().resolveActivity(next.intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (declarer != null) next.intent.setClassName(declarer.activityInfo.packageName, declarer.activityInfo.name);
            }
            if (next != null && next.intent.getComponent() != null) {
                try {
                    Class<? extends Activity> type =
                            Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // a forwarded result goes where top's own would have gone: top's entry passes to the started one
                    boolean forward = (next.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && !BACK_STACK.isEmpty();
                    if (!forward) BACK_STACK.push(new Object[] {top, next});
                    OPENED.add(type);
                    org.robolectric.android.controller.ActivityController<? extends Activity> started = Robolectric.buildActivity(type, new Intent(next.intent));
                    // started for a result: Android tells the started activity who called it
                    if (next.requestCode >= 0 || forward) shadowOf(started.get()).setCallingPackage(top.getPackageName());
                    top = started.setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (top.isFinishing() && !BACK_STACK.isEmpty()) {
                // back to the activity below; one that started it for a result receives it
                Object[] below = BACK_STACK.pop();
                Activity parent = (Activity) below[0];
                ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) below[1];
                if (!parent.isFinishing() && started.requestCode >= 0) {
                    shadowOf(parent).receiveResult(started.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                top = parent;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Taps the first shown view whose text is the given one, as a user would; false when none shows or, laid out, it lies off the screen or is disabled. */
    public static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (!view.isLaidOut() || view.getGlobalVisibleRect(new android.graphics.Rect())) && view.isEnabled() && view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps the nearest clickable view around the shown text (a list row), as a user would; false when none shows or, laid out, it lies off the screen or is disabled. */
    public static boolean tapAround(View view, String text) {
        TextView shown = find(view, text);
        for (View v = shown; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) return (!v.isLaidOut() || onScreen(v)) && v.isEnabled() && v.performClick();
        }
        return false;
    }

    /** The screen, once the walk finds every shown control a user can reach (see unreachable). */
    public static Activity reachable(Activity screen) {
        List<String> unreachable = unreachable(screen.getWindow().getDecorView());
        if (!unreachable.isEmpty()) throw new AssertionError("a user can't reach " + unreachable);
        return screen;
    }

    /** The texts of the list's rows, each scrolled to as a user scrolls a list longer than the screen; then back to its top. */
    public static List<String> listed(Activity screen, int list) throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView rows = screen.findViewById(list);
        java.util.Set<String> texts = new java.util.LinkedHashSet<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            texts.addAll(visibleTexts(follow(screen, 100).findViewById(list)));
        }
        rows.scrollToPosition(0);
        follow(screen, 300);
        return new ArrayList<>(texts);
    }

    /** Taps the view as a user would: scrolled to where it shows, it must lie on the screen (or in a bottom sheet) with a size, and be enabled. */
    public static void click(View view) {
        if (!view.isShown() || !onScreen(view))
            throw new AssertionError("a user can't tap " + describe(view) + (view.isShown() ? " (" + view.getWidth() + "x" + view.getHeight() + ")" : " (hidden)") + ": " + unreachable(view.getRootView()));
        if (!view.isEnabled()) throw new AssertionError("a tap on the disabled " + describe(view) + " does nothing");
        view.performClick();
    }

    /** Whether the view, scrolled into sight as a user scrolls, shows with a size on the screen or in a bottom sheet the user drags open. */
    private static boolean onScreen(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (inSheet(v)) return view.getWidth() > 0 && view.getHeight() > 0;
        }
        return view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static boolean inSheet(View v) {
        return v.getLayoutParams() instanceof androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
                && ((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) v.getLayoutParams()).getBehavior()
                instanceof com.google.android.material.bottomsheet.BottomSheetBehavior;
    }

    /**
     * The shown views with a click listener or a text that a user can't reach (no size on the screen, outside anything
     * that scrolls or a bottom sheet), and the tap targets that show nothing.
     */
    public static List<String> unreachable(View root) {
        List<String> found = new ArrayList<>();
        walk(root, found);
        return found;
    }

    private static void walk(View view, List<String> found) {
        walk(view, false, found);
    }

    private static void walk(View view, boolean scrolls, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        scrolls |= view instanceof android.widget.ScrollView || view instanceof androidx.core.widget.NestedScrollView
                || view instanceof androidx.recyclerview.widget.RecyclerView || view instanceof android.widget.AbsListView
                || view instanceof androidx.viewpager.widget.ViewPager || inSheet(view);
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (!scrolls && (text || view.hasOnClickListeners()) && !view.getGlobalVisibleRect(new android.graphics.Rect())) found.add(describe(view));
        else if (view.hasOnClickListeners() && !shows(view)) found.add(describe(view) + " shows nothing");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) walk(((ViewGroup) view).getChildAt(i), scrolls, found);
    }

    private static boolean shows(View view) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null
                || java.util.Arrays.stream(((TextView) view).getCompoundDrawables()).anyMatch(java.util.Objects::nonNull))) return true;
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) return true;
        if (view.getBackground() != null && !(view.getBackground() instanceof android.graphics.drawable.RippleDrawable)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    private static String describe(View view) {
        String name = view.getClass().getSimpleName();
        try { name = view.getResources().getResourceEntryName(view.getId()); } catch (RuntimeException none) { } // no id, or a made one
        return view instanceof TextView ? name + " \"" + ((TextView) view).getText() + "\"" : name;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Leaves the first sign-in's tutorial, then picks the item with that text from the bottom bar's More menu. */
    public static Activity more(Activity dashboard, String item) throws InterruptedException {
        if (dashboard.findViewById(R.id.btnClose) != null) dashboard.findViewById(R.id.btnClose).performClick();
        click(follow(dashboard, 3000).findViewById(R.id.ivMore));
        follow(dashboard, 500);
        android.widget.ListView list = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(item)) list.performItemClick(list.getChildAt(i), i, i);
        }
        return follow(dashboard, 3000);
    }

    /** Opens the item sheet of the shown row named name (the row's "more"), then taps the sheet's action. */
    public static Activity itemSheet(Activity screen, String name, int action) throws InterruptedException {
        View row = find(screen.findViewById(R.id.navHostFragment), name);
        while (row.findViewById(R.id.more) == null) row = (View) row.getParent();
        click(row.findViewById(R.id.more));
        follow(screen, 1000);
        click(ShadowDialog.getLatestDialog().findViewById(action));
        return follow(screen, 3000);
    }

    public static File screenshot(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out.getAbsoluteFile();
    }
}
