/*
 * Value type for one menu entry: a label, an icon id and the MenuAction it carries, with equals
 * comparing all three fields. MenuItemsContent draws it as a row and builds its click handler from
 * it.
 */
package app.ui.menu;

import app.collections.Intrinsics;

public final class PodControllerMenuItem {
    public final String label;
    /**
     * Passed to UiHelpers.painter when MenuItemsContent draws the row.
     */
    public final int icon;
    public final MenuAction action;

    public PodControllerMenuItem(String label, int icon, MenuAction action) {
        this.label = label;
        this.icon = icon;
        this.action = action;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PodControllerMenuItem)) return false;
        
        PodControllerMenuItem castItem = (PodControllerMenuItem) other;
        if (!Intrinsics.areEqual(this.label, castItem.label)) return false;
        if (this.icon != castItem.icon) return false;
        if (!Intrinsics.areEqual(this.action, castItem.action)) return false;
        
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.label.hashCode();
        // For example, a label hash of 1, icon 2 and action hash 3 give (1 * 31 + 2) * 31 + 3 =
        // 1026; equal items hash alike because equals compares the same three fields.
        return (result * 31 + this.icon) * 31 + this.action.hashCode();
    }

    @Override
    public String toString() { 
        return "PodControllerMenuItem(label=" + this.label + ", icon=" + this.icon + ", action=" + this.action + ")"; 
    }
}
