/*
 * Drives SettingActivity's rows by id and reads the results back from SharedPreferences file
 * "setting". One test checks that the hall list follows the show-pictures toggle without a reload.
 * Others check the toggles, switch account, the flow-limit dialog and clear cache. The last test
 * covers SharedPreferencesUtils directly.
 */
package com.dralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dralefen.utils.Constants;
import com.dralefen.utils.SharedPreferencesUtils;
import com.dralefen.vo.SettingVo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SettingActivity's toggles in prefs "setting", the flow-limit dialog, clear cache and switch account. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTest {

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static SharedPreferences prefs(SettingActivity s) {
		// Mode 0 is Context.MODE_PRIVATE.
		return s.getSharedPreferences("setting", 0);
	}

	@Test
	public void showPicToggleIsStoredAndHallListFollowsAtOnce() {
		TestSupport.startPortal();
		MainContainerActivityGroup main = TestSupport.startMain().get();
		// The hall list belongs to the group's current tab activity.
		ListView list = (ListView) main.getCurrentActivity().findViewById(R.id.listView);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// With pictures on, a row's icon carries a tag. After param_03 turns isShowPic off, the
		// same adapter must build rows whose icons carry none.
		assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.imv_icon).getTag());

		SettingActivity setting = open();
		setting.findViewById(R.id.param_03).performClick();
		assertFalse(prefs(setting).getBoolean("isShowPic", true));
		assertNull(list.getAdapter().getView(0, null, list).findViewById(R.id.imv_icon).getTag());
	}

	@Test
	public void togglesAreReadBackOnTheNextOpenAndSwitchAccountOpensLogin() {
		SettingActivity setting = open();
		// The three rows together must turn off isUpdate, isSoftUpdate and isPush.
		for (int row : new int[] { R.id.param_01, R.id.param_02, R.id.param_06 }) {
			setting.findViewById(row).performClick();
		}
		SharedPreferences sp = prefs(setting);
		assertFalse(sp.getBoolean("isUpdate", true) || sp.getBoolean("isSoftUpdate", true) || sp.getBoolean("isPush", true));
		SettingActivity again = open();
		for (int row : new int[] { R.id.param_01, R.id.param_02, R.id.param_03, R.id.param_06 }) {
			// On the next open only param_03 may be checked, since it was the one row left
			// untouched.
			assertEquals(row == R.id.param_03, ((CheckBox) again.findViewById(row).findViewById(R.id.checkBox)).isChecked());
		}
		again.findViewById(R.id.param_07).performClick();
		Intent login = shadowOf(again).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		// Switch account opens login with the boolean extra flag set to true.
		assertTrue(login.getBooleanExtra("flag", false));
	}

	/**
	 * Opens the four-choice dialog and picks one row with a null view. OK or cancel is left to the
	 * caller.
	 */
	private static Dialog flowLimitDialog(SettingActivity setting, int pick) {
		setting.findViewById(R.id.param_04).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) d.findViewById(R.id.context_list);
		assertEquals(4, rows.getAdapter().getCount());
		rows.performItemClick(null, pick, 0);
		return d;
	}

	@Test
	public void flowLimitIsSavedOnlyOnOk() {
		SettingActivity setting = open();
		flowLimitDialog(setting, 1).findViewById(R.id.cancel).performClick();
		// Cancel must leave flow_limit unwritten, so the default 7 comes back.
		assertEquals(7, prefs(setting).getInt("flow_limit", 7));
		// Indexed by the picked row: 0 gives 7, 1 gives 15, 2 gives 20 and 3 gives 0. Picking 2,
		// 3, then 0 makes each saved value differ from the last, and the -1 default proves the key
		// was written.
		int[] expected = { 7, 15, 20, 0 };
		for (int pick : new int[] { 2, 3, 0 }) {
			flowLimitDialog(setting, pick).findViewById(R.id.ok).performClick();
			assertEquals(expected[pick], prefs(setting).getInt("flow_limit", -1));
		}
	}

	@Test
	public void clearCacheDeletesCachedIcons() throws Exception {
		File dir = new File(Constants.CONFIG_ICONPATH);
		dir.mkdirs();
		File icon = new File(dir, "icon.png");
		// createNewFile returns false when the file is already there, so either result leaves an
		// icon to clear.
		assertTrue(icon.createNewFile() || icon.exists());
		SettingActivity setting = open();
		setting.findViewById(R.id.param_05).performClick();
		assertEquals(setting.getString(R.string.setting_clear_cache_ask),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.context_text)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(setting.getString(R.string.clearsucc), ShadowToast.getTextOfLatestToast());
		// Polled because the files may still exist when the toast appears.
		TestSupport.idleUntil(() -> !icon.exists());
	}

	@Test
	public void savingTheSettingVoKeepsTheOtherStoredValues() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// setSettingVo must save isPush without wiping unrelated stored values such as
		// provinceName.
		SharedPreferencesUtils.setValueByKey(app, "provinceName", "浙江省");
		SettingVo vo = SharedPreferencesUtils.getSettingVo(app);
		vo.isPush = false;
		SharedPreferencesUtils.setSettingVo(app, vo);
		assertFalse(SharedPreferencesUtils.getSettingVo(app).isPush);
		assertEquals("浙江省", SharedPreferencesUtils.getValueByKey(app, "provinceName"));
	}
}
