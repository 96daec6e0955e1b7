/*
 * Two light effects to choose between; no behaviour is attached here.
 */
package com.rennolor;

public enum LightEffect {
    FLASHLIGHT,
    STROBE
}
