/*
 * Stand-in for the JPush push SDK's rich message (a message with a picture), as ui.f reads it.
 */
package cn.jpush.android.data;

public class l extends d {

    public Media ad;

    public static class Media {

        /** Path of the picture file. */
        public String l;
    }
}
