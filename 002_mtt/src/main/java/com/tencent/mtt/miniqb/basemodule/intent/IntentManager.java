/*
 * Launches outside activities for links a page opens: dialing, viewing, mail, and SMS or intent:
 * URIs. Each method builds an Intent and starts it from the stored Context; dial, view and mail
 * intents carry FLAG_ACTIVITY_NEW_TASK, a null context skips the launch, and a missing handler is
 * caught and ignored.
 */
package com.tencent.mtt.miniqb.basemodule.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.miniqb.basemodule.utils.StringMatcher;
import com.tencent.mtt.miniqb.basemodule.utils.StringUtils;

import java.net.URISyntaxException;

public class IntentManager{
	
	private Context mContext;
	private StringMatcher mSchemaMatcher;

	private final static String TAG = "IntentManager";

    /** unknow whether user clicked the link */
    public final static int USER_GESTURE_UNKNOW = 2;
	/** user clicked the link */
    public final static int USER_GESTURE_YES    = 1;
	/** user did not click the link */
    public final static int USER_GESTURE_NO     = 0;
    
	public IntentManager(Context context){
		mContext = context;
	}

	public void doDial(String telUrl) {
		if (!StringUtils.isEmpty(telUrl)) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				if (null != mContext) {
					mContext.startActivity(intent);
				}
			} catch (Exception e) {
			}
		}
	}
	
	public void doHandleIntentUrl(String url) {
		if (!StringUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url)); 
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				if (null != mContext) {
					mContext.startActivity(intent);
				}
			} catch (Exception e) {
			}
		}
	}
	
	public void doMailTo(String mailUrl){
		
		if( mailUrl == null )
			return;
		
		if( !mailUrl.startsWith("mailto")){
			mailUrl = "mailto:" + mailUrl;
		}
		
	   Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
	                                   Uri.parse(mailUrl));
	   mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				   | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
	   try {
		   if( mContext != null )
		   {
			   mContext.startActivity(mailIntent);
		   }
	   }
	   catch( ActivityNotFoundException no) {
		   
		   try {
			   // With no activity for SENDTO, falls back to opening the com.android.email
			   // package's launch activity; any failure there is ignored.
			   Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.android.email");
			   mContext.startActivity(intent);
		   } catch (Exception e) {
		   }
	   }
	   catch( Exception e ) {
	   }
	}
	
	public void doCall(String phoneNumber) {
		// Prefixes "tel:", so "12345" becomes "tel:12345", and opens the dialer with it rather
		// than placing the call.
		doDial("tel:" + phoneNumber);
	}
	
	public void doSendSms(String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing component and selector makes the parsed intent resolve by action, data and
			// category only, so the URI cannot name a specific component to start.
			intent.setComponent(null);
			intent.setSelector(null);
			if (null != mContext) {
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
				}
			}
		} catch (URISyntaxException ex) {
		}
	}

}
