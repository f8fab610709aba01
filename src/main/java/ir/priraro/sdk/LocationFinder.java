/*
 * Obtains one network location fix and hands it to a LocationCallback. requestLocation registers
 * this object for network-provider updates on the main looper and starts a 15-second timer; when
 * the network provider is off it returns false without registering. Incoming fixes are ranked by
 * isBetterLocation into lastLocation, and after two such fixes the next one ends the request. If
 * the timer fires first, updates are removed and the callback gets the last known network location
 * when it beats lastLocation, otherwise lastLocation, which may be null.
 */
package ir.priraro.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

final class LocationFinder implements LocationListener {
  LocationManager locationManager;
  Timer timer;
  LocationCallback callback;
  /**
   * Counts the fixes to collect before the next one is reported; with 2, the third update ends the
   * search.
   */
  int remainingUpdates = 2;
  int timeoutMillis = 15000;
  boolean networkEnabled = false;
  Location lastLocation;

  final boolean requestLocation(Context context, LocationCallback callback) {
    this.callback = callback;

    if (locationManager == null) {
      locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // If the provider check throws, networkEnabled stays false and the method returns false.
    try {
      networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    } catch (Exception e) {
    }

    if (networkEnabled) {
      // Asks for updates at most once a second and every 10 meters; the main looper delivers them
      // to onLocationChanged on the UI thread.
      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 10.0F, this, Looper.getMainLooper());
      timer = new Timer();
      timer.schedule(new LocationTimeoutTask(), timeoutMillis);
      return true;
    }

    return false;
  }

  /**
   * Ranks fixes by age first, then by accuracy and provider. For example, a fix 30 seconds newer
   * but 30 m less accurate wins through the third test if it comes from the same provider, and
   * loses if it comes from another. A fix more than a minute newer wins whatever its accuracy, and
   * one more than a minute older always loses.
   */
  private static boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
    if (currentBestLocation == null) {
      return true;
    }

    // Check whether the new location fix is newer or older
    long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
    boolean isSignificantlyNewer = timeDelta > 60000;
    boolean isSignificantlyOlder = timeDelta < -60000;
    boolean isNewer = timeDelta > 0;

    // If it's been more than one minute since the current location, use the new location
    if (isSignificantlyNewer) {
      return true;
    }
    // If the new location is more than one minute older, it must be worse
    else {
      if (isSignificantlyOlder) {
        return false;
      }
    }

    // Check whether the new location fix is more or less accurate
    int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

    // Check if the old and new location are from the same provider
    String newProvider = newLocation.getProvider(), oldProvider = currentBestLocation.getProvider();
    boolean isFromSameProvider = (newProvider == null ? oldProvider == null : newProvider.equals(oldProvider));

    // Determine location quality using a combination of timeDelta, accuracyDelta and providerDelta
    if (isMoreAccurate) {
      return true;
    } else if (isNewer && !isLessAccurate) {
      return true;
    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
      return true;
    }
    return false;
  }

  @Override
  public final void onLocationChanged(Location location) {
    try {
      if (remainingUpdates == 0) {
        timer.cancel();
        locationManager.removeUpdates(this);
        // On the final update the arriving fix itself is reported, not lastLocation; cancelling
        // the timer first drops the scheduled timeout task so it does not report again.
        callback.onLocationFound(location);
      } else {
        if (isBetterLocation(location, lastLocation)) {
          lastLocation = location;
        }
        remainingUpdates--;
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  @Override
  public final void onProviderDisabled(String provider) {
  }

  @Override
  public final void onProviderEnabled(String provider) {
  }

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras) {
  }

  abstract static class LocationCallback {
    abstract void onLocationFound(Location location);
  }

  final class LocationTimeoutTask extends TimerTask {
    @Override
    public final void run() {
      // This runs on the Timer's own thread rather than the main thread, so the callback is
      // invoked there too.
      locationManager.removeUpdates(LocationFinder.this);
      Location lastKnownLocation = null;
      if (networkEnabled) {
        lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
      if (lastKnownLocation != null && isBetterLocation(lastKnownLocation, lastLocation)) {
        callback.onLocationFound(lastKnownLocation);
      } else {
        callback.onLocationFound(lastLocation);
      }
    }
  }
}
