/*
 * Resolves host names to IPv4 addresses through a DNS-over-HTTPS JSON service, caching results in
 * a synchronized map keyed by host. resolve answers only from the map; a miss enqueues an OkHttp
 * request whose callback stores the A records and starts a ten-minute timer that blanks the entry
 * and marks it expired. Until a response arrives, and again after expiry until a new one does,
 * resolve returns null for that host.
 */
package com.priraro.ssp.dns;

import android.text.TextUtils;




import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DnsResolverCache {

    /**
     * Raw map from host to CachedAddress; single calls are synchronized by the wrapper, while
     * get-then-act steps also lock on it.
     */
    private Map cache = null;
    private static OkHttpClient client;
    /** The DNS-over-HTTPS JSON endpoint (Google Public DNS form), a setting. */
    public static volatile String dohUrl = "https://dns.google/resolve";

    public DnsResolverCache() {
        cache = Collections.synchronizedMap(new CacheMap());
    }

    public static DnsResolverCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public class CacheMap<K, V> extends HashMap<K, V> {

        private CacheMap() {
        }

        @Override
        public V put(K key, V value) {
            if (containsKey(key)) {
                CachedAddress v = (CachedAddress) value;
                if (!v.isExpired()) {
                    String address = ((CachedAddress) get(key)).getAddress();
                    String newAddress = TextUtils.isEmpty(address) ? v.getAddress() : address + "---" + v.getAddress();
                    v.setAddress(newAddress);
                }
            }
            return super.put(key, value);
        }
    }

    /**
     * The field is initialized when this class is first used, which getInstance triggers, giving
     * one lazily created shared instance.
     */
    public static class InstanceHolder {
        public static final DnsResolverCache INSTANCE = new DnsResolverCache();
    }

    private void requestRemote(final String host) {
        String url = dohUrl + "?name=" + host + "&type=A";
        Request request = new Request.Builder().url(url).build();
        if (client == null) {
            client = createClient();
        }
        // Runs asynchronously; on failure nothing is stored, so later resolve calls for the host
        // miss again and send new requests.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // DO nothing
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    InputStream in = response.body().byteStream();
                    String content = readStream(in);
                    if (content != null) {
                        parseAnswer(content, host);
                    }
                } catch (Exception e) {
                    // Do nothing
                } finally {
                    response.close();
                }
            }

        });
    }

    /**
     * Marks the resolved host record as expired after ten minutes.
     */

    private void scheduleExpiry(final String host) {

        Observable.timer(600L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                // Locks the map so reading the entry and storing its cleared copy happen as one
                // step; valid stays true, but the expired flag alone makes resolve skip it, and
                // put stores it without joining.
                synchronized (cache) {
                    CachedAddress value = (CachedAddress) cache.get(host);
                    if (value != null) {
                        value.setExpired(true);
                        value.setAddress("");
                        cache.put(host, value);
                    }
                }
            }
        });
    }

    /**
     * Returns the cached address of the host, or starts a remote
     * lookup and returns null.
     */
    public String resolve(String host) {
        CachedAddress address;
        if (!TextUtils.isEmpty(host)) {
            synchronized (cache) {
                address = (CachedAddress) cache.get(host);
                // An entry counts only while valid and not expired; an expired entry stays in the
                // map but falls through to a new request.
                if (address != null && address.isValid() && !address.isExpired()) {
                    return address.getAddress();
                }
            }
            // Each miss enqueues its own request, even while one for the same host is pending, and
            // returns null at once.
            requestRemote(host);
        }
        return null;
    }

    private OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();
    }

    /**
     * Copies the stream in 1024-byte chunks and decodes with the platform default charset; returns
     * null on any read error, leaving closing to the caller.
     */
    public String readStream(InputStream stream) {
        int ch;
        try {
            byte[] b = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((ch = stream.read(b)) != -1) {
                baos.write(b, 0, ch);
            }
            baos.close();
            String response = baos.toString();
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parse JSON data of host record
     */
    private void parseAnswer(final String answer, final String host) {
        try {
            JSONObject jsonObject = new JSONObject(answer);
            if (jsonObject.has("Answer")) {
                JSONArray answersJSON = jsonObject.optJSONArray("Answer");
                List<DnsAnswer> answers = DnsAnswer.parseAnswers(answersJSON);
                CachedAddress value = null;
                if (answers != null) {
                    for (DnsAnswer a : answers) {
                        // Only type 1 (A) answers are kept; each is stored by its own put, so
                        // CacheMap joins several A records for a host into one "---" string.
                        if (a.getType() == 1) {
                            value = new CachedAddress();
                            value.setAddress(a.getData());
                            value.setValid(true);
                            value.setExpired(false);
                            cache.put(host, value);
                        }
                    }
                }
                // value is non-null only if at least one A record was stored, so a reply without
                // one schedules no expiry.
                if (value != null) {
                    scheduleExpiry(host);
                }
            }
        } catch (Exception e) {
            // DO Nothing here.
        }
    }
}
