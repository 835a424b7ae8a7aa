/*
 * Reports the closing of one of two dialogs as an app_interaction analytics event, then tells the
 * activity's view model that the dialog is hidden. kind 0 is the update dialog, where forced picks
 * the type force or optional. Any other kind is the error dialog, where forced picks the
 * connection description over the API one. Each path logs first and calls handleAction second.
 */
package app.evrolor;

import android.content.DialogInterface;

import app.action.OnErrorConnectionDialogVisibility;
import app.action.OnUpdateDialogVisibility;
import app.capacitor.http.PluginUtils;

import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final EvroLorActivity activity;
    public final boolean forced;
    public final int kind;

    public DialogDismissListener(EvroLorActivity activity, boolean forced, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.forced = forced;
    }

    /**
     * In the view model, OnUpdateDialogVisibility(false) also sets the stored config's showUpdate
     * to false, so closing the update dialog changes more than the visibility flag.
     */
    private final void handleDismiss(DialogInterface dialog) {
        boolean forced = this.forced;
        EvroLorActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                {
                    l6.i_2.e(activity, "$this_runCatching");
                    Y5.i_2 descriptionPair = new Y5.i_2("description", "Update dialog closed");
                    String type = forced ? "force" : "optional";
                    // c receives the description and type pairs here, while the error path passes
                    // only a description pair.
                    PluginUtils.logAnalyticsEvent("app_interaction", N6.d_2.c(descriptionPair, new Y5.i_2("type", type)));
                    activity.getViewModel().handleAction(new OnUpdateDialogVisibility(false));
                    return;
                }
            default:
                {
                    l6.i_2.e(activity, "$this_runCatching");
                    String description = forced ? "Error Connection Dialog Closed" : "Error API Dialog Closed";
                    PluginUtils.logAnalyticsEvent("app_interaction", N6.d_2.c(new Y5.i_2("description", description)));
                    activity.getViewModel().handleAction(new OnErrorConnectionDialogVisibility(false));
                    return;
                }
        }
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        handleDismiss(dialogInterface);
    }
}
