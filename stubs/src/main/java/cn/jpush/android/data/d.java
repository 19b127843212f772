/*
 * Stand-in for the JPush push SDK's pushed-message model, as the rich-push screens (ui.*) read it.
 */
package cn.jpush.android.data;

public class d {

    /** Message id, also shown as the row text in the message list. */
    public String c;

    /** Not read yet. */
    public boolean q;

    /** Links open in an outside app. */
    public boolean O;
}
