/*
 * Lays out the tasks and the expanded task's children as one flat list for a RecyclerView.
 * Positions up to the expanded task map to tasks, the next childCount positions map to its
 * children, and the rest map to the later tasks, shifted by childCount. Only one task is expanded
 * at a time, and every change rebinds the whole list. Taps go back to OffersFragment2.openTask
 * with the row's list and index.
 */
package com.free.data.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.data.recharge.utils.PageInfo;
import com.levelupstudio.recyclerview.ExpandableRecyclerView;

import java.util.ArrayList;

/**
 * The task list of OffersFragment2: one row per task, and the children of the expanded task right
 * below it. A tap on a task with children expands it (or collapses it again); a tap on any other
 * row opens that task.
 */
public class OffersAdapter extends ExpandableRecyclerView.ExpandableAdapter<OffersAdapter.TaskHolder> {
    private OffersFragment2 fragment;
    private ArrayList<PageInfo> tasks;
    // children.get(i) holds the children of tasks.get(i)
    private ArrayList<ArrayList<PageInfo>> children;
    // The task whose children are shown, -1 when none
    public int expandedGroup = -1;

    public OffersAdapter(OffersFragment2 fragment, ArrayList<PageInfo> tasks, ArrayList<ArrayList<PageInfo>> children) {
        this.fragment = fragment;
        this.tasks = tasks;
        this.children = children;
    }

    /**
     * A group beyond the end of the children list has no children, so tasks may outnumber the
     * child lists.
     */
    public int getChildItemCount(int group) {
        return group < children.size() ? children.get(group).size() : 0;
    }

    public void collapseAll() {
        expandedGroup = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 5 tasks with task 1 expanded and holding 3 children give 8 rows.
        return tasks.size() + (expandedGroup < 0 ? 0 : getChildItemCount(expandedGroup));
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false));
    }

    @Override
    public void onBindViewHolder(TaskHolder holder, int position) {
        int childCount = expandedGroup < 0 ? 0 : getChildItemCount(expandedGroup);
        final ArrayList<PageInfo> list;
        final int index;
        // Same example: positions 0 and 1 are tasks 0 and 1; positions 2–4 are children 0–2 (2 − 1
        // − 1 = 0); positions 5–7 are tasks 2–4 (5 − 3 = 2).
        if (expandedGroup < 0 || position <= expandedGroup) {
            list = tasks;
            index = position;
        } else if (position <= expandedGroup + childCount) {
            list = children.get(expandedGroup);
            index = position - expandedGroup - 1;
        } else {
            list = tasks;
            index = position - childCount;
        }
        PageInfo task = list.get(index);
        holder.labelText.setText(task.label);
        holder.hintText.setText(task.hint);
        // Child rows are indented.
        int padding = holder.itemView.getPaddingTop();
        // Padding is set on every bind because views are recycled between task rows and child
        // rows. The top padding is never changed, so reading it each time keeps the base value.
        holder.itemView.setPadding(list == tasks ? padding : padding * 3, padding, padding, padding);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list == tasks && getChildItemCount(index) > 0) {
                    // Tapping the expanded task again collapses it; tapping another task moves the
                    // expansion there.
                    expandedGroup = expandedGroup == index ? -1 : index;
                    notifyDataSetChanged();
                } else
                    fragment.openTask(list, index);
            }
        });
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        TextView labelText;
        TextView hintText;

        TaskHolder(View view) {
            super(view);
            labelText = (TextView) view.findViewById(R.id.taskLabelTV);
            hintText = (TextView) view.findViewById(R.id.taskHintTV);
        }
    }
}
