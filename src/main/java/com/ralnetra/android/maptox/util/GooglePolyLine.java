/*
 * Declares an empty class in the util package with no members.
 */
package com.ralnetra.android.maptox.util;

public class GooglePolyLine {

}
