/*
 * Extends the close listener and adds a call to PoinDetailsActivity.fetchPoinDetail after the
 * modal is closed.
 */
package common.core.base.listener;

import android.view.View;
import android.widget.RelativeLayout;

import com.brivivia.telkomselku.activity.PoinDetailsActivity;

import org.json.JSONException;

/** Confirms the redemption: closes the modal and redeems the voucher. */
public class ConfirmRedeemClickListener extends ConfirmationCloseListener {

    public ConfirmRedeemClickListener(PoinDetailsActivity activity, RelativeLayout modal) {
        super(activity, modal);
    }

    @Override
    public void onClick(View view) {
        // Closing first hides the modal and clears confirmationShown before the call starts.
        super.onClick(view);
        try {
            PoinDetailsActivity.fetchPoinDetail(activity);
        } catch (JSONException e) {
            // A JSONException is only printed, and the user sees no message.
            e.printStackTrace();
        }
    }
}
