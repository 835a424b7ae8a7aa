package common.core.base.adapter.preference;

/** A POIN category in the preference grids; changed marks one moved on this screen. */
public class PoinCategory {
    public String id;
    public String tag;
    public boolean chosen;
    public String name;
    public boolean changed;

    public PoinCategory(String id, String tag, boolean chosen) {
        this.id = id;
        this.tag = tag;
        this.chosen = chosen;
    }
}
