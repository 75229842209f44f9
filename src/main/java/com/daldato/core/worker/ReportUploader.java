package com.daldato.core.worker;

import android.content.Context;
import android.util.Pair;

import com.daldato.core.net.HttpPoster;

import java.io.IOException;
import java.util.Collections;

/** Posts one batch of records to the statistics server; true only on HTTP 200. */
final class ReportUploader {

    final StatController owner;

    private final Context context;

    ReportUploader(StatController owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    /** The batch is AES-encrypted when a Base64 key is stored under "pk", then gzipped. */
    boolean upload(String key, String batch) {
        try {
            HttpPoster poster = new HttpPoster(context, StatConfig.getServerUrl(context), context.getPackageName(), null);
            poster.addEncodedHeader("Content-Encoding", "gzip");
            // Encrypted first and then gzipped, so the server must gunzip before it decrypts.
            byte[] body = SystemInfo.gzip(Crypto.encryptAesWithBase64Key(batch, key));
            return poster.send(null, Collections.singletonList(new Pair<String, byte[]>("data", body)));
        } catch (IOException e) {
            return false;
        }
    }
}
