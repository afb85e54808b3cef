package com.bratavio.platform.dashboard.cards;

/**
 * Display rule of one dashboard card type, as CardSpecTable lists them: the priority group the card
 * sorts into, its order inside that group, whether it makes the dashboard critical and whether the
 * user may dismiss it.
 */
public class CardSpec {

    private final int priority;
    private final int order;
    private final boolean critical;
    private final boolean dismissible;

    public CardSpec(int priority, int order) {
        this(priority, order, false, true);
    }

    public CardSpec(int priority, int order, boolean critical, boolean dismissible) {
        this.priority = priority;
        this.order = order;
        this.critical = critical;
        this.dismissible = dismissible;
    }

    public int getPriority() {
        return priority;
    }

    public int getOrder() {
        return order;
    }

    public boolean isCritical() {
        return critical;
    }

    public boolean isDismissible() {
        return dismissible;
    }
}
