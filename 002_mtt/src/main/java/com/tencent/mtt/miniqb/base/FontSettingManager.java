/*
 * Singleton that holds the chosen font level (bytes 1 to 4, medium by default) and pushes the
 * matching X5 text size to web views. setFontSize stores the level, then applies it to every
 * window the controller's window manager lists and also to that manager's home view.
 * refreshFontSize applies the stored level to a single view, such as one created after the last
 * change. Both use the same switch, and any unknown level falls back to NORMAL. reset goes through
 * setFontSize, so it changes nothing when the level is already medium.
 */
package com.tencent.mtt.miniqb.base;

import com.tencent.smtt.export.external.interfaces.IX5WebSettings;

import java.util.List;

public class FontSettingManager
{
    private static final String TAG = "FontSettingManager";

    public static final byte FONT_SMALL = 1;

    public static final byte FONT_MEDIUM = 2;

    public static final byte FONT_LARGE = 3;

    public static final byte FONT_SUPER_LARGE = 4;

    private byte mFontSize = FONT_MEDIUM;

    private static FontSettingManager mInstance;


    private FontSettingManager()
    {

    }


    public static synchronized FontSettingManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new FontSettingManager();
        }
        return mInstance;
    }


    public void setFontSize(byte fontSize)
    {
        // Returns before touching any view when the level is unchanged, so a view whose size
        // differs from the stored level is not corrected here; refreshFontSize does that per view.
        if (mFontSize == fontSize)
        {
            return;
        }
        // Stored before it is mapped, so for example setFontSize(7) records 7, applies NORMAL
        // through the default branch, and getFontSize then returns 7.
        mFontSize = fontSize;
        IX5WebSettings.TextSize textSize = IX5WebSettings.TextSize.NORMAL;
        switch (mFontSize)
        {
            case FONT_SMALL:
                textSize = IX5WebSettings.TextSize.SMALLER;
                break;
            case FONT_MEDIUM:
                textSize = IX5WebSettings.TextSize.NORMAL;
                break;
            case FONT_LARGE:
                textSize = IX5WebSettings.TextSize.LARGER;
                break;
            case FONT_SUPER_LARGE:
                textSize = IX5WebSettings.TextSize.LARGEST;
                break;
            default:
                break;
        }

        // No views are updated when the controller has no window manager yet, but the new level is
        // already stored and later refreshFontSize calls will use it.
        WindowManager wndMgr = MidPageController.getInstance().getWindowManager();
        if(null != wndMgr) {
            List<MidPageWebView> webViews = wndMgr.getAllWindows();
            if(null != webViews) {
                int size = webViews.size();

                for (int j = 0; j < size; j++)
                {
                    MidPageWebView webView = webViews.get(j);
                    webView.getSettings().setTextSize(textSize);
                }
            }

            // The home view is not part of the getAllWindows list, so it gets the new size in a
            // separate step.
            MidPageWebView webView = wndMgr.getHomeView();
            webView.getSettings().setTextSize(textSize);
        }

    }


    public void refreshFontSize(MidPageWebView wv)
    {
        if (wv != null)
        {
            // NORMAL is the result for any level outside 1 to 4, matching setFontSize.
            IX5WebSettings.TextSize textSize = IX5WebSettings.TextSize.NORMAL;
            switch (mFontSize)
            {
                case FONT_SMALL:
                    textSize = IX5WebSettings.TextSize.SMALLER;
                    break;
                case FONT_MEDIUM:
                    textSize = IX5WebSettings.TextSize.NORMAL;
                    break;
                case FONT_LARGE:
                    textSize = IX5WebSettings.TextSize.LARGER;
                    break;
                case FONT_SUPER_LARGE:
                    textSize = IX5WebSettings.TextSize.LARGEST;
                    break;
                default:
                    break;
            }
            wv.getSettings().setTextSize(textSize);
        }
    }


    public byte getFontSize()
    {
        return mFontSize;
    }
    
    public void reset()
    {
        this.setFontSize(FONT_MEDIUM);
    }
}
