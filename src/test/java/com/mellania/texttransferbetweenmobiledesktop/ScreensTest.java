/*
 * Checks the secondary screens: the other-apps list, the error-report form, the policy and terms
 * web pages, and the banner on MainActivity. Wi-Fi state is switched through the Wifi helper
 * before each screen is built, because the screens read it during setup. install() taps the
 * install control on the first listed app and returns the Intent that started. The other-apps test
 * calls it before and after removing this package from the shadow package manager.
 */
package com.mellania.texttransferbetweenmobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.mellania.texttransferbetweenmobiledesktop.activity.MainActivity;
import com.mellania.texttransferbetweenmobiledesktop.activity.OtherAppActivity;
import com.mellania.texttransferbetweenmobiledesktop.activity.SendErrorActivity;
import com.mellania.texttransferbetweenmobiledesktop.activity.SplashActivty;
import com.mellania.texttransferbetweenmobiledesktop.activity.WebViewActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String APP = "com.mellania.texttransferbetweenmobiledesktop";
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent install(Activity screen) {
        // Only the first row is used, because the list holds a single app here.
        View row = ((RecyclerView) screen.findViewById(R.id.recycler_other_apps)).getChildAt(0);
        row.findViewById(R.id.text_install).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void otherAppsListsRemoteConfigAppsAndOpensOrInstallsThem() throws Exception {
        // Offline, the screen shows its no-internet view. Online, it lists one app named Texfer
        // and hides both the progress view and the no-internet view.
        Wifi.disconnect(app);
        OtherAppActivity screen = Robolectric.buildActivity(OtherAppActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_no_internet).getVisibility());

        Wifi.connect(app);
        screen = Robolectric.buildActivity(OtherAppActivity.class).setup().get();
        assertTrue(Ui.texts().toString(), Ui.texts().contains("Texfer"));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_other_apps)).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.lin_progress).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_no_internet).getVisibility());
        // While this package is installed, the tap opens the app through SplashActivty. After
        // removePackage, the tap opens a view intent for the app's store page.
        assertEquals(SplashActivty.class.getName(), install(screen).getComponent().getClassName());

        shadowOf(app.getPackageManager()).removePackage(APP);
        Intent store = install(screen);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + APP, store.getDataString());
    }

    @Test
    public void sendErrorNeeds12CharactersAndInternet() throws Exception {
        Ui.forgetEarlierSnackbars();
        SendErrorActivity screen = Robolectric.buildActivity(SendErrorActivity.class).setup().get();
        EditText text = screen.findViewById(R.id.edittext_error_message);
        View send = screen.findViewById(R.id.image_send);
        // Eleven characters are refused with a snackbar and start nothing. Twelve characters open
        // a mail chooser whose text contains the message.
        text.setText("12345678901");
        send.performClick();
        assertTrue(Ui.texts().contains(screen.getString(R.string.txt_send_error_message)));
        assertNull(shadowOf(screen).getNextStartedActivity());

        text.setText("123456789012");
        send.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("123456789012"));

        // Time is moved on before going offline. Then even a valid twelve-character text only
        // shows no_internet_desc and starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Wifi.disconnect(app);
        send.performClick();
        assertTrue(Ui.texts().contains(screen.getString(R.string.no_internet_desc)));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void privacyPolicyFromMenuAndTermsOtherwise() throws Exception {
        Wifi.connect(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the toolbar handler with the real menu item, which starts WebViewActivity with
        // FromWhichType "1". The terms page is then checked with a hand-built intent carrying "2".
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.help_privacy_policy));
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("1", policy.getStringExtra("FromWhichType"));
        checkPage(policy, "https://sites.google.com/view/example-policy", R.string.help_privacy_policy);
        checkPage(new Intent(app, WebViewActivity.class).putExtra("FromWhichType", "2"), "http://www.vendor.example/terms_and_condition.html", R.string.help_term_condition);
    }

    private void checkPage(Intent intent, String url, int title) {
        // Builds WebViewActivity from the given intent and compares the last URL its WebView
        // loaded, and its toolbar title, with the expected values.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(page.getString(title), ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void unpaidMainRequestsBannerAndHidesItWithoutAd() throws Exception {
        Wifi.connect(app);
        // Built without setup()'s postCreate and visible steps. The banner is visible before the
        // looper runs and gone once the failed ad load has been handled.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        View banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
