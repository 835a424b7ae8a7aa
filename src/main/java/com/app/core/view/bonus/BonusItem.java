package com.app.core.view.bonus;

/** A bonus of a package: its class (data, entertainment, voice, sms, monetary), name and quota. */
public class BonusItem {

    public final String bonusClass, name, quota;

    public BonusItem(String bonusClass, String name, String quota) {
        this.bonusClass = bonusClass;
        this.name = name;
        this.quota = quota;
    }
}
