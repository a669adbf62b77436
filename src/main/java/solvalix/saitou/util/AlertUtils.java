/*
 * Shows a dialog with a title, a message and up to three optional buttons, and sends each button
 * press to one of three callbacks. The activity is kept in a static field that the constructor
 * sets, so the static method uses whichever MainActivity was built last.
 */
package solvalix.saitou.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import solvalix.saitou.mokou.MainActivity;

/**
 * Shows alerts on the activity's UI thread. Static methods throw NullPointerException until one
 * instance is built.
 */
public class AlertUtils {
    private static MainActivity mContext = null;

    public interface AlertCallbacks {
        void alertPositiveCallback();
        void alertNegativeCallback();
        void alertNeutralCallback();
    }

    public AlertUtils(MainActivity activityContext) {
        mContext = activityContext;
    }

    /**
     * A button is shown for each label that is not null; pressing it calls its callback.
     */
    public static void ShowAlertView(final String title, final String message, final String yes, final String no, final String neutral, final AlertCallbacks callbacks) {
        // A dialog must be built and shown on the UI thread, so the work is posted there and this
        // method returns before the dialog appears. None of the callbacks runs unless a button is
        // pressed.
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callbacks.alertPositiveCallback();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            callbacks.alertNegativeCallback();
                        } else {
                            // Only the neutral button reaches this branch, since the listener is
                            // attached to the three buttons alone.
                            callbacks.alertNeutralCallback();
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(title).setMessage(message);
                if (yes != null) {
                    builder.setPositiveButton(yes, listener);
                }
                if (no != null) {
                    builder.setNegativeButton(no, listener);
                }
                if (neutral != null) {
                    builder.setNeutralButton(neutral, listener);
                }
                builder.show();
            }
        });
    }
}
