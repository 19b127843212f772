/*
 * Stand-in for the Baidu location SDK's client (an outside location service), built on Android's
 * own location service. start() reports one fix to every registered listener, on the main thread:
 * the newest last known location of the GPS, network and passive providers, or else one update
 * from an enabled provider. The address comes from android.location.Geocoder when the option asks
 * for it ("" when Geocoder has none). With no permission, no provider or no location, the fix has
 * the type BDLocation.TypeServerError.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final String[] LAST_KNOWN_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };
    private static final String[] UPDATE_PROVIDERS = {
            LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER
    };

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private LocationListener mUpdateListener;
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Unlike the Baidu SDK, which keeps delivering fixes while started if the scan span is 1000 ms
     * or more, this stub delivers at most one fix per start(). A second start() does nothing until
     * stop() clears mStarted.
     */
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            for (String provider : LAST_KNOWN_PROVIDERS) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                report(last);
                return;
            }
            for (String provider : UPDATE_PROVIDERS) {
                if (manager.isProviderEnabled(provider)) {
                    mUpdateListener = new UpdateListener();
                    manager.requestSingleUpdate(provider, mUpdateListener, Looper.getMainLooper());
                    return;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission, or the provider does not exist on this device
        }
        deliver(new BDLocation(BDLocation.TypeServerError, 0, 0, null));
    }

    public void stop() {
        mStarted = false;
        if (mUpdateListener != null) {
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mUpdateListener);
            mUpdateListener = null;
        }
    }

    private void report(final Location location) {
        final int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        if (!mOption.mIsNeedAddress) {
            deliver(new BDLocation(type, latitude, longitude, null));
            return;
        }
        if (!Geocoder.isPresent()) {
            deliver(new BDLocation(type, latitude, longitude, ""));
            return;
        }
        final Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(latitude, longitude, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(new BDLocation(type, latitude, longitude, addressText(addresses)));
                }

                @Override
                public void onError(String errorMessage) {
                    deliver(new BDLocation(type, latitude, longitude, ""));
                }
            });
        } else {
            // the older Geocoder call blocks, so it runs off the main thread
            new Thread() {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    } catch (IOException e) {
                        // no geocoder service reachable: no address
                    }
                    deliver(new BDLocation(type, latitude, longitude, addressText(addresses)));
                }
            }.start();
        }
    }

    private static String addressText(List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return "";
        }
        Address address = addresses.get(0);
        if (address.getMaxAddressLineIndex() >= 0) {
            return address.getAddressLine(0);
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getThoroughfare()}) {
            if (part != null) {
                text.append(part);
            }
        }
        return text.toString();
    }

    /**
     * Hands the fix to the listeners on the main thread, unless stop() came first.
     */
    private void deliver(final BDLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                for (BDLocationListener listener : mListeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private class UpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            mUpdateListener = null;
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
