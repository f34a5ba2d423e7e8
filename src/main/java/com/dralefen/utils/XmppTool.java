/*
 * Holds one XMPP connection for the whole process, created on first use for the fixed host and
 * port. getConnection and closeConnection are synchronized on the class, so they never interleave.
 * After closeConnection, the next getConnection builds and connects a new instance.
 */
package com.dralefen.utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * XMPP连接工具类，整个进程共用一个连接
 */
public class XmppTool {
	private static final String TAG = "XmppTool";

	private static final String HOST = "chat.game-service.example";
	private static final int PORT = 5222;

	private static XMPPConnection con = null;

	/**
	 * 创建连接并连接服务器。上线状态由登录后手动发送，所以不自动发送presence。
	 */
	private static void openConnection() {
		// 5222 is the standard XMPP client port.
		ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT);
		config.setSendPresence(false);
		// 明文TCP连接，不启用TLS
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		con = new XMPPConnection(config);
		try {
			con.connect();
		} catch (XMPPException e) {
			Mlog.e(TAG, "connect failed: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 获取连接。第一次调用时创建并连接；连接失败时返回未连接的同一实例，调用者可用isConnected判断并重连。
	 * 
	 * @return
	 */
	public static synchronized XMPPConnection getConnection() {
		if (con == null) {
			openConnection();
		}
		return con;
	}

	/**
	 * 断开并丢弃连接，下次getConnection重新创建
	 */
	public static synchronized void closeConnection() {
		if (con != null) {
			con.disconnect();
			con = null;
		}
	}
}
