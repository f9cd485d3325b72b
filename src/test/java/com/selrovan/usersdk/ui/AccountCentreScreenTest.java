/*
 * Drives the account centre screen end to end. Each test puts an account in place directly, opens
 * the centre on a tab through AccountManager and builds the activity the host started. It then
 * clicks and types through the views by resource name. Answers come from the sign-in stub server,
 * so each step waits on the main looper for a visible change before asserting. The helpers find a
 * tab's fragment view, build a list row from its adapter and delete a row through its popup. The
 * later tests cover the real-name dialog that comes before recharge and pay for an account not yet
 * verified.
 */
package com.selrovan.usersdk.ui;

import static com.selrovan.usersdk.SignInTestBase.call;
import static com.selrovan.usersdk.SignInTestBase.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.waitFor;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovan.usersdk.account.AccountManager;
import com.selrovan.usersdk.dialog.FormDialog;
import com.selrovan.usersdk.model.GiftPack;
import com.selrovan.usersdk.request.LoginRequest;
import com.selrovan.usersdk.service.YYHMessageService;
import com.selrovan.usersdk.utils.AccountJsonParser;
import com.selrovan.usersdk.utils.DesCipher;
import com.selrovan.usersdk.utils.MessageStore;
import com.selrovan.usersdk.utils.ResourceUtils;
import com.selrovan.usersdk.widget.CaptchaEditText;
import com.yyh.sdk.PayParams;
import com.yyh.sdk.PayResultCallback;
import com.yyh.sdk.YYHSDKAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** YYHAccountCenterActivity: header, account tab, gift tab, message tab; the real-name dialog before pay or recharge. */
public class AccountCentreScreenTest extends ScreenTestBase {

	/**
	 * page is the tab index as the tests use it: 0 for account, 1 for gift, 2 for messages. start
	 * then builds the activity from the host's next started intent.
	 */
	YYHAccountCenterActivity openCentre(int page) throws Exception {
		AccountManager.startAccountCenterPage(host, page, 0);
		YYHAccountCenterActivity c = start(YYHAccountCenterActivity.class);
		waitFor(() -> text(c, "yyh_tv_sum").length() > 0); // the balance has arrived
		return c;
	}

	/** The fragment of this type among the centre's pages (or the message tab's pages). */
	static View page(YYHAccountCenterActivity c, Class<?> type) {
		// Only the top-level fragments and one level of their children are searched; the message
		// tab's notice and letter pages sit at that second level.
		for (Fragment f : c.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
			for (Fragment g : f.getChildFragmentManager().getFragments()) {
				if (type.isInstance(g)) {
					return g.getView();
				}
			}
		}
		throw new AssertionError("no page " + type);
	}

	/** Long-clicks a list row and takes "删除" in the popup it opens. */
	static void deleteRow(View row) {
		row.performLongClick();
		// The click lands on the popup's content view as a whole; idle then lets the deletion and
		// any toast run.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		idle();
	}

	static View row(ListView list, int position) {
		// A fresh view from the adapter, with nothing to recycle, so it always reflects the item's
		// current state, such as a code just claimed.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void headerAndAccountTab() throws Exception {
		loggedIn("player01", "abc123");
		YYHAccountCenterActivity c = openCentre(0);
		assertEquals("玩家一号", text(c, "yyh_tv_nickname"));
		assertEquals("player01", text(c, "yyh_tv_account"));
		assertEquals("余额：125.0豆", text(c, "yyh_tv_sum"));
		assertEquals(ResourceUtils.getColorValue(c, "yyh_center_selected"), ((TextView) v(c, "yyh_center_tv_account")).getCurrentTextColor());
		assertEquals(ResourceUtils.getColorValue(c, "yyh_center_unselected"), ((TextView) v(c, "yyh_center_tv_gift")).getCurrentTextColor());
		assertEquals("修改密码", text(c, "yyh_text_userAccount_password"));
		assertEquals("已实名认证", text(c, "yyh_text_userAccount_authenticationTips"));

		click(c, "yyh_center_rl_cz");
		// Recharge and ticket rows start a web activity. Only the URL prefix with the user name is
		// compared; the value after secret_key or token is not checked.
		assertTrue(shadowOf(c).getNextStartedActivity().getStringExtra("EXTRA_URL").startsWith("https://income.example/income_list?username=player01&secret_key="));
		click(c, "yyh_center_rl_dj");
		assertTrue(shadowOf(c).getNextStartedActivity().getStringExtra("EXTRA_URL").startsWith("https://api.union.example/ticket/client/player01?token="));

		click(c, "yyh_center_rl_authentication"); // already verified: shown, locked, no submit
		Dialog real = ShadowDialog.getLatestDialog();
		assertEquals("张三", text(real, "yyh_edit_authenticationDialog_name"));
		assertEquals(View.INVISIBLE, v(real, "yyh_button_authenticationDialog_submit").getVisibility());
		click(real, "yyh_image_authenticationDialog_close");

		click(c, "yyh_center_rl_return");
		Dialog list = ShadowDialog.getLatestDialog();
		ListView accounts = v(list, "yyh_dialog_listView");
		waitFor(() -> accounts.getAdapter().getCount() == 2); // the two sub-accounts, not the current one
		// Choosing the first sub-account switches to it. The switch event names both accounts and
		// the header reloads with the new nickname.
		accounts.performItemClick(row(accounts, 0), 0, 0);
		waitFor(() -> !list.isShowing());
		assertEquals("小号A", text(c, "yyh_tv_nickname"));
		assertEquals(View.GONE, v(c, "yyh_center_rl_pwd").getVisibility()); // a sub-account has no password row

		// Logout finishes the centre and reports through onLogout, after the earlier switch event.
		click(c, "yyh_center_logout");
		assertTrue(c.isFinishing());
		assertFalse(YYHSDKAPI.isLogined());
		assertEquals("[switch player01 to vice_player01_a, logout]", events.toString());
	}

	@Test
	public void setAndChangePasswordChangePhoneAndRechargeAfterRealNameDialog() throws Exception {
		// A fresh fast account has no password yet, so the password row offers to set one.
		String oldPhone = newFastAccount().phone;
		YYHAccountCenterActivity c = openCentre(0);
		assertEquals("为了账户安全，建议设置密码", text(c, "yyh_text_userAccount_passwordTips"));
		click(c, "yyh_center_rl_pwd");
		Dialog set = ShadowDialog.getLatestDialog();
		// Setting a password needs only the new one; once it is set, the same row opens the change
		// form with old and new fields.
		type(set, "edit_form_password", "first11");
		click(set, "yyh_dialog_submit");
		waitFor(() -> !set.isShowing());
		assertEquals("修改密码", text(c, "yyh_text_userAccount_password"));

		click(c, "yyh_center_rl_pwd");
		Dialog change = ShadowDialog.getLatestDialog();
		type(change, "edit_form_oldPassword", "first11");
		type(change, "edit_form_newPassword", "second22");
		click(change, "yyh_dialog_submit");
		waitFor(() -> !change.isShowing());
		// The changed password is checked with a direct login by phone.
		String login = call(cb -> new LoginRequest(host, oldPhone, DesCipher.encrypt("second22"), cb));
		assertEquals(0, AccountJsonParser.parseUserInfo(login).status);

		click(c, "yyh_center_rl_binding"); // a bound phone: the old one is verified first
		Dialog verify = ShadowDialog.getLatestDialog();
		((CaptchaEditText) v(verify, "edit_form_captcha")).setText(sendCaptcha(verify, "edit_form_captcha", 5, oldPhone));
		click(verify, "yyh_dialog_submit");
		// Waits for a new FormDialog to replace the verify dialog; that is the bind step for the
		// new number.
		waitFor(() -> ShadowDialog.getLatestDialog() != verify && ShadowDialog.getLatestDialog() instanceof FormDialog);
		Dialog bind = ShadowDialog.getLatestDialog();
		String newPhone = newPhone();
		type(bind, "edit_form_newPhone", newPhone);
		((CaptchaEditText) v(bind, "edit_form_captcha")).setText(sendCaptcha(bind, "edit_form_captcha", 2, newPhone));
		click(bind, "yyh_dialog_submit");
		waitFor(() -> !bind.isShowing());
		// Binding updates the current account with the new phone.
		assertEquals(newPhone, AccountManager.getAccount().phone);

		click(c, "yyh_btn_chongzhi"); // not verified: the real-name dialog comes first; closing it goes on to recharge
		Dialog real = ShadowDialog.getLatestDialog();
		assertFalse(v(real, "yyh_edit_authenticationDialog_phone").isEnabled()); // the bound phone, masked
		click(real, "yyh_image_authenticationDialog_close");
		// Closing the dialog lets the recharge go on; it ends unpaid, reported as a toast.
		waitFor(() -> ShadowToast.showedToast("充值失败：未支付"));
	}

	@Test
	public void payAfterRealNameDialog() throws Exception {
		// The new fast account is not verified, so startPay shows the real-name dialog first.
		newFastAccount();
		final StringBuilder got = new StringBuilder();
		YYHSDKAPI.startPay(host, new PayParams().buildWaresid(1).buildWaresName("金币").buildCporderid("o1").buildPrice(600),
				new PayResultCallback() {
					@Override
					public void onPaySuccess(int code, String info) {
						got.append("paid");
					}

					@Override
					public void onPayFaild(int code, String info) {
						got.append("unpaid ").append(code);
					}
				});
		Dialog real = ShadowDialog.getLatestDialog();
		type(real, "yyh_edit_authenticationDialog_name", "赵六");
		type(real, "yyh_edit_authenticationDialog_idcard", "110101199202023456");
		click(real, "yyh_button_authenticationDialog_submit");
		// Submitting a name and ID number verifies the account and then lets the pay go on. Its
		// answer arrives as a failure with code 1.
		waitFor(() -> got.length() > 0);
		assertTrue(ShadowToast.showedToast("实名认证成功"));
		assertTrue(AccountManager.getAccount().isRealNameAuthentication());
		assertEquals("unpaid 1", got.toString());
	}

	@Test
	public void giftTabListClaimCopy() throws Exception {
		newFastAccount();
		YYHAccountCenterActivity c = openCentre(1);
		ListView gifts = v(page(c, GiftFragment.class), "yyh_lv_center_gift");
		// The adapter is set only once the gift list answer has arrived.
		waitFor(() -> gifts.getAdapter() != null);
		int position = 0;
		// Positions are looked up by id because the server decides the list order.
		while (((GiftPack) gifts.getAdapter().getItem(position)).id != 11) {
			position++;
		}
		int other = 0;
		while (((GiftPack) gifts.getAdapter().getItem(other)).id != 12) {
			other++;
		}
		GiftPack gift = (GiftPack) gifts.getAdapter().getItem(position);
		GiftPack limited = (GiftPack) gifts.getAdapter().getItem(other);
		assertEquals("领取", text(row(gifts, position), "yyh_active_btn"));
		v(row(gifts, position), "yyh_active_btn").performClick();
		// The second claim goes out before the first answers, so both answers must land on their
		// own rows.
		v(row(gifts, other), "yyh_active_btn").performClick(); // before the first answer
		// The codes are written onto the same GiftPack objects the adapter holds, which is why the
		// references taken earlier see them.
		waitFor(() -> gift.code != null && gift.code.startsWith("NEWBIE-") && "LIMITED-0001".equals(limited.code));
		View claimed = row(gifts, position);
		assertEquals("已领取", text(claimed, "yyh_active_btn"));
		assertEquals(gift.code, text(claimed, "yyh_active_code"));
		// Copy puts the row's code on the clipboard as the first item of the primary clip.
		click(claimed, "yyh_active_copy");
		ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(gift.code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void messageTabNoticesLettersDotsDelete() throws Exception {
		loggedIn("player01", "abc123");
		// Starting the service fetches messages into MessageStore. The test waits until both a
		// letter and a notice are stored before opening the tab.
		Robolectric.buildService(YYHMessageService.class).create().startCommand(0, 1);
		MessageStore store = MessageStore.getInstance(host);
		waitFor(() -> store.getLatestLetter() != null && store.getLatestNotify() != null);
		YYHAccountCenterActivity c = openCentre(2);
		View msg = page(c, MessageFragment.class);
		assertEquals(View.GONE, v(msg, "yyh_center_msg_notify_unread").getVisibility()); // the notices page is open
		assertEquals(View.VISIBLE, v(msg, "yyh_center_msg_letter_unread").getVisibility());
		// The centre's own dot shows while unread letters remain, even with the notices page open.
		assertEquals(View.VISIBLE, v(c, "yyh_center_msg_unread").getVisibility());

		ListView notices = v(page(c, MessageNotifyFragment.class), "yyh_lv_center_msg_nofity");
		row(notices, 0).performClick();
		assertEquals("维护通知", text(ShadowDialog.getLatestDialog(), "page_title"));
		// After a delete, the list count must equal what the store still holds; a null adapter
		// counts as empty.
		deleteRow(row(notices, 0));
		assertEquals(store.getNotifies().size(), notices.getAdapter() == null ? 0 : notices.getAdapter().getCount());

		click(msg, "yyh_center_msg_letter");
		// Opening the letters page clears both the page dot and the centre dot.
		assertEquals(View.GONE, v(msg, "yyh_center_msg_letter_unread").getVisibility());
		assertEquals(View.GONE, v(c, "yyh_center_msg_unread").getVisibility());
		ListView letters = v(page(c, NotifyFragment.class), "yyh_lv_center_msg_nofity");
		row(letters, 0).performClick();
		Dialog letter = ShadowDialog.getLatestDialog();
		assertEquals("补偿", text(letter, "page_title"));
		assertEquals(View.VISIBLE, v(letter, "yyh_dialog_link").getVisibility());
		// Opening a letter marks it read in the store.
		assertEquals(1, store.getLetters().get(0).isRead);
		int before = letters.getAdapter().getCount();
		deleteRow(row(letters, 0));
		assertTrue(ShadowToast.showedToast("删除成功"));
		assertEquals(before - 1, store.getLetters().size());
	}
}
