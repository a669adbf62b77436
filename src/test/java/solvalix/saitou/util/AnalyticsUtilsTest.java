/*
 * Checks that each AnalyticsUtils call reaches Firebase as the expected event, with its
 * parameters. It does this by reading Firebase's own verbose log lines under the tag FA.
 */
package solvalix.saitou.util;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import solvalix.saitou.mokou.MainActivity;
import solvalix.saitou.stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest {
    /** True once Firebase has logged the event with each of the parameters, given as "key=value". */
    static boolean sent(String event, String... parameters) {
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> {
            boolean found = log.msg.startsWith("Logging event (FE): " + event + ", Bundle[");
            // Braces become a space and a comma, so each key=value pair, the first and last
            // included, can be found by looking for a space before it and a comma after it. For
            // example, "Bundle[{a=1, b=2}]" becomes "Bundle[ a=1, b=2,]".
            String bundle = log.msg.replace('{', ' ').replace('}', ',');
            for (String parameter : parameters) {
                found &= bundle.contains(" " + parameter + ",");
            }
            return found;
        });
    }

    @Test
    public void sendsEachCallToFirebaseAsItsEventWithItsParameters() throws Exception {
        // Firebase writes these lines only when the FA tag is loggable at verbose level. This is
        // set before the launch so that every event is kept.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        Launcher.launch();
        AnalyticsUtils.Native_AnalyticsShare("image", "stage_1");
        AnalyticsUtils.Native_AnalyticsCustom("stage_clear", "stage", "3");
        AnalyticsUtils.Native_Analytics("menu", "open", "shop", 42);
        AnalyticsUtils.Native_ErrorReport("disk full");

        // The user property is expected to carry the same id that MainActivity keeps.
        Await.until(() -> Await.logged("FA", "Setting user property (FE): _id, " + MainActivity.GetUserId()));
        Await.until(() -> sent("share", "content_type=image", "item_id=stage_1"));
        Await.until(() -> sent("stage_clear", "stage=3"));
        Await.until(() -> sent("select_content", "category=menu", "action=open", "label=shop", "value=42"));
        Await.until(() -> sent("error_report", "message=disk full"));
    }
}
