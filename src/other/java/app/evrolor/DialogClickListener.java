/*
 * Handles a dialog button click in one of three ways chosen by kind, casting first and second to
 * whatever that kind expects, so a mismatched type throws ClassCastException. kind 0 forwards a
 * pending IframeAction to the activity's view model. kind 1 hands the prompt's EditText and
 * JsPromptResult to BridgeWebChromeClient.m. Any other kind reads HTTP auth credentials from a
 * dialog view.
 */
package app.evrolor;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import app.action.IframeAction;

import com.getcapacitor.BridgeWebChromeClient;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogClickListener(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            case 0:
                {
                    EvroLorActivity evroLorActivity = (EvroLorActivity) second;
                    l6.i_2.e(evroLorActivity, "$this_runCatching");
                    IframeAction pendingAction = (IframeAction) first;
                    // A null pending action still dismisses the dialog; only the view-model call
                    // is skipped.
                    if (pendingAction != null) {
                        evroLorActivity.getViewModel().handleAction(pendingAction);
                    }
                    dialog.dismiss();
                    return;
                }
            case 1:
                BridgeWebChromeClient.m((EditText) first, (JsPromptResult) second, dialog, which);
                return;
            default:
                {
                    View view = (View) first;
                    String username = ((EditText) view.findViewById(R.id.usernameEditText)).getText().toString();
                    String password = ((EditText) view.findViewById(R.id.passwordEditText)).getText().toString();
                    // Both credentials are read before the dialog is dismissed. proceed runs only
                    // when a handler was supplied, so with a null handler the click just closes
                    // the dialog.
                    dialog.dismiss();
                    HttpAuthHandler httpAuthHandler = (HttpAuthHandler) second;
                    if (httpAuthHandler != null) {
                        httpAuthHandler.proceed(username, password);
                    }
                    return;
                }
        }
    }
}
