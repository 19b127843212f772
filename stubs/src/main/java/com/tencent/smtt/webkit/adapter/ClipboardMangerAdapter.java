/*
 * Stand-in for the web engine core's clipboard (an outside web engine; the hosted module calls it
 * by name, with its spelling): the engine keeps the text last copied in it and shares it with
 * Android's clipboard.
 */
package com.tencent.smtt.webkit.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardMangerAdapter {

    private static String sText = null;

    /** Copies the text, into Android's clipboard too. */
    public static void setText(Context context, String text) {
        synchronized (ClipboardMangerAdapter.class) {
            sText = text;
        }
        setTextToSysClipBoard(context);
    }

    /** The text on Android's clipboard, else the text last copied here. */
    public static String getText(Context context) {
        String text = getTextFromSysClipBoard(context);
        if (text == null) {
            synchronized (ClipboardMangerAdapter.class) {
                text = sText;
            }
        }
        return text;
    }

    /** Puts the text last copied here on Android's clipboard. */
    public static void setTextToSysClipBoard(Context context) {
        ClipboardManager clipboard = clipboard(context);
        String text;
        synchronized (ClipboardMangerAdapter.class) {
            text = sText;
        }
        if (clipboard != null && text != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /** Takes the text from Android's clipboard as the text last copied; null when it holds none. */
    public static String getTextFromSysClipBoard(Context context) {
        ClipboardManager clipboard = clipboard(context);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        if (text == null) {
            return null;
        }
        synchronized (ClipboardMangerAdapter.class) {
            sText = text.toString();
        }
        return text.toString();
    }

    private static ClipboardManager clipboard(Context context) {
        return context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
