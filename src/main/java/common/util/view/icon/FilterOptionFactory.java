package common.util.view.icon;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/** The icons of the quota screen's category tabs: a base shape behind, the category's icon in front. */
public final class FilterOptionFactory {

    private FilterOptionFactory() {
    }

    public static void setPaketBaseIcon(Context context, int drawable, ImageView view) {
        view.setBackground(ContextCompat.getDrawable(context, drawable));
    }

    public static void setIcon(Context context, int drawable, ImageView view) {
        view.setImageDrawable(ContextCompat.getDrawable(context, drawable));
    }
}
