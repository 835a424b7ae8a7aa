/*
 * Makes the month list act as an accordion: at most one group is open after a tap on a closed
 * group.
 */
package common.core.base.listener;

import android.view.View;
import android.widget.ExpandableListView;

import com.brivivia.telkomselku.activity.PoinHistoryActivity;

/** A month of the POIN details: a tap opens it and closes the others, or closes it. */
public class PoinGroupClickListener implements ExpandableListView.OnGroupClickListener {
    private final PoinHistoryActivity activity;

    public PoinGroupClickListener(PoinHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
            // Returning true consumes the tap, so the list does not toggle the group a second time
            // itself.
            return true;
        }
        // The loop counts groups from the activity's titles list, so that list must have the same
        // size as the adapter's groups.
        for (int i = 0; i < activity.getGroupTitles().size(); i++) {
            if (i != groupPosition) parent.collapseGroup(i);
        }
        parent.expandGroup(groupPosition);
        return true;
    }
}
