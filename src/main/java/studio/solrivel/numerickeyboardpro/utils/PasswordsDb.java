/*
 * Stores one password per computer name in a SQLite table inside a private app database. The
 * database handle is a static field, opened once through the application context and shared by
 * every instance. The constructor opens it and creates the table if it is absent, while the other
 * methods use the field directly, so a PasswordsDb must be constructed before any of them run.
 * updatePassword looks for an existing row first, then updates it or inserts a new one.
 */
package studio.solrivel.numerickeyboardpro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PasswordsDb {
    private static final String DATABASE_NAME = "my_db";
    private static final String TABLE_PASSWORDS = "passwords";
    private static final String COMPUTER_NAME = "computer_name";
    private static final String PASSWORD = "password";

    /**
     * Shared by all instances and kept open for the life of the process; it stays null until the
     * first constructor call.
     */
    private static SQLiteDatabase mDatabase;

    private static SQLiteDatabase getDatabase(Context context) {
        if (mDatabase == null) {
            mDatabase = context.getApplicationContext()
                    .openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        return mDatabase;
    }

    public PasswordsDb(Context context) {
        SQLiteDatabase myDatabase = getDatabase(context.getApplicationContext());
        final String SQL_CREATE =  "CREATE TABLE IF NOT EXISTS " + TABLE_PASSWORDS +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                "," + COMPUTER_NAME + " VARCHAR(256)" +
                ", " + PASSWORD + " VARCHAR(256) );";

        myDatabase.execSQL(SQL_CREATE);
    }


    /**
     * Returns the password from the first matching row, or an empty string when the computer has
     * no stored password.
     */
    public String getPassword(String computerName) {
        String result = "";
        Cursor c = mDatabase.rawQuery("SELECT * FROM " + TABLE_PASSWORDS + " WHERE " +
                COMPUTER_NAME + " = ?", new String[]{String.valueOf(computerName)});

        int count = c.getCount();

        if (count > 0) {
            c.moveToFirst();
            result = c.getString(c.getColumnIndex(PASSWORD));
        }
        c.close();
        return result;
    }

    /**
     * If several rows share the name, the update branch rewrites all of them with the new
     * password.
     */
    public void updatePassword(String password, String computerName) {
        ContentValues values = new ContentValues();
        values.put(COMPUTER_NAME, computerName);
        values.put(PASSWORD, password);
        if (computerPasswordExists(computerName)) {
            mDatabase.update(TABLE_PASSWORDS, values, COMPUTER_NAME + " = ?",
                    new String[]{String.valueOf(computerName)});
        } else {
            mDatabase.insert(TABLE_PASSWORDS, null, values);
        }
    }

    /**
     * Removes every row with this name; nothing happens if no row matches.
     */
    public void deletePassword(String computerName) {
        mDatabase.delete(TABLE_PASSWORDS, COMPUTER_NAME + " = ?",
                new String[]{String.valueOf(computerName)});
    }

    public void deleteAllPasswords() {
        mDatabase.delete(TABLE_PASSWORDS, null, null);
    }

    private boolean computerPasswordExists(String computerName) {
        Cursor c = mDatabase.rawQuery("SELECT * FROM " + TABLE_PASSWORDS + " WHERE " +
                COMPUTER_NAME + " = ?", new String[]{String.valueOf(computerName)});

        int count = c.getCount();
        c.close();
        return count > 0;
    }

}
