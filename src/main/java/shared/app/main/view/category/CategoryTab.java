package shared.app.main.view.category;

/** One category tab of the POIN dashboard; label is the name shown. */
public class CategoryTab {
    public String id;
    public String name;
    public boolean selected;
    public String label;

    public CategoryTab(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
        this.label = name;
    }

    public String getId() {
        return id;
    }
}
