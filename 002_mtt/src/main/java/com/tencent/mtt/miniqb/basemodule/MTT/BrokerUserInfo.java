/*
 * Describes the calling device and user session as a JCE struct encoded under tags 0 to 17.
 * writeTo and readFrom must use the same tag for each field; tags 0 to 5 are always written and
 * are required on read, while tags 6 to 17 are optional on read. The byte array prototype for tag
 * 0 is created on the first readFrom call and then shared by all instances.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;

public final class BrokerUserInfo extends JceStruct {
    static byte[] cache_sGUID;
    public byte[] sGUID = null;
    public String sQUA = "";
    public String sLC = "";
    public String sIMEI = "";
    public String sSession = "";
    public short wTabId = 0;
    public String sIMSI = "";
    public String sCellid = "";
    public String sLAC = "";
    public String sAPN = "";
    public String sChannelId = "";
    public String sUin = "";
    public String sUserSession = "";
    /**
     * Non-zero defaults: cStoreAbility 1 and iLanguageType 200 go out unchanged unless a caller
     * sets them, and readFrom keeps them when tags 13 and 14 are missing from the stream.
     */
    public byte cStoreAbility = 1;
    public int iLanguageType = 200;
    public short iMCC = 0;
    public short iMNC = 0;
    public byte cARMV7 = 0;

    /**
     * Tags 0 to 5 and every numeric tag are written with no null check, whereas strings at tags 6
     * to 12 are skipped when null so a reader treats them as absent.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.sGUID, 0);
        jceOutputStream.write(this.sQUA, 1);
        jceOutputStream.write(this.sLC, 2);
        jceOutputStream.write(this.sIMEI, 3);
        jceOutputStream.write(this.sSession, 4);
        jceOutputStream.write(this.wTabId, 5);
        if (this.sIMSI != null) {
            jceOutputStream.write(this.sIMSI, 6);
        }
        if (this.sCellid != null) {
            jceOutputStream.write(this.sCellid, 7);
        }
        if (this.sLAC != null) {
            jceOutputStream.write(this.sLAC, 8);
        }
        if (this.sAPN != null) {
            jceOutputStream.write(this.sAPN, 9);
        }
        if (this.sChannelId != null) {
            jceOutputStream.write(this.sChannelId, 10);
        }
        if (this.sUin != null) {
            jceOutputStream.write(this.sUin, 11);
        }
        if (this.sUserSession != null) {
            jceOutputStream.write(this.sUserSession, 12);
        }
        jceOutputStream.write(this.cStoreAbility, 13);
        jceOutputStream.write(this.iLanguageType, 14);
        jceOutputStream.write(this.iMCC, 15);
        jceOutputStream.write(this.iMNC, 16);
        jceOutputStream.write(this.cARMV7, 17);
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Lazily create the prototype used to decode the GUID bytes.
        if (cache_sGUID == null) {
            byte[] prototype = new byte[1];
            cache_sGUID = prototype;
            prototype[0] = (byte) 0;
        }
        // Tags 0 to 5 pass true, so the input stream rejects a stream lacking any of them instead
        // of falling back to a default; tags 6 to 17 pass false, and numeric fields among them
        // keep their current values when absent.
        this.sGUID = (byte[]) jceInputStream.read(cache_sGUID, 0, true);
        this.sQUA = jceInputStream.readString(1, true);
        this.sLC = jceInputStream.readString(2, true);
        this.sIMEI = jceInputStream.readString(3, true);
        this.sSession = jceInputStream.readString(4, true);
        this.wTabId = jceInputStream.read(this.wTabId, 5, true);
        this.sIMSI = jceInputStream.readString(6, false);
        this.sCellid = jceInputStream.readString(7, false);
        this.sLAC = jceInputStream.readString(8, false);
        this.sAPN = jceInputStream.readString(9, false);
        this.sChannelId = jceInputStream.readString(10, false);
        this.sUin = jceInputStream.readString(11, false);
        this.sUserSession = jceInputStream.readString(12, false);
        this.cStoreAbility = jceInputStream.read(this.cStoreAbility, 13, false);
        this.iLanguageType = jceInputStream.read(this.iLanguageType, 14, false);
        this.iMCC = jceInputStream.read(this.iMCC, 15, false);
        this.iMNC = jceInputStream.read(this.iMNC, 16, false);
        this.cARMV7 = jceInputStream.read(this.cARMV7, 17, false);
    }
}
