/*
 * Lazily created singleton that routes clipboard reads and writes through the controller's
 * mid-page wrapper, swallowing any exception so a failed write does nothing and a failed read
 * gives an empty string. hasText is built on getText, so it reports false for a null context, a
 * failed read or an empty clipboard.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;

public class ClipboardManager
{
    private static ClipboardManager sInstance = null;


    private ClipboardManager()
    {
    }


    public static synchronized ClipboardManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new ClipboardManager();
        }

        return sInstance;
    }


    public void setText(Context c, String text)
    {
        if (c != null)
        {
            try
            {
                MidPageController.getInstance().getMidPageWrapper().setText(c, text);
            }
            catch (Exception e)
            {

            }
        }
    }


    public String getText(Context c)
    {
        // Starts as the empty string so a null context or a thrown exception returns "" rather
        // than null; a null coming back from the wrapper is still passed through, which hasText
        // guards against.
        String text = "";
        if (c != null)
        {
            try
            {
                text = MidPageController.getInstance().getMidPageWrapper().getText(c);
            }
            catch (Exception e)
            {

            }
        }
        return text;
    }


    public boolean hasText(Context c)
    {
        boolean result = false;
        if (c != null)
        {
            String text = getText(c);
            if (text != null && text.length() > 0)
            {
                result = true;
            }
        }

        return result;
    }
}
