/*
 * Applies a string to the web view binding either as the header background color or as the title
 * text. The order of the constructor's arguments picks which.
 */
package app.evrolor;

import android.graphics.Color;

import databinding.ActivityWebviewBinding;

public final class ViewUpdateRunnable implements Runnable {
    public final int kind;
    public final ActivityWebviewBinding view;
    public final String text;

    /**
     * (view, text) sets kind 1, the title-text case. The other constructor, taking (text, view),
     * sets kind 0, the header-color case.
     */
    public ViewUpdateRunnable(ActivityWebviewBinding view, String text) {
        this.kind = 1;
        this.view = view;
        this.text = text;
    }

    @Override
    public final void run() {
        String text = this.text;
        ActivityWebviewBinding view = this.view;
        switch (this.kind) {
            case 0:
                {
                    // parseColor throws IllegalArgumentException for a string it cannot parse, so
                    // a bad color fails here when the runnable runs, not at construction.
                    int color = Color.parseColor(text);
                    view.header.root.setBackgroundColor(color);
                    return;
                }
            default:
                {
                    view.titleView.setText(text);
                    return;
                }
        }
    }

    public ViewUpdateRunnable(String text, ActivityWebviewBinding view) {
        this.kind = 0;
        this.text = text;
        this.view = view;
    }
}
