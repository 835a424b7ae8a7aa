/*
 * Maps a click's view id to an action on the held activity: the update row opens this app's own
 * store listing, the later row finishes the activity, and any other id does nothing.
 */
package common.feature.main.helper.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.brivivia.telkomselku.R;

/**
 * Clicks of the update screen: "update" opens this app's store page, "later" closes the screen.
 */
public class UpdateHandler {

    private final Activity activity;

    public UpdateHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleClick(int viewId) {
        if (viewId == R.id.update_layout) {
            String packageName = activity.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                // Reached when no installed app handles the market: scheme; the https listing
                // opens in a browser instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } else if (viewId == R.id.later_layout) {
            activity.finish();
        }
    }
}
