/*
 * Covers the profile screens against a stub server started fresh for each test. The first test
 * reaches another user's profile from a shared file's details and checks the mail, mobile and
 * phone actions through the intents they start. The second replaces the signed-in user's photo
 * with a gallery pick that passes through a cropper. The third signs out and checks the result in
 * four places: the server's push registration, the stored token, the in-memory token, and the next
 * app start.
 */
package com.lansabex.brity.drive.fragment.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import app.auth.TokenHolder;
import app.security.storage.AppPreferences;
import com.lansabex.brity.drive.activity.auth.login.LoginActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;

/** A user's profile (the owner of a shared file) with mail and dial; my own profile's photo from the gallery, cropped; sign out. */
@RunWith(AppTestRunner.class)
public class UserProfileFragmentTest {
    private DriveServer server;

    /**
     * Runs before each test; the property must be set before any screen starts talking to the
     * server.
     */
    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() { server.stop(); }

    @Test
    public void ownerOfASharedFileIsShownMailedAndDialed() throws Exception {
        // Signs in to home, then opens the shared-to-me list, where the file's item sheet leads to
        // its details.
        Activity screen = AppStart.reachable(AppStart.toHome("alice", "Passw0rd!", "135790"));
        AppStart.click(screen.findViewById(R.id.llSharedToMe));
        AppStart.itemSheet(AppStart.reachable(AppStart.follow(screen, 3000)), "Plan.txt", R.id.lin_info_history); // the file's details
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.ownerName));                                    // its owner, Bob
        AppStart.reachable(AppStart.follow(screen, 3000));
        // The profile shows name, team, mail and two numbers; the checks below tie the first
        // number to the mobile icon and the second to the phone icon.
        assertTrue(AppStart.visibleTexts(screen).containsAll(List.of("Bob Lee", "Design Team", "bob@example.com", "+1-555-11002", "+1-555-01002")));

        // Clears the queue of started activities, so the next read is the intent of the mail tap
        // and not one left over from navigation.
        shadowOf(screen).clearNextStartedActivities();
        AppStart.click(screen.findViewById(R.id.ivEmail));
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // in a chooser
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The extra must be an array holding only the owner's address.
        assertArrayEquals(new String[] {"bob@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        AppStart.follow(screen, 600);
        AppStart.click(screen.findViewById(R.id.ivMobile));
        // The mobile icon's intent carries the tel: Uri of the first number; only its data is
        // checked here, while the phone's action is checked too.
        assertEquals("tel:+1-555-11002", shadowOf(screen).getNextStartedActivity().getDataString());
        AppStart.follow(screen, 600);
        AppStart.click(screen.findViewById(R.id.ivPhone));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // The phone icon must open the dialer with the number, not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-555-01002", dial.getDataString());
    }

    @Test
    public void myPhotoFromTheGalleryIsCroppedAndUploaded() throws Exception {
        // A real 40 by 30 PNG lets the cropper decode the pick; mkdirs first, because
        // FileOutputStream does not create the Pictures folder.
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/me.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        // The profile row in Settings opens the signed-in user's own profile.
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.userProfileLL));
        AppStart.reachable(AppStart.follow(screen, 3000));
        assertTrue(AppStart.visibleTexts(screen).containsAll(List.of("Alice Kim", "Drive Team", "alice@example.com")));

        // The camera icon on the profile opens a bottom sheet of photo sources.
        AppStart.click(screen.findViewById(R.id.ivCamIcon));
        AppStart.follow(screen, 1000);
        View options = ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet); // the sheet; around it closes it
        assertEquals(List.of(), AppStart.unreachable(options));
        assertTrue(AppStart.tapAround(options, screen.getString(R.string.Gallery)));
        // Flushes the main looper so the chooser started by the Gallery tap can be read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The started activity is a chooser; the pick intent wrapped in its EXTRA_INTENT is the
        // one that must be ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result is delivered against the chooser's intent, carrying the picture's file Uri.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity crop = AppStart.reachable(AppStart.follow(screen, 2000)); // the cropper opens on the picked picture
        // The cropper's button is found by its text on the whole window.
        assertTrue(AppStart.tap(crop.getWindow().getDecorView(), "Crop"));
        AppStart.follow(crop, 4000);
        assertEquals(List.of(screen.getString(R.string.profile_pic_updated_successfully)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        // After the upload, the profile image view must be visible on the profile screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.userProfileIcon).getVisibility());
    }

    /** Settings, Profile, Sign out, confirmed: the device leaves push, the token is dropped, the app closes, and the next start asks to sign in. */
    @Test
    public void signOutClearsTheSessionAndClosesTheApp() throws Exception {
        // Signs in first, so the push token below is registered for this user.
        Activity screen = AppStart.toDashboard("alice", "Passw0rd!", "135790");
        // Builds the push listener service directly and hands it a new token, as the platform
        // would on a token refresh.
        org.robolectric.Robolectric.buildService(com.lansabex.brity.drive.service.notification.FCMListenerService.class).create().get().onNewToken("fcm-token-1");
        screen = AppStart.more(screen, "Settings");
        // This precondition makes the later null check meaningful: the server held the key before
        // sign-out.
        assertEquals("fcm-token-1", server.pushKeyOf("alice@example.com"));
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.userProfileLL));
        assertTrue(AppStart.visibleTexts(AppStart.reachable(AppStart.follow(screen, 3000))).contains("alice@example.com"));
        // Sign out has no id lookup here; it is found by its text anywhere on the window.
        assertTrue(AppStart.tapAround(screen.getWindow().getDecorView(), "Sign out"));
        AppStart.follow(screen, 1000);
        View confirm = ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet); // the sheet; around it closes it
        assertEquals(List.of(), AppStart.unreachable(confirm));
        assertTrue(AppStart.tap(confirm, screen.getString(R.string.Ok)));
        AppStart.follow(screen, 5000);
        // Confirming must finish the activity.
        assertTrue(screen.isFinishing());
        assertNull(server.pushKeyOf("alice@example.com"));
        // The session must be gone from the persisted preferences and from the in-memory holder
        // alike.
        assertNull(AppPreferences.INSTANCE.getToken(screen));
        assertNull(TokenHolder.INSTANCE.getToken());
        // AppStart.run starts the app anew; landing on LoginActivity shows that nothing kept the
        // session.
        assertEquals(LoginActivity.class, AppStart.run(10_000).getClass());
    }
}
