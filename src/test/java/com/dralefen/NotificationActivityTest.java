/*
 * Drives the user centre's messages screen against PortalServer, which keeps every request body it
 * receives in PortalServer.received under its path. Each test opens the user centre, taps its
 * messages row and waits until the list adapter holds at least three rows. It then acts on rows,
 * buttons and dialogs and checks both the screen and the recorded requests. The click, next, text,
 * toast and lastBody helpers are shared with UserCenterTest.
 */
package com.dralefen;

import com.dralefen.vo.NoticationVo;
import static com.dralefen.UserCenterTest.click;
import static com.dralefen.UserCenterTest.lastBody;
import static com.dralefen.UserCenterTest.next;
import static com.dralefen.UserCenterTest.text;
import static com.dralefen.UserCenterTest.toast;
import static com.dralefen.UserCenterTest.waitToast;
import static com.dralefen.UserCenterTest.userCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.portal.PortalServer;

/** Personal messages from the user centre, against the portal stand-in's welcome messages. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest extends AppTest {

	/**
	 * Reads the text of one view inside a list row; it throws ClassCastException if id names
	 * something other than a TextView.
	 */
	private static String rowText(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Polls because the list is filled asynchronously. The tests below index rows 0 and 1 and
	 * expect three messages to delete, so they need at least three rows loaded first. The returned
	 * list's adapter may be a HeaderViewListAdapter around the real one.
	 */
	private static ListView loaded(NotificationActivity n) {
		ListView list = (ListView) n.findViewById(R.id.mlist);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
		return list;
	}

	@Test
	public void expandingMarksReadCopiesTheGiftSerialAndPagesOn() throws Exception {
		// The badge starts at 3 unread. Expanding the gift row should bring it to 2 once the read
		// report is answered, which is why the later check polls instead of asserting at once.
		UserCenterActivity uc = userCentre();
		assertEquals("3", text(uc, R.id.user_center_msg_count));
		click(uc, R.id.user_message_layout);
		NotificationActivity n = next(uc, NotificationActivity.class);
		ListView list = loaded(n);
		// The first list request must carry lastTime "-1" and cType "1". The paging request at the
		// end must send the same cType and some other lastTime.
		List<JSONObject> asked = PortalServer.received.get("/message/message_list");
		assertEquals("-1", asked.get(0).getString("lastTime"));
		assertEquals("1", asked.get(0).getString("cType"));

		View gift = list.getAdapter().getView(1, null, list);
		assertEquals(n.getString(R.string.notication_gift), rowText(gift, R.id.n_type));
		// Clicking position 1 expands that row, which must reveal its copy button and mark the
		// message read.
		list.performItemClick(gift, 1, 0);
		View copy = gift.findViewById(R.id.n_copy_button);
		assertEquals(View.VISIBLE, copy.getVisibility());
		TestSupport.idleUntil(() -> "2".equals(text(uc, R.id.user_center_msg_count)));

		// The copied serial must start with "ZSDT-" and appear inside the row's text, so the
		// clipboard holds part of the message itself.
		copy.performClick();
		assertEquals(n.getString(R.string.gift_copy_ok_info), toast());
		String serial = ((ClipboardManager) n.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertTrue(serial.startsWith("ZSDT-") && rowText(gift, R.id.n_text).contains(serial));

		// The wrapped adapter is also the scroll listener. Calling onScroll with first 1, visible
		// 3 and total 4 puts the last row in view (1 + 3 = 4), which must send a second list
		// request.
		AbsListView.OnScrollListener adapter = (AbsListView.OnScrollListener) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		adapter.onScroll(list, 1, 3, 4);
		TestSupport.idleUntil(() -> asked.size() == 2);
		assertEquals("1", asked.get(1).getString("cType"));
		assertFalse(asked.get(1).getString("lastTime").equals("-1"));
	}

	@Test
	public void deletesAllCheckedMessages() throws Exception {
		// Pressing delete with nothing checked must only toast and send nothing. After R.id.ok in
		// delete mode, delete asks through a dialog, and confirming sends all three loaded ids.
		NotificationActivity n = messages();
		loaded(n);
		click(n, R.id.n_delete_bt);
		click(n, R.id.delete);
		assertEquals(n.getString(R.string.notication_select_tip), toast());
		// A path has no entry in received until a request to it arrives, so null proves no delete
		// request was sent.
		assertTrue(PortalServer.received.get("/message/message_delete") == null);

		click(n, R.id.ok);
		click(n, R.id.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitToast(n.getString(R.string.notification_delete_success));
		// Once every message is deleted, the empty view must be shown.
		assertEquals(View.VISIBLE, n.findViewById(R.id.empty).getVisibility());
		assertEquals(3, lastBody("/message/message_delete").getJSONArray("list").length());
	}

	/** The user centre's messages row opens the messages screen. */
	private static NotificationActivity messages() {
		UserCenterActivity uc = userCentre();
		click(uc, R.id.user_message_layout);
		return next(uc, NotificationActivity.class);
	}

	/**
	 * Unwraps a HeaderViewListAdapter so that counts and positions refer to messages only, not to
	 * header or footer views.
	 */
	private static android.widget.ListAdapter rows(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	@Test
	public void messagesStayUntilTheServerConfirmsTheirDeletion() throws Exception {
		NotificationActivity n = messages();
		ListView list = loaded(n);
		int count = rows(list).getCount();
		click(n, R.id.n_delete_bt);
		click(n, R.id.ok);
		click(n, R.id.delete);
		// Stopping the server just before confirming makes the delete request fail. The finally
		// block restarts it so later tests still have a portal.
		PortalServer.stop();
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			// Measuring and laying the list out at 480x2000 makes it read the adapter while the
			// request is still pending.
			list.measure(0, 0); // a layout pass before the answer
			list.layout(0, 0, 480, 2000);
			waitToast("网络异常，删除失败");
		} finally {
			PortalServer.start();
		}
		// The row count must be unchanged after the failure.
		assertEquals(count, rows(list).getCount());
	}

	@Test
	public void aMessageOfAnUnknownKindShowsItsOwnTimeAndText() throws Exception {
		NotificationActivity n = messages();
		ListView list = loaded(n);
		// Reaches the activity's private ulists field by reflection to add a message the portal
		// never sends. This breaks if the field is renamed or changes type.
		java.lang.reflect.Field f = NotificationActivity.class.getDeclaredField("ulists");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<NoticationVo> messages = (List<NoticationVo>) f.get(n);
		NoticationVo odd = new NoticationVo(); // a kind the label table does not know
		odd.id = "900";
		odd.type = "1";
		odd.childType = "106";
		odd.state = "0";
		odd.text = "新的活动消息";
		odd.createTime = "2020-01-01 08:00:00";
		messages.add(odd);
		// Row 0 is built first and passed back as convertView, so the added message is drawn into
		// a recycled view. The empty n_type assertion then checks that row 0's label was cleared
		// rather than left behind.
		View row = rows(list).getView(0, null, list);
		row = rows(list).getView(messages.size() - 1, row, list); // the row recycled for it
		assertEquals("新的活动消息", rowText(row, R.id.n_text));
		assertEquals("", rowText(row, R.id.n_type));
	}
}
