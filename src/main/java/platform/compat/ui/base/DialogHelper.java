package platform.compat.ui.base;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/** The older screens' error dialog: a title, a message and one button that closes it. */
public final class DialogHelper {

    private DialogHelper() {
    }

    public static void showError(String title, String message, String button, Activity activity) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }
}
