// Stand-in for com.stfalcon:chatkit (not served): the image loader the app hands to the messages
// adapter; the holders load image messages and avatars through it.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/**
 * Loads the picture at a URL into an ImageView.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String url);
}
