package core.ui.model.purchase;

/** Whom a purchase is for: the user's own number, or another number as a gift. */
public enum PurchaseType {
    SELF, GIFT
}
