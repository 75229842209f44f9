package com.prilelor.client.api;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.net.ssl.SSLException;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class NebulaClient {

    /**
     * 基础URI
     */
    private URI baseUri;

    /**
     * httpClient
     */
    private HttpClient httpClient;

    /**
     * 开发者key/secret
     */
    private NebulaRequestInfo credentials;

    /**
     * @throws java.net.URISyntaxException
     */
    public NebulaClient(String baseUrl) throws URISyntaxException {

        if (baseUrl == null) {
            throw new IllegalArgumentException("invalid baseUri");
        }

        if (baseUrl.endsWith("/")) {
            this.baseUri = new URI(baseUrl);
        } else {
            this.baseUri = new URI(baseUrl + "/");
        }

    }

    /**
     * http client创建
     */
    private synchronized HttpClient createHttpClient() {
        // The stored client only supplies params. Each call builds a new client, so execute can
        // shut that one down without touching the stored client.
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }

        HttpParams params = httpClient.getParams();
        return new DefaultHttpClient(params);
    }

    public final void setHttpClient(HttpClient httpClient) {
        if (httpClient == null){
            throw new IllegalArgumentException("HttpClient should not be null...");
        }

        this.httpClient = httpClient;
    }

    /**
     * 获取httpClient
     */
    public final HttpClient getHttpClient(){
        return httpClient;
    }

    public ApiRequest newJsonRequest(String module, String cmd) {
        return newApiRequest(module, cmd, "json");
    }


    public ApiRequest newRequest(String path) {
        ApiRequest request = new ApiRequest(baseUri.resolve(path));
        request.setCredentials(credentials);

        return request;
    }

    /**
     * 创建请求对象
     */
    protected ApiRequest newApiRequest(String module, String cmd, String suffix) {
        // For example, module "user" and cmd "get" resolve to api/user/get.json.
        ApiRequest request = new ApiRequest(baseUri.resolve(String.format("api/%s/%s.%s", module, cmd, suffix)));
        request.setCredentials(credentials);

        return request;
    }


    public void setCredentials(NebulaRequestInfo credentials) {
        this.credentials = credentials;
    }

    public NebulaRequestInfo getSession() {
        return credentials;
    }

    /**
     * 执行请求
     */
    @SneakyThrows
    public HttpResponse execute(ApiRequest request) {
        HttpResponse response = null;
        HttpClient client = null;
        
        // retryCount is the total number of attempts. SSLException must be caught before
        // IOException, its superclass, so certificate errors are never retried.
        for (int i = 1; i <= NebulaConfig.retryCount; i++) {
        	 try {
                 client = createHttpClient();
                 // toHttpRequest runs on every attempt, so each retry carries a fresh nonce and
                 // signature.
                 response = client.execute(request.toHttpRequest());
                 // 读出响应体, finally 中会关闭连接
                 response.setEntity(new BufferedHttpEntity(response.getEntity()));
                 return response;
             } catch (SSLException e) {
            	 System.err.println("[Nebula Client] Server Certificate Error");
                 throw new NebulaException(582, e.getMessage());
             } catch (IOException e) {
            	 System.err.println("[Nebula Client] "
            			 + " Exception Class:" + e.getClass() 
            			 + ",Message: "+e.getMessage());
            	 if(i >= NebulaConfig.retryCount){
                	 throw e;
                 }
             }
             finally {
                 // 释放连接
                 // 需要确保执行到无论是否出现异常
                 if (client != null) {
                     client.getConnectionManager().shutdown();
                 }
             }
        }

        // This is reached only when retryCount is below 1, and then the result is null.
        return response;
    }

    /**
     * 当垃圾回收时调用
     *
     * @throws Throwable
     */
    @Override
    @SneakyThrows
    protected void finalize() {
        super.finalize();
        httpClient.getConnectionManager().shutdown();
    }


}
