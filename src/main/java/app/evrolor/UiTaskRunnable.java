package app.evrolor;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import databinding.ActivityWebviewBinding;

import com.brivivia.telkomselku.presentation.evrolor.EvroLorActivity;

/**
 * kind picks how target is cast: 0 an activity, 1 a binding, 2 a SideSheetBehavior, other an
 * h1.b_2. A target of the wrong type throws ClassCastException. Constructor order is (color, kind,
 * target).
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
                    int activityFlags = EvroLorActivity.flags;
                    Activity activity = (EvroLorActivity) target;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$this_runCatching");
                    Window window = activity.getWindow();
                    if (window != null) {
                        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        window.addFlags(Integer.MIN_VALUE);
                    }
                    Window window2 = activity.getWindow();
                    if (window2 != null) {
                        window2.setStatusBarColor(color);
                    }
                    return;
                }
            case 1:
                {
                    int activityFlags = EvroLorActivity.flags;
                    ActivityWebviewBinding binding = (ActivityWebviewBinding) target;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binding, "$this_run");
                    ((TextView) binding.titleView).setTextColor(color);
                    return;
                }
            default:
                return;
        }
    }
}
