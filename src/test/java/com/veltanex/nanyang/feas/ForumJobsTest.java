/*
 * Exercises the mall tab's web pages and the forum: brand posts, sections, thread lists, replies
 * and posting with photos. Screens are driven through Robolectric shadows, and results are checked
 * both on screen and by reading the backend's JSON directly through get. Posting tests build
 * camera and album results by hand: pick writes a picture file and registers a content cursor
 * pointing at it, and returnTo delivers the result between restart and resume. Several tests point
 * Protocol.DEFAULT_HOST elsewhere or stop the backend to reach the refusal and failure paths.
 */
package com.veltanex.nanyang.feas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.veltanex.nanyang.feas.activity.ForumThreadsActivity;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.MainFragmentActivity;
import com.veltanex.nanyang.feas.activity.PhotoActivity;
import com.veltanex.nanyang.feas.activity.PostThreadActivity;
import com.veltanex.nanyang.feas.activity.ThdRepliesActivity;
import com.veltanex.nanyang.feas.activity.UserLoginActivity;
import com.veltanex.nanyang.feas.adapter.BBSAdapter;
import com.veltanex.nanyang.feas.adapter.ThdRepliesAdapter;
import com.veltanex.nanyang.feas.fragment.BBSFragment;
import com.veltanex.nanyang.feas.fragment.BBSReplyFragment;
import com.veltanex.nanyang.feas.fragment.BrandRemarksFragment;
import com.veltanex.nanyang.feas.fragment.PostThreadFragment;
import com.veltanex.nanyang.feas.fragment.ThreadDetailFragment;
import com.veltanex.nanyang.feas.fragment.WrtieReplyFragment;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BBSEntity;
import com.veltanex.nanyang.feas.network.response.ForumThreadsEntity;
import com.veltanex.nanyang.feas.network.response.TheadDetailsEntity;
import com.veltanex.nanyang.feas.network.response.ThdRepliesEntity;
import com.veltanex.nanyang.feas.tools.Bimp;
import com.veltanex.nanyang.feas.tools.ImgFileUtils;
import com.veltanex.nanyang.feas.tools.MyPopupWindows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Backend;

/** Jobs 27-31: the mall tab and the forum (brand posts, sections, threads, replies, posting). */
public class ForumJobsTest extends JobTest {

	/**
	 * Bytes of a PNG image, written as the camera's photo and as one of the album files.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	@Test
	public void mallTabLoadsUserPagesSwitchedByActionBar() {
		// Each of the three action bar buttons loads its own page under api/app/h5/, and button 1
		// returns to the first.
		logIn();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_tab_mall).performClick();
		WebView web = (WebView) main.findViewById(R.id.webview);
		String page = Protocol.DEFAULT_HOST + "api/app/h5/";
		assertEquals(page + "appSc?id=1&type=2", shadowOf(web).getLastLoadedUrl());
		main.findViewById(R.id.action_bar_two_button_text2).performClick();
		assertEquals(page + "appSecKill?id=1&type=2", shadowOf(web).getLastLoadedUrl());
		main.findViewById(R.id.action_bar_two_button_text3).performClick();
		assertEquals(page + "appTheme?id=1&type=2", shadowOf(web).getLastLoadedUrl());
		main.findViewById(R.id.action_bar_two_button_text1).performClick();
		assertEquals(page + "appSc?id=1&type=2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void mallTabSwitchesPagesAfterItsViewIsRebuilt() {
		logIn();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_tab_mall).performClick();
		// the tab's view is dropped and built again while the fragment stays, as a pager or the back stack does
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment mall = null;
		for (Fragment f : fm.getFragments()) {
			// Keeps the last BBSFragment found; every other fragment leaves mall unchanged.
			mall = f instanceof BBSFragment ? f : mall;
		}
		// Detach then attach destroys and rebuilds the tab's view with the same fragment, so the
		// click below must reach the new WebView.
		fm.beginTransaction().detach(mall).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(mall).commit();
		fm.executePendingTransactions();
		main.findViewById(R.id.action_bar_two_button_text2).performClick();
		assertEquals(Protocol.DEFAULT_HOST + "api/app/h5/appSecKill?id=1&type=2",
				shadowOf((WebView) mall.getView().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void brandPostOpensDetailWithPricesAndPictures() {
		GeneralSubActivity sub = openSub(BrandRemarksFragment.class, new Intent());
		ListView list = refreshList(sub);
		waitUntil(() -> list.getAdapter() != null && rows(list).contains("黄金叶(天叶)抽后感"));
		// Position 1 follows one header; KEY_POST_TYPE "2" marks a brand post, while forum threads
		// carry "1".
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(sub).getNextStartedActivity();
		assertEquals("2", next.getStringExtra(ThreadDetailFragment.KEY_POST_TYPE));
		GeneralSubActivity detail = Robolectric.buildActivity(GeneralSubActivity.class, next).setup().get();
		ListView pics = (ListView) detail.findViewById(R.id.lv_comment);
		waitUntil(() -> pics.getAdapter().getCount() == pics.getHeaderViewsCount() + 1);
		String shown = rows(pics);
		assertTrue(shown, shown.contains("黄金叶(天叶)抽后感") && shown.contains("烟气饱满") && shown.contains("84mm")
				&& shown.contains("口感醇和，余味干净。"));
		// Item 1 is the post's picture URL string.
		assertTrue(((String) pics.getAdapter().getItem(1)).endsWith("pic/post802.png"));
	}

	@Test
	public void repliesListedAndAnsweredToPostAndToReply() {
		logIn();
		ActivityController<ThdRepliesActivity> ctl = Robolectric.buildActivity(ThdRepliesActivity.class,
				new Intent().putExtra(ThreadDetailFragment.KEY_POST_ID, 801L)).setup();
		ThdRepliesActivity replies = ctl.get();
		ListView list = refreshList(replies);
		waitUntil(() -> rows(list).contains("谢谢，周末去看看"));

		// 写回复: 空内容被拒绝, 有内容则提交并关闭
		replies.findViewById(R.id.right_action_bar).performClick();
		GeneralSubActivity write = Robolectric.buildActivity(GeneralSubActivity.class,
				shadowOf(replies).getNextStartedActivity()).setup().get();
		assertTrue(write.getSupportFragmentManager().findFragmentById(R.id.general_sub_content) instanceof WrtieReplyFragment);
		submit(write, R.id.edit_reply_content, "", R.id.btn_reply_publish);
		waitUntil(() -> toast().contains(write.getString(R.string.comments_content_error)));
		assertFalse(write.isFinishing());
		submit(write, R.id.edit_reply_content, "我也去过", R.id.btn_reply_publish);
		waitUntil(write::isFinishing);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("回复成功"));

		// 回复某条回复 (第一条, 901)
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.reply_btn).performClick();
		Intent toReply = shadowOf(replies).getNextStartedActivity();
		assertEquals(901L, toReply.getLongExtra(BBSReplyFragment.KEY_REPLY_ID, 0));
		GeneralSubActivity answer = Robolectric.buildActivity(GeneralSubActivity.class, toReply).setup().get();
		submit(answer, R.id.et_commnets_evaluation, "同意楼上", R.id.btn_comments_submit);
		waitUntil(answer::isFinishing);

		// Stopping and restarting the activity makes it load its replies again, now holding both
		// new ones; the answer to 901 shows the quoted reply after a colon.
		ctl.pause().stop().restart().start().resume();
		waitUntil(() -> rows(list).contains("同意楼上"));
		String shown = rows(list);
		assertTrue(shown, shown.contains("我也去过") && shown.contains(":卧龙路那家活动最多"));
	}

	@Test
	public void repliesAdapterMadeWithLayoutShowsReply() {
		// ThdReplies is an inner class, so it needs an outer ThdRepliesEntity instance.
		ThdRepliesEntity.ThdReplies reply = new ThdRepliesEntity().new ThdReplies();
		reply.headerPic = 1;
		reply.reply = "谢谢，周末去看看";
		ThdRepliesAdapter<ThdRepliesEntity.ThdReplies> adapter = new ThdRepliesAdapter<ThdRepliesEntity.ThdReplies>(
				RuntimeEnvironment.getApplication(), R.layout.list_item_thdreplise, Collections.singletonList(reply));
		assertTrue(texts(adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()))).contains("谢谢，周末去看看"));
	}

	@Test
	public void sectionTapListsThreadsAndLeadsToThreadAndPosting() {
		logIn();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Gson reads the unquoted keys leniently; the one section has id 1.
		BBSEntity sections = new Gson().fromJson("{success:1,result:[{title:'烟友交流',sectionId:1}]}", BBSEntity.class);
		// The section cell's left half starts ForumThreadsActivity for that section.
		View cell = new BBSAdapter<BBSEntity.BBSObj>(host, sections.result).getView(0, null, new FrameLayout(host));
		cell.findViewById(R.id.left_layout).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(ForumThreadsActivity.class.getName(), open.getComponent().getClassName());
		ForumThreadsActivity forum = Robolectric.buildActivity(ForumThreadsActivity.class, open).setup().get();
		ListView list = refreshList(forum);
		waitUntil(() -> rows(list).contains("南阳哪家店活动多？"));
		assertTrue(texts(forum.findViewById(R.id.action_bar_title)).contains("烟友交流"));

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent thread = shadowOf(forum).getNextStartedActivity();
		assertEquals(ThreadDetailFragment.class.getName(), thread.getStringExtra(GeneralSubActivity.KEY_CLASS));
		assertEquals(801L, thread.getLongExtra(ThreadDetailFragment.KEY_POST_ID, 0));
		assertEquals("1", thread.getStringExtra(ThreadDetailFragment.KEY_POST_TYPE));

		// Logged in, the right action button opens PostThreadActivity with the section id; later,
		// without a login, it leads to the login screen instead.
		forum.findViewById(R.id.right_action_bar).performClick();
		Intent post = shadowOf(forum).getNextStartedActivity();
		assertEquals(PostThreadActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(1L, post.getLongExtra(ForumThreadsActivity.KEY_SECTION_ID, 0));
	}

	@Test
	public void postThreadWithCameraAndAlbumPhotosIsStoredWithFiles() throws Exception {
		logIn();
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick");
		// SDPATH is static, so pictures the screen saves land under the cache dir for this test.
		ImgFileUtils.SDPATH = new File(dir, "formats") + "/";
		ImgFileUtils.clearBmp();
		ActivityController<PostThreadActivity> ctl = Robolectric.buildActivity(PostThreadActivity.class,
				new Intent().putExtra("key_title", "发帖").putExtra("section_id", 1L)).setup();
		PostThreadActivity post = ctl.get();
		GridView grid = (GridView) post.findViewById(R.id.image_gridview);

		// 拍照 (没有输入框有焦点): 相机把照片写到 MyPopupWindows.path
		post.findViewById(R.id.btn_take_photo).performClick();
		// The photo button opens a popup whose take-photo entry starts the camera for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_take_photo).performClick();
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the photo where the camera would, at the path the popup handed it.
		Files.write(new File(MyPopupWindows.path).toPath(), PNG);
		returnTo(ctl, camera, null);

		// 相册: 两个文件夹里各有一张 IMG_2001.png (一张 1000x700), 选中后媒体库给出它的文件路径
		post.findViewById(R.id.btn_take_photo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_album).performClick();
		Intent album = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		ByteArrayOutputStream big = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(1000, 700, BufferedImage.TYPE_INT_RGB), "png", big);
		returnTo(ctl, album, pick(post, new File(dir, "a/IMG_2001.png"), big.toByteArray()));
		Intent second = pick(post, new File(dir, "b/IMG_2001.png"), PNG);
		returnTo(ctl, album, second);
		// 3 is the camera photo plus the two album pictures.
		assertEquals(3, grid.getAdapter().getCount());

		// 满三张不能再加; 在 PhotoActivity 里删掉第三张再选一次
		post.findViewById(R.id.btn_take_photo).performClick();
		// A fourth picture is refused with a toast.
		assertEquals(post.getString(R.string.thread_out_photo_hint), toast().trim());
		// Position 2 is the third picture; PhotoActivity deletes it and finishes, and the restart
		// refreshes the grid to 2 before it is picked again.
		grid.performItemClick(null, 2, 2);
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
		photo.findViewById(R.id.photo_delete).performClick();
		assertTrue(photo.isFinishing());
		ctl.pause().stop().restart().start().resume();
		assertEquals(2, grid.getAdapter().getCount());
		returnTo(ctl, album, second);

		// The first click only focuses the content field; the second submits.
		submit(post, R.id.edit_subject, "新帖带图", R.id.edit_content);
		submit(post, R.id.edit_content, "三张图", R.id.btn_submit);
		waitUntil(post::isFinishing);
		// A successful post empties Bimp.drr.
		assertEquals(0, Bimp.drr.size());

		// The newest post comes first in the section listing.
		ForumThreadsEntity.ForumThreadItem mine = get("api/section/getSectionPosts?sectionId=1", ForumThreadsEntity.class).result.get(0);
		assertEquals("新帖带图", mine.title);
		TheadDetailsEntity detail = get("api/section/postDetail?postId=" + mine.postId, TheadDetailsEntity.class);
		assertEquals("三张图", detail.result.content);
		assertEquals(3, detail.result.postPics.size());
		List<Integer> widths = new ArrayList<Integer>();
		for (String pic : detail.result.postPics) {
			// Reads each stored picture's width; finding 1000 shows the wide album picture was
			// kept under its shared name.
			try (InputStream in = new URL(pic).openStream()) {
				widths.add(ImageIO.read(in).getWidth());
			}
		}
		assertTrue(widths.toString(), widths.contains(1000));
	}

	@Test
	public void postThreadFragmentPostsInItsSection() throws Exception {
		logIn();
		GeneralSubActivity sub = openSub(PostThreadFragment.class, new Intent().putExtra("section_id", 2L));
		submit(sub, R.id.edit_subject, "片段发帖", R.id.edit_content);
		submit(sub, R.id.edit_content, "没有图", R.id.btn_submit);
		waitUntil(sub::isFinishing);
		assertEquals("片段发帖", get("api/section/getSectionPosts?sectionId=2", ForumThreadsEntity.class).result.get(0).title);
	}

	@Test
	public void postThreadFragmentShowsTheRefusal() {
		// No login here, so the server refuses and the submit button is enabled again.
		GeneralSubActivity sub = openSub(PostThreadFragment.class, new Intent().putExtra("section_id", 2L));
		submit(sub, R.id.edit_subject, "片段发帖", R.id.edit_content);
		submit(sub, R.id.edit_content, "没有登录", R.id.btn_submit);
		waitUntil(() -> toast().contains("请先登录"));
		assertTrue(sub.findViewById(R.id.btn_submit).isEnabled());
	}

	/** Refused and failed calls: empty title, no login, unknown section, a stopped server. */
	@Test
	public void refusedAndFailedForumCalls() {
		PostThreadActivity post = Robolectric.buildActivity(PostThreadActivity.class,
				new Intent().putExtra("section_id", 1L)).setup().get();
		// Content without a title is refused before any request, and the button stays enabled.
		String emptyError = post.getString(R.string.post_content_error);
		submit(post, R.id.edit_content, "有内容", R.id.btn_submit);
		waitUntil(() -> toast().contains(emptyError));
		assertTrue(post.findViewById(R.id.btn_submit).isEnabled());
		// 未登录: 服务器拒绝, 按钮恢复
		submit(post, R.id.edit_subject, "标题", R.id.btn_submit);
		waitUntil(() -> toast().contains("请先登录"));
		assertTrue(post.findViewById(R.id.btn_submit).isEnabled());

		// Section 99 is unknown to the backend.
		ForumThreadsActivity none = Robolectric.buildActivity(ForumThreadsActivity.class,
				new Intent().putExtra(ForumThreadsActivity.KEY_SECTION_ID, 99L)).setup().get();
		waitUntil(() -> toast().contains("版块不存在"));
		none.findViewById(R.id.right_action_bar).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());

		// 上传失败 (服务器停了): 按钮恢复可再发
		logIn();
		GeneralSubActivity sub = openSub(PostThreadFragment.class, new Intent().putExtra("section_id", 2L));
		// Stopped after the screen opens: the submit disables the button until the failure enables
		// it again.
		backend.stop();
		submit(sub, R.id.edit_subject, "标题", R.id.edit_content);
		submit(sub, R.id.edit_content, "内容", R.id.btn_submit);
		assertFalse(sub.findViewById(R.id.btn_submit).isEnabled());
		waitUntil(() -> sub.findViewById(R.id.btn_submit).isEnabled());
		// The field is reassigned so later steps reach a running backend.
		backend = Backend.start(0);
	}

	/** A reply answered with a body that is no answer (a picture) says so, and the reply can be sent again. */
	@Test
	public void replyAnsweredWithUnreadableBodyCanBeSentAgain() {
		logIn();
		GeneralSubActivity write = openSub(WrtieReplyFragment.class, new Intent().putExtra(ThreadDetailFragment.KEY_POST_ID, 801L));
		// Under pic/ the answer is a picture, so parsing the reply fails with
		// common_protocol_error and the button comes back.
		Protocol.DEFAULT_HOST = backend.baseUrl() + "pic/"; // the stand-in answers a picture there
		submit(write, R.id.edit_reply_content, "我也去过", R.id.btn_reply_publish);
		assertFalse(write.findViewById(R.id.btn_reply_publish).isEnabled());
		waitUntil(() -> write.findViewById(R.id.btn_reply_publish).isEnabled());
		assertTrue(toast().contains(write.getString(R.string.common_protocol_error)));
	}

	/** The texts of every row the list's adapter makes, on screen or not. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Builds every position with a null convertView, headers included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Types text into a field, then clicks a view (clicking a second field does nothing). */
	private static void submit(Activity activity, int field, String text, int click) {
		((EditText) activity.findViewById(field)).setText(text);
		activity.findViewById(click).performClick();
	}

	/** A gallery picture at file: the album picker hands back a uri whose DATA column is the file's path. */
	private static Intent pick(Activity activity, File file, byte[] data) throws Exception {
		// Each folder name gives its own content uri, so the two same-named files stay apart; the
		// cursor answers any column with the file's path.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		Uri uri = Uri.parse("content://album/" + file.getParentFile().getName());
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public String getString(int column) { return file.getPath(); }
			@Override public void close() {}
		});
		return new Intent().setData(uri);
	}

	/** The camera or album answers RESULT_OK; the post screen comes back in the order of Android 10 and later. */
	private static void returnTo(ActivityController<PostThreadActivity> ctl, Intent request, Intent data) {
		// Pause, stop, restart and start come first, the result is delivered, and resume comes
		// last.
		ctl.pause().stop().restart().start();
		shadowOf(ctl.get()).receiveResult(request, Activity.RESULT_OK, data);
		ctl.resume();
	}

	private <T> T get(String path, Class<T> type) throws Exception {
		// Reads the backend directly and decodes the body as UTF-8 JSON into the given type.
		try (InputStream in = new URL(backend.baseUrl() + path).openStream()) {
			return new Gson().fromJson(new String(in.readAllBytes(), "UTF-8"), type);
		}
	}
}
