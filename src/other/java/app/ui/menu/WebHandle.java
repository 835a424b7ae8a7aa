/*
 * MenuAction holding only a non-null type, with equals and hashCode based on it. A WebHandle never
 * equals a Reload with the same type, because the instanceof test fails first.
 */
package app.ui.menu;

import app.collections.Intrinsics;

public final class WebHandle extends MenuAction {
    public final String type;

    public WebHandle(String type) {
        super();
        // This check is what lets hashCode call type.hashCode directly.
        Intrinsics.checkNotNullParameter(type, "type");
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WebHandle)) return false;
        
        WebHandle castOther = (WebHandle) other;
        if (!Intrinsics.areEqual(this.type, castOther.type)) return false;
        
        return true;
    }

    @Override
    public int hashCode() {
        return this.type.hashCode();
    }

    @Override
    public String toString() {
        return "WebHandle(type=" + this.type + ")";
    }
}
