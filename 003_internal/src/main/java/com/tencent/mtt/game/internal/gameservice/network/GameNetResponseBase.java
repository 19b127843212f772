/*
 * Holds a server response (return code, raw payload bytes, flow and APN numbers, a stats flag, an
 * encode name and a context string) and carries it across Android processes as a Parcelable.
 * writeToParcel and readFromParcel must read and write the same fields in the same order. The
 * name-based lookups return null or -1 here, so subclasses must supply real values. Callers set
 * decode and handle timestamps so that the elapsed-time getters can report durations.
 */
package com.tencent.mtt.game.internal.gameservice.network;

import android.os.Parcel;
import android.os.Parcelable;

public class GameNetResponseBase implements Parcelable {
    protected static final String TAG = "WUPResponse";
    /**
     * Unmarshalling goes through parseFromParcel, then the Parcel constructor, then
     * readFromParcel, so every field is restored by that one method.
     */
    public static final Parcelable.Creator<GameNetResponseBase> CREATOR = new Parcelable.Creator<GameNetResponseBase>() {
        public GameNetResponseBase parseFromParcel(Parcel source) {
            return new GameNetResponseBase(source);
        }

        public GameNetResponseBase[] allocateArray(int size) {
            return new GameNetResponseBase[size];
        }

        @Override
        public GameNetResponseBase createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public GameNetResponseBase[] newArray(int size) {
            return allocateArray(size);
        }
    };
    protected ClassLoader mClassLoader;
    protected String mContextFeature = "";
    protected byte[] mOrglResponseData = null;
    /**
     * Null means no return code was received; isSuccess treats null the same as a nonzero code.
     */
    protected Integer mReturnCode = null;
    protected int mFlow = 0;
    protected int mApn = 0;
    protected boolean mIsNeedStatFow = false;
    protected String mEncodeName = null;

    /**
     * These stay -1 until the matching setter is called, which makes the elapsed-time getters
     * return -1.
     */
    private long decodeStartTime = -1;
    private long decodeEndTime = -1;
    private long handleStartTime = -1;
    private long handleEndTime = -1;

    public int getPacketSize() {
        return mOrglResponseData.length;
    }

    public int getRequestId() {
        return -1;
    }

    public Object get(String name) {
        return getResponseData(name);
    }
    
    public Object getResponseData(String key) {
        return null;
    }
    
    public String getFuncName() {
        return null;
    }
    
    public String getServantName() {
        return null;
    }

    public int getFlow() {
        return mFlow;
    }

    public void setFlow(int mFlow) {
        this.mFlow = mFlow;
    }

    public int getApn() {
        return mApn;
    }

    public void setApn(int mApn) {
        this.mApn = mApn;
    }

    public long getDecodeUsedTime() {
        // A duration is reported only when both stamps are positive, e.g. start 100 and end 130
        // gives 30. If either stamp is unset, the result is -1.
        if (decodeEndTime > 0 && decodeStartTime > 0) {
            return decodeEndTime - decodeStartTime;
        }
        return -1;
    }

    public long getHandleUsedTime() {
        if (handleStartTime > 0 && handleEndTime > 0) {
            return handleEndTime - handleStartTime;
        }
        return -1;
    }

    public Integer getReturnCode() {
        return mReturnCode;
    }

    public void setReturnCode(Integer mReturnCode) {
        this.mReturnCode = mReturnCode;
    }

    public String getEncodeName() {
        return mEncodeName;
    }

    public void setEncodeName(String encodeName) {
        mEncodeName = encodeName;
    }

    public GameNetResponseBase() {
    }

    public boolean getNeedStatFlow() {
        return mIsNeedStatFow;
    }

    public void setNeedStatFlow(boolean isNeedStatFow) {
        this.mIsNeedStatFow = isNeedStatFow;
    }

    public int describeContents() {
        return 0;
    }

    public GameNetResponseBase(Parcel in) {
        readFromParcel(in);
    }

    public boolean isSuccess() {
        return (mReturnCode != null && mReturnCode.intValue() == 0) ? true : false;
    }

    /**
     * 从parcel中读数据，按类成员顺序,读顺序要跟写顺序严格一致
     */
    public void readFromParcel(Parcel in) {
        // A flag of 0 skips reading the code, so mReturnCode keeps its current value, which is
        // null on a newly built object.
        int flag = in.readInt();
        if (flag != 0) {
            mReturnCode = in.readInt();
        }
        mContextFeature = in.readString();
        mFlow = in.readInt();
        mApn = in.readInt();
        // Booleans travel as ints; only 1 reads back as true.
        mIsNeedStatFow = in.readInt() == 1 ? true : false;
        int size = in.readInt();
        // A length of 0 reads no bytes and leaves mOrglResponseData as it was. An empty array that
        // was written therefore comes back as null on a new object.
        if (size != 0) {
            mOrglResponseData = new byte[size];
            in.readByteArray(mOrglResponseData);
        }
        mEncodeName = in.readString();
    }

    public void setDecodeStartTime(long decodeStartTime) {
        this.decodeStartTime = decodeStartTime;
    }

    public void setDecodeEndTime(long decodeEndTime) {
        this.decodeEndTime = decodeEndTime;
    }

    public void setHandleStartTime(long handleStartTime) {
        this.handleStartTime = handleStartTime;
    }

    public void setHandleEndTime(long handleEndTime) {
        this.handleEndTime = handleEndTime;
    }

    public byte[] getOrglResponseData() {
        return mOrglResponseData;
    }

    public void setOrglResponseData(byte[] orglResponseData) {
        this.mOrglResponseData = orglResponseData;
    }

    public String getContextFeature() {
        return mContextFeature;
    }

    public void setContextFeature(String mContextFeature) {
        this.mContextFeature = mContextFeature;
    }

    /**
     * 往parcel中写数据，按类成员顺序、同时进行非空判断，以保证能传输null
     */
    public void writeToParcel(Parcel dest, int flags) {
        // A presence flag goes before the value so that a null return code survives the round
        // trip; writeInt alone could not carry null.
        if (mReturnCode != null) {
            dest.writeInt(1);
            dest.writeInt(mReturnCode);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(mContextFeature);
        dest.writeInt(mFlow);
        dest.writeInt(mApn);
        dest.writeInt(mIsNeedStatFow == true ? 1 : 0);
        // A null array and an empty array are both written as length 0, which readFromParcel reads
        // without allocating an array.
        if (mOrglResponseData != null && mOrglResponseData.length != 0) {
            dest.writeInt(mOrglResponseData.length);
            dest.writeByteArray(mOrglResponseData);
        } else {
            dest.writeInt(0);
        }
        // This must stay the last write to match readFromParcel. Any new field must be added at
        // the same position in both methods.
        dest.writeString(mEncodeName);
    }
}
