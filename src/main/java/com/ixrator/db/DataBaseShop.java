/*
 * Wraps one SQLite file that holds shop records and coupon notifications. The inner helper creates
 * nothing, so callers must call open to get the writable database and then createTable before the
 * first insert or query. Every other public method uses the db field that open sets. A coupon's
 * read state is stored as the text '0' or '1', and counts come from fetching the matching rows and
 * reading the cursor's row count.
 */
package com.ixrator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.MessageFormat;

public class DataBaseShop {

	private static final String DATABASE_NAME = "Shop.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * MessageFormat pattern in which {0} is the table name and {1} the column list; IF NOT EXISTS
	 * lets createTable run on every start without error.
	 */
	public static final String KEY_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS {0} ({1})";

	private DatabaseHelper DBHelper;
	/**
	 * Null until open is called; every query and write method uses it.
	 */
	private SQLiteDatabase db;
	private Context context = null;

	public DataBaseShop(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	public DataBaseShop open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closing the helper also closes the database it handed out, so later calls need open
		// again.
		if (db.isOpen()) {
			DBHelper.close();
		}
	}

	public void InsertCouponNoti(String SHOP_ID, String Coupon_ID,
			String Coupon_Type, String Coupon_Date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CouponNotiTable.Cols.SHOP_ID, SHOP_ID);
		initialValues.put(CouponNotiTable.Cols.COUPON_ID, Coupon_ID);
		initialValues.put(CouponNotiTable.Cols.COUPON_TYPE, Coupon_Type);
		initialValues.put(CouponNotiTable.Cols.COUPON_DATE, Coupon_Date);
		// New notifications always start unread; both count methods look for this '0'.
		initialValues.put(CouponNotiTable.Cols.COUPON_READ, "0");
		db.insert(CouponNotiTable.TABLE_NAME, null, initialValues);
	}

	/**
	 * Marks every notification of the shop as read at once, not a single coupon; the shop ID is
	 * bound as a parameter.
	 */
	public void updateCouponIsRead(String shopID) {
		db.execSQL("UPDATE coupon_notification SET "
				+ CouponNotiTable.Cols.COUPON_READ + " = '1' WHERE shop_id= ? ",
				new Object[] { shopID });
	}

	public void deleteCouponAlldata() {
		db.execSQL("DELETE FROM coupon_notification");
	}

	/**
	 * Counts by loading every matching row into a cursor and taking getCount; an empty table gives
	 * 0.
	 */
	public int countAllCouponUnread() {
		Cursor c = db
				.rawQuery(
						"SELECT * FROM coupon_notification WHERE coupon_read = '0'",
						null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int countCouponUnreadWithShopID(String shopID) {
		Cursor c = db.rawQuery(
				"SELECT * FROM coupon_notification WHERE shop_id=?"
						+ " AND coupon_read = '0'",
				new String[] { String.valueOf(shopID) });
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * These keys are upper-case while the created columns are lower-case, for example SHOP_NAME
	 * against shop_name; SQLite matches column names without regard to case.
	 */
	public void InsertShop(String SHOP_ID, String SHOP_NAME,
			String SHOP_CREATE_DATE, String SHOP_EDIT_DATE,
			String SHOP_IMAGE_URL, String SHOP_CATEGORY, String SHOP_TYPE,
			String SHOP_MARK) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("SHOP_ID", SHOP_ID);
		initialValues.put("SHOP_NAME", SHOP_NAME);
		initialValues.put("SHOP_CREATE_DATE", SHOP_CREATE_DATE);
		initialValues.put("SHOP_EDIT_DATE", SHOP_EDIT_DATE);
		initialValues.put("SHOP_IMAGE_URL", SHOP_IMAGE_URL);
		initialValues.put("SHOP_CATEGORY", SHOP_CATEGORY);
		initialValues.put("SHOP_TYPE", SHOP_TYPE);
		initialValues.put("SHOP_MARK", SHOP_MARK);
		db.insert(ShopTable.TABLE_NAME, null, initialValues);
	}

	/**
	 * Removes only the shop table and leaves the coupon notifications in place; createTable
	 * rebuilds the shop table empty.
	 */
	public void dropShopTable() {
		db.execSQL("DROP TABLE IF EXISTS " + ShopTable.TABLE_NAME);
	}

	/**
	 * Must follow open, since both helpers use db; running it again does no harm because of IF NOT
	 * EXISTS.
	 */
	public void createTable() {
		createShopTable(db);
		createCouponNotiTable(db);
	}

	/**
	 * True when the shop table has at least one row, false when it is empty.
	 */
	public boolean haveShopData() {
		Cursor c = db.rawQuery("SELECT * FROM " + ShopTable.TABLE_NAME + " ",
				null);
		int count = c.getCount();
		c.close();
		if (count > 0)
			return true;
		return false;
	}

	/**
	 * Returns true when no row has this shop ID, so true means the shop is not stored yet; a
	 * failed query also returns true. Example: with shop 5 stored, checkShopData("5") returns
	 * false.
	 */
	public boolean checkShopData(String SHOP_ID) {
		boolean check = true;
		try {
			Cursor c = db.rawQuery(
					"SELECT * FROM " + ShopTable.TABLE_NAME + " WHERE "
							+ ShopTable.Cols.SHOP_ID + " = ? ",
					new String[] { String.valueOf(SHOP_ID) });
            if (c.getCount() > 0) {
                check = false;
            }
            c.close();
		} catch (Exception e) {
			check = true;
		}

		return check;
	}

	/**
	 * True only when the shop exists with an edit date different from the one given; an unknown
	 * shop, an equal date or a failed query gives false. Example: stored date A with argument B
	 * gives true.
	 */
	public boolean checkUpdateShop(String SHOP_ID, String SHOP_EDIT_DATE) {
		boolean check = false;
		try {
			Cursor c = db.rawQuery(
					"SELECT * FROM " + ShopTable.TABLE_NAME + " WHERE "
							+ ShopTable.Cols.SHOP_ID + " = ?"
							+ " AND " + ShopTable.Cols.SHOP_EDIT_DATE
							+ " <> ? ",
					new String[] { String.valueOf(SHOP_ID),
							String.valueOf(SHOP_EDIT_DATE) });
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					while (c.moveToNext()) {
					}
				}
				check = true;
			}
			c.close();
		} catch (Exception e) {
			check = false;
		}
		return check;
	}

	/**
	 * Changes only the stored edit date of every row with this shop ID and leaves the other
	 * columns as they were.
	 */
	public void UpdateShopID(String SHOP_ID, String SHOP_EDIT_DATE) {
		db.execSQL("UPDATE " + ShopTable.TABLE_NAME + " SET "
				+ ShopTable.Cols.SHOP_EDIT_DATE + " = ?"
				+ " WHERE " + ShopTable.Cols.SHOP_ID + " = ? ",
				new Object[] { SHOP_EDIT_DATE, SHOP_ID });
	}

	/**
	 * onCreate and onUpgrade do nothing, so the tables come only from createTable, and raising
	 * DATABASE_VERSION would not change the schema.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private void createCouponNotiTable(SQLiteDatabase db) {
		StringBuilder tableFields = new StringBuilder();
		// _id is an autoincrement key with no unique constraint on the other columns, so duplicate
		// notifications are stored as separate rows.
		tableFields.append(CouponNotiTable.Cols.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		tableFields.append(CouponNotiTable.Cols.SHOP_ID).append(" INTEGER, ");
		tableFields.append(CouponNotiTable.Cols.COUPON_ID).append(" TEXT, ");
		tableFields.append(CouponNotiTable.Cols.COUPON_TYPE).append(" TEXT, ");
		tableFields.append(CouponNotiTable.Cols.COUPON_DATE).append(" TEXT, ");
		tableFields.append(CouponNotiTable.Cols.COUPON_READ).append(" TEXT, ");
		tableFields.append(CouponNotiTable.Cols.MARK).append(" TEXT ");

		createTable(db, CouponNotiTable.TABLE_NAME, tableFields.toString());
	}

	private void createShopTable(SQLiteDatabase db) {
		StringBuilder tableFields = new StringBuilder();
		tableFields.append(ShopTable.Cols.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		tableFields.append(ShopTable.Cols.SHOP_ID).append(" INTEGER, ");
		tableFields.append(ShopTable.Cols.SHOP_NAME).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_CATEGORY).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_IMAGE_URL).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_TYPE).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_CREATE_DATE).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_EDIT_DATE).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_MARK).append(" TEXT ");

		createTable(db, ShopTable.TABLE_NAME, tableFields.toString());
	}

	private void createShopTableTemp(SQLiteDatabase db) {
		StringBuilder tableFields = new StringBuilder();
		tableFields.append(ShopTable.Cols.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		tableFields.append(ShopTable.Cols.SHOP_ID).append(" INTEGER, ");
		tableFields.append(ShopTable.Cols.SHOP_NAME).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_CATEGORY).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_IMAGE_URL).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_TYPE).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_CREATE_DATE).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_EDIT_DATE).append(" TEXT, ");
		tableFields.append(ShopTable.Cols.SHOP_MARK).append(" TEXT ");

		// Gives the same columns as the shop table under the name "shop" + "_temp", that is
		// shop_temp.
		createTable(db, ShopTable.TABLE_NAME + "_temp", tableFields.toString());
	}

	public void createTable(SQLiteDatabase db, String name, String fields) {
		// Example: name "shop" and fields "_id INTEGER ..." give CREATE TABLE IF NOT EXISTS shop
		// (_id INTEGER ...).
		String query = MessageFormat.format(KEY_CREATE_TABLE, name, fields);
		db.execSQL(query);
	}

}
