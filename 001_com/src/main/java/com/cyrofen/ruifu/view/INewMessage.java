/*
 * A single callback that reports, as a Boolean, whether a new message exists.
 */
package com.cyrofen.ruifu.view;

public interface INewMessage {
    void isNewMessage(Boolean result);
}
