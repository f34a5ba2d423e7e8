package com.dralefen.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dralefen.vo.MMChatMsgVo;
import com.dralefen.vo.user.AccountVo;

import java.util.ArrayList;

public class MMContentProviderTool {

	private static final String TAG = "MMContentProviderTool";
	
	/**
	 * Chat rows and the user row live under these two content URIs, which all three methods query
	 * or insert into.
	 */
	public static Uri uri = Uri.parse("content://com.zhuogameprovider/chat/message");
	
	public static Uri userUri = Uri.parse("content://com.zhuogameprovider/user/act");
	
	/**
	 * Each pass overwrites code and name, so the values come from the last row visited. A null
	 * cursor still returns a non-null AccountVo whose fields were never set.
	 */
	public static AccountVo queryUser(ContentResolver cResolver) {
		AccountVo user = new AccountVo();
		final Cursor cur = cResolver.query(userUri, null, null, null, null);
		if (cur != null) {
			do {
				user.code = cur.getString(cur.getColumnIndex("code"));
				user.name = cur.getString(cur.getColumnIndex("name"));
			} while (cur.moveToNext());
			cur.close();
		}
		return user;
	}
	
	public static void insertOfflineMsg(ContentResolver cr, MMChatMsgVo msg) {
		ContentValues values = new ContentValues();
		// Six columns are written. sendState is read back by queryChatMsgs but is not set here.
		values.put("time", msg.time);
		values.put("tocode", msg.tocode);
		values.put("fromcode", msg.fromcode);
		values.put("msg", msg.msg);
		values.put("state", msg.state);
		values.put("type", msg.type);
		cr.insert(uri, values);
	}

	public static ArrayList<MMChatMsgVo> queryChatMsgs(ContentResolver cr, String chat, String user) {
		// The filter matches tocode against chat and fromcode against user, so only one direction
		// of a conversation is returned. Rows are ordered by _id, then by time ascending.
		final Cursor cur = cr.query(uri, null, "tocode = ? and fromcode = ?", new String[] {
				chat, user }, "_id,time asc");
		ArrayList<MMChatMsgVo> mList = new ArrayList<MMChatMsgVo>();
		if (cur != null) {
			do {
				MMChatMsgVo msg = new MMChatMsgVo();
				msg.tocode = cur.getString(cur.getColumnIndex("tocode"));
				msg.fromcode = cur.getString(cur.getColumnIndex("fromcode"));
				msg.msg = cur.getString(cur.getColumnIndex("msg"));
				msg.state = cur.getString(cur.getColumnIndex("state"));
				msg.type = cur.getString(cur.getColumnIndex("type"));
				msg.time = cur.getString(cur.getColumnIndex("time"));
				msg.sendState = cur.getString(cur.getColumnIndex("sendState"));
				mList.add(msg);
			} while (cur.moveToNext());
			cur.close();
		}
		return mList;
	}
}
