/*
 * Selects what FlashController drives: the screen indicators, the LED, or both.
 */
package com.rennolor;

public enum ScreenMode {
    SCREEN,
    LED,
    SCREEN_AND_LED
}
