package com.prilelor.client.api;

import com.prilelor.client.api.signing.HashUtil;

/**
 * 网关请求传递的信息
 */
public class NebulaRequestInfo {

    /**
     * 开发者Key
     */
    public final String key;

    /**
     * 开发者Secret
     */
    public final String secret;

    /**
     * 设备IMEI与SIM
     */
    public static String imei;
    /**
     * Static, so these values are shared by every instance.
     */
    public static String sim;

    public NebulaRequestInfo(String key, String secret) {

        if (key == null) {
            throw new NullPointerException("invalid key");
        }
        if (secret == null) {
            throw new NullPointerException("invalid secret");
        }

        // Values are trimmed before the empty check, so whitespace-only input is rejected. A null
        // value raises NullPointerException and a blank one raises IllegalArgumentException.
        this.key = key.trim();
        this.secret = secret.trim();

        if (this.key.length() == 0) {
            throw new IllegalArgumentException("invalid key");
        }

        if (this.secret.length() == 0) {
            throw new IllegalArgumentException("invalid secret");
        }
    }

    public static void setImeiSim(String imei, String sim) {
        NebulaRequestInfo.imei = imei;
        NebulaRequestInfo.sim = sim;
    }

    @Override
    public String toString() {
        return String.format("credentials:%s", key);
    }
    

	/**
	 * s1: url 哈希值的前10个字符
	 * s2: s1+url+timestamp+共享密钥 的哈希值的前10个字符
	 * 返回 s1+s2
	 */
    public static String sign(String url, String timestamp) {
		// The hash output must have at least 10 characters, otherwise substring throws. The result
		// is always 20 characters.
		String s1 = HashUtil.hash(url).substring(0, 10);
		String s2 = HashUtil.hash(s1+url+timestamp+NebulaConfig.sharedSecret).substring(0,10);
		return s1+s2;
    }

}
