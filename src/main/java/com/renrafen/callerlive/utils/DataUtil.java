/*
 * Declares an empty class with no members or behavior.
 */
package com.renrafen.callerlive.utils;

public class DataUtil {
}
