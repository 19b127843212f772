/*
 * String keys for statistics events; MINIQB_ENTRY_URL names the entry event TBSStatManager
 * reports.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

public class BeaconConst {

 	public static final String MINIQB_ENTRY_ID = "miniqb_entry_id"; 
 	public static final String MINIQB_ENTRY_URL = "miniqb_entry_url"; 
}
