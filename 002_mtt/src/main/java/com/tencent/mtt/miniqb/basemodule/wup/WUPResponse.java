/*
 * Holds the result of one remote call: a decoded UniPacket plus the return code, context feature,
 * flow and network values and the raw response bytes. It is filled in one of two ways. A decoded
 * packet can be passed to a constructor or to setUniPacket, or the raw bytes and encoding name are
 * set and decode is called. getResponseData reads typed values out of the packet and hands it the
 * class loader when one is set.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import com.tencent.mtt.miniqb.basemodule.wup.taf.UniPacket;

public class WUPResponse extends WUPResponseBase {
    
    protected static final String TAG = "WUPResponse";
    
    protected Integer mReturnCode;
    protected String  mContextFeature;
    protected int mFlow; 
    protected int mApn;
    protected boolean mIsNeedStatFow;
    protected String mEncodeName;
    protected byte[]  mOrglResponseData;
    protected ClassLoader mClassLoader;
    private UniPacket mResPacket = null;
   
    public WUPResponse()
    {
        mReturnCode = null;
        mContextFeature = "";
        mFlow = 0;
        mApn = 0;
        mIsNeedStatFow = false;
        mEncodeName = null;
        mOrglResponseData = null;
        mResPacket = null;
        mClassLoader = null;
    }
   
    public WUPResponse(UniPacket packet)
    {
        this();
        mResPacket = packet;
    }
   
    public WUPResponse(UniPacket packet, ClassLoader cl)
    {  
        this();
        mResPacket = packet;
        mClassLoader = cl;        
    }
    
    public void setReturnCode(Integer retCode)
    {
        mReturnCode = retCode;
    }

    public Integer getReturnCode()
    {
        return mReturnCode;
    }

    /**
     * A null return code counts as failure; only an explicit 0 is success.
     */
    public boolean isSuccess()
    {
        if (mReturnCode != null && mReturnCode.intValue() == 0)
            return true;
       
        return false;
    }
    
    public void setContextFeature(String feature)
    {
        mContextFeature = feature;
    }
   
    public String getContextFeature()
    {
        return mContextFeature;
    }
    
    public void setFlow(int flow)
    {
        mFlow = flow;
    }

    public int getFlow()
    {
        return mFlow;
    }
   
    public void setApn(int apn)
    {
        mApn = apn;
    }
    
    public int getApn()
    {
        return mApn;
    }
    
    public void setNeedStatFlow(boolean isNeedStatFlow)
    {
        mIsNeedStatFow = isNeedStatFlow;
    }
   
    public boolean getNeedStatFlow()
    {
        return mIsNeedStatFow;
    }
    
    public void setOrglResponseData(byte[] responseData)
    {
        mOrglResponseData = responseData;
    }
   
    public byte[] getOrglResponseData()
    {
        return mOrglResponseData;
    }
   
    public String getEncodeName()
    {
        return mEncodeName;
    }
   
    public void setEncodeName(String encodeName)
    {
        mEncodeName = encodeName;
    }
    
    public void setUniPacket(UniPacket uniPacket)
    {
        mResPacket = uniPacket;
    }
   
    public Object get(String class_name)
    {
        return getResponseData(class_name);            
    }
   
    public Object getResponseData(String class_name)
    {        
        // A null packet, any exception and OutOfMemoryError all give null, so callers cannot tell
        // a missing value from a failed read.
        if (mResPacket == null)
            return null;
       
        Object result = null;
        try {
            if(mClassLoader!=null)
            {
                result = mResPacket.get(class_name, false, mClassLoader);
            }
            else
            {
                result = mResPacket.get(class_name);
            }
        } catch (Exception e) {
            result = null;
        }catch (java.lang.OutOfMemoryError e) 
        {
            result = null;
        }
   
        return result;
    }
    
    /**
     * This accessor and the three below use the packet without a null check, so they throw
     * NullPointerException until a packet has been set or decode has run.
     */
    public String getFuncName()
    {
        return mResPacket.getFuncName();
    }
    
    public String getServantName()
    {
        return mResPacket.getServantName();
    }
   
    public int getRequestId()
    {
        return mResPacket.getRequestId();
    }
   
    public int getPacketSize()
    {
        return mResPacket.getPacketSize();
    }
   
    public void decode()
    {
        // Nothing happens unless there are more than 4 raw bytes and an encoding name; a 4-byte
        // body returns here and leaves any earlier packet in place.
        if (mOrglResponseData == null || mOrglResponseData.length <= 4||mEncodeName == null)
            return;
            
        try {
            // The field is replaced before decoding, so if decode throws, the response keeps this
            // new, possibly partly filled packet rather than the previous one, and the error is
            // swallowed.
            mResPacket = new UniPacket();
            mResPacket.setEncodeName(mEncodeName);
            mResPacket.decode(mOrglResponseData);
        } catch (Exception e) {
        } catch (java.lang.OutOfMemoryError e) 
        {
        }
    }

}
