package com.daldato.core.worker;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.util.Log;

class ServiceStateListener extends PhoneStateListener
{
	final StatService owner;

	ServiceStateListener(StatService paramStatService)
	{
		this.owner = paramStatService;
	}

	@Override
	public void onServiceStateChanged(ServiceState paramServiceState)
	{
		Log.d("stat.HwInfoService",
				"operator-alpha-long: " + paramServiceState.getOperatorAlphaLong() + ", operator-alpha-short: " + paramServiceState.getOperatorAlphaShort()
						+ ", operator-numeric: " + paramServiceState.getOperatorNumeric() + ".");
		this.owner.checkDeviceInfo();
	}
}
