/*
 * Value type holding three nullable colors for the menu, with equals and hashCode covering all
 * three.
 */
package app.ui.menu;

import app.collections.Intrinsics;

import graphics.Color;

public final class MeatBallMenuColors {
    public final Color icon;
    public final Color background;
    public final Color border;

    /**
     * The parameter names differ from the fields: trigger is stored as icon and content as
     * background.
     */
    public MeatBallMenuColors(Color trigger, Color content, Color border) {
        this.icon = trigger;
        this.background = content;
        this.border = border;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MeatBallMenuColors)) return false;

        MeatBallMenuColors castOther = (MeatBallMenuColors) other;
        if (!Intrinsics.areEqual(this.icon, castOther.icon)) return false;
        if (!Intrinsics.areEqual(this.background, castOther.background)) return false;
        if (!Intrinsics.areEqual(this.border, castOther.border)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three color hashes as ((icon * 31) + background) * 31 + border, with a null
        // color counting as 0, so three null colors hash to 0.
        int result = (this.icon == null ? 0 : Color.hashValue(this.icon.value));
        int hash1 = (this.background == null ? 0 : Color.hashValue(this.background.value)) + (result * 31);
        return (this.border != null ? Color.hashValue(this.border.value) : 0) + (hash1 * 31);
    }

    @Override
    public String toString() {
        return "UniverseMeatBallMenuColor(icon=" + this.icon + ", background=" + this.background + ", border=" + this.border + ")";
    }
}
