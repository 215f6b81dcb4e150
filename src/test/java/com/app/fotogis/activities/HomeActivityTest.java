/*
 * Starts HomeActivity the way the launcher does, through SplashActivity and the intent it fires,
 * or directly from an intent, and reads which fragment fills the home container. Every controller
 * built is kept in started so close can tear the activities down, and noUser logs out first so
 * that only logIn's stored user can change the first screen.
 */
package com.app.fotogis.activities;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.app.fotogis.R;
import com.app.fotogis.fragments.HomeFragment;
import com.app.fotogis.fragments.LoginFragment;
import com.app.fotogis.fragments.ResetPasswordStep2Fragment;
import com.app.fotogis.model.User;
import com.app.fotogis.modules.bus.events.UnAuthorizedEvent;
import com.app.fotogis.modules.session.CurrentUserUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a tap on its icon (SplashActivity opens HomeActivity) and its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<HomeActivity>> started = new ArrayList<>();

    @Before
    public void noUser() {
        CurrentUserUtils.logout();
    }

    @After
    public void close() {
        for (ActivityController<HomeActivity> activity : started) activity.pause().stop().destroy();
    }

    @Test
    public void launcherShowsLoginWithoutUserAndHomeForStoredUser() {
        // With no user, the first screen is login; once a user is saved and set as current, the
        // same launch path lands on home.
        assertTrue(screen(launch()) instanceof LoginFragment);

        logIn();
        assertTrue(screen(launch()) instanceof HomeFragment);
    }

    @Test
    public void resetLinkOpensItsScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.app-backend.example/reset_password?id=7&token=t&mail=a%40b.c&project=10001"));
        // The manifest must route the reset link to HomeActivity, which then opens the second
        // reset step.
        assertEquals(HomeActivity.class.getName(), link.resolveActivity(app.getPackageManager()).getClassName());
        assertTrue(screen(start(link)) instanceof ResetPasswordStep2Fragment);
    }

    @Test
    public void lostSessionTakesTheUserBackToLogin() {
        logIn();
        HomeActivity home = launch();
        // An unauthorized event on the default bus must both show login and end the session.
        EventBus.getDefault().post(new UnAuthorizedEvent("Unauthorized"));
        assertTrue(screen(home) instanceof LoginFragment);
        assertFalse(CurrentUserUtils.isLogged());
    }

    private void logIn() {
        User user = new User().setEmail("anna.nowak@example.com").setPassword("Fibre2024!").setProjectCode("10001").setRememberMe(true);
        user.save();
        CurrentUserUtils.setCurrentUser(user, true);
    }

    private HomeActivity launch() {
        // setup takes the splash through resume; the intent it starts is picked up from the shadow
        // application and built as HomeActivity.
        Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        return start(shadowOf(app).getNextStartedActivity());
    }

    private HomeActivity start(Intent intent) {
        started.add(Robolectric.buildActivity(HomeActivity.class, intent).setup());
        return started.get(started.size() - 1).get();
    }

    private static Fragment screen(HomeActivity home) {
        // Idling the main looper runs pending fragment transactions and posted work, so the
        // container holds the screen the activity settled on.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_home_container);
    }
}
