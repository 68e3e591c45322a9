/*
 * Starts MainActivity's HTTP server and talks to it on a fixed local port over real sockets with
 * HttpURLConnection; it also checks the foreground service and the case with no Wi-Fi. connect()
 * taps the start control and polls GET / until the server answers. request() sends a form-encoded
 * message field when one is given, and messages() reads /messages as a single string. Because the
 * port is fixed, stopServer stops the server after each test that started one and waits until
 * connections are refused, so the next test can bind the port again.
 */
package com.mellania.texttransferbetweenmobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.mellania.texttransferbetweenmobiledesktop.activity.MainActivity;
import com.mellania.texttransferbetweenmobiledesktop.server.HttpServletConnection;
import com.mellania.texttransferbetweenmobiledesktop.service.RunForeGroundService;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private MainActivity main;

    private MainActivity connect() throws Exception {
        Wifi.connect(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.text_connection_start).performClick();
        // Makes up to 50 tries, 100 ms apart (about five seconds). A ConnectException means the
        // server is not listening yet, and any other failure ends the test.
        for (int i = 0; i < 50; i++) {
            try {
                assertEquals(200, request("GET", "/", null).getResponseCode());
                // Idles so that the UI changes posted by the start are applied before the caller
                // checks the views.
                shadowOf(Looper.getMainLooper()).idle();
                return main;
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("server did not start");
    }

    private static HttpURLConnection request(String method, String path, String message) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        http.setRequestMethod(method);
        if (message != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(("message=" + URLEncoder.encode(message, "UTF-8")).getBytes("UTF-8"));
            }
        }
        // Reading the response code sends the request at once, so a refused connection shows up
        // here as a ConnectException.
        http.getResponseCode();
        return http;
    }

    private static String messages() throws Exception {
        try (InputStream in = request("GET", "/messages", null).getInputStream()) {
            // The \A delimiter makes next() return the whole response body as a single token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Returns true at the first refused connection. A server that still answers after 50 tries,
     * about five seconds, gives false.
     */
    private static boolean refused() throws Exception {
        for (int i = 0; i < 50; i++) {
            try {
                request("GET", "/messages", null).disconnect();
                Thread.sleep(100);
            } catch (ConnectException e) {
                return true;
            }
        }
        return false;
    }

    @After
    public void stopServer() throws Exception {
        // Tests that never called connect() leave main null and skip this. The server field is
        // private, so reflection is used to reach mHttpServletConnection.
        if (main == null) return;
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mHttpServletConnection");
        field.setAccessible(true);
        ((HttpServletConnection) field.get(main)).stop();
        assertTrue(refused());
    }

    @Test
    public void desktopAndPhoneExchangeTexts() throws Exception {
        connect();
        assertEquals(View.VISIBLE, main.findViewById(R.id.relative_message).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linear_instruction).getVisibility());
        int selected = main.getResources().getColor(R.color.colorPrimary);
        assertEquals(selected, ((TextView) main.findViewById(R.id.text_message_title)).getCurrentTextColor());
        assertTrue(selected != ((TextView) main.findViewById(R.id.text_connection_title)).getCurrentTextColor());

        // A POST from the desktop shows its text in the app and appears in /messages as a JSON
        // text field. A send from the phone then puts its text at the start of that list.
        assertEquals(200, request("POST", "/send", "from the desktop").getResponseCode());
        assertTrue(Ui.texts().toString(), Ui.texts().contains("from the desktop"));
        assertTrue(messages(), messages().contains("\"text\":\"from the desktop\""));

        ((EditText) main.findViewById(R.id.edit_content)).setText("from the phone");
        main.findViewById(R.id.linear_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages(), messages().startsWith("[{\"text\":\"from the phone\""));
    }

    @Test
    public void mainScreenKeepsTheAppInTheForeground() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity starts RunForeGroundService, and running that service's start command must
        // post an ongoing foreground notification.
        Intent started = shadowOf(activity).getNextStartedService();
        RunForeGroundService service = Robolectric.buildService(RunForeGroundService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void emptyDesktopTextIsRefusedAndSecondTapStopsServer() throws Exception {
        connect();
        String before = messages();
        // An empty message gets a 400 response and leaves the /messages body unchanged. A second
        // tap on the start control restores its label and closes the port.
        assertEquals(400, request("POST", "/send", "").getResponseCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, messages());

        TextView button = main.findViewById(R.id.text_connection_start);
        button.performClick();
        assertEquals(main.getString(R.string.connect_with_pc), button.getText().toString());
        assertTrue(refused());
    }

    @Test
    public void withoutWifiTheTapOnlyAsksForWifi() throws Exception {
        // Wifi.connect is not called here, so the tap only shows the please-connect snackbar and
        // leaves the label unchanged.
        Ui.forgetEarlierSnackbars();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.text_connection_start);
        button.performClick();
        assertTrue(Ui.texts().toString(), Ui.texts().contains(activity.getString(R.string.please_connect_to_wifi)));
        assertEquals(activity.getString(R.string.connect_with_pc), button.getText().toString());
    }
}
