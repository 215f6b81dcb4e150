package com.app.fotogis.modules.rest;

import android.app.Application;
import android.os.Looper;

import com.app.fotogis.modules.bus.events.UnAuthorizedEvent;
import com.app.fotogis.modules.rest.interceptors.ErrorInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorInterceptorTest {
    private final MockWebServer server = new MockWebServer();
    private UnAuthorizedEvent event;
    private Thread thread;

    @Subscribe
    public void onUnAuthorized(UnAuthorizedEvent event) {
        this.event = event;
        thread = Thread.currentThread();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    @Test
    public void refusalIsPostedOnMainThreadAndCallerStillReadsIt() throws Exception {
        EventBus.getDefault().register(this);
        server.enqueue(new MockResponse().setResponseCode(401).setBody("User is disabled"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ErrorInterceptor()).build();

        // Enqueued as the app does, so the interceptor runs on OkHttp's thread.
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        client.newCall(new Request.Builder().url(server.url("/login")).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                bodies.add(response.body().string());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                bodies.add(e.toString());
            }
        });
        assertEquals("User is disabled", bodies.poll(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("User is disabled", event.getMessage());
        assertSame(Looper.getMainLooper().getThread(), thread);

        event = null;
        client.newCall(new Request.Builder().url(server.url("/users/password")).build()).execute().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(event);
    }
}
