/*
 * Reacts to telephony service-state changes by logging the operator names and numeric code, then
 * asking StatService to recheck the stored operator value.
 */
package com.daldato.core.worker;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.util.Log;

class ServiceStateListener extends PhoneStateListener
{
	final StatService owner;

	ServiceStateListener(StatService owner)
	{
		this.owner = owner;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState)
	{
		Log.d("stat.HwInfoService",
				"operator-alpha-long: " + serviceState.getOperatorAlphaLong() + ", operator-alpha-short: " + serviceState.getOperatorAlphaShort()
						+ ", operator-numeric: " + serviceState.getOperatorNumeric() + ".");
		// Runs on every service-state callback; checkDeviceInfo writes and notifies only when the
		// hashed operator code differs.
		this.owner.checkDeviceInfo();
	}
}
