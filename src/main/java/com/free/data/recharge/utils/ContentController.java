/*
 * Wraps a TitleBarController and passes its edit clicks and refresh requests to the screen set
 * with setListener. A call reaches that screen only while it is attached to its activity.
 */
package com.free.data.recharge.utils;

import android.view.View;

/**
 * The title bar's edit mode for the screen that has something to edit: show() puts the title bar
 * in edit mode, reset() gives it back its main icons without the edit icon. A click on the edit
 * icon goes to the listener's onClick when the listener is a click listener.
 */
public class ContentController implements View.OnClickListener {

    private TitleBarController titleBar;
    private BaseFragment listener;

    public ContentController(TitleBarController titleBar) {
        this.titleBar = titleBar;
        // The controller registers itself when it is built, so edit clicks always arrive here
        // first and never go to a screen directly.
        titleBar.setEditClickListener(this);
    }

    public void setListener(BaseFragment listener) {
        this.listener = listener;
    }

    public void reset() {
        titleBar.showMainIcons();
    }

    public void show() {
        titleBar.showEditMode();
    }

    public void refresh() {
        // isAdded skips a screen that has been detached but not yet replaced through setListener.
        if (listener != null && listener.isAdded())
            listener.refresh();
    }

    @Override
    public void onClick(View v) {
        if (listener instanceof View.OnClickListener && listener.isAdded())
            ((View.OnClickListener) listener).onClick(v);
    }
}
