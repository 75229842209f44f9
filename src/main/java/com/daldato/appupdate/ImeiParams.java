/*
 * Turns an IMEI into request parameters: a new single-entry map under the key "imei", with a null
 * value kept.
 */
package com.daldato.appupdate;

import java.util.HashMap;
import java.util.Map;

public final class ImeiParams extends BaseParams {

	/**
	 * device imei
	 */
	public String imei;

	public ImeiParams(String imei) {
		this.imei = imei;
	}

	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("imei", this.imei);
		return map;
	}
}
