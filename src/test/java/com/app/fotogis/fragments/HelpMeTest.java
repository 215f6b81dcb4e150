/*
 * Checks that a call for help sends the chosen code, the typed description and address, the device
 * location and the user to the server. The help-me button is hidden on Home, so the test clicks
 * its view directly instead of tapping it by id. The first click only asks for location
 * permission; after the grant a second click opens the form with the location filled in, and the
 * test then reads back the single event the server received.
 */
package com.app.fotogis.fragments;

import com.app.fotogis.R;
import com.app.fotogis.Start;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.app.fotogis.fragments.WorkTimeTest.logIn;
import static com.app.fotogis.fragments.LoginFragmentTest.shows;
import static org.junit.Assert.assertEquals;

/**
 * Help-me, reached through Home's handler of its (hidden) help-me button.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpMeTest {
    private final Start app = new Start();

    /**
     * Running close before the test as well as after it clears any app or server state left by an
     * earlier test class.
     */
    @Before
    @After
    public void close() {
        app.close();
        backend.Server.stop();
    }

    @Test
    public void codeDescriptionAddressAndLocationAreSentToTheServer() throws Exception {
        logIn(app);
        app.run("location 52.2297 21.0122");
        // The button is hidden, so it is clicked through its view rather than with a tap command.
        app.top().findViewById(R.id.fragment_home_textview_helpme).performClick();
        shows("permission request: ACCESS_FINE_LOCATION", app.run("wait"));
        app.run("grant");
        app.top().findViewById(R.id.fragment_home_textview_helpme).performClick();
        // After the grant the form shows the location set above, with six decimal places.
        shows("Location: 52.229700, 21.012200", app.run("wait"));
        app.run("pick Accident on site");
        app.run("type fragment_help_me_edittext_description cable cut by an excavator");
        app.run("type fragment_help_me_edittext_address ul. Marszałkowska 10, Warszawa");
        // The toast may appear right after the tap or only after the wait, so both screens are
        // checked together.
        shows("toast: Your call for help was sent.", app.run("tap fragment_help_me_button_send") + app.run("wait"));

        List<JsonObject> sent = backend.Server.helpMeEvents();
        assertEquals(1, sent.size());
        // The six fields are joined with "|" so that one assertion compares them all and reports
        // any that differ at once.
        assertEquals("H2|cable cut by an excavator|ul. Marszałkowska 10, Warszawa|52.2297|21.0122|anna.nowak@example.com",
                String.join("|", sent.get(0).get("helpMeCodeId").getAsString(), sent.get(0).get("description").getAsString(),
                        sent.get(0).get("address").getAsString(), sent.get(0).get("latitude").getAsString(),
                        sent.get(0).get("longitude").getAsString(), sent.get(0).get("user").getAsString()));
    }
}
