package com.prilelor.client.api;

import com.a.a.a.signing.HmacSigner;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds the parameters of one POST call and turns them into a signed HTTP request.
 */
public class ApiRequest {

    /**
     * 签名相关
     */
    private NebulaRequestInfo credentials;

    /**
     * 包含二进制数据？
     */
    private boolean hasFile = false;

    private URI uri;
    /**
     * The TreeMap keeps names in key order, and the query string that is signed follows that
     * order.
     */
    private SortedMap parameters;

    /**
     * 包可见，不应该有外部调用
     */
    protected ApiRequest(URI uri) {
        this.uri = uri;

        this.parameters = new TreeMap();
    }

    /**
     * 添加参数
     */
    public void addParameter(String name, Object value) {
        // A single File value switches the whole request to multipart.
        if (value instanceof File) {
            hasFile = true;
        }

        // A repeated name replaces the earlier value, so several values for one name must be given
        // as a List.
        parameters.put(name, value);
    }

    /**
     * 签名基串，由以下部分拼接:
     * <p/>
     * "POST", 一个 "&", URI path, 一个 "&", query string
     */
    private String buildSignatureBase() throws NebulaException {
        return "POST&" + uri.getPath() + "&" + buildQueryString();
    }


    /**
     * 构建query string
     */
    private String buildQueryString() throws NebulaException {
        StringBuilder buff = new StringBuilder();

        // dx_sign is skipped so the signature does not cover itself. File values are never part of
        // the signed string.
        for (String k : (Set<String>) parameters.keySet()) {

            if (k.equals("dx_sign")) {
                continue;
            }

            Object v = parameters.get(k);
            if (v instanceof File) {
                continue;
            }

            if (v instanceof String) {
                buff.append(k);
                buff.append("=");
                buff.append(v.toString());
                buff.append("&");
            } else if (v instanceof List) {
                List values = (List) v;
                for (Object o : values) {
                    buff.append(k);
                    buff.append("=");
                    buff.append(o.toString());
                    buff.append("&");
                }
            } else {
                // Any value that is not a String, List or File is rejected with code 9.
                throw new NebulaException(9, v.getClass().getName());
            }
        }

        // This drops the trailing "&". With no parameters the result is an empty string.
        if (buff.length() > 0) {
            buff.deleteCharAt(buff.length() - 1);
        }

        return buff.toString();
    }


    /**
     * 转换为可执行的HTTP请求
     */
    @SneakyThrows
    protected HttpUriRequest toHttpRequest() {

        // 进行签名校验
        if (credentials != null) {
            // dx_key and dx_nonce are added before the base is built, so they are signed.
            // dx_version is added after signing, so it is not covered.
            addParameter("dx_key", credentials.key);
            addParameter("dx_nonce", Long.toString(System.currentTimeMillis()));

            String sign = "";
            String base = buildSignatureBase();

            try {
                //签名计算
                sign = HmacSigner.hmacSha1(base, credentials.secret);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalArgumentException("invalid sign after calcualation - " + e.getMessage(), e);
            }

            addParameter("dx_sign", sign);
        }

        // 版本ID
        addParameter("dx_version", "2");

        HttpPost request = new HttpPost(uri);
        // In multipart form, each element of a List becomes its own part under the same name.
        if (hasFile) {

            MultipartEntity entity = new MultipartEntity();

            // add parts
            Object v;
            for (String k : (Set<String>) parameters.keySet()) {

                v = parameters.get(k);
                if (v instanceof File) {
                    File value = (File) v;
                    entity.addPart(k, new FileBody(value, getContentType(value)));
                } else if (v instanceof String) {
                    entity.addPart(k, new StringBody(v.toString()));
                } else if (v instanceof List) {
                    List values = (List) v;
                    for (Object o : values) {
                        entity.addPart(k, new StringBody(o.toString()));
                    }
                } else {
                    throw new NebulaException(9, v.getClass().getName());
                }
            }

            request.setEntity(entity);
        } else {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for (String k : (Set<String>) parameters.keySet()) {
                nvps.add(new BasicNameValuePair(k, parameters.get(k).toString()));
            }
            request.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));

        }

        return request;
    }

    protected void setCredentials(NebulaRequestInfo credentials) {
        this.credentials = credentials;
    }

    /**
     * 基于文件扩展名获取contentType
     */
    public static String getContentType(File file) throws IOException {
        // The content type is guessed by URLConnection from the file name.
        URL fileUrl = new URL("file://" + file.getPath());
        URLConnection uc = fileUrl.openConnection();

        return uc.getContentType();
    }

}
