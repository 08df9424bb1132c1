/*
 * Wraps one SQLite file in a set of table-specific helpers. A caller constructs DataBase, calls
 * open() to get the writable handle kept in db, runs create, insert, update, query or drop
 * methods, then calls close(). The helper's onCreate builds nothing, so tables exist only once
 * createDB() or one of the other create methods has run, and each uses "if not exists" so repeated
 * calls do no harm. Updates and filtered queries bind their arguments as "?" placeholders after
 * passing each through String.valueOf. The single-value getters scan a whole table and keep the
 * last row's column, while the query methods return open Cursors to the caller.
 */
package com.ixrator.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBase {

    private static final String TAG = "DatabaseAdapter";

    /**
     * Built in the constructor; open() and close() both go through it.
     */
    private DatabaseHelper DBHelper;
    /**
     * Null until open() runs, so every method that touches db needs open() first or it throws
     * NullPointerException.
     */
    private SQLiteDatabase db;
    private Context context = null;
    /******* Config ********/

    private static final String DATABASE_NAME = "db_Ixrator";
    /**
     * Name of the user table, which the onUpgrade statements also spell out directly as tb_User.
     */
    private static final String DATABASE_TABLE = "tb_User";
    /**
     * Raising this above the version stored on the device makes the helper run onUpgrade on the
     * next getWritableDatabase call.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Only builds the helper; no database file is opened or created until open() is called.
     */
    public DataBase(Context ctx) {
        this.context = ctx;
        this.DBHelper = new DatabaseHelper(this.context);
    }

    /**
     * Opens db_Ixrator at version 3, leaves table creation to the outer class's create methods and
     * handles only version upgrades.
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
            Log.w(TAG, "Upgrading database from version" + oldVersion + "to"
                    + newVersion + ", which will destroy all old data");

            // Each block runs when the stored version predates it. An upgrade from version 1 runs
            // both ALTERs, and one from version 2 only adds email. A fresh install never reaches
            // here because it has no older version.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE tb_User ADD COLUMN token_login TEXT");
                // Fills the new column with an empty string for rows that already exist, so
                // getTokenLogin reads "" for them instead of null.
                db.execSQL("UPDATE tb_User SET token_login = '' ");
            }

            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE tb_User ADD COLUMN email TEXT");
            }

        }
    }

    // ---opens the database---
    public DataBase open() throws SQLException {
        // Opening here triggers onUpgrade when the stored version is lower than DATABASE_VERSION;
        // the same handle then serves every later call until close().
        db = DBHelper.getWritableDatabase();
        return this;
    }

    // ---closes the database---
    public void close() {
        // Closes the helper's database while the db field still refers to it, so open() must run
        // again before any further call.
        DBHelper.close();
    }

    // ---create the main tables---
    public void createDB() {
        // tb_User is created with token_login and email already present, the same columns that
        // onUpgrade adds to older copies.
        String DATABASE_CREATE = "create table if not exists "
                + DATABASE_TABLE
                + " (user_id integer , user_name text, email text, lang text, token_login TEXT);";

        String DATABASE_CREATE2 = "create table if not exists tb_Categoty (Cat_ID INTEGER,Cat_Icon text,Cat_Name text);";
        String DATABASE_CREATE3 = "create table if not exists tb_SubCategoty (SubCat_ID INTEGER,Cat_ID Text,SubCat_Name text,SubCat_Icon text,HaveChild text,SubCat_Check text);";

        // The autoincrement _id gives each emo text a rising key, which ShowEmoText sorts on.
        String DATABASE_CREATE4 = "create table if not exists tb_EmoText (_id INTEGER PRIMARY KEY autoincrement,EmoTextCat_ID text,MemEmoTxt_ID text,MemEmoTxt_Text text);";
        String DATABASE_CREATE5 = "create table if not exists tb_TokenID (_id integer , token_id text);";

        String CREATE_TABLE_SUBCAT2 = "create table if not exists tb_SubCategotyChild (Child_ID INTEGER,SubCat_ID Text,Cat_ID Text,Child_Name text,Child_Icon text,Child_Check text);";

        // Because every statement uses "if not exists", running createDB on a database that
        // already has these tables keeps their rows.
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE2);
        db.execSQL(DATABASE_CREATE3);
        db.execSQL(DATABASE_CREATE4);
        db.execSQL(DATABASE_CREATE5);
        db.execSQL(CREATE_TABLE_SUBCAT2);

    }

    private static final String TABLE_TEMP_USER = "tb_TempUser";
    /**
     * Holds a sign-up record; phoneCode is not set by InsertTempUser and is filled in only through
     * UpdateTmpUserPhone.
     */
    private static final String DATABASE_CREATE9 = "create table if not exists tb_TempUser (id text , username text, password text, email text, gender text, dob text, phone text, phoneCode text);";

    public void createTempUser() {
        db.execSQL(DATABASE_CREATE9);
    }

    private static final String DATABASE_CREATE5 = "create table if not exists tb_TokenID (_id integer , token_id text);";

    public void createTokenTable() {
        // Uses the same tb_TokenID schema as createDB, so whichever of the two runs first, the
        // other changes nothing.
        db.execSQL(DATABASE_CREATE5);
    }

    private static final String TABLE_ROOM_CHAT = "tb_RoomChat";
    private static final String DATABASE_CREATE6 = "create table if not exists tb_RoomChat (_id integer , room_chat text);";

    public void createRoomChat() {
        db.execSQL(DATABASE_CREATE6);
    }

    private static final String TABLE_FRIENDS_CHAT = "tb_FriendsChat";
    private static final String DATABASE_CREATE7 = "create table if not exists tb_FriendsChat (_id integer , friends_id text, friends_name text, emo_pic text);";

    public void createFriendsChat() {
        db.execSQL(DATABASE_CREATE7);
    }

    private static final String TABLE_TEMP_QR = "tb_TempQR";
    private static final String DATABASE_CREATE8 = "create table if not exists tb_TempQR (id INTEGER PRIMARY KEY autoincrement , QR text);";

    public void createTempQR() {
        db.execSQL(DATABASE_CREATE8);
    }

    private static final String TABLE_CAT = "tb_Categoty";
    private static final String TABLE_SUBCAT = "tb_SubCategoty";
    private static final String TABLE_SUBCAT_CHILD = "tb_SubCategotyChild";
    private static final String TABLE_EMO_TEXT = "tb_EmoText";
    private static final String TABLE_TOKENID = "tb_TokenID";

    /**
     * Drops nine tables; tb_TempQR is not among them, so it and its rows survive.
     */
    public void dropAllTable() {
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBCAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBCAT_CHILD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMO_TEXT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOKENID);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM_CHAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FRIENDS_CHAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMP_USER);

    }

    // ---delete table EMO TEXT---
    public void droptableEmo() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMO_TEXT);
    }

    // ---delete table Tmp User---
    public void droptableTmpUser() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMP_USER);
    }

    // ---recreate the category tables---
    public void droptable_Cat() {

        String DATABASE_CREATE2 = "create table if not exists tb_Categoty (Cat_ID INTEGER,Cat_Icon text,Cat_Name text);";
        String DATABASE_CREATE3 = "create table if not exists tb_SubCategoty (SubCat_ID INTEGER,Cat_ID Text,SubCat_Name text,SubCat_Icon text,HaveChild text,SubCat_Check text);";
        String CREATE_TABLE_SUBCAT2 = "create table if not exists tb_SubCategotyChild (Child_ID INTEGER,SubCat_ID Text,Cat_ID Text,Child_Name text,Child_Icon text,Child_Check text);";

        // Dropping before recreating is what empties the tables; the "if not exists" statements
        // alone would keep the old rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBCAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBCAT_CHILD);

        db.execSQL(DATABASE_CREATE2);
        db.execSQL(DATABASE_CREATE3);
        db.execSQL(CREATE_TABLE_SUBCAT2);
    }

    // ---recreate the Emo Text table---
    public void droptable_Emotext() {

        String DATABASE_CREATE4 = "create table if not exists tb_EmoText (_id INTEGER PRIMARY KEY autoincrement,EmoTextCat_ID text,MemEmoTxt_ID text,MemEmoTxt_Text text);";

        // The drop-then-create order leaves tb_EmoText present but empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMO_TEXT);
        db.execSQL(DATABASE_CREATE4);
    }

    // ---delete table Token---
    public void droptableToken() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TOKENID);
    }

    // ---delete table Room Chat---
    public void droptableRoomChat() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM_CHAT);
    }

    // ---delete table Friends Chat---
    public void droptableFriendsChat() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FRIENDS_CHAT);
    }

    // ---delete table Temp QR---
    public void droptableTempQR() {
        // Removes every row but keeps the table, unlike the other droptable methods, so InsertQR
        // works right after.
        db.execSQL("DELETE FROM " + TABLE_TEMP_QR);
    }

    // ---insert a User into the database---
    public void InsertUser(String Id, String UserName, String Email,
                           String Lang, String token_login) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("user_id", Id);
        initialValues.put("user_name", UserName);
        initialValues.put("lang", Lang);
        initialValues.put("email", Email);
        initialValues.put("token_login", token_login);

        // Id is passed as text, but the integer affinity of user_id stores "42" as the number 42,
        // which ShowUserID reads back as "42". The row id or -1 that insert returns is discarded.
        db.insert(DATABASE_TABLE, null, initialValues);

    }

    // ---insert a Temp User into the database---
    public void InsertTempUser(String id, String username, String password,
                               String email, String gender, String dob, String phone) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", id);
        initialValues.put("username", username);
        initialValues.put("password", password);
        initialValues.put("email", email);
        initialValues.put("gender", gender);
        initialValues.put("dob", dob);
        initialValues.put("phone", phone);
        db.insert(TABLE_TEMP_USER, null, initialValues);
    }

    public void UpdateTmpUserPhone(String id, String phone,
                                   String phoneCode) {
        // String.valueOf turns a null argument into the text "null", so a null id matches only a
        // row whose id is literally "null".
        db.execSQL("UPDATE " + TABLE_TEMP_USER + " SET phone = ?, phoneCode = ? WHERE id = ? ",
                new Object[]{String.valueOf(phone), String.valueOf(phoneCode), String.valueOf(id)});
    }

    // ---insert a Category into the database---
    public void InsertCategory(String Id, String Name, String Cat_Icon) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Cat_ID", Id);
        initialValues.put("Cat_Name", Name);
        initialValues.put("Cat_Icon", Cat_Icon);
        db.insert(TABLE_CAT, null, initialValues);
    }

    // ---insert a Sub- Category into the database---
    public void InsertSubCategory(String Id, String Cat_ID, String Name,
                                  String SubCat_Icon, String SubCat_Check, String HaveChild) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("SubCat_ID", Id);
        initialValues.put("Cat_ID", Cat_ID);
        initialValues.put("SubCat_Name", Name);
        initialValues.put("SubCat_Icon", SubCat_Icon);
        initialValues.put("SubCat_Check", SubCat_Check);
        initialValues.put("HaveChild", HaveChild);

        db.insert(TABLE_SUBCAT, null, initialValues);
    }

    // ---insert a Sub Sub-Category into the database---
    public void InsertSubCategoryChild(String Child_ID, String SubCat_ID,
                                       String Cat_ID, String Child_Name, String Child_Icon,
                                       String Child_Check) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Child_ID", Child_ID);
        initialValues.put("SubCat_ID", SubCat_ID);
        initialValues.put("Cat_ID", Cat_ID);
        initialValues.put("Child_Name", Child_Name);
        initialValues.put("Child_Icon", Child_Icon);
        initialValues.put("Child_Check", Child_Check);

        db.insert(TABLE_SUBCAT_CHILD, null, initialValues);
    }

    // ---insert a Emoticon into the database---
    public void InsertEmoText(String EmoTextCat_ID, String MemEmoTxt_ID,
                              String MemEmoTxt_Text) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("EmoTextCat_ID", EmoTextCat_ID);
        initialValues.put("MemEmoTxt_ID", MemEmoTxt_ID);
        initialValues.put("MemEmoTxt_Text", MemEmoTxt_Text);
        db.insert(TABLE_EMO_TEXT, null, initialValues);
    }

    // ---insert a Token ID into the database---
    public void InsertTokenID(String TOKENID) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("token_id", TOKENID);
        // The _id column has no key or autoincrement and is not set here, so it stays null and
        // rows differ only by content.
        db.insert(TABLE_TOKENID, null, initialValues);
    }

    // ---insert a Room Chat into the database---
    public void InsertRoomChat(String ROOMCHAT) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("room_chat", ROOMCHAT);
        db.insert(TABLE_ROOM_CHAT, null, initialValues);
    }

    // ---insert a Friends into the database---
    public void InsertFriends(String Friends_Id, String Friends_Name, String Pic) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("friends_id", Friends_Id);
        initialValues.put("friends_name", Friends_Name);
        initialValues.put("emo_pic", Pic);

        db.insert(TABLE_FRIENDS_CHAT, null, initialValues);
    }

    // ---insert a Temp QR into the database---
    public void InsertQR(String QR) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("QR", QR);
        db.insert(TABLE_TEMP_QR, null, initialValues);
    }

    // ---update Language---
    public void UpdateLng(String Lang) {
        // No WHERE clause: every row of tb_User gets the new language, and an empty table stays
        // unchanged.
        db.execSQL("UPDATE " + DATABASE_TABLE + " SET lang = ? ",
                new Object[]{String.valueOf(Lang)});
    }

    // ---Update User Email---
    public void UpdateUserEmail(String id, String email) {
        // The bound id has no affinity, so SQLite applies the column's numeric affinity and "42"
        // matches a stored 42.
        db.execSQL("UPDATE " + DATABASE_TABLE + " SET email = ? WHERE user_id = ? ",
                new Object[]{String.valueOf(email), String.valueOf(id)});
    }

    // ---Show Category---
    public Cursor ShowCategoty() {
        // Returns an open cursor, and closing it is left to the caller.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_CAT, null);
        return c;
    }

    // ---Show Sub-Category---
    public Cursor ShowSubCategoty(String Cat_ID) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_SUBCAT
                + " WHERE Cat_ID = ?", new String[]{String.valueOf(Cat_ID)});
        return c;
    }

    // ---Show Sub-Category---
    public Cursor ShowSubCategotyCheckBool(String Cat_ID) {
        // Matches the exact text 'TRUE', the value the bulk update methods write. Under SQLite's
        // default binary comparison, a stored "true" would not match.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_SUBCAT
                + " WHERE SubCat_Check = 'TRUE' AND Cat_ID = ?",
                new String[]{String.valueOf(Cat_ID)});
        return c;
    }

    // ---Show Sub Sub-Category---
    public Cursor ShowSubCategoryChild(String SubCat_ID) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_SUBCAT_CHILD
                + " WHERE SubCat_ID = ?", new String[]{String.valueOf(SubCat_ID)});
        return c;
    }

    // ---Show Sub Sub-Category---
    public Cursor ShowSubCategoryCheckBool(String Child_ID) {
        // Filters on Child_ID rather than SubCat_ID, returning rows with that Child_ID only while
        // their Child_Check is 'TRUE'.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_SUBCAT_CHILD
                + " WHERE Child_Check = 'TRUE' AND Child_ID = ?",
                new String[]{String.valueOf(Child_ID)});
        return c;
    }

    // ---Show Sub-Category Check TRUE---
    public Cursor ShowSubCategotyForSend() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_SUBCAT
                + " WHERE SubCat_Check = 'TRUE' ", null);
        return c;
    }

    // ---Show Sub Sub-Category Check TRUE--
    public Cursor ShowSubChildCategotyForSend() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_SUBCAT_CHILD
                + " WHERE Child_Check = 'TRUE' ", null);
        return c;
    }

    // ---Show Emo Txt, newest first---
    public Cursor ShowEmoText() {
        // Sorting on the autoincrement _id puts the most recently inserted emo text first.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_EMO_TEXT
                + " ORDER BY _id DESC" + "", null);
        return c;
    }

    // ---Show Emo Txt by cause---
    public Cursor ShowEmoTextCause(String EmoTextCat_ID) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_EMO_TEXT
                + " WHERE EmoTextCat_ID = ?", new String[]{String.valueOf(EmoTextCat_ID)});
        return c;
    }

    // ---Update Sub-Category---
    public void UpdateSubCategoty(String SubCat_ID, String Bool) {
        // Bool is stored exactly as given; only the text 'TRUE' counts as checked for the
        // CheckBool and ForSend queries.
        db.execSQL("UPDATE " + TABLE_SUBCAT + " SET SubCat_Check = ? WHERE SubCat_ID = ? ",
                new Object[]{String.valueOf(Bool), String.valueOf(SubCat_ID)});
    }

    // ---Update Sub Sub- Category---
    public void UpdateSubChildCategory(String Child_ID, String Bool) {
        db.execSQL("UPDATE " + TABLE_SUBCAT_CHILD + " SET Child_Check = ? WHERE Child_ID = ? ",
                new Object[]{String.valueOf(Bool), String.valueOf(Child_ID)});
    }

    // ---Update Sub Sub- Category---
    public void UpdateSubChildCategoryByCat(String Cat_ID, String Bool) {
        // Sets the flag on every child under a category in one statement, across all of its
        // sub-categories.
        db.execSQL("UPDATE " + TABLE_SUBCAT_CHILD + " SET Child_Check = ? WHERE Cat_ID = ? ",
                new Object[]{String.valueOf(Bool), String.valueOf(Cat_ID)});
    }

    // ---Update Sub Sub- Category---
    public void UpdateSubChildCategoryBySubCat(String SubCat_ID, String Bool) {
        db.execSQL("UPDATE " + TABLE_SUBCAT_CHILD + " SET Child_Check = ? WHERE SubCat_ID = ? ",
                new Object[]{String.valueOf(Bool), String.valueOf(SubCat_ID)});
    }

    // ---Update Sub- Category By Group ID ---
    public void UpdateAllSubCategotyByGroupID(String Cat_GROUPID) {
        // Marks every sub-category of the given category as checked and leaves their rows in
        // tb_SubCategotyChild as they were.
        db.execSQL("UPDATE " + TABLE_SUBCAT + " SET SubCat_Check = 'TRUE' WHERE Cat_ID = ? ",
                new Object[]{String.valueOf(Cat_GROUPID)});
    }

    // ---Update Sub- Category---
    public void UpdateAllSubCategoty() {
        db.execSQL("UPDATE " + TABLE_SUBCAT + " SET SubCat_Check = 'TRUE' ");
    }

    // ---Update Sub- Category---
    public void UpdateNonAllSubCategoty() {
        db.execSQL("UPDATE " + TABLE_SUBCAT + " SET SubCat_Check = 'FALSE' ");
    }

    // ---Update Sub- Category by category id---
    public void UpdateNonSubCategotyByCat(String Cat_GROUPID) {
        db.execSQL("UPDATE " + TABLE_SUBCAT
                + " SET SubCat_Check = 'FALSE' WHERE Cat_ID = ? ",
                new Object[]{String.valueOf(Cat_GROUPID)});
    }

    // ---Update Token Login---
    public void UpdateTokenLogin(String token) {
        // Like UpdateLng, this applies to every row of tb_User.
        db.execSQL("UPDATE " + DATABASE_TABLE + " SET token_login = ?",
                new Object[]{String.valueOf(token)});
    }

    // ---Show Friends List---
    public Cursor ShowFriendsList() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_FRIENDS_CHAT, null);
        return c;
    }

    // ---Show Temp QR---
    public Cursor getListQR() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_TEMP_QR, null);
        return c;
    }

    /**
     * Returns every temp user, leaving the cursor for the caller to close.
     */
    public Cursor getTmpUser() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_TEMP_USER, null);
        return c;
    }

    /**
     * Returns the temp users whose email equals the argument exactly; a null argument is bound as
     * the text "null".
     */
    public Cursor getTmpUserWithEmail(String email) {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_TEMP_USER
                + " WHERE email=? ", new String[]{String.valueOf(email)});
        return c;
    }

    // ---show userID---
    public String ShowUserID() {
        // Ends with the user_id of the last row the cursor visits. With one stored user that is
        // its id, and with none it stays "".
        String Mem_ID = "";
        String Query = "SELECT * FROM " + DATABASE_TABLE + " ";
        Cursor c = db.rawQuery(Query, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    // Each pass overwrites Mem_ID, so with rows holding 5 and then 9 the result is
                    // "9".
                    Mem_ID = c.getString(c.getColumnIndex("user_id"));
                } while (c.moveToNext());

            }
        } else {
            Mem_ID = "";
        }

        return Mem_ID;
    }

    // ---show user profile email---
    public String getProfileEmail(String user_id) {
        String Email = "";
        String Query = "SELECT * FROM " + DATABASE_TABLE + " WHERE user_id=? ";
        Cursor c = db.rawQuery(Query, new String[]{String.valueOf(user_id)});
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    Email = c.getString(c.getColumnIndex("email"));
                } while (c.moveToNext());

            }
        } else {
            Email = "";
        }
        // An email column added by onUpgrade, or a null inserted value, reads back as null; this
        // turns it into "", so the method never returns null.
        if (Email == null) {
            Email = "";
        }
        return Email;
    }

    // ---show Languages---
    public String ShowLanguages() {
        String Lang = "";
        String Query = "SELECT * FROM " + DATABASE_TABLE + " ";
        Cursor c = db.rawQuery(Query, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    Lang = c.getString(c.getColumnIndex("lang"));
                } while (c.moveToNext());

            }
        } else {
            // The "EN" default applies only when tb_User has no rows; a stored row whose lang is
            // null yields null.
            Lang = "EN";
        }

        return Lang;
    }

    // ---Show Token ID---
    public String ShowTokenID() {
        // Yields the token_id of the last row visited, or "" for an empty table. InsertTokenID
        // appends rows rather than replacing them, so earlier tokens stay in the table.
        String TokenID = "";
        String Query = "SELECT * FROM " + TABLE_TOKENID + " ";
        Cursor c = db.rawQuery(Query, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    TokenID = c.getString(c.getColumnIndex("token_id"));
                } while (c.moveToNext());

            }
        } else {
            TokenID = "";
        }

        return TokenID;
    }

    public String getTokenLogin() {
        String token = "";
        // Unlike the sibling getters, any exception here, such as tb_User not existing yet, is
        // logged and turned into "".
        try {
            String Query = "SELECT * FROM " + DATABASE_TABLE + " ";
            Cursor c = db.rawQuery(Query, null);
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        token = c.getString(c.getColumnIndex("token_login"));
                    } while (c.moveToNext());
                }
            } else {
                token= "";
            }

        } catch (Exception e) {
            Log.e("error DB ",e.getMessage());
            token = "";
        }

        return token;
    }

    // ---show temp user phone---
    public String ShowTempPhone() {
        // Returns the phone of the last temp user the cursor visits, or "" when tb_TempUser is
        // empty.
        String phone = "";
        String Query = "SELECT * FROM " + TABLE_TEMP_USER + " ";
        Cursor c = db.rawQuery(Query, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    phone = c.getString(c.getColumnIndex("phone"));
                } while (c.moveToNext());

            }
        } else {
            phone = "";
        }

        return phone;
    }

    // ---show Room Chat---
    public String ShowRoomChat() {
        // Creating the table first lets the query run even if tb_RoomChat was never made or was
        // dropped by dropAllTable.
        createRoomChat();
        String RoomChat = "";
        String Query = "SELECT * FROM " + TABLE_ROOM_CHAT + " ";
        Cursor c = db.rawQuery(Query, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    RoomChat = c.getString(c.getColumnIndex("room_chat"));
                } while (c.moveToNext());

            }
        } else {
            RoomChat = "";
        }

        return RoomChat;
    }

    // ---deletes a particular User---
    public boolean DeleteUser(String UserName) {
        // Returns true when at least one row was removed; every user sharing that user_name is
        // deleted together.
        return db.delete(DATABASE_TABLE, "user_name = ?",
                new String[]{String.valueOf(UserName)}) > 0;
    }

}
