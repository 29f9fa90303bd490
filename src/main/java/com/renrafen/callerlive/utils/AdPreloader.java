/*
 * Offers two static ad preload entry points whose bodies do nothing.
 */
package com.renrafen.callerlive.utils;

public class AdPreloader {
    public static void preloadNativeAd() {
    }

    public static void preloadInterestAd() {
    }
}
