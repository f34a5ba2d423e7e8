/*
 * Runs the customer-service chat end to end with a portal server and an XMPP server. The test logs
 * in as the agent over its own connection and collects the messages sent to it in a queue. Setup
 * closes the app's XMPP connection and deletes the stored account from the content provider and
 * the SD card, so each test starts as a first run; teardown closes both connections. One test
 * registers an account through the mm action, exchanges messages both ways and checks what is
 * shown and stored. The other covers input checks and an account the chat server refuses.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralefen.service.MMChatService;
import com.dralefen.utils.Constants;
import com.dralefen.utils.MMContentProviderTool;
import com.dralefen.utils.XmppTool;
import com.dralefen.vo.MMChatMsgVo;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.portal.PortalServer;

/** The customer-service chat over XMPP, the test acting as the agent with its own connection. */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceChatTest extends AppTest {
	/**
	 * Appended to a user code to form the address the agent chats with.
	 */
	private static final String DOMAIN = "@chat.game-service.example";
	/**
	 * Filled by the agent's packet listener on a Smack thread; a blocking queue lets the test wait
	 * with a timeout.
	 */
	private final BlockingQueue<Message> toAgent = new LinkedBlockingQueue<>();
	private XMPPConnection agent;

	@Before
	public void setUp() {
		TestSupport.startPortal();
		TestSupport.startXmpp();
		// Closes any connection a previous test left in XmppTool's static state.
		XmppTool.closeConnection();
		// a first start: no account in the provider's database (a singleton that outlives a test) or on the SD card
		RuntimeEnvironment.getApplication().getContentResolver().update(Uri.parse("content://com.zhuogameprovider/user/delete"),
				new ContentValues(), null, null);
		new java.io.File(Constants.CONFIG_USER_TEMP_PATH + "us.data").delete();
	}

	@After
	public void tearDown() {
		XmppTool.closeConnection();
		if (agent != null) {
			agent.disconnect();
		}
	}

	@Test
	public void userAndAgentChatFromTheMmAction() throws Exception {
		// a first start with the .mm action: the app registers an account, then opens the chat after 1 s
		ManagerCenter.getInstance(RuntimeEnvironment.getApplication()).stopOnlineLogThread();
		Intent mm = new Intent("com.intent.action.dralefen.mm").putExtra("appId", "2001");
		MainContainerActivityGroup main = Robolectric.buildActivity(MainContainerActivityGroup.class, mm).setup().get();
		ContentResolver cr = main.getContentResolver();
		// The account code appears in the provider only once registration completes, so the test
		// waits for it before using it as the chat address.
		TestSupport.idleUntil(() -> MMContentProviderTool.queryUser(cr).code != null);
		String user = MMContentProviderTool.queryUser(cr).code;

		// the agent writes while the user is away; the chat shows it and the server's copy is cleared
		agent = new XMPPConnection(new ConnectionConfiguration("chat.game-service.example", 5222));
		agent.connect();
		// Logs in with the code the portal server reports for the agent.
		agent.login(PortalServer.agentCode(), "1");
		// Every Message packet to the agent goes into toAgent; the filter passes only Message
		// packets, so the cast holds.
		agent.addPacketListener(p -> toAgent.add((Message) p), new PacketTypeFilter(Message.class));
		Chat toUser = agent.getChatManager().createChat(user + DOMAIN, null);
		// Sent before the chat screen exists, so the app must pick it up as an offline message.
		toUser.sendMessage("您好，请问有什么可以帮您？");

		// Advancing one second fires the delayed start of the chat screen that the mm action
		// scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		CustomServiceChatActivity chat = Robolectric.buildActivity(CustomServiceChatActivity.class,
				next(CustomServiceChatActivity.class, true)).setup().get();
		View loading = chat.findViewById(R.id.loading);
		TestSupport.idleUntil(() -> loading.getVisibility() == View.GONE);
		// The appId from the launching intent is passed on to /account/custom.
		assertEquals("2001", last(PortalServer.received.get("/account/custom")).getString("appId"));
		ListAdapter list = ((ListView) chat.findViewById(R.id.chat_list)).getAdapter();
		assertEquals("您好，请问有什么可以帮您？", ((MMChatMsgVo) list.getItem(list.getCount() - 1)).msg);
		// Zero offline messages left on the server shows that the app fetched and removed them
		// while loading.
		assertEquals(0, new OfflineMessageManager(XmppTool.getConnection()).getMessageCount());
		// MMChatService as Android would start it
		Robolectric.buildService(MMChatService.class, next(MMChatService.class, false)).create().startCommand(0, 1);

		toAgent.clear(); // messages left for the agent by earlier runs
		((EditText) chat.findViewById(R.id.chat_msg)).setText("礼包领不到");
		chat.findViewById(R.id.send).performClick();
		// Waits up to ten seconds for the user's text to reach the agent; poll returns null on
		// timeout, which then fails at getBody.
		Message got = toAgent.poll(10, TimeUnit.SECONDS);
		assertEquals("礼包领不到", got.getBody());
		// sendState "0" marks a sent message, both in the list item and in the stored row.
		TestSupport.idleUntil(() -> "0".equals(((MMChatMsgVo) list.getItem(list.getCount() - 1)).sendState));
		assertEquals("0", stored(cr, "礼包领不到", "sendState"));

		// the agent's reply is stored by MMChatService and shown
		toUser.sendMessage("请重新登录后再领取");
		// The reply reaches the screen through MMChatService, so the wait covers the service
		// storing it and the list refreshing.
		TestSupport.idleUntil(() -> "请重新登录后再领取".equals(((MMChatMsgVo) list.getItem(list.getCount() - 1)).msg));
		// Incoming messages are stored with type "1".
		assertEquals("1", stored(cr, "请重新登录后再领取", "type"));
	}

	@Test
	public void messageChecksAndAnAccountTheChatServerRefuses() {
		// Starting the main screen registers an account; the wait makes sure that row exists
		// before another one is inserted.
		ContentResolver cr = TestSupport.startMain().get().getContentResolver();
		TestSupport.idleUntil(() -> MMContentProviderTool.queryUser(cr).code != null);
		ContentValues account = new ContentValues();
		account.put("code", "19999999");
		account.put("name", "玩家");
		account.put("state", "1");
		// Inserts an account with a code the chat server does not accept; the chat screen's login
		// then fails with a toast and hides its loading view.
		cr.insert(MMContentProviderTool.userUri, account);
		CustomServiceChatActivity chat = Robolectric.buildActivity(CustomServiceChatActivity.class).setup().get();
		TestSupport.idleUntil(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, chat.findViewById(R.id.loading).getVisibility());

		EditText msg = (EditText) chat.findViewById(R.id.chat_msg);
		// With an empty field, send only shows a toast.
		chat.findViewById(R.id.send).performClick();
		assertEquals("发送内容不能为空!", ShadowToast.getTextOfLatestToast());
		// The text is 51 characters; the field keeps 50, and setting it shows the over-length
		// toast.
		msg.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
		assertEquals(50, msg.getText().length());
		assertEquals("私信内容,50字以内！", ShadowToast.getTextOfLatestToast());

		// no chat session: the message is kept as not sent
		msg.setText("没登录上也能发吗");
		chat.findViewById(R.id.send).performClick();
		TestSupport.idleUntil(() -> "连接不上服务器,信息未发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The stored row may not exist yet, so a failed read counts as not yet; sendState "1"
		// marks the unsent message.
		TestSupport.idleUntil(() -> {
			try {
				return "1".equals(stored(cr, "没登录上也能发吗", "sendState"));
			} catch (RuntimeException e) {
				return false;
			}
		});
	}

	private static Intent next(Class<?> type, boolean activity) {
		// Consumes recorded started intents of other classes until one of the wanted class;
		// returns null once the record is empty.
		while (true) {
			Intent i = activity ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
					: shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (i == null || type.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
	}

	private static <T> T last(java.util.List<T> list) {
		return list.get(list.size() - 1);
	}

	/**
	 * Finds the stored chat row by its text and reads one column; with no matching row the read
	 * throws, which the polling caller treats as false.
	 */
	private static String stored(ContentResolver cr, String msg, String column) {
		Cursor c = cr.query(Uri.parse("content://com.zhuogameprovider/chat/message"), null, "msg = ?", new String[] { msg }, null);
		try {
			return c.getString(c.getColumnIndex(column));
		} finally {
			c.close();
		}
	}
}
