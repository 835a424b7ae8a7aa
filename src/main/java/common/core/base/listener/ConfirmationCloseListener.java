/*
 * Hides the modal and clears the activity's confirmationShown flag. Its subclasses reuse this
 * closing step.
 */
package common.core.base.listener;

import android.view.View;
import android.widget.RelativeLayout;

import com.brivivia.telkomselku.activity.PoinDetailsActivity;

/** Closes the redeem confirmation modal. */
public class ConfirmationCloseListener implements View.OnClickListener {
    protected final PoinDetailsActivity activity;
    protected final RelativeLayout modal;

    public ConfirmationCloseListener(PoinDetailsActivity activity, RelativeLayout modal) {
        this.activity = activity;
        this.modal = modal;
    }

    @Override
    public void onClick(View view) {
        modal.setVisibility(View.GONE);
        // The flag is cleared together with hiding, so the activity's record of the modal matches
        // what is on screen.
        activity.confirmationShown = false;
    }
}
