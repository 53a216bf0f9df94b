/*
 * Inflates each file in the layout directory into a fresh FrameLayout under a themed activity,
 * collecting every failure with its layout's name so one run reports all broken layouts.
 */
package com.lansabex.brity.drive;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.Robolectric;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lansabex.brity.drive.AppTestRunner;

/** Every layout of the app (src/main/res/layout) inflates with the app's theme: each view class and attribute resolves. */
@RunWith(AppTestRunner.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // an activity hosts the layouts' <fragment> tags
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        activity.setTheme(R.style.Theme_Light);
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            // The file name becomes the R.layout field name, e.g. "item_row.xml" gives "item_row";
            // a file with no matching field fails the lookup and is recorded.
            String name = file.replace(".xml", "");
            try {
                // Attaching to a parent lets <merge> layouts inflate and the root's layout params
                // resolve.
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(inflater.getContext()), true));
            } catch (Exception | Error e) {
                // Error is caught too, so one bad layout does not stop the rest.
                failed.add(name + ": " + e);
            }
        }
        Assert.assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
