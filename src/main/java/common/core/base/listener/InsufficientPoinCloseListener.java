package common.core.base.listener;

import android.widget.RelativeLayout;

import com.brivivia.telkomselku.activity.PoinDetailsActivity;

/** Closes the modal that says the balance is too low. */
public class InsufficientPoinCloseListener extends ConfirmationCloseListener {

    public InsufficientPoinCloseListener(PoinDetailsActivity activity, RelativeLayout modal) {
        super(activity, modal);
    }
}
