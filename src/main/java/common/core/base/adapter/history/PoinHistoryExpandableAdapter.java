/*
 * Shows month groups in the order of titles. Each group's rows come from the children map, keyed
 * by the group's title. Child rows are filled by PoinHistoryAdapter.bind. Both collections are
 * held by reference, so callers update them and then notify the adapter.
 */
package common.core.base.adapter.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/** The POIN details: the changes of the balance, grouped under their month. */
public class PoinHistoryExpandableAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> titles;
    private final HashMap<String, List<PoinHistoryItem>> children;

    public PoinHistoryExpandableAdapter(Context context, List<String> titles, HashMap<String, List<PoinHistoryItem>> children) {
        this.context = context;
        this.titles = titles;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every title must have an entry in children. Otherwise get returns null and size throws.
        return children.get(titles.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public PoinHistoryItem getChild(int groupPosition, int childPosition) {
        return children.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // With ids that are only positions, no stable ids are claimed, so the list tracks groups
        // by position after a change.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The platform layout's root is a TextView, so a recycled group view can be cast and
        // reused directly.
        TextView title = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        title.setText(getGroup(groupPosition));
        return title;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return PoinHistoryAdapter.bind(context, getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display only; taps on them are not selectable.
        return false;
    }
}
