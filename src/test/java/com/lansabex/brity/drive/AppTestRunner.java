package com.lansabex.brity.drive;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.ForType;
import sso.agent.LockCipherService;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part of a run, what Android does and Robolectric doesn't: a default uncaught-exception handler, the
 * manifest's content providers created before the application (in a new process, with no WorkManager yet), Retrofit's Android platform (callbacks on the main
 * looper), the SSO agent app's service answering BaseApplication's bind, and the all-files access the user grants.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object testEnvironment = ((AndroidSandbox) sandbox).getTestEnvironment();
        testEnvironment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(testEnvironment, true);
        // Retrofit 2.9 takes its Android platform only on a VM named "Dalvik"
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, sandbox.getRobolectricClassLoader());
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        // each run is a new process: WorkManager (initialized by the manifest's provider) starts anew
        Class<?> workManager = Class.forName("androidx.work.impl.WorkManagerImpl", true, sandbox.getRobolectricClassLoader());
        for (String instance : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
            java.lang.reflect.Field field = workManager.getDeclaredField(instance);
            field.setAccessible(true);
            field.set(null, null);
        }
        // and FileProvider knows no paths of an earlier process
        Class<?> fileProvider = Class.forName("androidx.core.content.FileProvider", true, sandbox.getRobolectricClassLoader());
        java.lang.reflect.Field paths = fileProvider.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * A new process: no SSO agent connected until its bind is answered, and no sign-in state kept from an earlier
     * run's storage (the app's objects hold it in static fields).
     */
    static void newProcess() {
        // Android keeps log lines in logcat's ring buffer, outside the app's memory; Robolectric would keep every one
        org.robolectric.shadows.ShadowLog.setCaptureLogsEnabled(false);
        try {
            reset("app.ui.helper.SsoAgentManager", "connected", false);
            for (String prefs : new String[] {"mainPrefs", "cachePrefs", "lockPrefs"}) reset("app.security.storage.AppPreferences", prefs, null);
            // the session as PreferenceLoader leaves it, once per process, after reading the (new, empty) storage
            reset("app.auth.SessionStore", "prefs", new com.lansabex.brity.drive.data.policy.PreferenceData());
            reset("app.auth.SessionStore", "firstLoad", false);
            app.auth.SessionStore.INSTANCE.deleteObservers();
            reset("app.auth.TokenHolder", "token", null);
            reset("app.auth.TokenHolder", "tokenExpired", true);
            // no transfers listed in memory until the new process reads them from the database, nor their status notification
            reset("com.lansabex.brity.drive.app.BaseApplication", "notificationManager", null);
            // nor a page an app link or a notification named, and the first screens' tutorial and intro are shown again
            reset("com.lansabex.brity.drive.app.BaseApplication", "notificationType", null);
            reset("com.lansabex.brity.drive.app.BaseApplication", "showTutorial", true);
            reset("com.lansabex.brity.drive.app.BaseApplication", "showIntro", true);
            reset("com.lansabex.brity.drive.app.BaseApplication", "openNotification", false);
            // nor another app's share waiting for a folder (My files' share mode)
            reset("com.lansabex.brity.drive.app.BaseApplication", "permissionsGranted", false);
            reset("com.lansabex.brity.drive.app.BaseApplication", "pendingIntent", null);
            // nor a file lifecycle filter's last choices
            reset("app.drive.filelist.BaseFileListFragment", "expFilterIndex", new boolean[4]);
            reset("app.drive.filelist.BaseFileListFragment", "nonComFilterIndex", new boolean[4]);
            com.lansabex.brity.drive.activity.common.SuperBaseActivity.Companion.getUploadFileList().setValue(null);
            com.lansabex.brity.drive.activity.common.BaseActivity.Companion.setPendingUploadFiles(new java.util.ArrayList<>());
            // the transfer database opened anew (the one an earlier run opened was closed with that run)
            reset("com.lansabex.brity.drive.db.UploadDataBase", "INSTANCE", null);
            com.lansabex.brity.drive.db.UploadDataBase db = com.lansabex.brity.drive.db.UploadDataBase.Companion.getInstance(RuntimeEnvironment.getApplication());
            reset("app.upload.util.UploadWorkUtil", "database", db);
            reset("app.upload.util.UploadWorkUtil", "dao", db.getUploadDao());
            reset("com.lansabex.brity.drive.utils.transfer.TransferManager", "transferService", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reset(String type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        boolean agent = method.getAnnotation(WithoutAgent.class) == null;
        return new Class<?>[] {StorageAccessGranted.class, agent ? AgentInstalled.class : AgentNotInstalled.class};
    }

    /** A test on a device where the SSO agent app is not installed. */
    @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
    public @interface WithoutAgent {}

    /** The SSO agent app is not installed: BaseApplication.onCreate's bind finds no service. */
    @Implements(Instrumentation.class)
    public static class AgentNotInstalled extends ShadowInstrumentation {
        @Implementation
        protected void callApplicationOnCreate(Application app) {
            shadowOf(app).declareActionUnbindable(sso.agent.LockCipher.class.getName());
            reflector(AgentInstalled.Direct.class, realObject).callApplicationOnCreate(app);
            newProcess();
        }
    }

    /** The SSO agent app is installed: its service answers the bind that BaseApplication.onCreate makes. */
    @Implements(Instrumentation.class)
    public static class AgentInstalled extends ShadowInstrumentation {
        @Implementation
        protected void callApplicationOnCreate(Application app) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(sso.agent.LockCipher.class.getName()).setPackage(app.getPackageName()),
                    new ComponentName(app, LockCipherService.class),
                    Robolectric.buildService(LockCipherService.class).create().get().onBind(null));
            reflector(Direct.class, realObject).callApplicationOnCreate(app);
            newProcess();
        }

        @ForType(Instrumentation.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            void callApplicationOnCreate(Application app);
        }
    }

    /** The user has allowed all-files access in the system settings. */
    @Implements(Environment.class)
    public static class StorageAccessGranted extends ShadowEnvironment {
        @Implementation
        protected static boolean isExternalStorageManager() {
            return true;
        }
    }
}
