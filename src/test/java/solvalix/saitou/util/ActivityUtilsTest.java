/*
 * Checks the static helpers of ActivityUtils against a launched MainActivity: toasts from text and
 * string resources, version and package lookups, bounded random numbers, and saving bitmaps and
 * reading them from the default directory and the assets. Each test launches its own activity
 * first.
 */
package solvalix.saitou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import solvalix.saitou.mokou.MainActivity;
import solvalix.saitou.stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Launcher.launch().get();
    }

    @Test
    public void showsToastsOfTextAndOfStringResources() {
        ActivityUtils.ShowToast("plain");
        assertEquals("plain", ShadowToast.getTextOfLatestToast());
        ActivityUtils.ShowToast(activity, "with context");
        assertEquals("with context", ShadowToast.getTextOfLatestToast());
        ActivityUtils.ShowToast(activity, android.R.string.ok);
        assertEquals(activity.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void givesTheManifestsVersionAndKnowsInstalledPackages() {
        // These are the version code and name the test build's manifest is expected to declare.
        assertEquals(1, ActivityUtils.GetVersionCode(activity));
        assertEquals("1.0", ActivityUtils.GetVersionName(activity));
        assertTrue(ActivityUtils.IsApplicationInstalled(activity, activity.getPackageName()));
        assertFalse(ActivityUtils.IsApplicationInstalled(activity, "no.such.app"));
    }

    @Test
    public void randomNumbersStayWithinTheirBounds() {
        ActivityUtils utils = new ActivityUtils(activity);
        boolean low = false, high = false;
        // With a thousand draws, both ends of the integer range all but surely appear, which shows
        // that the upper bound 3 is included. The float range is checked as half-open: 2 may
        // appear, 5 never.
        for (int i = 0; i < 1000; i++) {
            int n = utils.GetIntRand(1, 3);
            assertTrue(n >= 1 && n <= 3);
            low |= n == 1;
            high |= n == 3;
            float f = utils.GetFRand(2, 5);
            assertTrue(f >= 2 && f < 5);
        }
        assertTrue(low && high);
    }

    @Test
    public void savesBitmapsAndReadsThemBackFromAssetsOrTheDefaultDirectory() {
        // A 4×5 bitmap saved as saved.png is expected in the default directory. Reading it back by
        // name gives width 4 and height 5.
        File saved = ActivityUtils.SavePngImageInAssetsToFileExternal(activity,
                Bitmap.createBitmap(4, 5, Bitmap.Config.ARGB_8888), "saved.png");
        assertEquals(new File(ActivityUtils.GetDefaultDirectory(activity), "saved.png"), saved);
        assertEquals(4, ActivityUtils.GetBitmapFromFileName(activity, "saved.png").getWidth());
        assertEquals(5, ActivityUtils.GetBitmapFromFile(activity, "saved.png").getHeight());

        // tiny.png is expected among the assets as a 3×2 image. GetBitmapFromFile is expected to
        // find it as well when no saved file has that name.
        assertEquals(3, ActivityUtils.GetBitmapFromFileInAssets(activity, "tiny.png").getWidth());
        assertEquals(2, ActivityUtils.GetBitmapFromFile(activity, "tiny.png").getHeight());
        assertTrue(ActivityUtils.IsBitmapFileExistsInAssets(activity, "tiny.png"));
        assertFalse(ActivityUtils.IsBitmapFileExistsInAssets(activity, "missing.png"));
        assertNull(ActivityUtils.GetBitmapFromFileInAssets(activity, "missing.png"));

        // Copying an asset out gives a file in the default directory that decodes as an image. A
        // name with no asset comes back as a plain File of that name.
        File copy = ActivityUtils.GetFileFromBitmapFileName(activity, "tiny.png");
        assertEquals(ActivityUtils.GetDefaultDirectory(activity), copy.getParent());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(copy.getPath()));
        assertEquals(new File("no/asset.png"), ActivityUtils.GetFileFromBitmapFileName(activity, "no/asset.png"));
    }
}
