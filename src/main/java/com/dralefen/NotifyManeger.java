/*
 * Routes a notification request by its type code (0, 1 or 2) to the matching static handler,
 * passing on the context and an untyped payload; the switch ignores any other code.
 */
package com.dralefen;

import android.content.Context;

/**
 * 消息的统一发送
 */
public class NotifyManeger {
	public static final int TYPE_DOWNLOAD = 0;
	public static final int TYPE_UPDATE = 1;
	public static final int TYPE_MESSAGE = 2;

	public static void dispartchNotify(Context context, int type, Object object) {
		switch (type) {
		case TYPE_DOWNLOAD:
			downloadNotify(context, object);
			break;
		case TYPE_UPDATE:
			updateNotify(context, object);
			break;
		case TYPE_MESSAGE:
			messageNotify(context, object);
			break;
		}
	}

	public static void downloadNotify(Context context, Object object) {
	}

	public static void updateNotify(Context context, Object object) {
	}

	public static void messageNotify(Context context, Object object) {

	}

}
