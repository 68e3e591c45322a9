package com.mellania.texttransferbetweenmobiledesktop;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.mellania.texttransferbetweenmobiledesktop.activity.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Wifi.connect(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void emptyTextGivesTheValidStringSnackbar() {
        main.findViewById(R.id.linear_send).performClick();
        assertTrue(Ui.texts().toString(), Ui.texts().contains(main.getString(R.string.valid_string)));
    }

    @Test
    public void typedTextIsListed() {
        ((EditText) main.findViewById(R.id.edit_content)).setText("hello desktop");
        main.findViewById(R.id.linear_send).performClick();
        assertTrue(Ui.texts().toString(), Ui.texts().contains("hello desktop"));
    }
}
