/*
 * Stateless holder with only a constructor; TelegramService keeps one static instance of it.
 */
package com.example.wagoapp;

public final class TelegramCompanion {
    public TelegramCompanion() {
    }

}
