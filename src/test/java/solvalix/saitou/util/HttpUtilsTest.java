/*
 * Checks HttpUtils against a local HTTP server that serves a settings file. It covers typed
 * lookups with defaults, the saved copy used once the server is gone, lenient reading of integers
 * and booleans, values kept through broken JSON, and the launch notice dialog.
 */
package solvalix.saitou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import solvalix.saitou.mokou.MainActivity;
import solvalix.saitou.stubs.ContentServer;
import solvalix.saitou.stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    /** Serves the JSON as pron_a.json, then starts MainActivity and waits for it to download key. */
    private MainActivity startWith(String json, final String key) throws Exception {
        Files.writeString(new File(folder.getRoot(), "pron_a.json").toPath(), json);
        server = ContentServer.start(folder.getRoot());
        MainActivity activity = Launcher.launch().get();
        // The download runs on another thread, so this polls until the chosen key has a value. The
        // null default makes a key that is not yet loaded read as null.
        Await.until(() -> HttpUtils.Native_GetStringPronounce(key, null) != null);
        return activity;
    }

    @Test
    public void downloadsTheSettingsAndAnswersFromThemOrTheSavedCopy() throws Exception {
        final MainActivity activity = startWith("{\"LIVES\": \"3\", \"SPEED\": \"1.5\", \"GRAVITY\": \"9.8\","
                + " \"EVENT\": \"true\", \"NAME\": \"Mokou\"}", "NAME");
        // Every value in the JSON is a string, so each typed getter is expected to parse it.
        // Absent keys return the default they are given.
        assertEquals(3, HttpUtils.Native_GetIntPronounce("LIVES", 0));
        assertEquals(1.5f, HttpUtils.Native_GetFloatPronounce("SPEED", 0f), 0f);
        assertEquals(9.8, HttpUtils.Native_GetDoublePronounce("GRAVITY", 0), 0);
        assertTrue(HttpUtils.Native_GetBoolPronounce("EVENT", false));
        assertEquals("Mokou", HttpUtils.Native_GetStringPronounce("NAME", ""));
        assertEquals(7, HttpUtils.Native_GetIntPronounce("MISSING", 7));
        assertEquals(2.5f, HttpUtils.Native_GetFloatPronounce("MISSING", 2.5f), 0f);
        assertEquals(0.5, HttpUtils.Native_GetDoublePronounce("MISSING", 0.5), 0);
        assertTrue(HttpUtils.Native_GetBoolPronounce("MISSING", true));
        assertEquals("none", HttpUtils.Native_GetStringPronounce("MISSING", "none"));

        // The server stops without waiting for open exchanges, so later downloads cannot reach it.
        server.stop(0);
        // With the server gone, a fresh HttpUtils answers from the saved copy once it is written.
        Await.until(() -> new HttpUtils(activity).initPronounces()
                && "Mokou".equals(HttpUtils.Native_GetStringPronounce("NAME", null)));
    }

    @Test
    public void readsIntegersAndBooleansEitherWayAndKeepsValuesThroughBrokenJson() throws Exception {
        MainActivity activity = startWith("{\"ON\": \"true\", \"ONE\": \"1\", \"ZERO\": \"0\"}", "ZERO");
        // The string "true" is expected to read as the integer 1, and "1" and "0" as the booleans
        // true and false.
        assertEquals(1, HttpUtils.Native_GetIntPronounce("ON", 0));
        assertTrue(HttpUtils.Native_GetBoolPronounce("ON", false));
        assertTrue(HttpUtils.Native_GetBoolPronounce("ONE", false));
        assertFalse(HttpUtils.Native_GetBoolPronounce("ZERO", true));

        HttpUtils utils = new HttpUtils(activity);
        utils.initPronounces();
        Await.until(() -> HttpUtils.Native_GetStringPronounce("ONE", null) != null);
        // Feeding cut-off JSON straight to the success callback must leave the loaded values in
        // place, so ONE still reads "1".
        utils.mHttpObj.successCallback("{\"ON\": ");
        assertEquals("1", HttpUtils.Native_GetStringPronounce("ONE", null));
    }

    @Test
    public void showsTheLaunchNoticeOncePerIdUnlessForcedAndItsYesButtonOpensTheUrl() throws Exception {
        MainActivity activity = startWith("{\"_NOTICE_ID\": \"n1\", \"_NOTICE_TITLE\": \"News\", \"_NOTICE_MESSAGE\": \"Hello\","
                + " \"_NOTICE_YES\": \"Open\", \"_NOTICE_NO\": \"Close\", \"_NOTICE_URL\": \"https://content.example/news\"}", "_NOTICE_ID");
        // With force false, the notice is shown for an id not seen before. Pressing its positive
        // button is expected to open _NOTICE_URL as a view intent.
        HttpUtils.Native_ShowPronounceLaunchAlertView(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("News", shadowOf(dialog).getTitle());
        assertEquals("Hello", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks so that the click's work is done before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://content.example/news", intent.getDataString());

        // A second call with the same id and force false shows no new dialog, so the latest dialog
        // is still the same object. With force true the notice is shown again.
        HttpUtils.Native_ShowPronounceLaunchAlertView(false);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        HttpUtils.Native_ShowPronounceLaunchAlertView(true);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // An empty yes label is expected to leave the positive button hidden.
        HttpUtils.ShowAlertViewWithUrlJump("Title", "Message", "", "Close", "");
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }
}
