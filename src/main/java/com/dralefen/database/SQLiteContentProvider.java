/*
 * Base for providers whose writes each run in one SQLite transaction. insert, update and delete
 * open the writable database, store it in mDb, call the subclass's matching *InTransaction hook,
 * and mark the transaction successful only if the hook returns. notifyChange runs after the
 * transaction ends. If a hook throws, the transaction is rolled back, the exception propagates and
 * notifyChange is not called.
 */
package com.dralefen.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * ContentProvider基类：insert/update/delete在一个事务中调用子类的*InTransaction方法，提交后通知数据变化。
 * 子类在*InTransaction中通过mDb操作数据库。
 */
public abstract class SQLiteContentProvider extends ContentProvider {

	private SQLiteOpenHelper mOpenHelper;
	/**
	 * Reassigned at the start of every insert, update and delete; hooks read it only while their
	 * own call is running.
	 */
	protected SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		// Only the helper is created here; this class opens the database only in insert, update
		// and delete.
		mOpenHelper = getDatabaseHelper(getContext());
		return true;
	}

	protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

	/**
	 * Returns null until onCreate has run.
	 */
	public SQLiteOpenHelper getDatabaseHelper() {
		return mOpenHelper;
	}

	/**
	 * 在事务中插入
	 */
	protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

	/**
	 * 在事务中更新
	 */
	protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	/**
	 * 在事务中删除
	 */
	protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

	/**
	 * 数据变化后的通知
	 */
	protected abstract void notifyChange();

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result;
		mDb = mOpenHelper.getWritableDatabase();
		mDb.beginTransaction();
		try {
			result = insertInTransaction(uri, values);
			// Reached only when the hook returns normally, so endTransaction commits only in that
			// case.
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		notifyChange();
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		mDb = mOpenHelper.getWritableDatabase();
		mDb.beginTransaction();
		try {
			count = updateInTransaction(uri, values, selection, selectionArgs);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		mDb = mOpenHelper.getWritableDatabase();
		mDb.beginTransaction();
		try {
			count = deleteInTransaction(uri, selection, selectionArgs);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
		notifyChange();
		return count;
	}
}
