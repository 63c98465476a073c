// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan:autosize, not served here): an activity
// or fragment that gives its own design size instead of the global one.
package me.jessyan.autosize.internal;

/**
 * A size of 0 or less changes nothing here; AndroidAutoSize then uses the global design size.
 */
public interface CustomAdapt {
    /** true: sizeInDp is the design width; false: the design height. */
    boolean isBaseOnWidth();

    float getSizeInDp();
}
