// Stand-in for the Skeleton library (com.ethanhua:skeleton), which no registry serves: the screen
// handle both skeleton kinds return. Written from the app's calls only.
package com.ethanhua.skeleton;

/**
 * A placeholder ("skeleton") shown while a screen waits for its data. show() puts it in place of
 * the real content, hide() gives the real content back.
 */
public interface SkeletonScreen {

    void show();

    void hide();
}
