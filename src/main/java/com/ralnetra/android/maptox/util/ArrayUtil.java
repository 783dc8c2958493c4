package com.ralnetra.android.maptox.util;

import java.util.List;

/**
 * Wrap objects in an array with this utility method.
 */
public class ArrayUtil {

    /**
     * Builds an long[] array out of the given List object.
     */
    public static long[] buildLongArray(List<Long> longList) {
        long[] longArray = new long[longList.size()];
        int i = 0;
        // A null element in the list throws NullPointerException when it is unboxed.
        for (Long l : longList) {
            longArray[i++] = l;
        }
        return longArray;
    }

    /**
     * Builds an Long[] array out of the given Object[] of primitive type (long).
     */
    public static Long[] buildLongObjectArray(long[] longArray) {
        Long[] tempLongObject = new Long[longArray.length];
        // Each primitive is boxed; an empty input yields an empty array.
        for (int i = 0; i < longArray.length; i++) {
            tempLongObject[i] = longArray[i];
        }
        return tempLongObject;
    }
}
