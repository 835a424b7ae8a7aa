package common.feature.main.ui.bonus;

import org.json.JSONObject;

/** A row of the quota list: a category's total (header) or one bonus of a package (item). */
public class BonusItem {

    public enum ItemType { HEADER, ITEM }

    public enum ItemCategory { PAKET }

    public enum ColorTone { BLACK, GREY }

    public final String title, quota, subtitle;
    public final ItemType type;
    public final ItemCategory category;
    public final ColorTone titleTone, quotaTone, subtitleTone;

    public BonusItem(String title, String quota, ItemType type) {
        this(title, quota, "", null, type, ColorTone.BLACK, ColorTone.BLACK, ColorTone.GREY);
    }

    /** A bonus as the API gives it: "name", the remaining "quota" and its "expiry". */
    public BonusItem(JSONObject bonus, ItemCategory category, ItemType type,
                     ColorTone titleTone, ColorTone quotaTone, ColorTone subtitleTone) {
        this(bonus.optString("name"), bonus.optString("quota"), bonus.optString("expiry"),
                category, type, titleTone, quotaTone, subtitleTone);
    }

    private BonusItem(String title, String quota, String subtitle, ItemCategory category, ItemType type,
                      ColorTone titleTone, ColorTone quotaTone, ColorTone subtitleTone) {
        this.title = title;
        this.quota = quota;
        this.subtitle = subtitle;
        this.category = category;
        this.type = type;
        this.titleTone = titleTone;
        this.quotaTone = quotaTone;
        this.subtitleTone = subtitleTone;
    }
}
