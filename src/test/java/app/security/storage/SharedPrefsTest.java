package app.security.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.lansabex.brity.drive.AppTestRunner;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The encrypted preferences share one cipher per store; SessionStore saves on threads of its own while the app reads. */
@RunWith(AppTestRunner.class)
public class SharedPrefsTest {
    @Test
    public void valuesSavedAndReadOnSeveralThreadsAtOnceReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<?>> saves = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            String passcode = "13579" + t;
            saves.add(threads.submit(() -> {
                for (int i = 0; i < 300; i++) {
                    AppPreferences.INSTANCE.setAppPasscode(context, passcode);
                    AppPreferences.INSTANCE.getAppPasscode(context); // decrypts whichever thread saved last
                }
                return null;
            }));
        }
        for (Future<?> save : saves) save.get(); // a garbled value throws here
        threads.shutdown();
        AppPreferences.INSTANCE.setAppPasscode(context, "246810");
        assertEquals("246810", AppPreferences.INSTANCE.getAppPasscode(context));
    }
}
