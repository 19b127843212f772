/*
 * Stand-in for the Baidu location SDK's options (see LocationClient). Only the address switch
 * changes what LocationClient does.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean mIsNeedAddress;

    /**
     * LocationClient always asks GPS and network, which is the high-accuracy mode.
     */
    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Coordinates stay those of Android's location service (WGS84); no conversion is made.
     */
    public void setCoorType(String coorType) {
    }

    /**
     * LocationClient gives one fix per start(), which is what a span of 0 asks.
     */
    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
