/*
 * Walks the pieces screen, reached from the happy screen, through its three pages: text pieces,
 * pictures and videos. The row buttons for praise, favourite, share and comments are pressed on
 * real row views. Each effect is checked on screen (a counter, a toast, the last share panel
 * shown) and in the test server's tables: praise, store, reword and comment. The last test covers
 * a logged-out user, a second praise and an empty comment.
 */
package com.qt49.android.qt49.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.qt49.android.qt49.LoginActivity;
import com.qt49.android.qt49.R;
import com.qt49.android.qt49.happy.piece.AddCommentActivity;
import com.qt49.android.qt49.happy.piece.CommentListActivity;
import com.qt49.android.qt49.happy.piece.ImagePreviewActivity;
import com.qt49.android.qt49.happy.piece.VideoDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The pieces screen (段子 / 图片 / 视频), its row actions, comments, the picture preview and the video. */
public class PieceTest extends HappyTestBase {

	@Test
	public void piecesAreLikedFavouredSharedAndCommented() throws Exception {
		logInDemoUser();
		com.qt49.android.qt49.happy.piece.HappyActivity pieces = openPieces();
		ListView list = onPage(pieces, R.id.viewPager, R.id.lv_data);
		// Both pieces are listed in this order; the store and reword checks below show row 0 to be
		// le4.
		assertEquals(Arrays.asList("考试周的我：书都翻开了，就是没看进去。", "室友说：明天一定早起。第二天，他的闹钟响了十遍，起床的是我们三个。"),
				rows(list, 2, R.id.item_content));
		View row = row(list, 0);
		row.findViewById(R.id.item_praise).performClick();
		// A praise is confirmed by the row's count turning to 1, not by a toast.
		waitForText(row, R.id.item_praise, "1");
		row.findViewById(R.id.items_favorite).performClick();
		waitForToast("收藏成功");
		row.findViewById(R.id.society_share).performClick();
		// The share panel's title is the start of row 0's text, which shows the right row was
		// shared.
		waitFor(() -> OnekeyShare.getLastShown() != null && "考试周".equals(OnekeyShare.getLastShown().getTitle()));
		assertEquals(1, server.store.table("praise").size());
		// Favouring and sharing each leave a row carrying the piece's id in their own table.
		assertEquals("le4", server.store.table("store").get(0).getString("id"));
		assertEquals("le4", server.store.table("reword").get(0).getString("id"));

		// The comment count button opens the comment list as an activity started from the page's
		// activity.
		row.findViewById(R.id.item_zai_count).performClick();
		CommentListActivity comments = follow((Activity) list.getContext(), CommentListActivity.class);
		click(comments, R.id.item_add_comment);
		AddCommentActivity add = follow(comments, AddCommentActivity.class);
		type(add, R.id.comment_content, "我也是");
		click(add, R.id.comment_apply);
		waitFor(() -> add.isFinishing());
		// The comment list is taken again once the add screen has finished.
		comments = follow(add, CommentListActivity.class);
		ListView shown = (ListView) comments.findViewById(R.id.comment_list);
		// rows keeps, for each row, the first of the two text ids it finds, so the header row and
		// the comment rows, which use different layouts, are read as one list.
		assertEquals(Arrays.asList("最新评论", "我也是"), rows(shown, 2, R.id.addexam_list_item_text, R.id.tv_category_child_comment));
	}

	@Test
	public void picturesArePreviewedAndVideosPlayedAndCommented() throws Exception {
		logInDemoUser();
		com.qt49.android.qt49.happy.piece.HappyActivity pieces = openPieces();
		// Switching the category moves the pager to the picture page, where the list is looked up.
		click(pieces, R.id.category_picture);
		ListView pictures = onPage(pieces, R.id.viewPager, R.id.lv_picture_data);
		assertEquals(Arrays.asList("图书馆的清晨"), rows(pictures, 1, R.id.item_title));
		View row = row(pictures, 0);
		row.findViewById(R.id.item_praise).performClick();
		waitForText(row, R.id.item_praise, "1");
		row.findViewById(R.id.item_images).performClick();
		ImagePreviewActivity preview = follow((Activity) pictures.getContext(), ImagePreviewActivity.class);
		String picture = server.getUrl() + "/static/le_library.png";
		// The preview gets the full URL, the server's address joined with the picture's static
		// path, and sharing passes that same URL on as the image.
		assertEquals(picture, preview.getIntent().getStringExtra("imageSource"));
		click(preview, R.id.share);
		assertEquals(picture, OnekeyShare.getLastShown().getImageUrl());

		click(pieces, R.id.category_video);
		ListView videos = onPage(pieces, R.id.viewPager, R.id.lv_video_list);
		assertEquals(Arrays.asList("迎新晚会开场舞"), rows(videos, 1, R.id.tv_video_item_title));
		// Video rows open their detail through an item click rather than a button in the row.
		tapRow(videos, 0);
		VideoDetailActivity video = follow((Activity) videos.getContext(), VideoDetailActivity.class);
		assertEquals("迎新晚会开场舞", ((TextView) video.findViewById(R.id.item_title)).getText().toString());
		// The player is read as the first child of ll_video; its URI is the server's address
		// joined with the video's upload path.
		VideoView player = (VideoView) ((ViewGroup) video.findViewById(R.id.ll_video)).getChildAt(0);
		assertEquals(server.getUrl() + "/upload/dance.mp4", shadowOf(player).getVideoURIString());
		click(video, R.id.items_favorite);
		waitForToast("收藏成功");
		click(video, R.id.add_comment);
		AddCommentActivity add = follow(video, AddCommentActivity.class);
		type(add, R.id.comment_content, "跳得真好");
		click(add, R.id.comment_apply);
		waitFor(() -> add.isFinishing());
		// Back on the video detail after commenting; its own comment list shows the header row,
		// then the new comment.
		video = follow(add, VideoDetailActivity.class);
		ListView comments = (ListView) video.findViewById(R.id.comments);
		assertEquals(Arrays.asList("最新评论", "跳得真好"), rows(comments, 2, R.id.addexam_list_item_text, R.id.tv_category_child_comment));
		// The first store row is the video's, le3, as this test favours nothing else.
		assertEquals("le3", server.store.table("store").get(0).getString("id"));
	}

	@Test
	public void rowActionsNeedALoginAndTellWhatFailed() throws Exception {
		// No login here, so the first favourite tap runs logged out.
		com.qt49.android.qt49.happy.piece.HappyActivity pieces = openPieces();
		ListView list = onPage(pieces, R.id.viewPager, R.id.lv_data);
		rows(list, 2, R.id.item_content);
		row(list, 0).findViewById(R.id.items_favorite).performClick();
		Activity page = (Activity) list.getContext();
		// Logged out, a favourite starts the login screen and closes the page activity.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		logInDemoUser();
		pieces = openPieces();
		list = onPage(pieces, R.id.viewPager, R.id.lv_data);
		rows(list, 2, R.id.item_content);
		View row = row(list, 1);
		row.findViewById(R.id.item_praise).performClick();
		waitForText(row, R.id.item_praise, "1");
		// A second praise is refused: the toast says so and the count stays at 1.
		row.findViewById(R.id.item_praise).performClick();
		waitForToast("您已经赞过了");
		assertEquals("1", ((TextView) row.findViewById(R.id.item_praise)).getText().toString());

		row.findViewById(R.id.item_zai_count).performClick();
		CommentListActivity comments = follow((Activity) list.getContext(), CommentListActivity.class);
		click(comments, R.id.item_add_comment);
		AddCommentActivity add = follow(comments, AddCommentActivity.class);
		// Spaces only count as empty, so the content is trimmed before the check.
		type(add, R.id.comment_content, "   ");
		click(add, R.id.comment_apply);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// No comment row carries le1, so the refused comment never reached the server.
		assertTrue(server.store.table("comment").stream().noneMatch(c -> "le1".equals(c.getString("id"))));

	}

	private static com.qt49.android.qt49.happy.piece.HappyActivity openPieces() {
		HappyActivity happy = openHappy();
		click(happy, R.id.bt_happy_piece);
		return follow(happy, com.qt49.android.qt49.happy.piece.HappyActivity.class);
	}

	/**
	 * Like the base's waitForText, but looks inside one row view, since all rows share the same
	 * view ids.
	 */
	private static void waitForText(final View row, final int id, final String text) throws Exception {
		waitFor(() -> text.equals(((TextView) row.findViewById(id)).getText().toString()));
	}
}
