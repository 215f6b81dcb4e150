package com.app.fotogis.modules.rest;

import android.app.Application;

import com.app.fotogis.modules.rest.cookiemanager.PersistentCookieStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.CookieManager;
import java.net.CookiePolicy;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentCookieStoreTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Each call builds the cookie handling afresh, as Rest.init does after a restart. */
    private void call(String path) throws Exception {
        CookieManager cookies = new CookieManager(new PersistentCookieStore(RuntimeEnvironment.getApplication()), CookiePolicy.ACCEPT_ALL);
        new OkHttpClient.Builder().cookieJar(new JavaNetCookieJar(cookies)).build()
                .newCall(new Request.Builder().url(server.url(path)).build()).execute().close();
    }

    @Test
    public void sessionCookieSurvivesRestartUntilServerDropsIt() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "SESSION=abc; Path=/; HttpOnly"));
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "SESSION=; Path=/; Max-Age=0"));
        server.enqueue(new MockResponse());
        call("/login");
        call("/users/current");
        call("/photos");

        server.takeRequest();
        assertEquals("SESSION=abc", server.takeRequest().getHeader("Cookie"));
        assertNull(server.takeRequest().getHeader("Cookie"));
    }
}
