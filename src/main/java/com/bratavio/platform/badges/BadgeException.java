/*
 * Checked exception carrying only a message, thrown when setting a badge count fails.
 */
package com.bratavio.platform.badges;

public class BadgeException extends Exception {
  public BadgeException(String message) {
    super(message);
  }
}
