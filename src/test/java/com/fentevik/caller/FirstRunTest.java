package com.fentevik.caller;

import static com.fentevik.caller.StartTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.activities.LicenseActivity;
import com.fentevik.caller.activities.LicenseMessageActivity;
import com.fentevik.caller.activities.SetupActivity;
import com.fentevik.caller.activities.TutorialStarterActivity;
import com.fentevik.caller.common.Caller;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

/** With no profile database the main screen opens the licence and the tutorial starter. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private Caller app;
    private LicenseActivity license;

    @Before
    public void firstStart() {
        app = (Caller) RuntimeEnvironment.getApplication();
        // the main screen finishes in onCreate, so the platform goes no further with it
        Robolectric.buildActivity(ButtonActivity.class).create();
        // most recent first: the tutorial starter opens over the licence
        assertEquals(TutorialStarterActivity.class.getName(), next().getComponent().getClassName());
        Intent licenseIntent = next();
        assertEquals(LicenseActivity.class.getName(), licenseIntent.getComponent().getClassName());
        license = Robolectric.buildActivity(LicenseActivity.class, licenseIntent).setup().get();
    }

    private Intent next() {
        return shadowOf((Application) app).getNextStartedActivity();
    }

    @Test
    public void licenceShowsAndAgreeCreatesTheProfileAndGoesToActivation() throws Exception {
        LoadDataWithBaseURL page = shadowOf((WebView) license.findViewById(R.id.licenseText)).getLastLoadDataWithBaseURL();
        String css = IOUtils.toString(app.getAssets().open("license.css"), "UTF-8");
        assertTrue(page.data, page.mimeType.equals("text/html") && page.data.contains("<style>" + css + "</style>")
                && page.data.contains("<h1>FenteVik Caller licence agreement</h1>"));

        assertFalse(app.profileExists());
        click(license, "Agree");
        assertTrue(app.profileExists());
        Intent main = next();
        assertEquals(ButtonActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(ButtonActivity.class, main).create();
        assertEquals(SetupActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void disagreeShowsTheMessageWhoseBackReturnsAndExitCloses() {
        click(license, "Disagree");
        Intent message = next();
        assertEquals(LicenseMessageActivity.class.getName(), message.getComponent().getClassName());
        assertFalse(app.profileExists());
        Activity first = Robolectric.buildActivity(LicenseMessageActivity.class, message).setup().get();
        click(first, "Back");
        assertEquals(LicenseActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(first.isFinishing());

        Activity second = Robolectric.buildActivity(LicenseMessageActivity.class, message).setup().get();
        click(second, "Exit");
        assertTrue(second.isFinishing());
    }
}
