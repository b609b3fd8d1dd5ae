// Stand-in for the levelupstudio ExpandableRecyclerView: a RecyclerView that shows an ExpandableAdapter
// (a plain RecyclerView.Adapter; the adapter itself expands and collapses its groups); a(int) scrolls to
// that position.
package com.levelupstudio.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ExpandableRecyclerView extends RecyclerView {
    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandableAdapter(ExpandableAdapter<?> adapter) {
        setAdapter(adapter);
    }

    public void a(int position) {
        scrollToPosition(position);
    }

    public static abstract class ExpandableAdapter<VH extends RecyclerView.ViewHolder>
            extends RecyclerView.Adapter<VH> {
    }
}
