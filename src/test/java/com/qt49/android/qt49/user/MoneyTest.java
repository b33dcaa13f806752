/*
 * Walks the money centre as the logged-in user. It reads the score and balance, then the score and
 * balance detail lists and the earn-score web page. It also opens the recharge, withdrawal and
 * bank-card screens, each from its own entry. A second test stops the server before a detail list
 * loads and expects the server-error toast with an empty list.
 */
package com.qt49.android.qt49.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Spinner;

import com.qt49.android.qt49.R;
import com.qt49.android.qt49.utils.HttpUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The money centre, the score and balance details, recharge, withdrawal and bank cards. */
public class MoneyTest extends UserTestBase {

	@Test
	public void theMoneyCentreShowsTheBalancesAndTheirDetailsAndReachesItsScreens() throws Exception {
		UserActivity user = openUserCentre();
		// Records a share reward on zhi3 for qt49 before the centre opens, so the score list gains
		// a share row at its top.
		call("reword.add", "id", "zhi3", "mt", "002", "un", "qt49");
		UserMyFinaceCenterActivity centre = open(user, R.id.iv_user_center_user_finace_center, UserMyFinaceCenterActivity.class);
		assertEquals("200.0", text(centre, R.id.user_my_finace_integral));
		assertEquals("100.0", text(centre, R.id.tv_my_finace_amount));

		UserIntegralDetailActivity score = open(centre, R.id.iv_user_integral_detail, UserIntegralDetailActivity.class);
		waitForRows(score, R.id.lv_integral_detail_result, 3);
		List<String> rows = rows(score, R.id.lv_integral_detail_result);
		// Only the start is compared because the row goes on with the reward's date, which the
		// server sets when reword.add runs.
		assertTrue(rows.get(0), rows.get(0).startsWith("[分享《学摄影应该先买什么相机？》奖励][+][1]"));
		assertEquals("[注册奖励][+][150][2015-03-01 09:00:00]", rows.get(2));

		UserBalanceDetailActivity balance = open(centre, R.id.iv_user_balance_detail, UserBalanceDetailActivity.class);
		waitForRows(balance, R.id.lv_balance_detail_result, 2);
		rows = rows(balance, R.id.lv_balance_detail_result);
		assertEquals("[支持众筹项目][-][20][2015-03-05 10:00:00]", rows.get(0));
		assertEquals("[充值][+][120][2015-03-01 10:00:00]", rows.get(1));

		EarnCoreActivity earn = open(centre, R.id.iv_user_make_integral, EarnCoreActivity.class);
		// The earn page is a WebView, so its shadow reports the URL it last loaded. Fetching that
		// URL again checks that the server really serves the rules page.
		String page = shadowOf((WebView) earn.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(server.getUrl() + "/scoreregime.html", page);
		assertTrue(new String(HttpUtils.get(page), "UTF-8").contains("积分规则"));

		open(centre, R.id.iv_user_recharge, RechargeActivity.class);
		WithdrawalActivity withdrawal = open(centre, R.id.iv_user_withdrawal, WithdrawalActivity.class);
		BindingBankCardActivity binding = open(withdrawal, R.id.iv_recharge_binding_bank_card, BindingBankCardActivity.class);
		// The bank spinner on the binding screen must offer six entries.
		assertEquals(6, ((Spinner) binding.findViewById(R.id.sp_bank_list)).getAdapter().getCount());
		BindedBankCardActivity cards = open(centre, R.id.iv_user_bank_card, BindedBankCardActivity.class);
		// qt49 has one bound card in the server's data, so the card list shows a single row.
		assertEquals(1, rows(cards, R.id.lv_binding_bank_result).size());
		open(cards, R.id.iv_bank_card_add, BindingBankCardActivity.class);
	}

	@Test
	public void aDetailWithoutTheServerTellsOfTheServerError() throws Exception {
		UserMyFinaceCenterActivity centre = open(openUserCentre(), R.id.iv_user_center_user_finace_center,
				UserMyFinaceCenterActivity.class);
		// Stopping the server before the balance detail opens makes its request fail.
		server.stop();
		final UserBalanceDetailActivity balance = open(centre, R.id.iv_user_balance_detail, UserBalanceDetailActivity.class);
		final String error = balance.getString(R.string.server_error);
		// The failure reaches the UI from a background request, so the toast is polled for rather
		// than read once.
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(balance, R.id.lv_balance_detail_result).size());
	}
}
