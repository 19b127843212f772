/*
 * Maps clicks on four view ids to the matching IWebView calls (finish, back, go, refresh); a click
 * on any other id falls to the default branch and does nothing.
 */
package com.cyrofen.ruifu.presenter;

import android.view.View;

import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.view.IWebView;

public class WebViewPresenter {
	IWebView miwebview;
	public WebViewPresenter(IWebView iweb){
		miwebview=iweb;
	}
	public void OnClickListener(View v){
		switch (v.getId()) {
		case R.id.imgbtn_left_head:
			miwebview.gotofinish();
			break;
		case R.id.img_back:
			miwebview.gotoBack();
			break;
		case R.id.img_go:
			miwebview.gotoGo();
			break;
		case R.id.img_refresh:
			miwebview.gotoRefresh();
			break;
		default:
			break;
		}
	}
}
