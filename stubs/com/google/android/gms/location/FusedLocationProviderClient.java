/*
 * Stand-in for play-services-location's FusedLocationProviderClient. The real client needs the
 * Google Play services app, which no machine here has; this one hands every call on to the platform
 * LocationManager: high accuracy uses GPS and network, other priorities the network provider (GPS
 * when the network provider is off). The Tasks are play-services-tasks' own.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import androidx.core.location.LocationListenerCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.location.LocationRequestCompat;
import androidx.core.os.CancellationSignal;
import androidx.core.os.ExecutorCompat;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListenerCompat>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix any enabled provider holds, or null. */
    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** One fresh fix from the provider the priority picks; null when none is enabled or none comes. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        List<String> providers = providersFor(priority);
        if (providers.isEmpty()) return Tasks.forResult(null);
        TaskCompletionSource<Location> source = token == null ? new TaskCompletionSource<>() : new TaskCompletionSource<>(token);
        CancellationSignal signal = new CancellationSignal();
        if (token != null) token.onCanceledRequested(signal::cancel);
        try {
            // Only the first provider the priority picks is asked, so with high accuracy and GPS
            // on, a current fix comes from GPS alone, where Google's fused provider combines its
            // sources into one fix.
            LocationManagerCompat.getCurrentLocation(locationManager, providers.get(0), signal,
                    ExecutorCompat.create(new Handler(Looper.getMainLooper())), source::trySetResult);
        } catch (SecurityException e) {
            source.trySetException(e);
        }
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationRequestCompat platformRequest = new LocationRequestCompat.Builder(request.getIntervalMillis())
                .setMinUpdateIntervalMillis(request.getMinUpdateIntervalMillis())
                .setMinUpdateDistanceMeters(request.getMinUpdateDistanceMeters())
                .setMaxUpdateDelayMillis(request.getMaxUpdateDelayMillis())
                .setQuality(request.getPriority() == Priority.PRIORITY_HIGH_ACCURACY
                        ? LocationRequestCompat.QUALITY_HIGH_ACCURACY
                        : LocationRequestCompat.QUALITY_BALANCED_POWER_ACCURACY)
                .build();
        List<LocationListenerCompat> registered = new ArrayList<>();
        try {
            // Each provider gets its own listener, so with high accuracy and both GPS and network
            // on, the callback gets GPS fixes and network fixes as separate deliveries rather than
            // the single fused stream of play-services-location.
            for (String provider : providersFor(request.getPriority())) {
                LocationListenerCompat listener = new LocationListenerCompat() {
                    @Override public void onLocationChanged(Location location) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                    }

                    @Override public void onLocationChanged(List<Location> locations) {
                        callback.onLocationResult(LocationResult.create(new ArrayList<>(locations)));
                    }
                };
                LocationManagerCompat.requestLocationUpdates(locationManager, provider, platformRequest, listener, looper);
                registered.add(listener);
            }
        } catch (SecurityException e) {
            for (LocationListenerCompat l : registered) LocationManagerCompat.removeUpdates(locationManager, l);
            return Tasks.forException(e);
        }
        listeners.put(callback, registered);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListenerCompat> registered = listeners.remove(callback);
        if (registered != null) {
            for (LocationListenerCompat l : registered) LocationManagerCompat.removeUpdates(locationManager, l);
        }
        return Tasks.forResult(null);
    }

    private List<String> providersFor(int priority) {
        List<String> enabled = locationManager.getProviders(true);
        List<String> out = new ArrayList<>();
        boolean gps = enabled.contains(LocationManager.GPS_PROVIDER);
        boolean network = enabled.contains(LocationManager.NETWORK_PROVIDER);
        if (priority == Priority.PRIORITY_HIGH_ACCURACY) {
            if (gps) out.add(LocationManager.GPS_PROVIDER);
            if (network) out.add(LocationManager.NETWORK_PROVIDER);
        } else if (network) {
            out.add(LocationManager.NETWORK_PROVIDER);
        } else if (gps) {
            out.add(LocationManager.GPS_PROVIDER);
        }
        return out;
    }
}
