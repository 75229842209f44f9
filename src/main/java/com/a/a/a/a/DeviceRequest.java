/*
 * Registers the device with the server and fetches its key pair. The caller sets IMEI, SIM and
 * hardware, then calls fetchDeviceKey. That method takes the device id stored in system settings,
 * or asks the server for one and stores it, and then requests the key. On a 404 the stored id is
 * cleared, a fresh one is obtained, and the key is requested once more.
 */
package com.a.a.a.a;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.prilelor.client.api.ApiRequest;
import com.prilelor.client.api.NebulaClient;
import com.prilelor.client.api.NebulaException;
import com.prilelor.client.api.NebulaRequestInfo;

import java.util.EnumSet;

/**
 * device/id, device/key api
 */
public final class DeviceRequest extends BaseRequest {
	private static String TAG = "DXDevice";
	/**
	 * System settings entry holding the device id; it is shared across calls and cleared when the
	 * server rejects the id.
	 */
	private static String SETTINGS_KEY = "_@dx";

	@Override
	public String getTypeName() {
		return "device";
	}

	private DeviceRequest(String action, EnumSet required) {
		super(action, required);
	}

	public DeviceRequest setImei(String imei) {

		// Empty or null values become a fixed zero string, so the parameter always has a value.
		if (TextUtils.isEmpty(imei)) {
			imei = "000000";
		}
		return (DeviceRequest) this.putParam(Param.imei, imei);
	}

	public DeviceRequest setSim(String sim) {

		if (TextUtils.isEmpty(sim)) {
			sim = "00000000";
		}
		return (DeviceRequest) this.putParam(Param.sim, sim);
	}

	public DeviceRequest setOsid(String osid) {
		if (TextUtils.isEmpty(osid)) {
			osid = "000000";
		}
		return (DeviceRequest) this.putParam(Param.osid, osid);
	}

	public DeviceRequest setHardware(String model) {
		// Only null becomes empty here; an empty model is kept as it is.
		if (null == model) {
			model = "";
		}
		return (DeviceRequest) this.putParam(Param.hardware, model);
	}

	@Override
	public String getAction() {
		return this.toString();
	}

	/**
	 * Fetches a key pair for the device id kept in the system settings,
	 * requesting a new device id from the server if none is stored.
	 * 
	 * @return a key generated from server, or null without a client
	 */
	public NebulaRequestInfo fetchDeviceKey(Context context, NebulaClient client) throws NebulaException {

		NebulaRequestInfo keypair = null;
		if (client == null) {
			Log.e(TAG, "A null nebula client is not allowed");
			return keypair;
		}

		String deviceId = resolveDeviceId(context, client, false);
		keypair = fetchKeyRetrying(context, client, deviceId);
		return keypair;
	}

	/**
	 * get Device Id
	 * 
	 * @return the device id
	 */
	public String resolveDeviceId(Context context, NebulaClient client, boolean retry) {

		String device_id = Settings.System.getString(context.getContentResolver(),
				SETTINGS_KEY);

		// With retry set, a new id is requested even when one is already stored.
		if (TextUtils.isEmpty(device_id) || retry) {
			device_id = requestDeviceId(client);
			// Settings are read again after the network call; if an id appeared there meanwhile,
			// it wins over the fetched one and nothing is written.
			String id = Settings.System.getString(context.getContentResolver(),
					SETTINGS_KEY);
			if (!TextUtils.isEmpty(id)) {
				device_id = id;
			} else {
				// write into settings
				Settings.System.putString(context.getContentResolver(),
						SETTINGS_KEY, device_id);
			}
		}
		return device_id;

	}

	private String requestDeviceId(NebulaClient client) {
		ApiRequest request = client.newRequest("device/id");
		// The stored imei, sim and hardware are sent, falling back to the getters' defaults when
		// unset; osid is not sent.
		request.addParameter(Param.imei.name(), this.getImei());
		request.addParameter(Param.sim.name(), this.getSim());
		request.addParameter(Param.hardware.name(), this.getHardware());
		request.addParameter("dx_version", "2");
		return sendRequest(client, request);
	}

	private NebulaRequestInfo fetchKeyRetrying(Context context, NebulaClient client,
			String deviceId)
			throws NebulaException {
		NebulaRequestInfo keypair = null;
		try {
			// get key
			keypair = requestDeviceKey(client, deviceId);
		} catch (NebulaException e) {
			// sendRequest throws with the HTTP status, so 404 here means the server does not know
			// this id; other codes propagate unchanged.
			if (e.getErrorCode() == 404) {
				Log.w(TAG, "Current Unique Key Not Found --> Generate it......"
						+ deviceId);
				Settings.System.putString(context.getContentResolver(),
						SETTINGS_KEY, null);
				// regenerate the device id
				deviceId = resolveDeviceId(context, client, true);
			} else {
				throw e;
			}
			// **** retry ONCE ****

			// force key request
			keypair = requestDeviceKey(client, deviceId);
		}
		return keypair;
	}

	private NebulaRequestInfo requestDeviceKey(NebulaClient client, String deviceId) {
		ApiRequest request = client.newRequest("device/key");
		request.addParameter(Param.key.name(), deviceId);
		request.addParameter(Param.imei.name(), this.getImei());
		request.addParameter(Param.sim.name(), this.getSim());
		request.addParameter("dx_version", "2");

		String response = sendRequest(client, request);
		// The response must hold two comma-separated values, so "a,b" gives the pair a and b.
		return (NebulaRequestInfo) ResponseParser.PAIR.parse(response);
	}

	/**
	 * Creates device request object for input, next setter APIs will add a new
	 * parameter to the request automatically
	 */
	public static final DeviceRequest create() {
		// The required set is checked only by execute, which these device calls do not use.
		return new DeviceRequest("", EnumSet.of(Param.sim, Param.imei,
				Param.osid));
	}

	public String getSim() {
		String sim = "000000";
		try {
			// An unset param makes getParam return null; the resulting NullPointerException leaves
			// the default in place.
			sim = this.getParam(Param.sim).toString();
		} catch (NullPointerException e) {
		}
		return sim;
	}

	public String getImei() {
		String imei = "000000";
		try {
			imei = this.getParam(Param.imei).toString();
		} catch (NullPointerException e) {
		}
		return imei;
	}

	public String getHardware() {
		String hardware = "";
		try {
			hardware = this.getParam(Param.hardware).toString();
		} catch (NullPointerException e) {
		}
		return hardware;
	}
}
