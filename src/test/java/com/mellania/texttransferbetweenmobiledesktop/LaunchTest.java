/*
 * Checks the application's launch counters and the two ways SplashActivty moves on to
 * MainActivity. The counter test expects Robolectric to have run TexferApplication.onCreate once
 * already, so each further onCreate call adds one to both APPCOUNT and RATECOUNT. The splash tests
 * drive time with the main looper instead of waiting in real time.
 */
package com.mellania.texttransferbetweenmobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.mellania.texttransferbetweenmobiledesktop.activity.MainActivity;
import com.mellania.texttransferbetweenmobiledesktop.activity.SplashActivty;
import com.mellania.texttransferbetweenmobiledesktop.application.TexferApplication;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void eachLaunchRaisesBothCounters() {
        TexferApplication application = (TexferApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = application.getSharedPreferences("TEXFER", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("APPCOUNT", 0));
        assertEquals(1, prefs.getInt("RATECOUNT", 0));
        application.onCreate();
        assertEquals(2, prefs.getInt("APPCOUNT", 0));
        assertEquals(2, prefs.getInt("RATECOUNT", 0));
    }

    @Test
    public void splashShowsVersionAndGoesOnWhenTheAdFails() {
        SplashActivty splash = Robolectric.buildActivity(SplashActivty.class).setup().get();
        // While online, the progress view shows as the ad loads. Idling lets that load fail, after
        // which the splash starts MainActivity.
        assertEquals("Version 1.2", ((TextView) splash.findViewById(R.id.text_version_code)).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithoutInternetGoesOnAfterThreeSeconds() {
        Wifi.disconnect(RuntimeEnvironment.getApplication());
        SplashActivty splash = Robolectric.buildActivity(SplashActivty.class).setup().get();
        // While offline, the progress view is hidden. After two seconds nothing has started, and
        // one more second, three in all, starts MainActivity, so the delay is over 2 s and at most
        // 3 s.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
