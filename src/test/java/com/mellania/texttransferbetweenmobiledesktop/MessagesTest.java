/*
 * Exercises MainActivity's message flow: sending typed text, the messages tab, and the per-message
 * popup with its edit, delete, share and favourite actions. It also checks the list rules of
 * MessageDataBase. setUp builds a fresh activity with Wi-Fi connected and earlier snackbar texts
 * forgotten. popup() opens the messages tab, clicks the RecyclerView row whose text matches, idles
 * the looper and returns the new AlertDialog, while rowTexts() reads the rows now laid out. A
 * fresh database already holds one welcome row, which most tests use as their message.
 */
package com.mellania.texttransferbetweenmobiledesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.mellania.texttransferbetweenmobiledesktop.activity.InAppBillingActivity;
import com.mellania.texttransferbetweenmobiledesktop.activity.MainActivity;
import com.mellania.texttransferbetweenmobiledesktop.model.SingleItemListModel;
import com.mellania.texttransferbetweenmobiledesktop.storage.MessageDataBase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The exact text of the row that a fresh database already holds; tests find that row and edit
     * it by this text.
     */
    private static final String WELCOME = "Welcome To TexFer";
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Ui.forgetEarlierSnackbars();
        Wifi.connect(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @Test
    public void emptyTextGivesTheValidStringSnackbar() {
        main.findViewById(R.id.linear_send).performClick();
        assertTrue(Ui.texts().toString(), Ui.texts().contains(main.getString(R.string.valid_string)));
    }

    @Test
    public void typedTextIsListedAndEachBroadcastIsHandledOnceInThisAppOnly() {
        // The pause and resume cycle runs before the send, so the count below also covers any
        // receiver registered again on resume.
        controller.pause().resume();
        ((EditText) main.findViewById(R.id.edit_content)).setText("hello desktop");
        main.findViewById(R.id.linear_send).performClick();
        popup("hello desktop");
        // The row and one popup: a paused and resumed screen answers each broadcast once.
        assertEquals(Ui.texts().toString(), 2, Collections.frequency(Ui.texts(), "hello desktop"));
        // Exactly two broadcasts are expected, and each one names this package, which limits
        // delivery to this app.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (Intent intent : sent) assertEquals(main.getPackageName(), intent.getPackage());
    }

    @Test
    public void messagesTabListsTheWelcomeMessage() {
        main.findViewById(R.id.linear_message).performClick();
        assertEquals(List.of(WELCOME), rowTexts());
        // The welcome row carries today's date in dd/MM/yyyy format, and that date must appear as
        // a text on screen.
        assertTrue(Ui.texts().contains(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
    }

    @Test
    public void listRulesOfTheDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        // A second MessageDataBase opened on the same file. Adding the same text and date twice
        // still lists it only once below.
        MessageDataBase messages = new MessageDataBase();
        messages.openConnection(app);
        messages.addMessages("today", "M", "0");
        messages.addMessages("today", "M", "0");
        // Rows are written straight into the SQLite file to get past dates and flag values that
        // addMessages does not take; msg_fav and msg_delete hold the strings "1" or "0".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("storedmessages").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        insert(db, "old", "01/01/2020", "1", "0");
        insert(db, "old deleted", "01/01/2020", "1", "1");
        insert(db, "older", "02/01/2020", "1", "0");
        db.close();
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

        // Headers are the models where isSelected() is true. The expected list groups rows by
        // date, puts each group's header after its rows, and leaves out the row flagged deleted,
        // even though that row is also a favourite.
        List<String> list = new ArrayList<>();
        for (SingleItemListModel m : messages.getListMessagesModel()) {
            list.add(m.isSelected() ? "header " + m.itemDate : m.itemData + " " + m.itemDate);
        }
        assertEquals(List.of(WELCOME + " " + today, "today " + today, "header " + today,
                "old 01/01/2020", "header 01/01/2020", "older 02/01/2020", "header 02/01/2020"), list);

        // Favourites keep the welcome row and the inserted rows with msg_fav "1". They leave out
        // the "today" row that addMessages created with "0", and again skip the deleted row.
        List<String> favourites = new ArrayList<>();
        for (SingleItemListModel m : messages.getFavListMessages()) {
            favourites.add(m.isSelected() ? "header " + m.itemDate : m.itemData);
        }
        assertEquals(List.of(WELCOME, "header " + today, "old", "header 01/01/2020", "older", "header 02/01/2020"),
                favourites);
    }

    @Test
    public void editTakesTwoTapsAndABlankEditKeepsTheText() {
        // The first tap on the edit control swaps its icon to ic_save and keeps the popup open,
        // and the second tap saves and closes it. Saving a blank text keeps the previous one, as
        // the second half checks.
        AlertDialog popup = popup(WELCOME);
        EditText text = popup.findViewById(R.id.edit_message_details);
        assertEquals(WELCOME, text.getText().toString());
        popup.findViewById(R.id.linear_message_edit).performClick();
        ImageView icon = popup.findViewById(R.id.image_message_edit_icon);
        assertEquals(R.drawable.ic_save, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(popup.isShowing());
        text.setText("edited text");
        popup.findViewById(R.id.linear_message_edit).performClick();
        assertFalse(popup.isShowing());
        assertEquals(List.of("edited text"), rowTexts());

        popup = popup("edited text");
        popup.findViewById(R.id.linear_message_edit).performClick();
        ((EditText) popup.findViewById(R.id.edit_message_details)).setText("");
        popup.findViewById(R.id.linear_message_edit).performClick();
        assertEquals(List.of("edited text"), rowTexts());
    }

    @Test
    public void deleteAsksFirstNoReturnsToThePopupYesHidesTheRow() {
        // Delete first asks for confirmation. Answering no brings back a new popup instance for
        // the same message, and answering yes removes the row from both the list and the screen.
        popup(WELCOME).findViewById(R.id.linear_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Ui.texts().contains("Are you sure, you want to delete this message?"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(ask, again);
        assertTrue(again.isShowing());
        assertEquals(WELCOME, ((EditText) again.findViewById(R.id.edit_message_details)).getText().toString());

        again.findViewById(R.id.linear_delete).performClick();
        assertNotSame(again, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(), rowTexts());
        assertFalse(Ui.texts().contains(WELCOME));
    }

    @Test
    public void shareOpensAChooserAndFavouriteOpensThePurchaseScreenWhileUnpaid() {
        // Share wraps an ACTION_SEND whose text contains the message in a chooser. Favourite, with
        // no purchase made, starts InAppBillingActivity instead.
        popup(WELCOME).findViewById(R.id.linear_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(WELCOME));

        popup(WELCOME).findViewById(R.id.linear_favorite).performClick();
        assertEquals(InAppBillingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private AlertDialog popup(String text) {
        // The latest dialog is remembered first so that assertNotSame can prove a new popup
        // opened. If no laid-out row matches, nothing is clicked and that assertion fails.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.linear_message).performClick();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.text_content);
            if (content != null && content.getText().toString().equals(text)) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private RecyclerView list() {
        // Idles first so that adapter changes posted by a click are laid out before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.recycler_view_single_item);
    }

    private List<String> rowTexts() {
        RecyclerView list = list();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.text_content);
            // Children without a text_content view are skipped.
            if (content != null) texts.add(content.getText().toString());
        }
        return texts;
    }

    private static void insert(SQLiteDatabase db, String text, String date, String fav, String deleted) {
        // Writes a full message_table row with a fixed time, and with msg_cp "0" and msg_mp "M" as
        // given to addMessages above, so only the text, date and the two flags differ.
        ContentValues row = new ContentValues();
        row.put("messages", text);
        row.put("msg_delete", deleted);
        row.put("msg_fav", fav);
        row.put("msg_date", date);
        row.put("msg_time", "10:00:00");
        row.put("msg_cp", "0");
        row.put("msg_mp", "M");
        db.insert("message_table", null, row);
    }
}
