package com.tencent.mtt.filereader;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds the Intent that sends local files to another app.
 */
public class ShareUtils {

    /**
     * ACTION_SEND with EXTRA_STREAM for one file, ACTION_SEND_MULTIPLE for several; the type is
     * the files' common MIME type, or a wildcard when they differ. Empty paths are skipped.
     */
    public static Intent createFileSendIntent(String[] paths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String type = null;
        if (paths != null) {
            for (String path : paths) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                uris.add(Uri.fromFile(new File(path)));
                String fileType = getMimeType(path);
                if (type == null) {
                    type = fileType;
                } else if (!type.equals(fileType)) {
                    String major = type.substring(0, type.indexOf('/'));
                    type = fileType.startsWith(major + "/") ? major + "/*" : "*/*";
                }
            }
        }
        Intent intent;
        if (uris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            if (uris.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
        }
        // type stays null only when no path was kept.
        intent.setType(type != null ? type : "*/*");
        // FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static String getMimeType(String path) {
        String type = null;
        int dot = path.lastIndexOf('.');
        if (dot >= 0 && dot < path.length() - 1) {
            // Lowercased with Locale.US, so ".PDF" becomes ".pdf" under any default locale; the
            // leading dot is kept to match the table's keys.
            String ext = "." + path.substring(dot + 1).toLowerCase(Locale.US);
            // The loop does not break, so if the table holds the extension more than once, the
            // last matching row wins.
            for (int i = 0; i < FileReaderUtils.MIME_MapTable.length; i++) {
                if (ext.equals(FileReaderUtils.MIME_MapTable[i][0])) {
                    type = FileReaderUtils.MIME_MapTable[i][1];
                }
            }
            if (type == null) {
                // MimeTypeMap takes the extension without its dot, hence substring(1).
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
            }
        }
        return type != null ? type : "*/*";
    }
}
