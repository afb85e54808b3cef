package com.bratavio.platform.securityadviser.cards;

/**
 * This is model class which has card details . cardId - card id message - Card message title - Title
 * subtitle- Subtitle
 */

public class CardInfo {

    /**
     * Fields are public and can be reassigned after construction.
     */
    public int cardId;
    public String title, message, subtitle;

    /**
     * subtitle stays null with this constructor.
     */
    public CardInfo(int cardId, String title, String message) {
        this.cardId = cardId;
        this.title = title;
        this.message = message;
    }

    public CardInfo(int cardId, String title, String message, String subtitle) {
        this.cardId = cardId;
        this.title = title;
        this.message = message;
        this.subtitle = subtitle;
    }

}
