package com.bratavio.platform.dashboard.cards;

/**
 * One card on the dashboard: the fragment class that draws it and its card id. Two entries are
 * equal when their ids match, so an entry made with a null class finds the listed one by id.
 */
public class CardEntry {

    private final Class<?> cardClass;
    private final int id;

    public CardEntry(Class<?> cardClass, int id) {
        this.cardClass = cardClass;
        this.id = id;
    }

    public Class<?> getCardClass() {
        return cardClass;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof CardEntry && ((CardEntry) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "CardEntry[" + id + (cardClass != null ? ", " + cardClass.getSimpleName() : "") + "]";
    }
}
