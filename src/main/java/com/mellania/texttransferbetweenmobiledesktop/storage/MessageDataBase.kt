/*
 * Stores text messages in a local SQLite table and reads them back as lists of
 * SingleItemListModel. A caller opens the database with openConnection and then calls createTable,
 * which drops and recreates the table. After that, addMessages inserts rows stamped with the
 * current date and time, skipping any text already stored. The update methods change the favourite
 * flag, the delete flag or the text of rows matched by exact message text; deleting only sets a
 * flag, so rows stay in the table. Three readers return non-deleted rows: one as a flat reversed
 * list, two grouped by date with extra date entries.
 */
package com.mellania.texttransferbetweenmobiledesktop.storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.mellania.texttransferbetweenmobiledesktop.model.SingleItemListModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections

class MessageDataBase {

    /**
     * This is an instance field, not a shared one: getDatabaseConn fills it on the object it is
     * called on, so separate MessageDataBase objects each hold their own cached instance and their
     * own db.
     */
    var MDB: MessageDataBase? = null


    /**
     * Stays null until openConnection runs; each table method checks it, so calls made before
     * opening skip the database work.
     */
    private var db: SQLiteDatabase? = null;
    /**
     * One is subtracted from this when opening, so the mode passed is 0, the value of
     * Context.MODE_PRIVATE.
     */
    private val DATABASE_MODE = 1

    private val DATABASE_NAME = "storedmessages"
    private val TABLE_MESSAGE = "message_table"


    /**
     * createTable appends "id" to this name, so the key column is created as messages_idid;
     * nothing else in this class reads it.
     */
    private val KEY_ID = "messages_id"
    /**
     * The update methods spell this column as the literal "messages" in their where clauses, so
     * renaming it means changing those strings too.
     */
    private val KEY_COLUMN = "messages"

    /**
     * Soft-delete flag: addMessages always writes "0", and the readers keep only rows whose value
     * is exactly "0".
     */
    private val KEY_DELETE = "msg_delete"
    /**
     * KEY_MP receives addMessages' type argument, and KEY_CP is always written as "0"; no reader
     * here uses either one.
     */
    private val KEY_MP = "msg_mp"
    private val KEY_CP = "msg_cp"
    /**
     * The readers treat any value other than "0" as favourite, but getFavListMessages selects only
     * rows whose value is exactly "1".
     */
    private val KEY_FAV = "msg_fav"
    /**
     * Stored as dd/MM/yyyy text and compared as a plain string when the readers group rows by
     * date.
     */
    private val KEY_DATE = "msg_date"
    private val KEY_TIME = "msg_time"


    private val TAG = javaClass.name


    /**
     * Returns the instance cached in this object's MDB, creating it on the first call; later calls
     * on the same object return that same instance.
     */
    fun getDatabaseConn(): MessageDataBase {
        if (MDB == null) {
            MDB = MessageDataBase()

        }

        return MDB!!
    }


    /**
     * Opens or creates the database file only once; later calls keep the existing handle, even if
     * they pass a different context.
     */
    fun openConnection(context: Context) {
        if (db == null) {
            db = context.openOrCreateDatabase(DATABASE_NAME, DATABASE_MODE - 1, null);
        }

    }


    /**
     * Each call erases all stored messages, because the old table is dropped before the new one is
     * created.
     */
    fun createTable() {

        val CREATE_USER = "CREATE TABLE " + TABLE_MESSAGE + "(" +
                KEY_ID + "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_COLUMN + " TEXT NOT NULL," +
                KEY_DELETE + " TEXT NOT NULL," +
                KEY_FAV + " TEXT NOT NULL," +
                KEY_DATE + " TEXT NOT NULL," +
                KEY_TIME + " TEXT NOT NULL," +
                KEY_CP + " TEXT NOT NULL," + KEY_MP + " TEXT NOT NULL" + ")";


        // The CREATE statement has no IF NOT EXISTS, so without this drop a second call would fail
        // on the existing table.
        if (db != null) {
            db!!.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE)

        }

        if (db != null) {

            db!!.execSQL(CREATE_USER);

        }
    }


    /**
     * Inserts one row stamped with the device's local date and time, and skips text that already
     * exists in the table, whether or not it is flagged deleted. Errors are logged and swallowed,
     * so the caller gets no signal of whether the row was added.
     */
    fun addMessages(msg_data: String, type: String, fav: String) {

        // Uses the default locale and time zone; the date is zero-padded day/month/year and the
        // time is 24-hour, for example "09:05:03".
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val timeFormat = SimpleDateFormat("HH:mm:ss")



        // A single Calendar reading feeds both strings, so the date and the time come from the
        // same instant.
        val c = Calendar.getInstance()


        val date_data = dateFormat.format(c.time)
        val time_data = timeFormat.format(c.time)





        try {
            val values = ContentValues()
            values.put(KEY_COLUMN, msg_data)
            values.put(KEY_MP, type)
            values.put(KEY_DELETE, "0")
            values.put(KEY_CP, "0")
            values.put(KEY_FAV, fav)
            values.put(KEY_DATE, date_data)
            values.put(KEY_TIME, time_data)

            // If db is null, checkMessage throws on the null cursor; the catch below logs that,
            // and nothing is inserted.
            if (!checkMessage(msg_data)) {
                Log.e(TAG, "addMessages: Ineserted" + msg_data)
                if (db != null) {
                    db!!.insert(TABLE_MESSAGE, null, values)

                }


            } else {
                Log.e(TAG, "addMessages: Not Ineserted" + msg_data)
            }




        } catch (e: Exception) {
            Log.e(TAG, "addMessages: " + e.message)
        }


    }

    /**
     * Returns true when any row, including one flagged deleted, has exactly this text. The text
     * goes in as a selection argument, so quotes in a message need no escaping.
     */
    private fun checkMessage(message: String): Boolean {
        var cursor: Cursor? = null
        return try {

            if (db != null) {
                cursor = db!!.query(
                    TABLE_MESSAGE, arrayOf(KEY_COLUMN),
                    "$KEY_COLUMN =?", arrayOf(message), null, null, null
                )

            }
            // With no open database the cursor is still null, so this line throws
            // NullPointerException to the caller; the finally block still runs.
            cursor!!.count > 0
        } finally {
            cursor?.close()
        }

    }


    /**
     * Sets the favourite value on every row whose text equals message; it must be "1" for the row
     * to appear in getFavListMessages. When db is open, a null message throws NullPointerException
     * at message!!.
     */
    fun updateFavorite(message: String?, favorite: String) {

        val values = ContentValues()
        values.put(KEY_FAV, favorite);
        // updating row
        if (db != null) {
            db!!.update(
                TABLE_MESSAGE, values, "messages=?", arrayOf(message!!)
            );

        }


    }

    /**
     * Marks or unmarks matching rows as deleted without removing them; any value other than "0"
     * hides them from all three readers.
     */
    fun updateDelete(message: String?, deleteMsg: String) {

        val values = ContentValues()
        values.put(KEY_DELETE, deleteMsg);
        // updating row
        if (db != null) {
            db!!.update(
                TABLE_MESSAGE, values, "messages=?", arrayOf(message!!)
            );

        }


    }


    /**
     * Replaces the text of every row that matches message; duplicates are checked only in
     * addMessages, so a later updateMessage can leave two rows with the same text, which later
     * updates then change together.
     */
    fun updateMessage(message: String?, newMessage: String) {


        val values = ContentValues()
        values.put(KEY_COLUMN, newMessage);

        // updating row
        if (db != null) {
            db!!.update(
                TABLE_MESSAGE, values, "messages=?", arrayOf(message!!)
            );

        }


    }


    /**
     * Returns the non-deleted rows in the order SQLite yields them, mixed with date entries that
     * use "null" as the text and true as the second argument. An empty result, a null db or an
     * early exception gives an empty or partial list.
     */
    fun getListMessagesModel(): ArrayList<SingleItemListModel> {

        val ListOfMessages = ArrayList<SingleItemListModel>()
        var cursor: Cursor? = null

        try {


            // The query has no ORDER BY, so the grouping below depends on rows of the same date
            // arriving next to each other.
            val selectQuery = "Select * From $TABLE_MESSAGE where $KEY_DELETE='0'"


            if (db != null) {
                cursor = db!!.rawQuery(
                    selectQuery, null
                )
            }

            if (cursor != null) {

                if (cursor.moveToFirst()) {


                    // A date header row is inserted whenever the date changes between messages
                    var last_date = "no"
                    var last_cal = "no"
                    var cal_change = false

                    // Trace with row dates A, A, B: the output is msgA, msgA, entry(A), msgB,
                    // entry(B). Each date entry follows the messages of its date because it
                    // carries last_cal, the date of the previous row.
                    do {
                        // Prefixing with "" turns a null column into the text "null"; the NOT NULL
                        // columns keep that from happening for rows inserted by addMessages.
                        val message: String = "" + cursor.getString(
                            cursor
                                .getColumnIndex(KEY_COLUMN)
                        )


                        val time: String = "" + cursor.getString(
                            cursor
                                .getColumnIndex(KEY_TIME)
                        )
                        val date: String = "" + cursor.getString(
                            cursor
                                .getColumnIndex(KEY_DATE)
                        )
                        val fav: Boolean = cursor.getString(
                            cursor
                                .getColumnIndex(KEY_FAV)
                        ) != "0"

                        val delete: Boolean = cursor.getString(
                            cursor
                                .getColumnIndex(KEY_DELETE)
                        ) != "0"

                        // "no" means no row has been read yet; the first row sets last_date, so
                        // that row goes to the same-date branch.
                        if (last_date == "no") {
                            last_date = date
                            cal_change = true
                        }

                        if (last_date == date) {
                            val dataModel = SingleItemListModel(
                                message,
                                false,
                                time,
                                date,
                                fav,
                                delete
                            )

                            last_cal = date
                            ListOfMessages.add(dataModel)
                        } else {

                            // Both branches append the same two entries; cal_change only turns
                            // false after the first date change, and nothing else reads it.
                            if (cal_change) {
                                val dataModel = SingleItemListModel(
                                    "null",
                                    true,
                                    "",
                                    last_cal
                                )
                                ListOfMessages.add(dataModel)
                                val dataModel2 = SingleItemListModel(
                                    message,
                                    false,
                                    time,
                                    date,
                                    fav,
                                    delete
                                )
                                cal_change = false
                                last_date = date

                                ListOfMessages.add(dataModel2)
                            } else {

                                val dataModel = SingleItemListModel(
                                    "null",
                                    true,
                                    "",
                                    last_cal
                                )
                                ListOfMessages.add(dataModel)
                                val dataModel2 = SingleItemListModel(
                                    message,
                                    false,
                                    time,
                                    date,
                                    fav,
                                    delete
                                )

                                last_date = date

                                ListOfMessages.add(dataModel2)
                            }
                            // Holds the latest message's date, so the next date change labels its
                            // entry with it.
                            last_cal = date
                        }


                    } while (cursor.moveToNext());


                    // Closes the final group, since no date change follows the last row; when the
                    // cursor is empty this step is skipped and the list stays empty.
                    val dataModel = SingleItemListModel(
                        "null",
                        true,
                        "",
                        last_date
                    )

                    ListOfMessages.add(dataModel)
                }
            }
            cursor?.close()

        } catch (e: Exception) {
            // The exception is logged, and the entries added before the failure are still
            // returned.
            Log.e(TAG, "getListMessagesModel: " + e.message)
        } finally {
            cursor?.close()
        }


        return ListOfMessages
    }


    /**
     * Uses the same date grouping as getListMessagesModel, but only over non-deleted rows whose
     * favourite value is exactly "1".
     */
    fun getFavListMessages(): ArrayList<SingleItemListModel> {

        val ListOfMessages = ArrayList<SingleItemListModel>()
        var cursor: Cursor? = null

        try {


            val selectQuery =
                "Select * From $TABLE_MESSAGE where $KEY_DELETE='0' and $KEY_FAV='1'"


            if (db != null) {
                cursor = db!!.rawQuery(
                    selectQuery, null
                )
            }

            if (cursor != null) {

                if (cursor.moveToFirst()) {


                    // message, time and date live outside the loop so the closing entry after it
                    // can reuse the last row's values.
                    var last_date = "no"
                    var last_cal = "no"
                    var cal_change = false
                    var message = ""
                    var time = ""
                    var date = ""

                    do {
                        message = "" + cursor.getString(
                            cursor
                                .getColumnIndex(KEY_COLUMN)
                        )


                        time = "" + cursor.getString(
                            cursor
                                .getColumnIndex(KEY_TIME)
                        )
                        date = "" + cursor.getString(
                            cursor
                                .getColumnIndex(KEY_DATE)
                        )
                        val fav: Boolean = cursor.getString(
                            cursor
                                .getColumnIndex(KEY_FAV)
                        ) != "0"

                        val delete: Boolean = cursor.getString(
                            cursor
                                .getColumnIndex(KEY_DELETE)
                        ) != "0"

                        if (last_date == "no") {
                            last_date = date
                            cal_change = true
                        }

                        if (last_date == date) {
                            val dataModel = SingleItemListModel(
                                message,
                                false,
                                time,
                                date,
                                fav,
                                delete
                            )

                            last_cal = date
                            ListOfMessages.add(dataModel)
                        } else {

                            if (cal_change) {
                                val dataModel = SingleItemListModel(
                                    "null",
                                    true,
                                    "",
                                    last_cal
                                )
                                ListOfMessages.add(dataModel)
                                val dataModel2 = SingleItemListModel(
                                    message,
                                    false,
                                    time,
                                    date,
                                    fav,
                                    delete
                                )
                                cal_change = false
                                last_date = date

                                ListOfMessages.add(dataModel2)
                            } else {

                                val dataModel = SingleItemListModel(
                                    "null",
                                    true,
                                    "",
                                    last_cal
                                )
                                ListOfMessages.add(dataModel)
                                val dataModel2 = SingleItemListModel(
                                    message,
                                    false,
                                    time,
                                    date,
                                    fav,
                                    delete
                                )

                                last_date = date

                                ListOfMessages.add(dataModel2)
                            }
                            last_cal = date
                        }


                    } while (cursor.moveToNext());


                    // Unlike getListMessagesModel, this closing entry carries the last row's
                    // message and time instead of "null" and an empty time.
                    val dataModel = SingleItemListModel(
                        message,
                        true,
                        time,
                        date
                    )
                    ListOfMessages.add(dataModel)
                }
            }
            cursor?.close()

        } catch (e: Exception) {
            Log.e(TAG, "getFavListMessages: " + e.message)
        } finally {
            cursor?.close()
        }


        return ListOfMessages
    }


    /**
     * Builds a flat list with one model per non-deleted row and no date entries, then reverses it
     * so the row SQLite returned last comes first.
     */
    fun getListMessages(): ArrayList<SingleItemListModel> {

        val ListOfMessages = ArrayList<SingleItemListModel>()
        var cursor: Cursor? = null

        try {


            val selectQuery = "Select * From $TABLE_MESSAGE where $KEY_DELETE='0'"


            if (db != null) {
                cursor = db!!.rawQuery(
                    selectQuery, null
                )
            }

            if (cursor != null) {

                // Its return value is ignored: with no matching rows, the first getString below
                // reads past the end and throws, and the catch then returns the empty list.
                cursor.moveToFirst()
                do {
                    val message: String = "" + cursor.getString(
                        cursor
                            .getColumnIndex(KEY_COLUMN)
                    )


                    val time: String = "" + cursor.getString(
                        cursor
                            .getColumnIndex(KEY_TIME)
                    )
                    val date: String = "" + cursor.getString(
                        cursor
                            .getColumnIndex(KEY_DATE)
                    )
                    // Any value other than "0" counts as true; the same rule applies to the delete
                    // flag below.
                    val fav: Boolean = cursor.getString(
                        cursor
                            .getColumnIndex(KEY_FAV)
                    ) != "0"

                    val delete: Boolean = cursor.getString(
                        cursor
                            .getColumnIndex(KEY_DELETE)
                    ) != "0"

                    val dataModel = SingleItemListModel(
                        message,
                        false,
                        time,
                        date,
                        fav,
                        delete
                    )


                    ListOfMessages.add(dataModel)


                } while (cursor.moveToNext());


            }

            cursor?.close()

            // Skipped when an exception is thrown in the loop, so a partly filled list comes back
            // in query order.
            Collections.reverse(ListOfMessages)

        } catch (e: Exception) {
            Log.e(TAG, "getListMessages: " + e.message)
        } finally {
            cursor?.close()
        }


        return ListOfMessages
    }


}
