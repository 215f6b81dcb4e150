/*
 * An in-memory map mirrors the preferences file entry for entry, under the same lowercased
 * name|domain|path key. The constructor loads the file and drops expired or unreadable entries.
 * Every change goes to both the map and the file. Reads go through getCookies, which prunes
 * expired cookies as it lists them. encode turns a cookie's remaining max-age into an absolute end
 * time, and decode turns it back, so the time spent stopped is counted.
 */
package com.app.fotogis.modules.rest.cookiemanager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie store kept in the shared preferences file "cookies", so the server session (a cookie
 * without expiry included) survives restarts. Every instance reads the same file, and each change
 * is written at once.
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences prefs;
    /**
     * Holds the cookies in the order they were put, so the lists come back in that order.
     */
    private final Map<String, HttpCookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Each stored value is a string written by encode; decode gives null for one it cannot
            // read, and such entries are deleted from the file together with expired ones.
            HttpCookie cookie = decode((String) entry.getValue());
            if (cookie != null && !cookie.hasExpired()) {
                cookies.put(entry.getKey(), cookie);
            } else {
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }

    /**
     * Replaces the cookie of the same name, domain and path; one with max-age 0 only removes it.
     */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // Keys are lowercased, so for example "SID" and "sid" for the same domain and path replace
        // each other, as "sid|.example.com|/".
        String key = key(cookie);
        // A negative max-age is a session cookie and is kept; encode stores it with expires -1.
        if (cookie.getMaxAge() == 0) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
        } else {
            cookies.put(key, cookie);
            prefs.edit().putString(key, encode(cookie)).apply();
        }
    }

    /**
     * The live cookies whose domain matches the host of uri.
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> matching = new ArrayList<>();
        String host = uri.getHost();
        for (HttpCookie cookie : getCookies()) {
            if (host != null && (host.equalsIgnoreCase(cookie.getDomain()) || HttpCookie.domainMatches(cookie.getDomain(), host))) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> live = new ArrayList<>();
        // The loop runs over a copy because remove changes the map while it is being walked.
        for (Map.Entry<String, HttpCookie> entry : new ArrayList<>(cookies.entrySet())) {
            if (entry.getValue().hasExpired()) {
                remove(null, entry.getValue());
            } else {
                live.add(entry.getValue());
            }
        }
        return live;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<>();
        for (HttpCookie cookie : getCookies()) {
            String domain = cookie.getDomain().startsWith(".") ? cookie.getDomain().substring(1) : cookie.getDomain();
            URI uri = URI.create("http://" + domain + (cookie.getPath() != null ? cookie.getPath() : "/"));
            if (!uris.contains(uri)) {
                uris.add(uri);
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String key = key(cookie);
        // The uri argument is ignored; getCookies calls this with null.
        prefs.edit().remove(key).apply();
        return cookies.remove(key) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        prefs.edit().clear().apply();
        return had;
    }

    private static String key(HttpCookie cookie) {
        return (cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath()).toLowerCase();
    }

    /**
     * The remaining lifetime is stored as an end time ("expires", -1 for a session cookie).
     */
    private static String encode(HttpCookie cookie) {
        try {
            // For example, max-age 3600 at time T is stored as T + 3,600,000 ms.
            return new JSONObject()
                    .put("name", cookie.getName())
                    .put("value", cookie.getValue())
                    .put("domain", cookie.getDomain())
                    .put("path", cookie.getPath())
                    .put("expires", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000)
                    .put("secure", cookie.getSecure())
                    .put("httpOnly", cookie.isHttpOnly())
                    .put("version", cookie.getVersion())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpCookie decode(String json) {
        try {
            JSONObject o = new JSONObject(json);
            HttpCookie cookie = new HttpCookie(o.getString("name"), o.getString("value"));
            cookie.setDomain(o.optString("domain", null));
            cookie.setPath(o.optString("path", null));
            long expires = o.getLong("expires");
            // The remaining seconds are recomputed; an end time already past gives 0, which
            // hasExpired counts as expired, so the constructor removes it.
            cookie.setMaxAge(expires < 0 ? -1 : Math.max(0, (expires - System.currentTimeMillis()) / 1000));
            cookie.setSecure(o.getBoolean("secure"));
            cookie.setHttpOnly(o.getBoolean("httpOnly"));
            cookie.setVersion(o.getInt("version"));
            return cookie;
        } catch (JSONException e) {
            // A missing field or malformed JSON lands here, and the caller deletes the entry.
            return null;
        }
    }
}
