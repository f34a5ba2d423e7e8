/*
 * Listens for XMPP chats on the connection from XmppTool and stores each incoming message that has
 * a body in a content provider. Starting the service registers it as a chat listener. Each chat
 * created afterwards gets a message listener, and so does the chat found through the "thread"
 * extra. That listener writes a row and sends two broadcasts from a new thread. onDestroy removes
 * the chat listener again.
 */
package com.dralefen.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.dralefen.utils.Mlog;
import com.dralefen.utils.XmppTool;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class MMChatService extends Service implements ChatManagerListener {
    private static final String TAG = "MMChatService";

    private ChatManager chatManager;
    private XMPPConnection conn;

    /**
     * Rows for received messages are inserted at this provider URI.
     */
    private Uri uri = Uri.parse("content://com.zhuogameprovider/chat/message");

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Mlog.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatManager != null) {
            chatManager.removeChatListener(this);
        }
        Mlog.i(TAG, "onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Mlog.i(TAG, "onStart");
        conn = XmppTool.getConnection();
        if (conn != null) {
            chatManager = conn.getChatManager();
            chatManager.addChatListener(this);
        }
    }

    /**
     * Besides registering, it looks up the chat named by the "thread" extra so that its messages
     * are stored too; START_NOT_STICKY means the system does not recreate the service after
     * killing it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Mlog.i(TAG, "onStart");
        conn = XmppTool.getConnection();
        if (conn != null) {
            chatManager = conn.getChatManager();
            chatManager.addChatListener(this);
            // The activity's chat with the agent was made before this listener: the agent's messages go to that chat.
            Chat chat = chatManager.getThreadChat(intent.getStringExtra("thread"));
            if (chat != null) {
                // Wires the existing chat exactly as a newly created chat would be; chatCreated
                // ignores the boolean.
                chatCreated(chat, true);
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void chatCreated(Chat chat, boolean arg1) {
        chat.addMessageListener(new MessageListener() {
            @Override
            public void processMessage(Chat chat, Message message) {
                Mlog.i(TAG, "message.getBody():" + message.getBody() + "|"+ message.getFrom()+"|"+message.getTo()+"|"+message.toXML());
                
                // Messages without a body are logged but not stored.
                if (!TextUtils.isEmpty(message.getBody())) {
                    final ContentValues values = new ContentValues();
                    values.put("time", TimeRender.getDate());
                    // Only the part before "@" of each address is kept; for example, "u1@host/res"
                    // becomes "u1".
                    values.put("tocode", message.getTo().split("@")[0]);
                    values.put("fromcode", message.getFrom().split("@")[0]);
                    values.put("msg", message.getBody());
                    // Every received message is written with the same fixed status and type codes.
                    values.put("state", "0");
                    values.put("sendState", "2");
                    values.put("type", "1");

                    // The provider insert runs off the listener thread, and both broadcasts are
                    // sent after it so receivers can read the new row.
                    new Thread() {
                        public void run() {
                            MMChatService.this.getContentResolver().insert(uri,values);
                            sendBroadcast(new Intent("com.dralefen.mm.broad"));
                            sendBroadcast(new Intent("com.dralefen.mmchat.broad"));
                        };
                    }.start();
                }
            }
        });
    }

    /**
     * Formats the current time, creating a new SimpleDateFormat on each call and keeping it in a
     * shared static field.
     */
    public static class TimeRender {
        private static SimpleDateFormat formatBuilder;

        public static String getDate(String pattern) {
            formatBuilder = new SimpleDateFormat(pattern);
            return formatBuilder.format(new Date());
        }

        public static String getDate() {
            // Default pattern: month-day followed by 24-hour hours and minutes.
            return getDate("MM-dd HH:mm");
        }
    }
}
