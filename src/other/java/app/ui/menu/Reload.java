/*
 * MenuAction identified only by a non-null type string; two Reload actions with the same type are
 * equal and hash alike, so items holding them compare equal.
 */
package app.ui.menu;

import app.collections.Intrinsics;

public final class Reload extends MenuAction {
    public final String type;

    public Reload(String type) {
        super();
        // This check is what lets hashCode call type.hashCode directly.
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Reload)) return false;
        
        Reload castOther = (Reload) other;
        if (!Intrinsics.areEqual(this.type, castOther.type)) return false;
        
        return true;
    }

    @Override
    public int hashCode() {
        return this.type.hashCode();
    }

    @Override
    public String toString() {
        return "Reload(type=" + this.type + ")";
    }
}
