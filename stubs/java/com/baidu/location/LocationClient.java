/*
 * Passes location requests to Android's LocationManager: start registers androidListener with the
 * enabled providers and delivers the newest last-known fix at once, and deliver turns each fix
 * into a BDLocation for every registered listener. Fixes keep Android's WGS84 coordinates whatever
 * coordinate type the option names, whereas the Baidu SDK converts them to the requested type.
 */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's LocationClient (served by no registry). It hands the
 * request on to Android's location service: fixes from the GPS (when the option opens it) and
 * network providers, with the address from Android's Geocoder when the option asks for one, go
 * to the registered listeners on the main thread. Called members only.
 */
public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
            if (option.scanSpan < 1000) {
                stop();
            }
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
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            BDLocation failure = new BDLocation();
            failure.locType = BDLocation.TypeCriteriaException;
            notifyListeners(failure);
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Location last = null;
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, androidListener, Looper.getMainLooper());
            Location known = manager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            deliver(last);
        }
    }

    public void stop() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(androidListener);
    }

    public void restart() {
        stop();
        start();
    }

    private void deliver(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bdLocation.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        bdLocation.latitude = location.getLatitude();
        bdLocation.longitude = location.getLongitude();
        bdLocation.radius = location.getAccuracy();
        bdLocation.speed = location.getSpeed();
        if (location.hasBearing()) bdLocation.direction = location.getBearing();
        if (option.isNeedAltitude && location.hasAltitude()) {
            bdLocation.hasAltitude = true;
            bdLocation.altitude = location.getAltitude();
        }
        // Addresses come from Android's Geocoder, so cityCode is never set and getPoiList stays
        // empty even when POIs are asked for, unlike the Baidu SDK, which fills both from its own
        // service.
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address a = found.get(0);
                    bdLocation.address.countryCode = a.getCountryCode();
                    bdLocation.address.country = a.getCountryName();
                    bdLocation.address.province = a.getAdminArea();
                    bdLocation.address.city = a.getLocality();
                    bdLocation.address.district = a.getSubLocality();
                    bdLocation.address.street = a.getThoroughfare();
                    bdLocation.address.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    if (option.isNeedLocationDescribe) {
                        bdLocation.locationDescribe = a.getFeatureName();
                    }
                }
            } catch (Exception e) {
                // No address service reachable: the fix goes out without an address.
                e.printStackTrace();
            }
        }
        notifyListeners(bdLocation);
    }

    private void notifyListeners(BDLocation bdLocation) {
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
