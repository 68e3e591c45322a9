package com.mellania.texttransferbetweenmobiledesktop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.mellania.texttransferbetweenmobiledesktop.activity.MainActivity;
import com.mellania.texttransferbetweenmobiledesktop.activity.SplashActivty;
import com.mellania.texttransferbetweenmobiledesktop.model.SingleItemListModel;
import com.mellania.texttransferbetweenmobiledesktop.storage.MessageDataBase;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the app on Robolectric, its Android host here. TexferApplication, then
 * SplashActivty, which goes on by itself to MainActivity on a connected Wi-Fi; "Connect with PC" is
 * tapped and the phone serves at http://127.0.0.1:8080/ for -Dseconds, its main looper running,
 * printing the address shown and the message list whenever it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Must come before the splash is built, since the splash only goes on to MainActivity on a
        // connected Wi-Fi.
        Wifi.connect(application);
        SplashActivty splash = Robolectric.buildActivity(SplashActivty.class).setup().get();
        System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.text_version_code)).getText());
        // Moves the looper clock six seconds so the splash screen's posted hand-off runs;
        // Robolectric only records the started intent, so next stays null if it has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.text_connection_start).performClick();
        System.out.println("Main screen: serving for " + Long.getLong("seconds", 60) + " s");
        MessageDataBase messages = new MessageDataBase();
        messages.openConnection(application);
        String address = null;
        List<String> shown = null;
        // -Dseconds is read as a long, 60 when unset or not a number; -Dseconds=90 gives 90 000 ms
        // of wall time.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 60);
        while (System.currentTimeMillis() < end) {
            // Runs main-looper work due in the next 200 ms of looper time, a clock that does not
            // follow the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            String text = ((TextView) main.findViewById(R.id.text_connection)).getText().toString();
            // address starts null, so the first text is always printed, then only changes.
            if (!text.equals(address)) System.out.println("Address: " + (address = text));
            List<String> list = new ArrayList<>();
            for (SingleItemListModel message : messages.getListMessages()) list.add(message.itemData);
            // shown starts null, so the list prints once even when empty, then only when it
            // changes.
            if (!list.equals(shown)) System.out.println("Messages: " + (shown = list));
            Thread.sleep(200);
        }
    }
}
