package com.tencent.mtt.miniqb.download.business.qb;

/**
 * Gives the url the user is on, so the full browser app can open it after install.
 */
public interface CurrentUrlProvider {
	String getCurrentUrl();
}
