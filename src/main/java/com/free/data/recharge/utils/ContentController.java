package com.free.data.recharge.utils;

import android.view.View;
import android.widget.ImageView;

/**
 * The edit icon of the title bar: shown by the screen that has something to edit, hidden by the
 * others. A click on it goes to the listener's onClick when the listener is a click listener.
 */
public class ContentController implements View.OnClickListener {

    private ImageView editIcon;
    private BaseFragment listener;

    public ContentController(ImageView editIcon) {
        this.editIcon = editIcon;
        editIcon.setOnClickListener(this);
    }

    public void setListener(BaseFragment listener) {
        this.listener = listener;
    }

    public void reset() {
        editIcon.setVisibility(View.GONE);
    }

    public void show() {
        editIcon.setVisibility(View.VISIBLE);
    }

    public void refresh() {
        if (listener != null && listener.isAdded())
            listener.refresh();
    }

    @Override
    public void onClick(View v) {
        if (listener instanceof View.OnClickListener && listener.isAdded())
            ((View.OnClickListener) listener).onClick(v);
    }
}
