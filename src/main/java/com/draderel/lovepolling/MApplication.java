/*
 * Keeps the single Application object in a static field for code without a Context, starts
 * Universal Image Loader with its default configuration, and on request collects a device location
 * into the public location field. That field starts null and stays null when no enabled provider
 * has a fix or the permission is refused.
 */
package com.draderel.lovepolling;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps itself for F, sets up Universal Image Loader, and keeps the device's last
 * known location once startLocation() has asked for it.
 */
public class MApplication extends Application {
	private static MApplication instance;
	public Location location;

	public static MApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so F.getConfigurationManager and other static callers can reach the
		// application as soon as any screen starts.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** Takes the newest last-known fix of the enabled providers and listens for new ones. */
	public void startLocation() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		LocationListener listener = new LocationListener() {
			public void onLocationChanged(Location l) {
				location = l;
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		// The catch sits outside the loop, so a refusal for one provider also skips the providers
		// after it.
		try {
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				// Keeps the newest fix by time, so a later network fix replaces an earlier GPS
				// one; updates from the listener replace it whatever their age.
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
				// Every 60000 ms with no minimum distance; the listener runs on the calling
				// thread's Looper, so call this from the main thread.
				manager.requestLocationUpdates(provider, 60000, 0, listener);
			}
		} catch (SecurityException e) {
			// Location permission not granted: no location is kept.
		}
	}
}
