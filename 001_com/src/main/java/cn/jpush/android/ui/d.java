/*
 * WebViewClient that decides, for each URL a page tries to open, whether to hand it to another
 * activity, load it in this same WebView, or let the WebView load it normally. The choice depends
 * on the bound message's O flag and on prefix and suffix checks against the string table z, which
 * the static block fills before any instance exists. Three of the handled branches send a 1016
 * report through ServiceInterface.a, carrying the formatted URL and the message's c field.
 */
package cn.jpush.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.a_2;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.x;

public final class d extends WebViewClient
{
    /**
     * Read only by index in shouldOverrideUrlLoading, as intent actions, MIME types, URL prefixes
     * and suffixes, a format string and extra keys.
     */
    private static final String z[];
    /**
     * Bound at construction and never replaced. Its O flag selects the first branch, and its c
     * field is the first argument of every report sent here.
     */
    private final cn.jpush.android.data.d a;

    public d(cn.jpush.android.data.d message)
    {
        a = message;
    }

    public final void onLoadResource(WebView webview, String s)
    {
        super.onLoadResource(webview, s);
    }

    public final void onPageFinished(WebView webview, String s)
    {
        super.onPageFinished(webview, s);
    }

    public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
        super.onPageStarted(webview, s, bitmap);
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
    	// Starts true so the WebView skips its own load. Only the final fallback sets it to false,
    	// and an exception thrown before that point leaves it true.
    	boolean result = true;
        Context context = webview.getContext();
        (new StringBuilder(String.valueOf(z[ 4 ]))).append(url).toString();
        x.d();
        try
        {
            // The URL is the only format argument to z[11]. The same text goes into each 1016
            // report.
            String report = String.format(z[ 11 ], new Object[] {
                url
            });
            // When O is set, the URL goes straight out with action z[1], and none of the suffix or
            // prefix checks below are made.
            if (a.O)
            {
                Intent intent = new Intent(z[ 1 ], Uri.parse(url));
                context.startActivity(intent);
                ServiceInterface.a(a.c, 1016, report, a_2.d);
            } else
            if (url.endsWith(z[ 7 ]))
            {
                // A z[7] suffix sends the URL out with the fixed type z[20]. No report is sent for
                // this branch.
                Intent viewIntent = new Intent(z[ 1 ]);
                viewIntent.setDataAndType(Uri.parse(url), z[ 20 ]);
                webview.getContext().startActivity(viewIntent);
            } else
            if (url.endsWith(z[ 2 ]) || url.endsWith(z[ 9 ]))
            {
                // Either suffix z[2] or z[9] maps to type z[5], and this branch is also
                // unreported.
                Intent viewIntent = new Intent(z[ 1 ]);
                viewIntent.setDataAndType(Uri.parse(url), z[ 5 ]);
                webview.getContext().startActivity(viewIntent);
            } else
            {
                if (url.startsWith(z[ 16 ])){
                    // A z[16] prefix keeps the page in this same WebView. The true result stops
                    // the default load from running as well.
                    webview.loadUrl(url);
                    ServiceInterface.a(a.c, 1016, report, a_2.d);
                } else
                if (url != null && url.startsWith(z[ 0 ])){
                    if (url.lastIndexOf(z[ 3 ]) < 0 && !url.startsWith(z[ 0 ])){
                    	if (url.indexOf("") > 0)
                            url = (new StringBuilder(String.valueOf(url))).append(z[ 15 ]).toString();
                        else
                            url = (new StringBuilder(String.valueOf(url))).append(z[ 21 ]).toString();
                        url.lastIndexOf(z[ 3 ]);
                    }
                    int separator = url.indexOf("");
                    String head = url.substring(0, separator);
                    String tail = url.substring(separator);
                    (new StringBuilder(String.valueOf(z[ 8 ]))).append(head).toString();
                    x.b();
                    (new StringBuilder(String.valueOf(z[ 18 ]))).append(tail).toString();
                    x.b();
                    Intent intent = null;
                    if (head.startsWith(z[ 0 ])){
                    	String parts[] = head.split("");
                        if (parts != null && parts.length == 2){
                        	// For example, z[19] found at index 10 gives a start of 16. The
                        	// trailing text begins 9 characters past z[17]. If z[17] is absent,
                        	// end is -1, substring throws, and the catch leaves the result true.
                        	int start = 6 + tail.indexOf(z[ 19 ]);
                        	int end = tail.indexOf(z[ 17 ]);
                        	String middle = tail.substring(start, end);
                            String rest = tail.substring(9 + end);
                            // parts[1], the second of exactly two pieces, is placed alone in a
                            // one-element array for the extra.
                            String mails[] = {parts[ 1 ]};
                            intent = new Intent(z[ 6 ]);
                            intent.setType(z[ 12 ]);
                            intent.putExtra(z[ 14 ], mails);
                            intent.putExtra(z[ 13 ], middle);
                            intent.putExtra(z[ 10 ], rest);
                        }
                    }
                    if (intent != null){
                        context.startActivity(intent);
                    }
                    // The report is sent and true is returned even when no intent was built, so
                    // the WebView still does not load this URL.
                    ServiceInterface.a(a.c, 1016, report, a_2.d);
                    return result;
                }
                // Any URL no branch above claims ends up here, and the WebView loads it itself.
                result = false;
            }
        }
        catch(Exception exception)
        {
            // Any failure ends here, including ActivityNotFoundException from startActivity. The
            // result keeps its true value.
            x.f();
        }
        return result;
    }

    static 
    {
        String encoded[] = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", ""
        };
        // Each entry is XOR-decoded with a five-value repeating key.
        for (int entry = 0; entry < encoded.length; entry++)
        {
            char chars[] = encoded[entry].toCharArray();
            int index = 0;
            do
            {
                int key;
                switch (index % 5)
                {
                case 0:
                    key = 118;
                    break;

                case 1:
                    key = 93;
                    break;

                case 2:
                    key = 45;
                    break;

                case 3:
                    key = 19;
                    break;

                default:
                    key = 64;
                    break;
                }
                chars[index] = (char)(key ^ chars[index]);
                index++;
            } while (index < chars.length);
            // Equal decoded strings share one interned instance. z is assigned only after every
            // entry has been processed.
            encoded[entry] = (new String(chars)).intern();
        }
        z = encoded;
    }
}
