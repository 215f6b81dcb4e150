/*
 * Tests the Retrofit client that Rest.init builds, pointed at an OkHttp MockWebServer under /api/.
 * Each test queues canned answers, calls through Rest.getRest() and then reads the recorded
 * requests in the order they arrived. The tests cover a session cookie that outlives a second
 * Rest.init until an answer clears it, and a 401 that leads to a quiet login with the stored user
 * and a repeat under the new cookie. They also cover a refused repeat login that hands back the
 * first 401, and a refused login posted to EventBus on the main thread while the caller still
 * reads its body.
 */
package com.app.fotogis.modules.rest;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.app.fotogis.model.User;
import com.app.fotogis.model.request.PasswordChangeRequest;
import com.app.fotogis.modules.bus.events.UnAuthorizedEvent;
import com.app.fotogis.modules.session.CurrentUserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's HTTP stack as Rest.init builds it, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestTest {
    private final MockWebServer server = new MockWebServer();
    private String base;
    private UnAuthorizedEvent event;
    private Thread eventThread;
    private String errorBody;

    /**
     * Registered only by the main thread test; it records the event and the thread it was
     * delivered on.
     */
    @Subscribe
    public void onUnAuthorized(UnAuthorizedEvent event) {
        this.event = event;
        eventThread = Thread.currentThread();
    }

    @Before
    public void setUp() throws Exception {
        // The device id that the login form's device field is made from.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f00d3c0ffee42");
        server.start();
        // The base ends in "/api/", so the client's paths resolve to /api/login and
        // /api/users/password.
        base = server.url("/api/").toString();
        Rest.init(base);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Two tests set a current user, and clearing it keeps a later test from logging in again
        // with it.
        CurrentUserUtils.logout();
        server.shutdown();
    }

    private Response<Void> login() throws IOException {
        // execute runs the call on the test thread and returns once the answer is read.
        return Rest.getRest().login("ann@site.example", "secret12", "12345", "true", "01:02:2025 10:00:00", "device").execute();
    }

    private Response<Void> changePassword() throws IOException {
        return Rest.getRest().changePassword(new PasswordChangeRequest("secret12", "secret34")).execute();
    }

    @Test
    public void sessionCookieSurvivesRestartUntilServerDropsIt() throws Exception {
        // Three answers, in order: the login sets SESSION=abc, the first logout clears it with
        // Max-Age=0, and the second logout is plain.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "SESSION=abc; Path=/; HttpOnly"));
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "SESSION=; Path=/; Max-Age=0"));
        server.enqueue(new MockResponse());
        login();
        // Rebuilding the client between calls means the cookie must come from what the stack
        // stored, not from the previous client.
        Rest.init(base);
        Rest.getRest().logout().execute();
        Rest.init(base);
        Rest.getRest().logout().execute();

        // The first request is the login, which carries no cookie and is skipped.
        server.takeRequest();
        assertEquals("SESSION=abc", server.takeRequest().getHeader("Cookie"));
        assertNull(server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void expiredSessionLogsInAgainAndRepeatsTheRequest() throws Exception {
        // Remember me is true here, which the repeat login form shows as remember-me=true.
        CurrentUserUtils.setCurrentUser(new User().setEmail("ann@site.example").setPassword("secret12").setProjectCode("12345").setRememberMe(true), true);
        server.enqueue(new MockResponse().setResponseCode(401).setBody("Unauthorized"));
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "SESSION=new; Path=/"));
        server.enqueue(new MockResponse());

        // The caller sees only the final 200, behind three requests: the original, the login and
        // the repeat.
        assertEquals(200, changePassword().code());
        assertEquals("/api/users/password", server.takeRequest().getPath());
        RecordedRequest login = server.takeRequest();
        assertEquals("/api/login", login.getPath());
        String form = login.getBody().readUtf8();
        // The form keeps this field order, and the @ in the address is encoded as %40.
        assertTrue(form, form.contains("username=ann%40site.example&password=secret12&project=12345&remember-me=true"));
        RecordedRequest repeated = server.takeRequest();
        assertEquals("/api/users/password", repeated.getPath());
        assertEquals("SESSION=new", repeated.getHeader("Cookie"));
    }

    @Test
    public void refusedLoginAgainHandsTheFirstRefusalOn() throws Exception {
        CurrentUserUtils.setCurrentUser(new User().setEmail("ann@site.example").setPassword("old").setProjectCode("12345"), true);
        server.enqueue(new MockResponse().setResponseCode(401).setBody("Unauthorized"));
        server.enqueue(new MockResponse().setResponseCode(401).setBody("Bad credentials"));

        // The repeat login is refused with "Bad credentials", yet the caller gets the original 401
        // and its body. Only two requests are made, with no repeat.
        Response<Void> response = changePassword();
        assertEquals(401, response.code());
        assertEquals("Unauthorized", response.errorBody().string());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void refusedLoginIsPostedOnMainThreadAndCallerStillReadsIt() throws Exception {
        EventBus.getDefault().register(this);
        server.enqueue(new MockResponse().setResponseCode(401).setBody("User is disabled"));
        // enqueue delivers the callback through the main looper, which is why the loop below idles
        // it.
        Rest.getRest().login("ann@site.example", "secret12", "12345", "false", "01:02:2025 10:00:00", "device").enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                try {
                    errorBody = response.errorBody().string();
                } catch (IOException e) {
                    errorBody = e.toString();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                errorBody = t.toString();
            }
        });
        // Polls at most 200 times, 20 ms apart, for about 4 seconds in all, running whatever was
        // posted to the main looper on each pass.
        for (int i = 0; i < 200 && errorBody == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("User is disabled", errorBody);
        // The same body text reaches both the event and the caller.
        assertEquals("User is disabled", event.getMessage());
        assertSame(Looper.getMainLooper().getThread(), eventThread);
        // A refused login is not followed by another login attempt.
        assertEquals(1, server.getRequestCount());
    }
}
