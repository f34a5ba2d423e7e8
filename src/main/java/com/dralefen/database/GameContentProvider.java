/*
 * Serves the app's local database through a content provider with authority
 * "com.zhuogameprovider", mapping six URI paths to tables of GameDatabaseHelper. Writes arrive
 * through the SQLiteContentProvider InTransaction hooks and use its shared mDb field, while query
 * assigns mDb a readable database itself. Inserts into notices and chat messages update the row
 * when its _id exists and insert it otherwise. A user insert makes that user the only one with
 * state 1. A game download insert replaces its rows in game and gamedown, which a query on the
 * same path reads back joined on _id. For every path except notices, an empty query result comes
 * back as null.
 */
package com.dralefen.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dralefen.utils.Mlog;

public class GameContentProvider extends SQLiteContentProvider {

    /**
     * Used both to register the match paths and to build the root URI passed to change
     * notifications.
     */
    public static final String AUTHORITY_URI = "com.zhuogameprovider";

    private final static int NOTICATION = 1000;//通知相关
    private final static int USER_ACT = 1001;//当前活动用户
    private final static int USER_LIST = 1002;//用户列表
    private final static int USER_DELETE = 1003;//用户删除
    private final static int CHAT_MESSGE = 2000;//聊天消息
    private static final int GAME_DOWN = 30000;
    private static final String TAG = "GameContentProvider";
    
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY_URI, "notication", NOTICATION);
        sUriMatcher.addURI(AUTHORITY_URI, "user/act", USER_ACT);
        sUriMatcher.addURI(AUTHORITY_URI, "chat/message", CHAT_MESSGE);
        sUriMatcher.addURI(AUTHORITY_URI, "user/list", USER_LIST);
        sUriMatcher.addURI(AUTHORITY_URI, "user/delete", USER_DELETE);
        sUriMatcher.addURI(AUTHORITY_URI,"game/down",GAME_DOWN);
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper(Context context) {
        // All callers share one helper instance through the singleton.
        return GameDatabaseHelper.getInstance(context);
    }

    @Override
    protected Uri insertInTransaction(Uri uri, ContentValues values) {
        // An unmatched URI skips the switch, so nothing is written and the given uri is still
        // returned.
        final int match = sUriMatcher.match(uri);
        Mlog.d(TAG, "---->insertInTransaction:"+match);
        switch (match) {
        case NOTICATION:
        	   try {
            String id = values.getAsString("_id");
            // A null _id is turned into the text "null" by isExsitById, matches no row, and so
            // falls through to an insert.
            if(isExsitById(GameDatabaseHelper.TABLE_NOTICE, "_id", id)){
            	udpate(GameDatabaseHelper.TABLE_NOTICE, new String[]{"_id"},new String[]{id}, values);
               }else{
               	insert(GameDatabaseHelper.TABLE_NOTICE, values);
               }
        	   }catch(Exception e){
        		   e.printStackTrace();
        	   }
            break;
        case USER_ACT:
        	insertOrUpateUserInfo(values);
            break;
        case CHAT_MESSGE:
        	try {
        	String id = values.getAsString("_id");
        	if(isExsitById(GameDatabaseHelper.TABLE_CHAT_MSG, "_id", id)){
        		udpate(GameDatabaseHelper.TABLE_CHAT_MSG, new String[]{"_id"},new String[]{id}, values);
        	}else{
        		insert(GameDatabaseHelper.TABLE_CHAT_MSG, values);
        	}
        } catch (Exception e) {
        	  e.printStackTrace();
		}
            break;
        case GAME_DOWN:// 插入游戏下载信息
            insertGameData(uri,values);
            break;
        }
        // The input uri is returned rather than a row URI, whether or not a row was written.
        return uri;
    }

    @Override
    protected int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        Mlog.d(TAG, "---->updateInTransaction:"+match);
        int count = 0;
        switch (match) {
        case USER_DELETE:
        	// User deletion is done through update on the user/delete path: the values are ignored
        	// and the rows matching the selection are deleted.
        	count = mDb.delete(GameDatabaseHelper.TABLE_USER, selection, selectionArgs);
        	break;
        case CHAT_MESSGE:
        	count = mDb.update(GameDatabaseHelper.TABLE_CHAT_MSG, values, selection, selectionArgs);
        	break;
        }
        return count;
    }

    @Override
    protected int deleteInTransaction(Uri uri, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        int count = 0;
        switch (match) {
        case CHAT_MESSGE:
        	count = mDb.delete(GameDatabaseHelper.TABLE_CHAT_MSG, selection, selectionArgs);
        	break;
        case GAME_DOWN:
             // Both tables are deleted with the same selection, so it should use only columns both
             // share, such as _id. Only the game table's row count is returned.
             mDb.delete(GameDatabaseHelper.TABLE_GAMEDOWN, selection, selectionArgs);
            count = mDb.delete(GameDatabaseHelper.TABLE_GAMEDATA, selection, selectionArgs);
            break;
        }
        return count;
    }

    @Override
    protected void notifyChange() {
        // Each change notification asks for a sync to the network.
        notifyChange(true);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        final int match = sUriMatcher.match(uri);
        Mlog.d(TAG, "---->query:" + match);
        // Queries do not run in a transaction, so this assigns the shared mDb field a readable
        // database before use.
        mDb = getDatabaseHelper().getReadableDatabase();
        Cursor c;
        switch (match) {
        case NOTICATION:
        	// Unlike the other paths, notices return the cursor even when it is empty.
        	c =  mDb.query(true, GameDatabaseHelper.TABLE_NOTICE, null, selection, selectionArgs, null, null, null, null);
        	if (c != null) {
				c.moveToFirst();  
				return c;
			}
        	break;
        case USER_LIST:
        	// This path ignores the caller's selection and returns every user row, or null when
        	// there are none.
        	c = mDb.query(true, GameDatabaseHelper.TABLE_USER, null, null, null, null, null, null, null);
        	if (c != null) {
        		if (c.getCount() <= 0) {
        			c.close();
				} else {
					return c;
				}
        	}
        	break;
        case USER_ACT:
        	// The caller's selection is ignored; only rows with state 1, the active user, are
        	// returned.
        	c = mDb.query(true, GameDatabaseHelper.TABLE_USER, null, "state = ?", new String[]{"1"}, null, null, null, null);
        	if (c != null) {
        		if (!c.moveToFirst()) {
        			c.close();
				} else {
					return c;
				}
        	}
        	break;
        case CHAT_MESSGE:
        	// Only chat messages pass the caller's sortOrder through.
        	c =  mDb.query(true, GameDatabaseHelper.TABLE_CHAT_MSG, null, selection, selectionArgs, null, null, sortOrder, null);
        	if (c != null) {
        		if (!c.moveToFirst()) {
					c.close();
        		} else {
        			return c;
				}
        	}
        	break;
        case GAME_DOWN:// 查询游戏下载信息
            c = queryGameData();
            if (c != null) {
                if (c.getCount() <= 0) {
                    c.close();
                } else {
                    return c;
                }
            }
            break;
        }
        // Unknown paths and empty results return null, so callers must check for null before using
        // the cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
    
    /**
     * Makes the given user the current one: it first sets every row with state 1 to 0, then
     * updates the row with the same code or inserts a new one. The written row takes whatever
     * state the values carry, so the user becomes active only if values hold state 1. For example,
     * with A active, saving B with state 1 leaves A at 0 and B at 1.
     */
    public boolean insertOrUpateUserInfo(ContentValues values){
        try {
        	String code = values.getAsString("code");
        	// The lookup matches by code only, so running it before the state reset does not
        	// change its result.
        	Cursor c = mDb.query(GameDatabaseHelper.TABLE_USER, null, "code = ?", new String[] { code }, null, null, null);
        	ContentValues actCValues = new ContentValues();
        	actCValues.put("state", "0");
        	mDb.update(GameDatabaseHelper.TABLE_USER, actCValues,  "state = ?", new String[] {"1" });
			if (c != null) {
				if (c.moveToFirst()) {
					c.close();
					mDb.update(GameDatabaseHelper.TABLE_USER, values, "code = ?", new String[] { code });
				} else {
					c.close();
					mDb.insert(GameDatabaseHelper.TABLE_USER, null, values);
				}
			} else {
				mDb.insert(GameDatabaseHelper.TABLE_USER, null, values);
			}
		  // True means no exception occurred, not that a row changed; false is returned only after
		  // a caught exception.
		  return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
         return false;
    }
    
    /**
     * insert one record into database
     * @param tableName the table to insert into
     * @param contentValues the value to be insert
     * @return the row Id if success<br/>-1 if failure
     * @throws Exception
     */
    public long insert(String tableName,ContentValues contentValues) throws Exception{
    	// Both SQLite's own error return and a thrown exception leave -1, since the exception is
    	// printed rather than rethrown.
    	Mlog.d(TAG, "------>insert");
    	long id = -1;
        try {
        	id = mDb.insert(tableName, null, contentValues);
        }catch (Exception e) {
        	e.printStackTrace();
        }
        return id;
    }
    
    /**
     * delete one record if conditions was true
     * @param key the key of the column
     * @param id the row Id
     * @return the number deleted<br/>0 if no records were deleted
     * @throws Exception
     */
    public long delete(String tableName,String key,String id) throws Exception{
    	int i;
    	try {
    		// The id is passed as a bound argument, so a key of "_id" and id "7" run "_id = ?"
    		// with "7".
    		i = mDb.delete(tableName, key+" = ?", new String[]{String.valueOf(id)});
    	} catch (Exception e) {
    		throw e;
    	}
		return i;
    }
    
    /**
     * find all records in the database
     * @return the records
     * @throws Exception
     */
    public Cursor findAll(String tableName,String[] columns) throws Exception{
    	try {
	    	Cursor cursor = mDb.query(tableName, columns, null, null, null, null, null);
	    	// The result of moveToFirst is ignored, so an empty table still yields a cursor; the
	    	// caller must close it.
	    	cursor.moveToFirst();
	    	return cursor;
    	} catch (Exception e) {
    		throw e;
    	}
    }
    
    /**
     * find one record by the Id
     * @param key the key of the column
     * @param id the row Id
     * @param columns specify what fields will be returned
     * @return the record
     * @throws Exception
     */
    public Cursor findById(String tableName, String key,int id,String[] columns) throws Exception{
    	try {
    		// The int is joined into the selection text, so key "_id" and id 5 give "_id = 5".
    		return mDb.query(tableName, columns, key+" = "+id, null, null, null, null);
		} catch (Exception e) {
			throw e;
		}
    }
    
    /**
     * judge the record exist or not by Id
     * @param id the row Id
     * @return the record exist or not
     */
	public boolean isExsitById(String tableName, String key,String id){
    	// Only the key column is fetched because just the row count is used, and the cursor is
    	// closed on both paths.
    	Cursor cursor = mDb.query(tableName, new String[]{key},key+" = ?", new String[]{String.valueOf(id)}, null, null, null);
    	if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
    	return false;
    }
    
    /**
     * find the records in the database
     * @param names the column names to match
     * @param values the values matched against the names
     * @param columns specify what fields will be returned
     * @param orderColumn specify what order the result set is
     * @param limit used to control the read offset or get a part of data
     * @return the records found
     * @throws Exception
     */
    public Cursor find(String tableName,String[] names,String[] values,String[] columns,String orderColumn,String limit) throws Exception{
    	try {
    		StringBuffer selection = new StringBuffer();
	    	// names and values must have the same length and order. For names {"a","b"} the
	    	// selection is "a = ? AND b = ?".
	    	for (int i = 0; i < names.length; i++) {
	    		selection.append(names[i]);
	    		selection.append(" = ?");
				if (i != names.length  - 1) {
					selection.append(" AND ");
				}
			}
	    	// Rows are distinct, and limit is passed through as SQL text, such as "10" or "20,10".
	    	Cursor cursor = mDb.query(true, tableName, columns, selection.toString(), values, null, null, orderColumn, limit);
	    	cursor.moveToFirst();
	    	return cursor;
    	} catch (Exception e) {
    		throw e;
    	}
    }
    
    /**
     * update the records matching the given names and values
     * @param names the column names to match
     * @param values the values matched against the names
     * @param args the pairs key,value to be update
     * @return true if update successfully<br/>false failed
     * @throws Exception
     */
    public boolean udpate(String tableName, String[] names,String[] values,ContentValues args) throws Exception{
    	Mlog.d(TAG, "---->udpate");
    	try {
	    	StringBuffer selection = new StringBuffer();
	    	for (int i = 0; i < names.length; i++) {
	    		selection.append(names[i]);
	    		selection.append(" = ?");
				if (i != names.length  - 1) {
					selection.append(" AND ");
				}
			}
	    	// True when at least one row changed.
	    	int rowNum = mDb.update(tableName, args, selection.toString(), values);
	    	return (rowNum > 0);
    	} catch (Exception e) {
    		throw e;
    	}
    }
    
    public void executeSql(String sql) {
	    // The statement runs on the current mDb, and no result is returned.
	    mDb.execSQL(sql);
	}
    
    /**
     * notify the data changed
     * @param syncToNetwork
     */
    protected void notifyChange(boolean syncToNetwork) {
        // Notifies the authority's root URI rather than the URI of the changed path.
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY_URI), null,syncToNetwork);
    }

    /**
     * 插入游戏下载信息
     * @param uri
     * @param values
     */
    private void insertGameData(Uri uri, ContentValues values) {
        // Replaces a game's download record by deleting both rows with this _id and then inserting
        // fresh ones, splitting the incoming values between the game and gamedown tables.
        String id = values.getAsString("_id");
        try {
            // If a delete throws, the catch below skips both inserts.
            delete(GameDatabaseHelper.TABLE_GAMEDATA,"_id",id);
            delete(GameDatabaseHelper.TABLE_GAMEDOWN,"_id",id);
            ContentValues gamedata = new ContentValues();
            gamedata.put("_id", values.getAsString("_id"));
            gamedata.put("name", values.getAsString("name"));
            gamedata.put("logo", values.getAsString("logo"));
            gamedata.put("categoryName", values.getAsString("categoryName"));
            gamedata.put("url", values.getAsString("url"));
            gamedata.put("size", values.getAsString("size"));
            gamedata.put("versionCode", values.getAsString("versionCode"));
            gamedata.put("versionName", values.getAsString("versionName"));
            gamedata.put("packageName", values.getAsString("packageName"));
            gamedata.put("stars", values.getAsString("stars"));
            gamedata.put("downSwitch", values.getAsString("downSwitch"));
            gamedata.put("tagStatus", values.getAsString("tagStatus"));
            gamedata.put("isActivity", values.getAsString("isActivity"));
            // A failed game insert only logs and returns -1, and the gamedown insert still runs.
            insert(GameDatabaseHelper.TABLE_GAMEDATA,gamedata);
            ContentValues gameDown = new ContentValues();
            gameDown.put("_id", values.getAsString("_id"));
            gameDown.put("fileName", values.getAsString("fileName"));
            gameDown.put("fileSize", values.getAsString("fileSize"));
            gameDown.put("downloadSize", values.getAsString("downloadSize"));
            gameDown.put("percent", values.getAsString("percent"));
            gameDown.put("fileDirectory", values.getAsString("fileDirectory"));
            // gamedown has no key on _id, so the delete above is what keeps one row per game.
            insert(GameDatabaseHelper.TABLE_GAMEDOWN, gameDown);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Cursor queryGameData() {
        // The left join keeps games that have no gamedown row, with null download columns. Both
        // tables have _id, so the result holds two _id columns.
        String sql = "select * from "+GameDatabaseHelper.TABLE_GAMEDATA + " a" + " left join "+GameDatabaseHelper.TABLE_GAMEDOWN+" b"+" on a._id = b._id";
        return mDb.rawQuery(sql,null);
    }
}
