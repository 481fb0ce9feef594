/*
 * Drives LoginActivity under Robolectric against a local MockWebServer. Each test types an email
 * and password, taps sign in, and checks what went over the wire, which screen started next and
 * what was stored in preferences. The server's answer body, "true" or "false", decides whether the
 * sign-in is accepted.
 */
package com.wellevex.qualitycontrol.activities;

import static com.wellevex.qualitycontrol.AppTestSupport.startServer;
import static com.wellevex.qualitycontrol.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.wellevex.qualitycontrol.R;
import com.wellevex.qualitycontrol.helper.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private MockWebServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be listening before the activity is built, so that any request it makes
        // reaches this server.
        server = startServer();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Validation runs only on the click, so both fields are filled first.
     */
    private void signIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void goodCredentialsOpenHomeAndStoreTheUser() throws Exception {
        server.enqueue(new MockResponse().setBody("true"));
        signIn("qc@factory.test", "secret");
        // The answer arrives on another thread; the activity finishing is the sign of success.
        waitUntil(activity::isFinishing);

        RecordedRequest request = server.takeRequest();
        assertEquals("/rest/authentication/authenticate-user", request.getPath());
        // The body is form-encoded, so '@' travels as %40, and a fixed QUALITY_CONTROL role is
        // always sent.
        assertEquals("username=qc%40factory.test&password=secret&roles=QUALITY_CONTROL", request.getBody().readUtf8());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("qc@factory.test", Preference.getMyStringPref("Quality-Control", "LogInUser", activity));
    }

    @Test
    public void refusedCredentialsStayWithAMessage() throws Exception {
        server.enqueue(new MockResponse().setBody("false"));
        signIn("qc@factory.test", "wrong");
        waitUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused sign-in must store no user at all, not even an empty one.
        assertFalse(Preference.containsKey("Quality-Control", "LogInUser", activity));
    }

    @Test
    public void emptyOrMalformedEmailSendsNothing() {
        signIn("", "secret");
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast());
        signIn("not-an-email", "secret");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        // Zero requests shows that both checks run before any network call.
        assertEquals(0, server.getRequestCount());
    }
}
