// Stand-in for the ethanhua Skeleton API (SkeletonScreen), written from this app's calls.
package com.ethanhua.skeleton;

/** A placeholder shown in place of real content until hide() puts the content back. */
public interface SkeletonScreen {
    void show();

    void hide();
}
