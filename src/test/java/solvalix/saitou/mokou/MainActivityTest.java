/*
 * Starts MainActivity and checks that a static util works once it is up. It then restarts the
 * activity to check that the saved user id is reused and no new one is made.
 */
package solvalix.saitou.mokou;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import solvalix.saitou.stubs.Launcher;
import solvalix.saitou.util.ActivityUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void comesUpWithItsUtilsJoinedAndKeepsItsUserId() throws Exception {
        ActivityController<MainActivity> controller = Launcher.launch();
        ActivityUtils.ShowToast("up");
        assertEquals("up", ShadowToast.getTextOfLatestToast());

        String userId = MainActivity.GetUserId();
        // Taking the activity down and launching a new one runs onCreate again, which reads the id
        // back from the preferences.
        controller.pause().stop().destroy();
        Launcher.launch();
        assertEquals(userId, MainActivity.GetUserId());
    }
}
