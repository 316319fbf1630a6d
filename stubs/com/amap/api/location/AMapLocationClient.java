// Stand-in for the AMap location SDK (a device service that also needs AMap's servers): reports the
// newest last-known location that Android's LocationManager holds for the providers the option
// allows, on the main looper, once or again at each interval until onDestroy.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {

	/** No provider holds a usable fix yet. */
	public static final int ERROR_NO_FIX = 1;
	/** The app may not read the location. */
	public static final int ERROR_NO_PERMISSION = 2;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			AMapLocation location = locate();
			if (listener != null) {
				listener.onLocationChanged(location);
			}
			if (started && !option.onceLocation) {
				handler.postDelayed(this, option.interval);
			} else {
				started = false;
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void onDestroy() {
		started = false;
		handler.removeCallbacks(report);
		listener = null;
	}

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location fix = option.allows(provider) ? manager.getLastKnownLocation(provider) : null;
				if (fix != null && (option.mockEnable || !fix.isFromMockProvider())
						&& (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
		} catch (SecurityException e) {
			return new AMapLocation(ERROR_NO_PERMISSION, "no location permission");
		}
		if (best == null) {
			return new AMapLocation(ERROR_NO_FIX, "no location fix yet");
		}
		return new AMapLocation(best, option.needAddress ? address(best) : null);
	}

	/** The first address the Geocoder gives, its lines joined, or null. */
	private String address(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address address = found.get(0);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				text.append(address.getAddressLine(i));
			}
			return text.length() > 0 ? text.toString() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
