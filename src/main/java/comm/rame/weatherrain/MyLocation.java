/*
 * Finds the device's location once and announces it inside the app with a local broadcast. The
 * constructor connects a Google Play services client, and onConnected then starts the lookup. If
 * fine-location permission is missing, the helper asks for it, and the host activity must forward
 * the answer to onRequestPermissionsResult. Otherwise it takes the last known fix. If there is
 * none, it asks for periodic updates and stops them after the first non-null fix. Each found fix
 * is stored in mCurrentLocation and sent as LOCATION_OK with longitude and latitude extras, and
 * disconnect ends the session.
 */
package comm.rame.weatherrain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

class MyLocation implements ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private static final String TAG = "MyLocation";
	private Context context;
	private Activity activity;

	private GoogleApiClient mGoogleApiClient;
	private Location mCurrentLocation;
	private LocationRequest mLocationRequest;

	/**
	 * The request codes tell onRequestPermissionsResult which step to resume: 2 reads the last
	 * known location, 3 registers for updates.
	 */
	private static final int REQUEST_LOCATION = 2;
	private static final int REQUEST_LOCATION_UPDATES = 3;
	/**
	 * Updates are wanted every 10 s and accepted no faster than every 5 s.
	 */
	private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
	private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

	/**
	 * Action of the local broadcast; its "longitude" and "latitude" extras are doubles.
	 */
	static final String LOCATION_OK = "comm.rame.weatherrain.action.LOCATION_OK";

	private static final int REQUEST_RESOLVE_ERROR = 1267;
	/**
	 * Set on the first connection failure; while it is true, later failures are ignored.
	 */
	private boolean mResolvingError;

	/**
	 * The activity serves both as context and as host for permission dialogs and error
	 * resolutions. connect() is asynchronous, so location work only begins in onConnected.
	 */
	MyLocation(Activity act) {
		context = act;
		activity = act;

		buildGoogleApiClient();
		mGoogleApiClient.connect();
	}


	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "Connected to GoogleApiClient");
		getMyLocation();
	}

	/**
	 * Updates are removed after the first non-null fix, so each request yields one broadcast.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
		if (mCurrentLocation != null) {
			sendLocation();
			Log.i(TAG, String.valueOf(mCurrentLocation.getLatitude()) + " : "
					+ String.valueOf(mCurrentLocation.getLongitude()));
			stopLocationUpdates();
		}

	}

	/**
	 * Reconnects; onConnected then reruns the whole lookup, including the permission check.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "Connection suspended");
		mGoogleApiClient.connect();
	}

	/**
	 * A resolvable failure launches the Play services resolution UI on the activity with code
	 * 1267, and its result goes to that activity. If the launch itself fails, it simply
	 * reconnects. An unresolvable failure is logged and marks the flag so later callbacks do
	 * nothing.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!mResolvingError) {
			if (result.hasResolution()) {
				try {
					mResolvingError = true;
					result.startResolutionForResult(activity,
							REQUEST_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					mGoogleApiClient.connect();
				}
			} else {
				Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
						+ result.getErrorCode());
				mResolvingError = true;
			}
		}
	}

	/**
	 * The system delivers this result to the requesting activity, which passes it on here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Fused location calls throw SecurityException when permission is missing; it is caught
		// and logged.
		try {
			if (requestCode == REQUEST_LOCATION) {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Same path as the granted branch of getMyLocation: use the cached fix, or
					// fall back to updates.
					mCurrentLocation = LocationServices.FusedLocationApi
							.getLastLocation(mGoogleApiClient);
					if (mCurrentLocation != null) {
						sendLocation();
						Log.i(TAG, String.valueOf(mCurrentLocation.getLatitude()) + " : "
								+ String.valueOf(mCurrentLocation.getLongitude()));
					} else {
						Log.i(TAG, "null");
						startLocationUpdates();
					}
				} else
					Log.i(TAG, "Разрешение было отказано или запрос был отменен");
			} else if (requestCode == REQUEST_LOCATION_UPDATES) {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					LocationServices.FusedLocationApi.requestLocationUpdates(
							mGoogleApiClient, mLocationRequest, this);
				} else
					Log.i(TAG, "Разрешение было отказано или запрос был отменен");
			}
		}
		catch (SecurityException ex) {
			Log.e(TAG, "SecurityException:\n" + ex.toString());
		}
	}

	// getters
	Location getCurrentLocation() { return mCurrentLocation; }

	/**
	 * Needs a non-null mCurrentLocation, which each caller checks first. Only receivers registered
	 * for LOCATION_OK with the local broadcast manager in this process get it.
	 */
	private void sendLocation() {
		Intent intent = new Intent(LOCATION_OK);
		intent.putExtra("longitude",mCurrentLocation.getLongitude());
		intent.putExtra("latitude",mCurrentLocation.getLatitude());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * The location request is built here too, so it exists before any connection callback can use
	 * it.
	 */
	private synchronized void buildGoogleApiClient() {
		Log.i(TAG, "Building GoogleApiClient");
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
		createLocationRequest();
	}

	private void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest
				.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Runs on each connection. It checks permission, then uses the last known fix if one is
	 * cached.
	 */
	private void getMyLocation() {
		if (ActivityCompat.checkSelfPermission(context,
				android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity,
					new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
					REQUEST_LOCATION);
		} else {
			mCurrentLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
			if (mCurrentLocation != null) {
				sendLocation();
				Log.i(TAG, String.valueOf(mCurrentLocation.getLatitude()) + " : "
						+ String.valueOf(mCurrentLocation.getLongitude()));
			} else {
				Log.i(TAG, "null");
				startLocationUpdates();
			}
		}
	}

	/**
	 * Without permission it asks with code 3, so that a grant in onRequestPermissionsResult
	 * registers the updates there.
	 */
	private void startLocationUpdates() {
		if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity,new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_LOCATION_UPDATES);
		} else {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest, this);
		}
	}

	private void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

	/**
	 * Called when the hosting activity is done with this helper: drops a pending fix request and
	 * the connection, so neither keeps the activity.
	 */
	void disconnect() {
		// Fused API calls need a connected client, so updates are removed only while it is
		// connected.
		if (mGoogleApiClient.isConnected()) stopLocationUpdates();
		mGoogleApiClient.disconnect();
	}
}
