// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which no registry serves (JitPack only):
// hands on to the zoomable PhotoView bundled in the served PictureSelector
// (com.luck.picture.lib.photoview.PhotoView), so layouts naming this class keep working.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/** The app inflates it from XML and uses only ImageView/View methods. */
public class PhotoView extends com.luck.picture.lib.photoview.PhotoView {

    /**
     * Unlike the library's PhotoView, there is no Context-only constructor, so only XML inflation
     * can make one.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
