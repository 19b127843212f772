/*
 * Supplies helpers for building HTTP POST bodies: create hands out a fresh PostDataNormalBuf, and
 * the two URI helpers derive a file name and a MIME type for a content: or file: URI to attach.
 */
package com.tencent.mtt.miniqb.basemodule.http;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;

public class PostDataBuilder 
{		
	public static IPostDataBuf create() {
		return new PostDataNormalBuf();
	}
		
	public static String getUriFileName(Context context,String aUriStr) {
		
		if(	context == null || aUriStr == null ){
			return "";
		}
		
		String uriStr = Uri.decode(aUriStr);
		
		if( uriStr.toLowerCase().startsWith("content:") ){
			ContentResolver contentResolver = context.getContentResolver();
			String sType = contentResolver.getType(Uri.parse(uriStr));
			if( sType == null ) return "";			
			String name = uriStr.substring(uriStr.lastIndexOf("/")+1) + "." + sType.substring(sType.lastIndexOf("/")+1); 
			return name;
		}
		else if( uriStr.toLowerCase().startsWith("file:")){
	        // A file: URI already ends in the name, so only the text after the last "/" is kept.
	        return uriStr.substring(uriStr.lastIndexOf("/")+1);
		}
		return "";
	}
	
	
	public static String getUriType(Context context,String aUriStr) {
		String Type = "application/octet-stream";
		if( context == null || aUriStr == null ){
			return Type;
		}
		
		if( aUriStr.toLowerCase().startsWith("content:")) {
			ContentResolver contentResolver = context.getContentResolver();
			Type = contentResolver.getType(Uri.parse(aUriStr));
			return Type;
		}
		else if( aUriStr.toLowerCase().startsWith("file:")){
		    ContentType ct = FileUtils.getContentType(aUriStr);
		    return ct.getType() + "/" + ct.getTypeValue();
		}
		
		return Type;
	}
	
	

}
