/*
 * Drives the crowd-funding screens through Robolectric against the test server from the base
 * classes. The tests cover browsing the three list pages, opening a project, recommending, keeping
 * and commenting, supporting a reward through payment, and the publish form. Tests reach a screen
 * the way a user would, through CrowdTestBase helpers that click, follow the started intent and
 * wait for asynchronous loads. They then check the shown text and, where an action writes, the
 * rows in server.store. PayTask's result status is set through a static call and is reset after
 * every test.
 */
package com.qt49.android.qt49.crowd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.qt49.android.qt49.CrowdFundingActivity;
import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.user.MyFavoriteCrowdFundingActivity;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Browse, read, support and publish crowd-funding projects. */
public class CrowdFundingTest extends CrowdTestBase {

	/**
	 * Title of the project used by most tests; openProject finds its row by this exact text.
	 */
	private static final String MUSIC = "大学生原创音乐专辑";

	/**
	 * Runs after every test so a status set by one test, such as the 9000 of
	 * paidSupportShowsSuccess, does not carry over in the static PayTask into the next.
	 */
	@After
	public void resetPayment() {
		PayTask.setResultStatus("4000");
	}

	@Test
	public void browseProjectsOnThreePages() throws Exception {
		CrowdFundingActivity holder = openCrowdFunding();
		// page idles the main looper and then picks the page activity out of the holder's
		// ViewPager, so the pager must already have built its pages.
		CrowdFundingMostActivity most = page(holder, R.id.vp_crowd_funding, CrowdFundingMostActivity.class);
		ListView list = loaded(most, R.id.lv_crowd_funding_new_result);
		// The first row of this page is the music project; the click at the end of the test relies
		// on this and expects its id to be crowd2.
		assertEquals(MUSIC, text(list.getChildAt(0), R.id.tv_crowd_funding_item_title));
		assertEquals("8600", text(list.getChildAt(0), R.id.tv_crowd_funding_item_money));
		assertEquals("43.0", text(list.getChildAt(0), R.id.tv_crowd_funding_item_surplus_percent));
		assertEquals("35", text(list.getChildAt(0), R.id.tv_crowd_funding_item_surplus_days));
		assertEquals("校园流浪猫救助站", text(list.getChildAt(1), R.id.tv_crowd_funding_item_title));

		click(holder, R.id.tv_crowd_funding_new);
		// Clicking a tab switches the pager; page then finds the newly shown page activity, whose
		// list uses the same list id as the other pages.
		ListView newest = loaded(page(holder, R.id.vp_crowd_funding, CrowdFundingNewActivity.class), R.id.lv_crowd_funding_new_result);
		assertEquals("山区小学图书角", text(newest.getChildAt(1), R.id.tv_crowd_funding_item_title));
		click(holder, R.id.tv_crowd_funding_support);
		ListView supported = loaded(page(holder, R.id.vp_crowd_funding, CrowdFundingSupportActivity.class), R.id.lv_crowd_funding_new_result);
		assertEquals("校园流浪猫救助站", text(supported.getChildAt(0), R.id.tv_crowd_funding_item_title));

		// Clicks the row of the first list, not the row of the page shown last, so the detail
		// screen is started from the most page's activity.
		list.performItemClick(list.getChildAt(0), 0, 0);
		CrowdFundingDetails details = follow(most, CrowdFundingDetails.class);
		assertEquals("crowd2", details.getIntent().getStringExtra("crowd_id"));
	}

	@Test
	public void readProjectRecommendKeepAndSeeItsPictures() throws Exception {
		logIn();
		// Logging in first is required: without it the recommend click opens the login screen, as
		// recommendDeedsLoginAndCountsOnce shows.
		final CrowdFundingDetails details = openProject(MUSIC);
		assertEquals("助力中", text(details, R.id.crowd_funding_status));
		assertEquals("已筹金额：8600元", text(details, R.id.tv_my_favorite_crowd_funding_has_invest_amount));
		assertEquals("支持人数：43人", text(details, R.id.tv_my_favorite_crowd_funding_invest_people_count));
		assertEquals("43.0%", text(details, R.id.crowd_funding_percent));
		ListView rewards = (ListView) details.findViewById(R.id.payBackList);
		assertEquals("支持 50 元", text(rewards.getChildAt(0), R.id.tv_item_support));
		assertEquals("已有 40 人支持，剩余 260 个名额", text(rewards.getChildAt(0), R.id.tv_item_crowd_funding_support_info));
		// The resource list fills later than the rest of the detail screen, so its first row is
		// waited for before its name is read.
		waitFor(() -> details.findViewById(R.id.tv_credit_resource_item_name) != null);
		assertEquals("学生证.png", text(details, R.id.tv_credit_resource_item_name));

		click(details, R.id.tv_crown_recommendation_count);
		waitForToast("推荐成功");
		waitFor(() -> "推荐 1".equals(text(details, R.id.tv_crown_recommendation_count)));
		click(details, R.id.tv_crown_favorite_count);
		waitForToast("收藏成功");
		waitFor(() -> "收藏 1".equals(text(details, R.id.tv_crown_favorite_count)));
		// The favourite is written as a row of the store table, and that row links the project id
		// to the logged-in user.
		JSONObject kept = server.store.table("store").get(0);
		assertEquals("crowd2", kept.getString("id"));
		assertEquals("qt49", kept.getString("uid"));

		click(details, R.id.crown_project_pic);
		final CrowdFundingImageResourcesActivity pictures = follow(details, CrowdFundingImageResourcesActivity.class);
		assertEquals(MUSIC, text(pictures, R.id.crowd_funding_title));
		waitFor(() -> "zhulituan".equals(text(pictures, R.id.publish_user_name)));
		assertEquals("发起助力1次，支持助力0次", text(pictures, R.id.project_participate_times));
		JSONObject project = server.store.byId("crowd", "crowd2");
		// Dates are stored as yyyy-MM-dd HH:mm and shown as yyyy/MM/dd, so a stored check_date of
		// that form is shown with slashes and without the time. Building the expected range from
		// the stored record keeps the assertion independent of the fixture's dates.
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm"), out = new SimpleDateFormat("yyyy/MM/dd");
		assertEquals("助力时间：" + out.format(in.parse(project.getString("check_date"))) + " 至 "
				+ out.format(in.parse(project.getString("day"))), text(pictures, R.id.process));
		// Exactly one picture resource is expected for this project.
		assertEquals(1, loaded(pictures, R.id.lv_resources).getAdapter().getCount());
	}

	@Test
	public void recommendNeedsLoginAndCountsOnce() throws Exception {
		CrowdFundingDetails details = openProject(MUSIC);
		click(details, R.id.tv_crown_recommendation_count);
		// Not logged in, the click starts LoginActivity instead of recommending.
		follow(details, LoginActivity.class);

		logIn();
		// The project is opened again after logging in, on a new detail screen.
		details = openProject(MUSIC);
		click(details, R.id.tv_crown_recommendation_count);
		waitForToast("推荐成功");
		click(details, R.id.tv_crown_recommendation_count);
		// The second click is refused on the screen, and the assertion below checks that it wrote
		// no second row.
		waitForToast("您已经推荐过了");
		assertEquals(1, server.store.table("recommend").size());
	}

	@Test
	public void commentOnProject() throws Exception {
		logIn();
		CrowdFundingDetails details = openProject(MUSIC);
		click(details, R.id.tv_crown_comment_count);
		final CrowdFundingCommentActivity comments = follow(details, CrowdFundingCommentActivity.class);
		assertEquals(MUSIC, text(comments, R.id.crowdFundingName));
		// The comment screen keeps its page counter in a field named pageIndex, where the happy
		// screens use mPageIndex.
		waitForFirstCommentPage(comments, "pageIndex");

		click(comments, R.id.comment_submit);
		// Read right after the click without waiting, so the empty-content check runs on the
		// screen before any request.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		type(comments, R.id.comment, "期待新专辑！");
		click(comments, R.id.comment_submit);
		waitForToast("评论成功");
		ListView list = loaded(comments, R.id.lv_comment_list);
		assertEquals("期待新专辑！", text(list.getChildAt(0), R.id.tv_category_child_comment));
		// Filtered by project id so only comments on this project are counted.
		assertEquals(1, server.store.table("comment").stream().filter(c -> "crowd2".equals(c.getString("id"))).count());
	}

	/** The pay button keeps the support, makes its order and hands it to the payment stand-in, which answers unpaid. */
	@Test
	public void supportProjectUnpaid() throws Exception {
		logIn();
		CrowdFundingToSupportActivity support = openSupport();
		// The support screen shows the first reward: its 50 amount and its content.
		assertEquals("50元", text(support, R.id.reality_pay_amount));
		assertEquals("签名唱片", text(support, R.id.pay_back_content));
		assertEquals("发起人：zhulituan", text(support, R.id.publish_username));
		assertEquals("张三", text(support, R.id.receiving_name));
		// The typed address is saved on the user record when paying, as checked at the end.
		type(support, R.id.receiving_address, "上海市徐汇区漕溪北路2号");

		click(support, R.id.bt_pay);
		waitForToast("支付失败");
		// An unpaid result starts no success screen.
		assertNull(shadowOf(support).getNextStartedActivity());
		JSONObject kept = server.store.table("crowd_support").get(0);
		assertEquals("crowd_reward3", kept.getString("reward_id"));
		// The support row points at its order through order_id, and the order is looked up by that
		// id.
		JSONObject order = server.store.byId("orders", kept.getString("order_id"));
		// payment_status 0 marks the order unpaid; the payment amount matches the reward.
		assertEquals("0", order.getString("payment_status"));
		assertEquals(50.0, order.getDoubleValue("payment"), 0);
		// The order text handed to PayTask carries the order's _id as out_trade_no and the amount
		// with two decimals, 50 becoming 50.00.
		assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + order.getString("_id") + "\""));
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"50.00\""));
		assertEquals("上海市徐汇区漕溪北路2号", server.store.user("qt49").getString("to_address"));
		// The project's raised money stays at 8600, because an unpaid support adds nothing.
		assertEquals(8600, server.store.byId("crowd", "crowd2").getIntValue("money"));
	}

	@Test
	public void paidSupportShowsSuccess() throws Exception {
		// Status 9000 makes the payment succeed; the @After method restores 4000.
		PayTask.setResultStatus("9000");
		logIn();
		CrowdFundingToSupportActivity support = openSupport();
		click(support, R.id.bt_pay);
		// The payment result comes back asynchronously, so the test waits until the success screen
		// has been started before following it.
		waitFor(() -> shadowOf(support).peekNextStartedActivity() != null);
		CrowdFundingPaySuccessActivity success = follow(support, CrowdFundingPaySuccessActivity.class);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		click(success, R.id.bt_show_my_participate_crowd_funding);
		follow(success, MyFavoriteCrowdFundingActivity.class);
	}

	@Test
	public void supportRefusedWithoutReceiverOrOnFinishedProject() throws Exception {
		logIn();
		CrowdFundingToSupportActivity support = openSupport();
		// A receiver name of one space counts as empty; the refusal toast is raised at once,
		// without a request.
		type(support, R.id.receiving_name, " ");
		click(support, R.id.bt_pay);
		assertEquals("收货人不能为空", ShadowToast.getTextOfLatestToast());

		// The second project is listed on the same most page and is finished.
		CrowdFundingDetails finished = openProject("校园流浪猫救助站");
		assertEquals("完成", text(finished, R.id.crowd_funding_status));
		((ListView) finished.findViewById(R.id.payBackList)).getChildAt(0).findViewById(R.id.bt_item_to_support).performClick();
		support = follow(finished, CrowdFundingToSupportActivity.class);
		waitForTitle(support);
		click(support, R.id.bt_pay);
		// The pay button is refused because the project is no longer collecting, and the checks
		// below show that neither a support row nor an order was written.
		waitForToast("该项目不在助力中");
		assertTrue(server.store.table("crowd_support").isEmpty());
		assertTrue(server.store.table("orders").isEmpty());
	}

	@Test
	public void publishFormListsProvinces() throws Exception {
		CrowdFundingActivity holder = openCrowdFunding();
		// The publish button needs no login here.
		click(holder, R.id.bt_crowd_funding_publish);
		PublishCrowdFundingActivity publish = follow(holder, PublishCrowdFundingActivity.class);
		final Spinner provinces = (Spinner) publish.findViewById(R.id.sp_provinces);
		waitFor(() -> provinces.getSelectedView() != null);
		// The province spinner holds four entries after loading, and the first is selected.
		assertEquals(4, provinces.getAdapter().getCount());
		assertEquals("北京", ((TextView) provinces.getSelectedView()).getText().toString());

		click(publish, R.id.category_music);
		// Clicking a category sets its tag to 1, and clicking it again clears the tag to null, so
		// a category toggles.
		assertEquals("1", publish.findViewById(R.id.category_music).getTag());
		click(publish, R.id.category_music);
		assertNull(publish.findViewById(R.id.category_music).getTag());
		type(publish, R.id.crowd_funding_name, "毕业设计展");
		// The counter shows the number of typed characters: the five characters of the name give
		// 5.
		assertEquals("已输入5字", text(publish, R.id.crowd_funding_name_limit));
	}

	/** The support screen of the first reward of the music project. */
	private static CrowdFundingToSupportActivity openSupport() throws Exception {
		// The first reward row of the music project is the one whose button is clicked below.
		CrowdFundingDetails details = openProject(MUSIC);
		((ListView) details.findViewById(R.id.payBackList)).getChildAt(0).findViewById(R.id.bt_item_to_support).performClick();
		// peek leaves the intent in place so that follow can still take it; the extra named
		// crowdFundingId carries the reward's id.
		Intent next = shadowOf(details).peekNextStartedActivity();
		assertEquals("crowd_reward3", next.getStringExtra("crowdFundingId"));
		CrowdFundingToSupportActivity support = follow(details, CrowdFundingToSupportActivity.class);
		waitForTitle(support);
		// The support screen has not closed itself after loading.
		assertFalse(support.isFinishing());
		return support;
	}

	private static void waitForTitle(final CrowdFundingToSupportActivity support) throws Exception {
		// Both texts filled means the project and the user data have arrived; the receiver name is
		// filled in from the user record.
		waitFor(() -> text(support, R.id.title).length() > 0 && text(support, R.id.receiving_name).length() > 0);
	}
}
