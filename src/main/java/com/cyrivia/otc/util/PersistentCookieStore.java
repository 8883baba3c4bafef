/*
 * Keeps OkHttp cookies in memory, grouped by request host, and copies each persistent one into
 * private shared preferences as an encoded serialized string, which the constructor reloads. Every
 * key is built by add as host@name@domain+path, so the constructor recovers the host from the text
 * before the first '@'. add both stores and evicts, and get filters by expiry when it reads.
 */
package com.cyrivia.otc.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies per host, kept in memory and in the "cookie_prefs" preferences (serialized through
 * SerializableOkHttpCookies) so they survive a restart. Expired cookies are dropped.
 */
public class PersistentCookieStore {
    private final SharedPreferences prefs;
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookie_prefs", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // An entry that fails to decode, to deserialize or to cast lands in the catch and is
            // deleted from the preferences instead of being loaded. So does a key with no '@',
            // because indexOf then gives -1 and substring throws.
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode((String) entry.getValue())));
                Cookie cookie = ((SerializableOkHttpCookies) in.readObject()).getCookies();
                String key = entry.getKey();
                hostMap(key.substring(0, key.indexOf('@'))).put(key, cookie);
            } catch (Exception e) {
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }

    private Map<String, Cookie> hostMap(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    public synchronized void add(HttpUrl url, Cookie cookie) {
        // For host h and a cookie named sid with domain d and path /p, the key is h@sid@d/p. A
        // later cookie with the same four parts replaces the earlier one.
        String key = url.host() + "@" + cookie.name() + "@" + cookie.domain() + cookie.path();
        // A cookie already past its expiry acts as a delete: it removes any copy under the same
        // key from memory and from disk.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            hostMap(url.host()).remove(key);
            prefs.edit().remove(key).apply();
            return;
        }
        hostMap(url.host()).put(key, cookie);
        // Session cookies stay only in memory and are lost on restart.
        if (!cookie.persistent()) return;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new SerializableOkHttpCookies(cookie));
            out.close();
            prefs.edit().putString(key, Base64.encode(bytes.toByteArray())).apply();
        } catch (Exception e) {
            LogUtil.i("cookie not saved: " + e);
        }
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> list = new ArrayList<>();
        Map<String, Cookie> map = cookies.get(url.host());
        if (map == null) return list;
        for (Cookie cookie : map.values()) {
            // Expired cookies are skipped here but left in the map. They leave only when add sees
            // an expired cookie with the same key. An unknown host gives an empty list, and each
            // call returns a new list.
            if (cookie.expiresAt() >= System.currentTimeMillis()) list.add(cookie);
        }
        return list;
    }
}
