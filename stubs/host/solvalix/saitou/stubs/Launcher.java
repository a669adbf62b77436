/*
 * The host's part of a start, with Robolectric standing in for Android: installs the app with the
 * permissions that its manifest asks for and builds MainActivity through create, start and resume.
 * The README's start command runs start(), which has the stand-in content server serve
 * stubs/server and prints the log; the test command does not run it.
 */
package solvalix.saitou.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import solvalix.saitou.mokou.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static ActivityController<MainActivity> launch() throws PackageManager.NameNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ContentServer.start(new File("stubs/server"));
        launch();
        // Lets the settings download and the analytics worker run before the host stops.
        Thread.sleep(5000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
