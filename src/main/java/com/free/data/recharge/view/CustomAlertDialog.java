/*
 * A Dialog with no system title that loads dialog_custom, colours its root and sizes its window
 * from the constructor's width. Callers fill content_frame and may call setTitle, where an empty
 * title hides the title view. The width is stored in a field, so applyLayout can apply it again
 * later.
 */
package com.free.data.recharge.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.free.data.recharge.R;

/**
 * The app's dialog frame (layout dialog_custom): an HTML title (dialogTitle) over a body that the
 * caller adds to content_frame.
 */
public class CustomAlertDialog extends Dialog {
    private float width;
    private TextView titleView;

    /**
     * @param width a fraction of the screen width when between 0 and 1, else a LayoutParams width
     *              (WRAP_CONTENT, MATCH_PARENT or pixels)
     * @param colorRes background colour of the dialog
     * @param cancelOnTouchOutside whether a tap outside the dialog closes it
     */
    public CustomAlertDialog(Context context, float width, int colorRes, boolean cancelOnTouchOutside) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        // colorRes must be a colour resource id, not a colour value.
        findViewById(R.id.dialogRoot).setBackgroundColor(context.getResources().getColor(colorRes));
        titleView = (TextView) findViewById(R.id.dialogTitle);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        this.width = width;
        applyLayout();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Html.fromHtml renders tags such as <b> in the title; toString first drops any spans the
        // CharSequence already had.
        titleView.setText(Html.fromHtml(title.toString()));
        // GONE removes the empty title from the layout, so it takes no space.
        titleView.setVisibility(title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Applies the width given to the constructor to the dialog's window. */
    public void applyLayout() {
        Window window = getWindow();
        int layoutWidth;
        // Example: 0.9 on a 1080-pixel-wide screen gives 972, and 1 gives the full width;
        // WRAP_CONTENT (-2), 0 or 300 pass through unchanged as layout widths.
        if (width > 0 && width <= 1) {
            layoutWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels * width);
        } else {
            layoutWidth = (int) width;
        }
        // The height always wraps the content.
        window.setLayout(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
