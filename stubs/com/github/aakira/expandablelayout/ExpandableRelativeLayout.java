package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for the expandable section of the "expandable-layout" library (not served by a
 * registry): a RelativeLayout that expand() opens to its content's height and collapse() closes
 * to none, without animation.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Expands. */
    public void expand() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Collapses. */
    public void collapse() {
        setHeight(0);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) return;
        params.height = height;
        setLayoutParams(params);
    }
}
