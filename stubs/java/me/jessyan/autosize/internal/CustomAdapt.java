// Stand-in for AndroidAutoSize (me.jessyan:autosize), which no registry serves: only the interface two
// activities implement. Nothing reads it here, since AutoSize's screen scaling is not part of the build.
package me.jessyan.autosize.internal;

/** An activity implementing this asks to be scaled against its own design size. */
public interface CustomAdapt {

    /** true: scale by screen width; false: by screen height. */
    boolean isBaseOnWidth();

    /** The design size in dp along the chosen side. */
    float getSizeInDp();
}
