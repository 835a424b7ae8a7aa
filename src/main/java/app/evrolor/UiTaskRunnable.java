/*
 * Applies one color to either an activity's status bar or a web view screen's title text, as a
 * Runnable that captures the color and target at construction.
 */
package app.evrolor;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import databinding.ActivityWebviewBinding;

import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity;

/**
 * kind picks how target is cast: 0 an activity, 1 a binding; other kinds do nothing. A target of
 * the wrong type throws ClassCastException. Constructor order is (color, kind, target).
 */
public final class UiTaskRunnable implements Runnable {
    public final int kind;
    public final int color;
    public final Object target;

    public UiTaskRunnable(int color, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.color = color;
    }

    @Override
    public final void run() {
        int color = this.color;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                {
                    // The window flag is added before the color is set because the status bar
                    // color only takes effect while the window draws the system bar backgrounds.
                    // Each getWindow result is null-checked, and a null window skips that step
                    // only.
                    Activity activity = (EvroLorActivity) target;
                    Window window = activity.getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    }
                    Window window2 = activity.getWindow();
                    if (window2 != null) {
                        window2.setStatusBarColor(color);
                    }
                    return;
                }
            case 1:
                {
                    ActivityWebviewBinding binding = (ActivityWebviewBinding) target;
                    binding.titleView.setTextColor(color);
                    return;
                }
            // An unknown kind returns silently and leaves the target untouched.
            default:
                return;
        }
    }
}
