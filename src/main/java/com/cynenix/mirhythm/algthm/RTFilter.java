/*
 * Declares native entry points that set up a filter and apply it to short samples.
 */
package com.cynenix.mirhythm.algthm;

public class RTFilter {


    public static native int initFilter(int slope, int filter, int base, int g, int gn);

    public static native void filter(short[] data);

}
