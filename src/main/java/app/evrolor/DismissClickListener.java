package app.evrolor;

import android.content.DialogInterface;

import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity;

/**
 * Closes the dialog whichever button was pressed, with no other effect.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int activityFlags = EvroLorActivity.flags;
        dialog.dismiss();
    }
}
