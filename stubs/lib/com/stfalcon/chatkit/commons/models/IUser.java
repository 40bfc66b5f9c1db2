// Stand-in for com.stfalcon:chatkit (not served): the author of a chat message.
package com.stfalcon.chatkit.commons.models;

/**
 * A chat member: id (compared with the adapter's sender id), name and avatar URL.
 */
public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
