/*
 * Drives MainActivity's navigation drawer, its launch-count dialogs and its back handling under
 * Robolectric. Results are read from the activity's next started Intent, the latest AlertDialog
 * and the texts that Ui.texts() reports. Each test builds a fresh activity through main(). Before
 * that, setUp calls Ui.forgetEarlierSnackbars so that snackbar texts from an earlier test cannot
 * satisfy a later assertion, and calls Wifi.connect so the screens take their online path. The
 * launch-count tests seed the shared preferences before building the activity, because the counts
 * are read while it is created.
 */
package com.mellania.texttransferbetweenmobiledesktop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.mellania.texttransferbetweenmobiledesktop.activity.MainActivity;
import com.mellania.texttransferbetweenmobiledesktop.activity.OtherAppActivity;
import com.mellania.texttransferbetweenmobiledesktop.activity.SendErrorActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * This is the same preference file the application's launch counters write. Tests seed
     * APPCOUNT and RATECOUNT here before building MainActivity, and read NOTHANKS and RATECOUNT
     * back afterwards.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TEXFER", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        Ui.forgetEarlierSnackbars();
        Wifi.connect(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the full create, start and resume lifecycle, so any dialog or snackbar shown on launch
     * already exists when this returns.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Calls the drawer handler directly with the real menu item rather than opening the drawer,
     * then returns the activity that item started, or null when it only showed a dialog.
     */
    private Intent select(MainActivity main, int id) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Sets the star count and taps the dialog's own positive text view, then returns the started
     * Intent, which is null when the rating was refused.
     */
    private Intent rate(MainActivity main, AlertDialog dialog, int stars) {
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.findViewById(R.id.textview_positive).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sayThanksRatesByStars() {
        MainActivity main = main();
        select(main, R.id.nav_say_thanks);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Zero stars must start nothing. The snackbar is posted, so the looper is idled before its
        // text is read from the dialog's own window rather than from the activity.
        assertNull(rate(main, dialog, 0));
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = dialog.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(main.getString(R.string.rate_app_zero_star), snack.getText().toString());
        assertTrue(dialog.isShowing());

        // Three stars lead to a mail chooser and close the dialog. Five stars, tried on a freshly
        // opened dialog, open the app's store page instead.
        Intent chooser = rate(main, dialog, 3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {main.getString(R.string.app_recipient)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(dialog.isShowing());

        select(main, R.id.nav_say_thanks);
        Intent store = rate(main, ShadowAlertDialog.getLatestAlertDialog(), 5);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.mellania.texttransferbetweenmobiledesktop", store.getDataString());
    }

    @Test
    public void drawerItemsOpenShareOtherAppsAndSendError() {
        MainActivity main = main();
        Intent chooser = select(main, R.id.nav_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.share_txt), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(OtherAppActivity.class.getName(), select(main, R.id.nav_other_app).getComponent().getClassName());
        assertEquals(SendErrorActivity.class.getName(), select(main, R.id.nav_error).getComponent().getClassName());
    }

    @Test
    public void ninthLaunchSharePopupUntilNoThanks() {
        // An APPCOUNT of 9 brings up the share prompt on this launch. Declining it stores
        // NOTHANKS, and a later launch with that flag set shows no prompt.
        prefs.edit().putInt("APPCOUNT", 9).commit();
        String ask = main().getString(R.string.share_txt_msg);
        assertTrue(Ui.texts().contains(ask));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles so that the button's click handling has run before NOTHANKS is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("NOTHANKS", false));
        main();
        assertFalse(Ui.texts().contains(ask));
    }

    @Test
    public void sixthLaunchRatingDialogResetsCount() {
        // A RATECOUNT of 6 makes the activity show the rating prompt and write the count back as
        // 0. The default of -1 below tells a missing key apart from a reset.
        prefs.edit().putInt("RATECOUNT", 6).commit();
        MainActivity main = main();
        assertTrue(Ui.texts().contains(main.getString(R.string.rate_app_desc)));
        assertEquals(0, prefs.getInt("RATECOUNT", -1));
    }

    @Test
    public void backClosesDrawerFirstAndExitsOnSecondPress() {
        MainActivity main = main();
        // With the drawer closed, the first back press only shows the press-again hint, and the
        // second one finishes the activity.
        main.onBackPressed();
        assertTrue(Ui.texts().contains(main.getString(R.string.txt_press_again_to_exit)));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation so it is open at once, and the back press then closes it.
        // idleFor, computeScroll and a final idle let the close settle before the open check, and
        // the activity must still be running.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
    }
}
