/*
 * Creates dralefen.db with six tables: news, notices, users, chat messages, games and game
 * downloads. When the stored version is older, it drops all six tables and creates them again. A
 * lazily built instance returned by the synchronized getInstance is what the provider uses. The
 * public table name constants at the end are the names other code passes to queries.
 */
package com.dralefen.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralefen.utils.Mlog;

/**
 * Owns the schema of dralefen.db. Use getInstance so all callers share one helper.
 */
public class GameDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number runs onUpgrade on existing databases, which wipes every table.
	 */
	static final int DATABASE_VERSION = 107;
	private static final String DATABASE_NAME = "dralefen.db";
	private static final String TAG = "GameDatabaseHelper";

	private final Context mContext;

    private static GameDatabaseHelper sSingleton = null;
    
    /**
     * Synchronized so concurrent first calls build one helper; the context from the first call is
     * kept for the life of the instance. The constructor is also public, so only callers that come
     * through here share it.
     */
    public static synchronized GameDatabaseHelper getInstance(Context context) {
        if (sSingleton == null) {
            sSingleton = new GameDatabaseHelper(context);
        }
        return sSingleton;
    }

    
	public GameDatabaseHelper(Context context) {
		super(context,DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    Mlog.d(TAG, "------->onCreate");
		// Most columns are declared INTEGER but receive strings. Under SQLite type affinity,
		// numeric-looking text is stored as a number, e.g. "0123" is read back as 123, while other
		// text stays text. Columns that hold names, codes and version names are TEXT for that.
		String sql = "create table "+TABLE_NEWS+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
								                 + "type INTEGER,"
								                 + "typeCn INTEGER,"
								                 + "gameId INTEGER,"
								                 + "icons INTEGER,"
								                 + "imgs INTEGER,"
								                 + "title INTEGER,"
								                 + "tips INTEGER,"
							                     + "childType INTEGER"
						                      + ")";
		db.execSQL(sql);
		sql = "create table "+TABLE_NOTICE+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "childType INTEGER,"
                + "accountId INTEGER,"
                + "createTime INTEGER,"
                + "sendId INTEGER,"
                + "state INTEGER,"
                + "text TEXT,"
                + "type INTEGER"
              + ")";
		db.execSQL(sql);
		// savepassword is 1 when an insert omits it.
		sql = "create table "+TABLE_USER+"(_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
                + "code TEXT,"
                + "password TEXT,"
                + "state INTEGER,"
                + "savepassword INTEGER default 1"
              + ")";
		db.execSQL(sql);
		sql = "create table "+TABLE_CHAT_MSG+"(_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "time INTEGER,"
				+ "fromcode TEXT,"
				+ "tocode TEXT,"
				+ "msg TEXT,"
				+ "state INTEGER,"
				+ "sendState INTEGER,"
                + "type INTEGER"
              + ")";
		db.execSQL(sql);
		// An explicit _id in the inserted values, as the provider supplies, is stored as given;
		// AUTOINCREMENT assigns one only when it is absent.
		sql = "create table "+TABLE_GAMEDATA+"(_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,"
				+ "logo INTEGER,"
				+ "categoryName TEXT,"
				+ "url INTEGER,"
				+ "size INTEGER,"
				+ "versionCode INTEGER,"
                + "versionName TEXT,"
                + "packageName INTEGER,"
                + "stars INTEGER,"
                + "downSwitch INTEGER,"
                + "tagStatus INTEGER,"
                + "isActivity INTEGER"
              + ")";
		db.execSQL(sql);
		// _id here is not a key, so SQLite allows several rows with the same _id.
		sql = "create table "+TABLE_GAMEDOWN+"(_id  INTEGER,"
                + "fileName INTEGER,"
				+ "fileSize INTEGER,"
                + "downloadSize INTEGER,"
                + "percent INTEGER,"
                + "fileDirectory INTEGER"
              + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // Every older database is rebuilt, and all stored data is lost.
	    if (oldVersion<newVersion) {
            // These literal names must match the TABLE_ constants below; renaming a constant
            // without changing this list would leave the old table behind and make onCreate fail
            // on the new one.
            db.execSQL("DROP TABLE IF EXISTS news;");
            db.execSQL("DROP TABLE IF EXISTS notications;");
            db.execSQL("DROP TABLE IF EXISTS userinfo;");
            db.execSQL("DROP TABLE IF EXISTS chatmsg;");
            db.execSQL("DROP TABLE IF EXISTS game;");
            db.execSQL("DROP TABLE IF EXISTS gamedown;");
            onCreate(db);
        }
	}

    public final static String TABLE_NEWS = "news";
    public final static String TABLE_NOTICE = "notications";
    public final static String TABLE_USER = "userinfo";
    public final static String TABLE_CHAT_MSG = "chatmsg";
    public final static String TABLE_GAMEDATA = "game";
    public final static String TABLE_GAMEDOWN = "gamedown";
}
