package com.tencent.mtt.miniqb.base.ui.network;

/**
 * A simple data structure holding a block of data to be sent, with an
 * optional callback for when it has been sent.
 */
public class Packet {

    /**
     * byte[] holding the data of the packet. 
     */
    private byte[] mData;
    /**
     * Optional. Stays null when no callback is set.
     */
    private Callback mCallback;
    
    /**
     * Create a new packet that will hold this data
     */
    public Packet(byte[] data){
        // Keeps the array itself, not a copy, and toByte returns that same array.
        mData = data;
    }
    
    /**
     * @return byte[] for this packet
     */
    public byte[] toByte() {
        return mData;
    }
    
    public void setCallback(Callback callback){
    	mCallback = callback;
    }
    
    public Callback getCallback(){
    	return mCallback;
    }
    
	public interface Callback{
		/**
		 * @param packet
		 *            the packet that was sent.
		 */
		public void onSent(Packet packet);
	}
}
