/*
 * Helpers for gzip HTTP bodies: checking whether a header lists a given element, gzipping a string
 * into a byte array, and wrapping an entity's content stream in a gzip decoder when its
 * Content-Encoding asks for it.
 */
package com.daldato.sync.utils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;

/**
 * Provides methods for gzipped content encodings.
 */
public class GzipHttpUtil {

    /**
     * Matches the name against each parsed element of the header value, exactly and
     * case-sensitively; for "gzip, deflate" and name "gzip" it returns true, and a null header or
     * name gives false.
     */
    public static boolean hasHeaderElement(Header header, String name) {
        if (header == null || name == null) {
            return false;
        }
        HeaderElement els[] = header.getElements();
        for (HeaderElement el : els) {
            if (name.equals(el.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the string as UTF-8 through the gzip stream into memory and returns the compressed
     * bytes.
     */
    public static byte[] gzip(String data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(baos);
        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(gos, "UTF-8"));
        w.write(data);
        w.flush();
        // Closing the writer also closes the gzip stream, which writes the gzip trailer, so the
        // array taken below is a complete gzip member.
        w.close();
        gos.finish();
        return baos.toByteArray();
    }

    public static InputStream openDecodedContent(HttpEntity entity) throws IllegalStateException,
            IOException {
        InputStream is = entity.getContent();
        if (is != null) {
            Header encoding = entity.getContentEncoding();
            if (encoding != null) {
                String contentEncoding = encoding.getValue();
                if (contentEncoding != null) {
                    // A substring test, so any encoding value containing "gzip" is decoded; a
                    // missing header or other value returns the raw stream, and null content is
                    // returned as null.
                    if (contentEncoding.contains("gzip")) {
                        is = new GZIPInputStream(is);
                    }
                }
            }
        }
        return is;
    }
}
