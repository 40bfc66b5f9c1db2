// Stand-in for com.stfalcon:chatkit (not served): a message shown by the messages adapter.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/**
 * A chat message: id (used by update and deleteById), text, author and creation time.
 */
public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
