package com.brinevio.lvpai.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.PostOperation;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.parser.UserStatusParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位：最近的位置、位置更新和上传
 */
public class LocationUtil {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private static LocationUtil instance;
	private LocationManager lm;
	private Location lastLocation;
	private List<LocationListener> listeners = new ArrayList<LocationListener>();

	private LocationUtil(Context context) {
		lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationUtil getInstance(Context context) {
		if (instance == null) {
			instance = new LocationUtil(context);
		}
		return instance;
	}

	/**
	 * 最近一次更新的位置，没有时取gps或网络最后已知的位置，都没有时为null
	 */
	public Location getLastLocation() {
		if (lastLocation == null) {
			for (String provider : PROVIDERS) {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null) {
					return loc;
				}
			}
		}
		return lastLocation;
	}

	public void addLocationListener(LocationListener listener) {
		listeners.add(listener);
	}

	// 在主线程上向已开启的定位方式请求更新
	public void registerLoc() {
		for (String provider : PROVIDERS) {
			if (lm.isProviderEnabled(provider)) {
				lm.requestLocationUpdates(provider, 10000, 10, locListener, Looper.getMainLooper());
			}
		}
	}

	public void uploadLoc(Location loc) {
		PostOperation operation = new PostOperation(0, Constants.postLocatioUrl, UserStatusParser.class, null);
		operation.setEntity(Utility.getParames(new String[] { "userId", SharePrefUtil.getUserID() + "",
				"latitude", loc.getLatitude() + "", "longitude", loc.getLongitude() + "" }));
		OperationDispatcher.getInstance().request(operation);
	}

	private LocationListener locListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
			for (LocationListener l : listeners) {
				l.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			for (LocationListener l : listeners) {
				l.onStatusChanged(provider, status, extras);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			for (LocationListener l : listeners) {
				l.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			for (LocationListener l : listeners) {
				l.onProviderDisabled(provider);
			}
		}
	};
}
