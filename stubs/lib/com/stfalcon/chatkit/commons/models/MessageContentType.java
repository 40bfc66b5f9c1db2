// Stand-in for com.stfalcon:chatkit (not served): marks messages that may carry content other
// than text (custom content types registered in MessageHolders, and images).
package com.stfalcon.chatkit.commons.models;

/**
 * A message that the custom content types registered in MessageHolders are checked against.
 */
public interface MessageContentType extends IMessage {

    /**
     * A message that may carry an image. It gets the image holders when getImageUrl() is not null.
     */
    interface Image extends IMessage {

        String getImageUrl();
    }
}
