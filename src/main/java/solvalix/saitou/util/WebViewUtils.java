package solvalix.saitou.util;

import android.content.Intent;
import android.net.Uri;

import solvalix.saitou.mokou.MainActivity;

/**
 * Opens web pages in the browser. Static methods throw NullPointerException until one instance is
 * built.
 */
public class WebViewUtils {
    private static MainActivity mContext = null;

    public WebViewUtils(MainActivity activityContext) {
        mContext = activityContext;
    }

    public static void Native_OpenWebPage(String url) {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
