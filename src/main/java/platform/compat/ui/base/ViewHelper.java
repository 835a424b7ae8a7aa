package platform.compat.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivivia.telkomselku.R;

/** View helpers shared by the older screens. */
public final class ViewHelper {

    private ViewHelper() {
    }

    /** A white status bar with dark icons. */
    public static void setLightStatusBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.whiteBackground, activity.getTheme()));
    }

    /** The icon of a payment method, a result or a package category. */
    public static int drawableFor(String key) {
        switch (key) {
            case "tcash": return R.drawable.ic_method_tcash;
            case "airtime": return R.drawable.ic_method_airtime;
            case "paymentSuccess": return R.drawable.ic_payment_success;
            case "paymentFail": return R.drawable.ic_payment_fail;
            case "love": return R.drawable.ic_poin_love;
            case "ticket": return R.drawable.ic_poin_ticket;
            default: return R.drawable.ic_package;
        }
    }

    /** Gives a ListView inside a scrolling page the height of all its rows. */
    public static void fitListHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) return;
        int width = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height + list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        list.setLayoutParams(params);
    }
}
