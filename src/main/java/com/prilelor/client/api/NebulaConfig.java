package com.prilelor.client.api;

import java.util.Properties;

public final class NebulaConfig {

    public static String sharedSecret = "SHARED_SECRET_PLACEHOLDER";

    /**
     * Number of attempts made by NebulaClient.execute. It is not read from the properties file.
     */
    public static int retryCount = 1;

    /**
     * Base Url
     */
    public static String baseUrl = "http://accapi.provider.example/nebula";

    public static String fallbackValue = null;
    
    /**
     * 从 dxos.properties 读取配置，找不到时使用默认值
     */
    static {

        try {
			 Properties properties = new Properties();
			 // getResourceAsStream returns null when the file is missing, so load throws
			 // NullPointerException. That is caught below and the defaults are kept.
			 properties.load(
			 NebulaConfig.class.getClassLoader().getResourceAsStream(
			 "dxos.properties"));
			 
			 sharedSecret = properties.getProperty("dxos.sec", "SHARED_SECRET_PLACEHOLDER");
			 baseUrl = properties.getProperty("dxos.baseUrl", "http://provider.example/nebula");
		} catch (NullPointerException ex) {
			System.err.println("Resource Not Found, Use the Default Values");
		} catch (Exception ex){
			ex.printStackTrace();
		}
    }
}
