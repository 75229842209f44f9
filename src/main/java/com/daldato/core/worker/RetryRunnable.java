package com.daldato.core.worker;

import com.daldato.core.net.DeviceHelper;
import com.daldato.core.net.DeviceIds;

class RetryRunnable implements Runnable
{
	final StatService owner;

	RetryRunnable(StatService owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		try
		{
			// Polls every 5 s, at most 60 times, while the id is still empty
			if ((this.owner.failCount < 60) && DeviceHelper.isEmpty(DeviceIds.getTelephonyId(this.owner.context)))
			{
				this.owner.failCount++;
				this.owner.handler.postDelayed(this, 5000L);
			} else
			{
				// Runs after 60 retries (60 × 5 s = about 5 minutes) or as soon as the telephony
				// id is non-empty.
				this.owner.checkAllInfo();
			}
		} catch (Exception e)
		{
		}
	}
}
