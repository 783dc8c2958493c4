/*
 * Feeds an expandable list whose single group holds quest tasks, each drawn as a check circle plus
 * text chosen by completion state. Tasks come from a map keyed by header strings, and only the
 * header at index 0 is ever exposed, as one group shown only when it has tasks. A flag switches
 * the completion test from a completed task id to a saved marker. getChildView sets the shared
 * holder before setData writes through it.
 */
package com.ralnetra.android.maptox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.models.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestTasksAdapter extends BaseExpandableListAdapter {
    private List<String> mHeader;
    /**
     * Keyed by the header strings; a header with no entry counts as having no children.
     */
    private Map<String, List<Task>> mItems;
    private LayoutInflater mInflater;
    /**
     * Holder of the child row being bound; set in getChildView right before setData uses it.
     */
    private ViewHolder mHolder;
    /**
     * False by default; a change shows only when rows are next bound.
     */
    private boolean mShowOnlySavedTasks;

    public QuestTasksAdapter(Context context, List<String> header, HashMap<String, List<Task>> items) {
        mHeader = header;
        this.mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    public void setmShowOnlySavedTasks(boolean mShowOnlySavedTasks) {
        this.mShowOnlySavedTasks = mShowOnlySavedTasks;
    }


    private class ViewHolder {
        TextView mQuestTasksDescription;
        ImageView mQuestTasksCheck;
    }

    private void setData(Task item) {
        // A task counts as done when it has a positive completed-task id; with the saved-only
        // flag, a positive saved marker decides instead.
        boolean isTaskCompleted = (item.getInt("completed_task_task_id") > 0) ? true : false;
        if (mShowOnlySavedTasks) {
            isTaskCompleted = (item.getInt("completed_task_is_saved") > 0) ? true : false;
        }
        mHolder.mQuestTasksCheck.setImageResource(isTaskCompleted ? R.drawable.circle_checked : R.drawable.circle);
        // Done tasks show their description, and open ones show their achievement instructions.
        String s = isTaskCompleted ? item.getString("task_description_description") : item
                .getString("task_description_achievement_instructions");
        mHolder.mQuestTasksDescription.setText(s);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItems.get(mHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A view without a tag is inflated fresh as well, since it has no holder to reuse.
        if (convertView == null || convertView.getTag() == null) {

            convertView = mInflater.inflate(R.layout.quest_steps_listview_row, null);

            mHolder = new ViewHolder();
            mHolder.mQuestTasksDescription = (TextView) convertView.findViewById(R.id.questStepDescription);
            mHolder.mQuestTasksCheck = (ImageView) convertView.findViewById(R.id.circle);
            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        Task item = (Task) getChild(groupPosition, childPosition);
        setData(item);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null map or for a header with no list.
        return mItems != null && mItems.get(mHeader.get(groupPosition)) != null ? mItems.get(mHeader.get(groupPosition)).size()
                : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mHeader == null ? null : mHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // At most one group, e.g. 3 tasks under the first header gives 1 and none gives 0.
        return getChildrenCount(0) > 0 ? 1 : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandable_listview_group, null);
        }

        ImageView groupIndicator = (ImageView) convertView.findViewById(R.id.quest_tasks_show_arrow);
        // Only the arrow follows the expanded state; the group view sets no header text.
        groupIndicator.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.down_arrow);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Task rows cannot be selected.
        return false;
    }
}
