/*
 * MenuAction carrying a url and a type, both checked non-null in the constructor; equals and
 * hashCode use both fields.
 */
package app.ui.menu;

import app.collections.Intrinsics;

public final class Redirect extends MenuAction
{
    public final String url;
    public final String type;

    public Redirect(String url, String type) {
        super();

        // These checks let hashCode call url.hashCode and type.hashCode without its own null
        // handling.
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(type, "type");

        this.url = url;
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Redirect)) return false;
        
        Redirect that = (Redirect) other;
        if (!Intrinsics.areEqual(this.url, that.url)) return false;
        if (!Intrinsics.areEqual(this.type, that.type)) return false;
        
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.url.hashCode();
        // For example, a url hash of 5 and a type hash of 7 give 5 * 31 + 7 = 162.
        return (result * 31) + this.type.hashCode();
    }

    @Override
    public String toString() {
        return "Redirect(url=" + this.url + ", type=" + this.type + ")";
    }
}
