/*
 * Keeps purchase records in one SQLite table, one row per receipt id, holding the user id and the
 * status's enum name as text. open must run before any other call, because it alone sets database;
 * close closes the helper and with it that database. createPurchase never overwrites a stored row,
 * and updatePurchaseStatus changes a status only while it still has the expected value. Together
 * they let a receipt be granted once: a second PAID-to-FULFILLED move finds no PAID row and gives
 * false.
 */
package com.amazon.sample.iap.consumable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The PurchaseDataSource keeps the purchase records in a SQLite database,
 * one row per receipt id.
 */
public class PurchaseDataSource {

    /**
     * The status of a purchase record.
     */
    public enum PurchaseStatus {
        PAID, FULFILLED, UNAVAILABLE
    }

    private static final String DATABASE_NAME = "purchases.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PURCHASES = "purchases";
    private static final String COLUMN_RECEIPT_ID = "receipt_id";
    private static final String COLUMN_USER_ID = "user_id";
    private static final String COLUMN_STATUS = "status";

    private final SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    public PurchaseDataSource(final Context context) {
        // onCreate runs only when the database file is first created; making receipt_id the
        // primary key is what gives createPurchase's conflict rule a conflict to detect.
        dbHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_PURCHASES + " (" + COLUMN_RECEIPT_ID + " TEXT PRIMARY KEY, "
                        + COLUMN_USER_ID + " TEXT NOT NULL, " + COLUMN_STATUS + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            }
        };
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Stores a new purchase record; a receipt id that is already stored keeps its record.
     */
    public void createPurchase(final String receiptId, final String userId, final PurchaseStatus status) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_RECEIPT_ID, receiptId);
        values.put(COLUMN_USER_ID, userId);
        values.put(COLUMN_STATUS, status.name());
        // With CONFLICT_IGNORE an existing receipt id turns the insert into a no-op that returns
        // -1, so a receipt handed over again keeps its stored status instead of taking the new
        // one.
        database.insertWithOnConflict(TABLE_PURCHASES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Returns the purchase record of the receipt id and user id, or null when there is none.
     */
    public SampleIapManager.PurchaseRecord getPurchaseRecord(final String receiptId, final String userId) {
        final Cursor cursor = database.query(TABLE_PURCHASES, new String[] { COLUMN_STATUS },
                COLUMN_RECEIPT_ID + " = ? AND " + COLUMN_USER_ID + " = ?", new String[] { receiptId, userId },
                null, null, null);
        try {
            // receipt_id is the primary key, so the cursor holds at most one row; no row, or a row
            // that belongs to another user, gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            final SampleIapManager.PurchaseRecord record = new SampleIapManager.PurchaseRecord();
            record.setReceiptId(receiptId);
            record.setUserId(userId);
            // valueOf throws IllegalArgumentException for text that is not a PurchaseStatus name;
            // the finally block still closes the cursor.
            record.setStatus(PurchaseStatus.valueOf(cursor.getString(0)));
            return record;
        } finally {
            cursor.close();
        }
    }

    /**
     * Moves the purchase record from fromStatus to toStatus.
     *
     * @return true if the record was in fromStatus and is now in toStatus.
     */
    public boolean updatePurchaseStatus(final String receiptId, final PurchaseStatus fromStatus, final PurchaseStatus toStatus) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, toStatus.name());
        // The WHERE clause matches the receipt id and the current status only, not the user;
        // update returns the number of rows changed, which is 1 or 0 because receipt_id is unique.
        return database.update(TABLE_PURCHASES, values, COLUMN_RECEIPT_ID + " = ? AND " + COLUMN_STATUS + " = ?",
                new String[] { receiptId, fromStatus.name() }) > 0;
    }
}
