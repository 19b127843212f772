/*
 * Holds a security verdict and package download details as a struct in the tagged binary JCE
 * format. writeTo emits the 23 fields under tags 0 to 22 in declaration order, and readFrom reads
 * them back under the same tags, so both methods and any peer must agree on every tag number.
 * Every field is optional on the wire: null strings and a null byte array are left out on write,
 * and numeric fields keep their current values when their tag is missing on read. The static byte
 * array prototype is built once at class load and shared by every readFrom call.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.tencent.mtt.miniqb.basemodule.wup.taf.JceInputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceOutputStream;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceStruct;
import com.tencent.mtt.miniqb.basemodule.wup.taf.JceUtil;

public final class BrokerSecurityResponse extends JceStruct {
    /**
     * Shared by all instances and read only in readFrom at tag 2; the static initializer below
     * fills it, so it is already non-null before any instance is created or decoded.
     */
    static byte[] cache_vDetailDescription;
    /**
     * Numbers start at 0 and strings at the empty string, so a fresh object writes every tag
     * except 2; the byte array starts null, so writeTo leaves tag 2 out until a caller sets it.
     */
    public int iSecurityLevel = 0;
    public String strSecurityType = "";
    public byte[] vDetailDescription = null;
    public int iSecuritySubLevel = 0;
    public String strSiteDesc = "";
    public String strApkUrl = "";
    public int iApkCode = 0;
    public String strYybApkUrl = "";
    public int iYybApkSize = 0;
    public String strYybApkName = "";
    public String strAppPkgName = "";
    public String strAppVersion = "";
    public int iPkgType = 0;
    public String strOriginalAppVersion = "";
    public String strMarketPkgName = "";
    public String strBackupUrl = "";
    /**
     * Declared long rather than int, so writeTo and readFrom go through the long overloads at tag
     * 16; keep both sides on the same type if this changes.
     */
    public long iPkgSize = 0;
    public int iSecurityFlag = 0;
    public String sSecurityInfoUrl = "";
    public int iPkgSwitch = 0;
    public String sProxyResp = "";
    public String apkIconUrl = "";
    public String appName = "";

    /**
     * Leaves every field at its declared default, which is the usual starting point for readFrom:
     * numeric tags missing from the stream then stay at 0.
     */
    public BrokerSecurityResponse() {
    }

    /**
     * Parameters follow wire tag order 0 to 22; each argument is stored by plain assignment, so
     * the byte array and strings are the caller's own references and later changes to that array
     * show through here.
     */
    public BrokerSecurityResponse(int iSecurityLevel, String strSecurityType, byte[] vDetailDescription, int iSecuritySubLevel, String strSiteDesc, String strApkUrl, int iApkCode, String strYybApkUrl, int iYybApkSize, String strYybApkName, String strAppPkgName, String strAppVersion, int iPkgType, String strOriginalAppVersion, String strMarketPkgName, String strBackupUrl, long iPkgSize, int iSecurityFlag, String sSecurityInfoUrl, int iPkgSwitch, String sProxyResp, String apkIconUrl, String appName) {
        this.iSecurityLevel = iSecurityLevel;
        this.strSecurityType = strSecurityType;
        this.vDetailDescription = vDetailDescription;
        this.iSecuritySubLevel = iSecuritySubLevel;
        this.strSiteDesc = strSiteDesc;
        this.strApkUrl = strApkUrl;
        this.iApkCode = iApkCode;
        this.strYybApkUrl = strYybApkUrl;
        this.iYybApkSize = iYybApkSize;
        this.strYybApkName = strYybApkName;
        this.strAppPkgName = strAppPkgName;
        this.strAppVersion = strAppVersion;
        this.iPkgType = iPkgType;
        this.strOriginalAppVersion = strOriginalAppVersion;
        this.strMarketPkgName = strMarketPkgName;
        this.strBackupUrl = strBackupUrl;
        this.iPkgSize = iPkgSize;
        this.iSecurityFlag = iSecurityFlag;
        this.sSecurityInfoUrl = sSecurityInfoUrl;
        this.iPkgSwitch = iPkgSwitch;
        this.sProxyResp = sProxyResp;
        this.apkIconUrl = apkIconUrl;
        this.appName = appName;
    }

    /**
     * Returns a fixed short name, while fullClassName returns a longer qualified form; neither
     * string follows this Java package, so moving or renaming the class leaves both unchanged.
     */
    public String className() {
        return "MTT.BrokerSecurityResponse";
    }

    public String fullClassName() {
        return "com.qq.MTT.BrokerSecurityResponse";
    }

    public int getISecurityLevel() {
        return this.iSecurityLevel;
    }

    public void setISecurityLevel(int iSecurityLevel) {
        this.iSecurityLevel = iSecurityLevel;
    }

    public String getStrSecurityType() {
        return this.strSecurityType;
    }

    public void setStrSecurityType(String strSecurityType) {
        this.strSecurityType = strSecurityType;
    }

    /**
     * Returns the held array itself, not a copy, so writing into it changes this object and what
     * the next writeTo call emits.
     */
    public byte[] getVDetailDescription() {
        return this.vDetailDescription;
    }

    public void setVDetailDescription(byte[] vDetailDescription) {
        this.vDetailDescription = vDetailDescription;
    }

    public int getISecuritySubLevel() {
        return this.iSecuritySubLevel;
    }

    public void setISecuritySubLevel(int iSecuritySubLevel) {
        this.iSecuritySubLevel = iSecuritySubLevel;
    }

    public String getStrSiteDesc() {
        return this.strSiteDesc;
    }

    public void setStrSiteDesc(String strSiteDesc) {
        this.strSiteDesc = strSiteDesc;
    }

    public String getStrApkUrl() {
        return this.strApkUrl;
    }

    public void setStrApkUrl(String strApkUrl) {
        this.strApkUrl = strApkUrl;
    }

    public int getIApkCode() {
        return this.iApkCode;
    }

    public void setIApkCode(int iApkCode) {
        this.iApkCode = iApkCode;
    }

    public String getStrYybApkUrl() {
        return this.strYybApkUrl;
    }

    public void setStrYybApkUrl(String strYybApkUrl) {
        this.strYybApkUrl = strYybApkUrl;
    }

    public int getIYybApkSize() {
        return this.iYybApkSize;
    }

    public void setIYybApkSize(int iYybApkSize) {
        this.iYybApkSize = iYybApkSize;
    }

    public String getStrYybApkName() {
        return this.strYybApkName;
    }

    public void setStrYybApkName(String strYybApkName) {
        this.strYybApkName = strYybApkName;
    }

    public String getStrAppPkgName() {
        return this.strAppPkgName;
    }

    public void setStrAppPkgName(String strAppPkgName) {
        this.strAppPkgName = strAppPkgName;
    }

    public String getStrAppVersion() {
        return this.strAppVersion;
    }

    public void setStrAppVersion(String strAppVersion) {
        this.strAppVersion = strAppVersion;
    }

    public int getIPkgType() {
        return this.iPkgType;
    }

    public void setIPkgType(int iPkgType) {
        this.iPkgType = iPkgType;
    }

    public String getStrOriginalAppVersion() {
        return this.strOriginalAppVersion;
    }

    public void setStrOriginalAppVersion(String strOriginalAppVersion) {
        this.strOriginalAppVersion = strOriginalAppVersion;
    }

    public String getStrMarketPkgName() {
        return this.strMarketPkgName;
    }

    public void setStrMarketPkgName(String strMarketPkgName) {
        this.strMarketPkgName = strMarketPkgName;
    }

    public String getStrBackupUrl() {
        return this.strBackupUrl;
    }

    public void setStrBackupUrl(String strBackupUrl) {
        this.strBackupUrl = strBackupUrl;
    }

    public long getIPkgSize() {
        return this.iPkgSize;
    }

    public void setIPkgSize(long iPkgSize) {
        this.iPkgSize = iPkgSize;
    }

    public int getISecurityFlag() {
        return this.iSecurityFlag;
    }

    public void setISecurityFlag(int iSecurityFlag) {
        this.iSecurityFlag = iSecurityFlag;
    }

    public String getSSecurityInfoUrl() {
        return this.sSecurityInfoUrl;
    }

    public void setSSecurityInfoUrl(String sSecurityInfoUrl) {
        this.sSecurityInfoUrl = sSecurityInfoUrl;
    }

    public int getIPkgSwitch() {
        return this.iPkgSwitch;
    }

    public void setIPkgSwitch(int iPkgSwitch) {
        this.iPkgSwitch = iPkgSwitch;
    }

    public String getSProxyResp() {
        return this.sProxyResp;
    }

    public void setSProxyResp(String sProxyResp) {
        this.sProxyResp = sProxyResp;
    }

    public String getApkIconUrl() {
        return this.apkIconUrl;
    }

    public void setApkIconUrl(String apkIconUrl) {
        this.apkIconUrl = apkIconUrl;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Compares all 23 fields in tag order through JceUtil.equals; a null argument yields false,
     * and the && chain stops at the first field that differs. Because hashCode always returns 0,
     * any two instances share a hash, equal or not.
     */
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj != null) {
            BrokerSecurityResponse other = (BrokerSecurityResponse) obj;
            if (JceUtil.equals(this.iSecurityLevel, other.iSecurityLevel) && JceUtil.equals(this.strSecurityType, other.strSecurityType) && JceUtil.equals(this.vDetailDescription, other.vDetailDescription) && JceUtil.equals(this.iSecuritySubLevel, other.iSecuritySubLevel) && JceUtil.equals(this.strSiteDesc, other.strSiteDesc) && JceUtil.equals(this.strApkUrl, other.strApkUrl) && JceUtil.equals(this.iApkCode, other.iApkCode) && JceUtil.equals(this.strYybApkUrl, other.strYybApkUrl) && JceUtil.equals(this.iYybApkSize, other.iYybApkSize) && JceUtil.equals(this.strYybApkName, other.strYybApkName) && JceUtil.equals(this.strAppPkgName, other.strAppPkgName) && JceUtil.equals(this.strAppVersion, other.strAppVersion) && JceUtil.equals(this.iPkgType, other.iPkgType) && JceUtil.equals(this.strOriginalAppVersion, other.strOriginalAppVersion) && JceUtil.equals(this.strMarketPkgName, other.strMarketPkgName) && JceUtil.equals(this.strBackupUrl, other.strBackupUrl) && JceUtil.equals(this.iPkgSize, other.iPkgSize) && JceUtil.equals(this.iSecurityFlag, other.iSecurityFlag) && JceUtil.equals(this.sSecurityInfoUrl, other.sSecurityInfoUrl) && JceUtil.equals(this.iPkgSwitch, other.iPkgSwitch) && JceUtil.equals(this.sProxyResp, other.sProxyResp) && JceUtil.equals(this.apkIconUrl, other.apkIconUrl) && JceUtil.equals(this.appName, other.appName)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    // No key fields are defined for this struct, so every instance hashes to 0.
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            return 0;
        }
    }

    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            assert (false);
        }
        return obj;
    }

    // Prototype the input stream uses to decode the byte array field.
    static {
        // A one-element array built once at class load; readFrom passes this same object for tag 2
        // on every call instead of allocating a new prototype each time.
        byte[] prototype = new byte[1];
        cache_vDetailDescription = prototype;
        prototype[0] = (byte) 0;
    }

    /**
     * Integer and long fields are always written, even when 0, while each string and the byte
     * array is written only when non-null, so a reader sees those tags as absent. Tags ascend in
     * declaration order and must match readFrom exactly; for example iPkgSize goes out at 16 and
     * iSecurityFlag at 17.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.iSecurityLevel, 0);
        if (this.strSecurityType != null) {
            jceOutputStream.write(this.strSecurityType, 1);
        }
        if (this.vDetailDescription != null) {
            jceOutputStream.write(this.vDetailDescription, 2);
        }
        jceOutputStream.write(this.iSecuritySubLevel, 3);
        if (this.strSiteDesc != null) {
            jceOutputStream.write(this.strSiteDesc, 4);
        }
        if (this.strApkUrl != null) {
            jceOutputStream.write(this.strApkUrl, 5);
        }
        jceOutputStream.write(this.iApkCode, 6);
        if (this.strYybApkUrl != null) {
            jceOutputStream.write(this.strYybApkUrl, 7);
        }
        jceOutputStream.write(this.iYybApkSize, 8);
        if (this.strYybApkName != null) {
            jceOutputStream.write(this.strYybApkName, 9);
        }
        if (this.strAppPkgName != null) {
            jceOutputStream.write(this.strAppPkgName, 10);
        }
        if (this.strAppVersion != null) {
            jceOutputStream.write(this.strAppVersion, 11);
        }
        jceOutputStream.write(this.iPkgType, 12);
        if (this.strOriginalAppVersion != null) {
            jceOutputStream.write(this.strOriginalAppVersion, 13);
        }
        if (this.strMarketPkgName != null) {
            jceOutputStream.write(this.strMarketPkgName, 14);
        }
        if (this.strBackupUrl != null) {
            jceOutputStream.write(this.strBackupUrl, 15);
        }
        jceOutputStream.write(this.iPkgSize, 16);
        jceOutputStream.write(this.iSecurityFlag, 17);
        if (this.sSecurityInfoUrl != null) {
            jceOutputStream.write(this.sSecurityInfoUrl, 18);
        }
        jceOutputStream.write(this.iPkgSwitch, 19);
        if (this.sProxyResp != null) {
            jceOutputStream.write(this.sProxyResp, 20);
        }
        if (this.apkIconUrl != null) {
            jceOutputStream.write(this.apkIconUrl, 21);
        }
        if (this.appName != null) {
            jceOutputStream.write(this.appName, 22);
        }
    }

    /**
     * Every read passes false, so a missing tag is not an error. Numeric reads pass the field's
     * current value, which is kept when the tag is absent: a stream lacking tag 6 leaves iApkCode
     * at whatever it held, 0 for a fresh object. Each string and the byte array is replaced by
     * whatever the stream returns for its tag, so decoding into a reused object overwrites those
     * fields.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.iSecurityLevel = jceInputStream.read(this.iSecurityLevel, 0, false);
        this.strSecurityType = jceInputStream.readString(1, false);
        // The cast is needed because the prototype overload returns Object; the shared static
        // prototype is passed only to tell the stream what type to decode at tag 2.
        this.vDetailDescription = (byte[]) jceInputStream.read(cache_vDetailDescription, 2, false);
        this.iSecuritySubLevel = jceInputStream.read(this.iSecuritySubLevel, 3, false);
        this.strSiteDesc = jceInputStream.readString(4, false);
        this.strApkUrl = jceInputStream.readString(5, false);
        this.iApkCode = jceInputStream.read(this.iApkCode, 6, false);
        this.strYybApkUrl = jceInputStream.readString(7, false);
        this.iYybApkSize = jceInputStream.read(this.iYybApkSize, 8, false);
        this.strYybApkName = jceInputStream.readString(9, false);
        this.strAppPkgName = jceInputStream.readString(10, false);
        this.strAppVersion = jceInputStream.readString(11, false);
        this.iPkgType = jceInputStream.read(this.iPkgType, 12, false);
        this.strOriginalAppVersion = jceInputStream.readString(13, false);
        this.strMarketPkgName = jceInputStream.readString(14, false);
        this.strBackupUrl = jceInputStream.readString(15, false);
        // Passing the long field selects the long read, matching the long written at tag 16; if
        // the field were narrowed, this line and writeTo would both have to change together.
        this.iPkgSize = jceInputStream.read(this.iPkgSize, 16, false);
        this.iSecurityFlag = jceInputStream.read(this.iSecurityFlag, 17, false);
        this.sSecurityInfoUrl = jceInputStream.readString(18, false);
        this.iPkgSwitch = jceInputStream.read(this.iPkgSwitch, 19, false);
        this.sProxyResp = jceInputStream.readString(20, false);
        this.apkIconUrl = jceInputStream.readString(21, false);
        this.appName = jceInputStream.readString(22, false);
    }
}
