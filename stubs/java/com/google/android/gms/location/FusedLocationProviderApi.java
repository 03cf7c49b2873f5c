// Stand-in for Google Play services' FusedLocationProviderApi (Play services can't run here: it needs the Play
// services app). The fused location is the device location from android.location.LocationManager, GPS first,
// then network; whoever runs the app sets it (under Robolectric through ShadowLocationManager). Location updates
// pass on the current location at once (posted to the main looper) and every later fix the device's GPS or
// network provider reports, until they are removed or the client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, Registration> registrations = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        return deviceLocation(locationManager(client));
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
        checkConnected(client);
        // A listener already registered gets the new request in place of the old one.
        Registration old = registrations.remove(listener);
        if (old != null) {
            old.stop();
        }
        final Registration registration = new Registration(client, listener);
        registrations.put(listener, registration);
        registration.start();

        final Location current = deviceLocation(registration.manager);
        if (current != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    registration.deliver(current);
                }
            });
        }
        return new PendingResult<>(client, new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.stop();
        }
        return new PendingResult<>(client, new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location deviceLocation(LocationManager manager) {
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * One listener's updates: listens to the device providers and forwards their fixes while the client stays
     * connected. A new connection of the client means it was disconnected in between, which ends the updates,
     * as with the real client.
     */
    private final class Registration implements android.location.LocationListener,
            GoogleApiClient.ConnectionCallbacks {
        private final GoogleApiClient client;
        private final LocationListener listener;
        private final LocationManager manager;
        private boolean active;

        Registration(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
            this.manager = locationManager(client);
        }

        void start() {
            active = true;
            client.registerConnectionCallbacks(this);
            if (manager == null) {
                return;
            }
            for (String provider : PROVIDERS) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                }
            }
        }

        void stop() {
            active = false;
            client.unregisterConnectionCallbacks(this);
            if (manager != null) {
                manager.removeUpdates(this);
            }
        }

        void deliver(Location location) {
            if (!active) {
                return;
            }
            if (!client.isConnected()) {
                registrations.remove(listener);
                stop();
                return;
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider status is not part of the fused location.
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Only fixes are forwarded.
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only fixes are forwarded.
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            if (registrations.get(listener) == this) {
                registrations.remove(listener);
            }
            stop();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // The stand-in's connection is never suspended.
        }
    }
}
