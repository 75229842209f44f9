/*
 * Turns a locale into request parameters: a new single-entry map under the key "lc", not "locale".
 */
package com.daldato.appupdate;

import java.util.HashMap;
import java.util.Map;

public final class LocaleParams extends BaseParams {

	/**
	 * device locale
	 */
	public String locale;

	public LocaleParams(String locale) {
		this.locale = locale;
	}

	@Override
	public Map toMap() {
		Map map = new HashMap();
		map.put("lc", this.locale);
		return map;
	}
}
