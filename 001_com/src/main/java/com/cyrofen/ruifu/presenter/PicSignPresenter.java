/*
 * Records a picture sign-in at the device's current location, then uploads the photo for that
 * record. initLocation stores the time-point id and Base64 image and attaches a listener to the
 * shared application LocationClient. startLocation then begins locating, and each accepted fix
 * fills the coordinate and address fields and shows the address. The header button sends the sign
 * record under request code 0 once an address is known. Its reply supplies a record id for the
 * image upload under request code 1, and that reply ends with gotofinish.
 */
package com.cyrofen.ruifu.presenter;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cyrofen.ruifu.R;
import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.cyrofen.ruifu.utils.AppConfig;
import com.cyrofen.ruifu.utils.HttpUtil;
import com.cyrofen.ruifu.view.IBaseView;
import com.cyrofen.ruifu.view.IPicSignView;
import com.cyrofen.ruifu.widget.LoadingDialog;

import java.io.UnsupportedEncodingException;

public class PicSignPresenter {
    IBaseView mIBaseView;
    IPicSignView mIPicSignView;
    NoHttpManage mNoHttpManage;
    LocationClientOption mOption;
    LocationClient mLocationClient;
    /**
     * Stays empty until an accepted fix with an address arrives, and the header click refuses to
     * send while it is empty.
     */
    String mAddress;
    double mLatitude;
    double mLongitude;
    String mBase64;
    String mPsigntimepointid;


    public PicSignPresenter(IBaseView ibView, IPicSignView iPicSignView, NoHttpManage noHttpManage) {
        this.mIBaseView = ibView;
        this.mIPicSignView = iPicSignView;
        this.mNoHttpManage = noHttpManage;

    }

    public void OnClickListener(View view) {
        switch (view.getId()) {
            case R.id.imgbtn_left_head:
                mIPicSignView.gotofinish();
                break;
            case R.id.tv_right_head:
                if (!AppConfig.getInstance().onClick()) {
                    if (TextUtils.isEmpty(mAddress)) {
                        mIBaseView.showToast("未定位到当前位置");
                    } else {
                        // Coordinates go out as strings by concatenation, so a longitude of 116.4
                        // is sent as "116.4". The trailing 0 is the request code that
                        // getRequstSucceed handles in case 0.
                        HttpUtil.getInstance().httpPsignRecord(mNoHttpManage, MyApplication.getInstance().uid, mPsigntimepointid, mLongitude + "", mLatitude + "", mAddress, 0);
                    }
                }
                break;
        }
    }

    /**
     * Must run before startLocation, because until then mLocationClient is null and startLocation,
     * stopLocation and unRegisterLocationListener do nothing. Calling it again reuses the cached
     * option and the same listener instance.
     */
    public LocationClient initLocation(String psigntimepointid, String base64) {
        mBase64 = base64;
        mPsigntimepointid = psigntimepointid;
        mLocationClient = MyApplication.getInstance().mLocationClient;
        mLocationClient.setLocOption(getDefaultLocationClientOption());
        mLocationClient.registerLocationListener(mListener);
        return mLocationClient;
    }

    public void startLocation() {
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    // 停止定位
    public void stopLocation() {
        // 停止定位
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }

    }

    public void unRegisterLocationListener() {
        if (mLocationClient != null && mListener != null) {
            mLocationClient.unRegisterLocationListener(mListener);
        }
    }

    /**
     * Null fixes and fixes reporting a server error are ignored, which leaves the previous
     * coordinates and address in place. A null address string becomes an empty one, which shows as
     * blank.
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                return;
            } else {
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                String address = location.getAddrStr();
                try {
                    byte[] utf8 = address == null ? new byte[0] : address.getBytes();
                    mAddress = new String(utf8, "UTF-8");
                    isExistsAddress(mAddress);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Null and empty input both reach the view as "", so the view always receives a non-null
     * string.
     */
    public void isExistsAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            mIPicSignView.showAddress("");
        } else {
            mIPicSignView.showAddress(address);
        }

    }

    /**
     * Built once and cached in mOption, so repeated initLocation calls share one option object.
     */
    private LocationClientOption getDefaultLocationClientOption() {
            if (mOption == null) {
                mOption = new LocationClientOption();
                mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，设置定位模式，默认高精度
                mOption.setCoorType("bd09ll");// 可选，设置返回经纬度坐标类型，默认gcj02
                mOption.setScanSpan(0);// 可选，设置发起定位请求的间隔，int类型，单位ms
                mOption.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
            }
            return mOption;
    }

    /**
     * Case 0 reads data.psignRecordID from the sign reply and starts the image upload with the
     * stored Base64 under request code 1. Case 1 passes the application's stored image path to the
     * view, then calls gotofinish. A false status shows stext and dismisses the loading dialog.
     */
    public void getRequstSucceed(int what, String result) {
        try {
            JSONObject obj = JSON.parseObject(result);
            Boolean status = obj.getBoolean("status");
            if (status) {
                switch (what) {
                    case 0:
                        JSONObject jsonRecord = obj.getJSONObject("data");
                        String pisgnRecordId = jsonRecord.getString("psignRecordID");//签到id
                        HttpUtil.getInstance().httpSubmitPsignImage(mNoHttpManage, MyApplication.getInstance().uid, pisgnRecordId, mBase64, 1);
                        break;
                    case 1:
                        mIPicSignView.submitSuccess(MyApplication.getInstance().mimgPath);
                        mIBaseView.gotofinish();
                        break;
                }
            }
            if (!status) {
                mIBaseView.showToast(obj.getString("stext"));
                LoadingDialog.dimss();
            }
        } catch (Exception e) {
            mIBaseView.showToast(result);
        }
    }
}
