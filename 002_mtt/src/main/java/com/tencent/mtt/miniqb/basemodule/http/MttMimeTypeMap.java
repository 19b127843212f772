/*
 * Maps file extensions to MIME types, checking a small built-in list before Android's MimeTypeMap.
 */
package com.tencent.mtt.miniqb.basemodule.http;

import android.webkit.MimeTypeMap;

import java.util.HashMap;

public class MttMimeTypeMap {
   private static MttMimeTypeMap mttMimeTypeMap = null;
   private HashMap<String, String> mWhiteListMap;

   private MttMimeTypeMap() {
      this.mWhiteListMap = new HashMap();
   }

   /**
    * Creates the single instance on the first call and fills the list at that point, so later
    * calls reuse it.
    */
   public static MttMimeTypeMap getSingleton() {
      if(mttMimeTypeMap == null) {
         mttMimeTypeMap = new MttMimeTypeMap();
         mttMimeTypeMap.mWhiteListMap.put("3gp", "video/3gpp");
         mttMimeTypeMap.mWhiteListMap.put("chm", "text/plain");
         mttMimeTypeMap.mWhiteListMap.put("ape", "audio/x-ape");
      }

      return mttMimeTypeMap;
   }

   public String getMimeTypeFromExtension(String ext) {
      String result = null;
      if(ext != null && ext.length() > 0) {
         // The lookup is lowercased, so "3GP" gives "video/3gpp". Null, empty or unlisted
         // extensions fall through to Android's map with the original text.
         result = this.mWhiteListMap.get(ext.toLowerCase());
         if(result != null) {
            return result;
         }
      }

      return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
   }
}
