/*
 * Tests of the account-safety screens reached from the user centre. They cover
 * UserPwdSafeguardActivity's overview, binding a phone and an e-mail, verifying the e-mail through
 * the link PortalServer mails, setting the login and trade passwords, and the field checks of each
 * form. safety() logs in through UserCenterTest.userCentre and opens the overview from its row.
 * The tests pause and resume that controller so the overview redraws from
 * Constants.userCenterInfoVo after a sub-screen finishes. What the server did is read back from
 * PortalServer's received bodies, query strings and outbox.
 */
package com.dralefen;

import static com.dralefen.UserCenterTest.click;
import static com.dralefen.UserCenterTest.next;
import static com.dralefen.UserCenterTest.text;
import static com.dralefen.UserCenterTest.toast;
import static com.dralefen.UserCenterTest.type;
import static com.dralefen.UserCenterTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.dralefen.net.CustomerHttpClient;
import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.portal.PortalServer;

/** Account safety, the login password and the trade password screens. */
@RunWith(RobolectricTestRunner.class)
public class UserSafetyTest extends AppTest {

	/** The safety overview as the user centre's row opens it. */
	private static ActivityController<UserPwdSafeguardActivity> safety() {
		UserCenterActivity uc = UserCenterTest.userCentre();
		click(uc, R.id.user_safe_layout);
		// The overview is built with the intent the user centre's row started, so it gets the same
		// extras.
		return Robolectric.buildActivity(UserPwdSafeguardActivity.class, shadowOf(uc).getNextStartedActivity()).setup();
	}

	@Test
	public void bindsPhoneAndEmailAndVerifiesTheEmail() throws Exception {
		ActivityController<UserPwdSafeguardActivity> safe = safety();
		UserPwdSafeguardActivity s = safe.get();
		assertEquals("未设置", text(s, R.id.phone_validate_txt));
		assertEquals("未设置", text(s, R.id.email_validate_txt));
		click(s, R.id.phone_rela);
		UserPhoneSafeguardActivity phone = next(s, UserPhoneSafeguardActivity.class);
		type(phone, R.id.user_phone, "13800138000");
		click(phone, R.id.save);
		TestSupport.idleUntil(phone::isFinishing);
		// Pausing and resuming redraws the rows, and the bound phone then shows in
		// phone_status_txt.
		safe.pause().resume();
		assertEquals("13800138000", text(s, R.id.phone_status_txt));

		click(s, R.id.email_rela);
		UserEmailSafeguardActivity mail = next(s, UserEmailSafeguardActivity.class);
		type(mail, R.id.user_email, "player@example.com");
		click(mail, R.id.apply_validate);
		TestSupport.idleUntil(mail::isFinishing);
		safe.pause().resume();
		// The address is shown masked. For example, "player" before the @ becomes p****r, keeping
		// its first and last letter and the domain.
		assertEquals("p****r@example.com", text(s, R.id.email_status_txt));
		assertEquals("未验证", text(s, R.id.email_validate_txt));

		click(s, R.id.email_rela);
		UserEmailSafeguardAgainActivity again = next(s, UserEmailSafeguardAgainActivity.class);
		// With an unverified address, the e-mail row leads to UserEmailSafeguardAgainActivity,
		// which first asks /account/isValidateMail.
		TestSupport.idleUntil(() -> PortalServer.received.containsKey("/account/isValidateMail"));
		int[] idle = { 0 };
		// The counter makes idleUntil idle 20 more rounds (about 1 s) so the reply is handled. The
		// screen stays open because the address is not verified yet.
		TestSupport.idleUntil(() -> ++idle[0] > 20); // its reply handled: not verified yet
		assertFalse(again.isFinishing());
		click(again, R.id.apply_validate_again);
		TestSupport.idleUntil(again::isFinishing);
		assertEquals("验证邮件已重新发送", toast());

		// the user opens the link of the mail, then the screen again
		URL link = new URL(PortalServer.outbox.get(PortalServer.outbox.size() - 1).getString("link"));
		// Opening the last mailed link verifies the address on the server. The next time the
		// screen opens it finishes at once with the success toast.
		assertEquals(200, ((HttpURLConnection) link.openConnection()).getResponseCode());
		click(s, R.id.email_rela);
		TestSupport.idleUntil(next(s, UserEmailSafeguardAgainActivity.class)::isFinishing);
		assertEquals(s.getString(R.string.user_email_apply_success), toast());
		safe.pause().resume();
		assertEquals("已验证", text(s, R.id.email_validate_txt));

		UserGetBackIDActivity back = Robolectric.buildActivity(UserGetBackIDActivity.class).setup().get();
		type(back, R.id.user_getback_id_phone_edit, "player@example.com");
		click(back, R.id.user_get_back_pwd_email_btn);
		waitToast("新的交易密码已发送至您的邮箱");
		// Recovering the trade password by e-mail sends a query that must carry LKEY exactly once.
		assertEquals(1, PortalServer.queries.get("/account/getBackDealPassword").get(0).split("LKEY=", -1).length - 1);
	}

	@Test
	public void emailScreenAppliesANewEmailAfterItsFirstCheckFailed() {
		UserCenterTest.userCentre();
		// The screen gets its extras directly: an empty phone, an old e-mail and type 0.
		Intent unverified = new Intent().putExtra("phone", "").putExtra("email", "old@example.com").putExtra("type", 0);
		// With the server stopped, the screen's first check fails. The null received entry shows
		// it never arrived, yet the form still applies the new address and updates the cached
		// account.
		PortalServer.stop(); // no network while the screen checks the e-mail
		UserEmailSafeguardAgainActivity again = Robolectric.buildActivity(UserEmailSafeguardAgainActivity.class, unverified).setup().get();
		int[] idle = { 0 };
		TestSupport.idleUntil(() -> ++idle[0] > 20);
		TestSupport.startPortal();
		assertNull(PortalServer.received.get("/account/isValidateMail"));
		type(again, R.id.user_login_pwd, "secret1");
		type(again, R.id.user_email, "player@example.com");
		click(again, R.id.apply_validate);
		TestSupport.idleUntil(again::isFinishing);
		assertEquals("验证邮件已发送，请登录邮箱完成验证", toast());
		assertEquals("player@example.com", Constants.userCenterInfoVo.account.email);
	}

	@Test
	public void setsTheLoginThenTheTradePassword() {
		UserPwdSafeguardActivity s = safety().get();
		Application app = s.getApplication();
		click(s, R.id.login_pwd_rela);
		UserCenterLoginPwdActivity login = next(s, UserCenterLoginPwdActivity.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.user_pwd_layout_login_frist).getVisibility());
		type(login, R.id.user_pwd_frist_edit_login_pwd, "secret1");
		type(login, R.id.user_pwd_frist_edit_login_confirm_pwd, "secret1");
		click(login, R.id.user_pwd_frist_btn_login_save);
		TestSupport.idleUntil(login::isFinishing);
		// Setting the first login password sets accountState to 1 and saves "secret1" in the
		// active account's row.
		assertEquals(1, Constants.userCenterInfoVo.account.accountState);
		try (Cursor row = app.getContentResolver().query(Uri.parse("content://com.zhuogameprovider/user/act"), null, null, null, null)) {
			assertEquals(Constants.userCenterInfoVo.account.code, row.getString(row.getColumnIndex("code")));
			assertEquals("secret1", row.getString(row.getColumnIndex("password")));
		}
		// The timer is stopped before autoLoginThread, as startMain does. A changed LKEY then
		// shows that the saved password logs in.
		String lkey = SharedPreferencesUtils.getValueByKey(app, "LKEY"); // the next start logs in with it
		ManagerCenter.getInstance(app).stopOnlineLogThread();
		ManagerCenter.getInstance(app).autoLoginThread(app);
		TestSupport.idleUntil(() -> !lkey.equals(SharedPreferencesUtils.getValueByKey(app, "LKEY")));

		UserCenterDealPwdActivity deal = Robolectric.buildActivity(UserCenterDealPwdActivity.class).setup().get();
		// With no trade password, the first-time layout shows. After saving, priorityId is 1 and a
		// new screen shows the change layout instead.
		assertEquals(View.VISIBLE, deal.findViewById(R.id.user_pwd_layout_deal_frist).getVisibility());
		type(deal, R.id.user_pwd_frist_edit_deal_pwd, "trade12");
		type(deal, R.id.user_pwd_frist_edit_deal_confirm_pwd, "trade12");
		click(deal, R.id.user_pwd_frist_btn_deal_save);
		TestSupport.idleUntil(deal::isFinishing);
		assertEquals(1, Constants.userCenterInfoVo.account.priorityId);

		UserCenterDealPwdActivity change = Robolectric.buildActivity(UserCenterDealPwdActivity.class).setup().get();
		assertEquals(View.VISIBLE, change.findViewById(R.id.user_pwd_layout_deal_last).getVisibility());
		type(change, R.id.user_pwd_last_edit_deal_ori_pwd, "wrong12");
		type(change, R.id.user_pwd_last_edit_deal_pwd, "trade34");
		type(change, R.id.user_pwd_last_edit_deal_confirm_pwd, "trade34");
		click(change, R.id.user_pwd_last_btn_deal_save);
		// A wrong original trade password is refused by the server, and the screen stays open.
		waitToast("原交易密码错误");
		assertFalse(change.isFinishing());
	}

	@Test
	public void formsCheckTheirFieldsAndABoundPhoneNeedsThePassword() {
		ActivityController<UserPwdSafeguardActivity> safe = safety();
		UserPwdSafeguardActivity s = safe.get();
		click(s, R.id.email_rela);
		click(next(s, UserEmailSafeguardActivity.class), R.id.apply_validate);
		assertEquals("邮箱地址不能为空", toast());
		click(s, R.id.phone_rela);
		UserPhoneSafeguardActivity phone = next(s, UserPhoneSafeguardActivity.class);
		// This number has ten digits and is refused on the device.
		type(phone, R.id.user_phone, "1380013800");
		click(phone, R.id.save);
		assertEquals("手机号码位数不正确，请重新输入", toast());

		click(s, R.id.login_pwd_rela);
		UserCenterLoginPwdActivity login = next(s, UserCenterLoginPwdActivity.class);
		click(login, R.id.user_pwd_frist_btn_login_save);
		assertEquals("登陆密码不能为空", toast());
		type(login, R.id.user_pwd_frist_edit_login_pwd, "abc12");
		click(login, R.id.user_pwd_frist_btn_login_save);
		// "abc12" has five characters and fails the format check. "abc123" passes it and then
		// fails only because the confirmation differs.
		assertEquals("登陆密码格式不正确，请输入6-12个字母数字组合", toast());
		type(login, R.id.user_pwd_frist_edit_login_pwd, "abc123");
		type(login, R.id.user_pwd_frist_edit_login_confirm_pwd, "abc124");
		click(login, R.id.user_pwd_frist_btn_login_save);
		assertEquals(s.getString(R.string.user_pwd_confrim_false), toast());
		UserCenterDealPwdActivity deal = Robolectric.buildActivity(UserCenterDealPwdActivity.class).setup().get();
		type(deal, R.id.user_pwd_frist_edit_deal_pwd, "trade12");
		type(deal, R.id.user_pwd_frist_edit_deal_confirm_pwd, "trade13");
		click(deal, R.id.user_pwd_frist_btn_deal_save);
		assertEquals(s.getString(R.string.user_pwd_confrim_deal_false), toast());
		// None of the refused forms sent a resetPassword request.
		assertNull(PortalServer.received.get("/account/resetPassword"));

		// The phone is bound on the server and copied into the cached account, so after resume the
		// phone screen shows the login-password row. A wrong password there leaves the bound phone
		// unchanged.
		CustomerHttpClient.postByString(Constants.URL_USER_UPDATE_PWD, "{\"act\":132,\"phone\":\"13800138000\"}", s);
		Constants.userCenterInfoVo.account.phone = "13800138000";
		safe.pause().resume();
		click(s, R.id.phone_rela);
		UserPhoneSafeguardActivity change = next(s, UserPhoneSafeguardActivity.class);
		assertEquals(View.VISIBLE, change.findViewById(R.id.login_pwd_linear).getVisibility());
		type(change, R.id.user_phone, "13900139000");
		type(change, R.id.user_login_pwd, "wrong-pass");
		click(change, R.id.save);
		waitToast("登录密码错误");
		assertEquals("13800138000", Constants.userCenterInfoVo.account.phone);
	}
}
