/*
 * Drives the app with Robolectric as a user would: AppCase's phone launches, taps views by id or
 * text, types and presses Back, and its server answers the app's requests. Each test checks the
 * screens, dialogs, toasts, stored preferences and outgoing intents that follow. Some tests close
 * and relaunch to check what carries over between starts, such as the guide flag. Others build an
 * activity directly with ActivityController to check lifecycle cases, recreation and destruction
 * among them.
 */
package com.norvavel.happy_song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvavel.happy_song.activity.AdbigActivity;
import com.norvavel.happy_song.activity.ContactActivity;
import com.norvavel.happy_song.activity.GameActivity;
import com.norvavel.happy_song.activity.GuideActivity;
import com.norvavel.happy_song.activity.IndexActivity;
import com.norvavel.happy_song.activity.PayActivity;
import com.norvavel.happy_song.activity.SetActivity;
import com.norvavel.happy_song.service.HappyService;
import com.norvavel.happy_song.model.CoinReq;
import com.norvavel.happy_song.util.MyException;
import com.tencent.mm.sdk.openapi.WeChatStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test a job of the app, run from where the app starts it. */
public class JobsTest extends AppCase {

	@Test
	public void startChecksTheVersion() {
		// With the server reporting 1.1, a start shows the update dialog, and declining it goes on
		// to the full-screen ad.
		server.version = "1.1";
		phone.launch();
		phone.find("软件更新");
		phone.tap("暂不更新");
		assertEquals(AdbigActivity.class, phone.top().getClass());
		phone.close();
		phone.launch();
		// Accepting the update ends at a failed package check here; confirming that message also
		// goes on to the ad.
		phone.tap("更新");
		phone.find("安装包校验失败");
		phone.tap("确定");
		assertEquals(AdbigActivity.class, phone.top().getClass());
		phone.close();
		// Offline, the version check fails with a toast, and the start skips the ad and lands on
		// the guide, whose flag is not yet set.
		phone.net(false);
		phone.launch();
		assertEquals("版本校验失败", ShadowToast.getTextOfLatestToast());
		assertEquals(GuideActivity.class, phone.top().getClass());
		phone.close();
		phone.net(true);
		// an error answer, then an answer without the version: each goes on after the toast
		String[] versions = {"", null};
		for (String version : versions) {
			server.version = version;
			// The toast record is cleared each pass, so the assertion sees this launch's toast and
			// not the last one.
			ShadowToast.reset();
			phone.launch();
			assertEquals("版本校验失败", ShadowToast.getTextOfLatestToast());
			assertEquals(AdbigActivity.class, phone.top().getClass());
			phone.close();
		}
		// With 1.9 installed and 1.10 on the server the dialog still appears, which a plain text
		// comparison, where "1.10" sorts before "1.9", would not give.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		server.version = "1.10";
		phone.launch();
		phone.find("软件更新");
	}

	@Test
	public void fullScreenAdShowsFourSeconds() {
		phone.launch();
		assertEquals(AdbigActivity.class, phone.top().getClass());
		Bitmap ad = ((BitmapDrawable) ((ImageView) phone.find("ad_big_imageview")).getDrawable()).getBitmap();
		assertEquals(480, ad.getHeight());
		// At 3.5 s the ad is still up and at 4.2 s the guide has replaced it, so the switch falls
		// in between.
		phone.pass(Duration.ofMillis(3500));
		assertEquals(AdbigActivity.class, phone.top().getClass());
		phone.pass(Duration.ofMillis(700));
		assertEquals(GuideActivity.class, phone.top().getClass());
		// turned within its 4 s, the ad moves on once
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The shown bitmap goes into a new start as PNG bytes under the "bitmap" extra.
		ad.compress(Bitmap.CompressFormat.PNG, 100, png);
		ActivityController<AdbigActivity> turned = Robolectric.buildActivity(AdbigActivity.class,
				new Intent(app, AdbigActivity.class).putExtra("bitmap", png.toByteArray())).setup();
		// recreate() destroys the screen and builds a new one, as a rotation does; after 5 s
		// exactly one start is recorded, so the destroyed instance's timer did not start a screen
		// as well.
		turned.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void guideShowsOnTheFirstStartOnly() {
		// Offline, so the start skips the ad and opens the guide directly.
		phone.net(false);
		phone.launch();
		phone.tap("开始游戏");
		assertTrue(prefs.getGuide());
		assertEquals(IndexActivity.class, phone.top().getClass());
		phone.close();
		// With the flag saved and the phone still offline, the next start lands straight on the
		// home screen.
		phone.launch();
		assertEquals(IndexActivity.class, phone.top().getClass());
	}

	@Test
	public void bottomButtonsSwitchTabsAndBackTwiceQuits() throws Exception {
		// Threads alive before the home screen are noted, so only timers started by the app are
		// counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		home();
		// Threads are sampled after home() and again after returning to the main tab, since going
		// back to that tab starts timers of its own.
		Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		FragmentTabHost tabs = (FragmentTabHost) phone.top().findViewById(android.R.id.tabhost);
		phone.tap("rank_button");
		// The tags map to the buttons: rank is "second", download "third" and main "first".
		assertEquals("second", tabs.getCurrentTabTag());
		phone.tap("download_button");
		assertEquals("third", tabs.getCurrentTabTag());
		phone.tap("main_button");
		assertEquals("first", tabs.getCurrentTabTag());
		threads.addAll(Thread.getAllStackTraces().keySet());
		// The first Back only toasts a warning; a second Back right after closes the home screen,
		// and no activity is left.
		phone.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		phone.back();
		assertNull(phone.top());
		// the ad flippers' timers, of the first main tab and of the second, are all stopped
		int timers = 0;
		for (Thread thread : threads) {
			if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
				timers++;
				thread.join(1000);
				assertFalse(thread.getName(), thread.isAlive());
			}
		}
		// 4 is two timers for each of the two main tab instances; each found timer must have ended
		// within a second of the join.
		assertEquals(4, timers);
	}

	@Test
	public void nicknameIsAskedRegisteredAndLoggedIn() {
		prefs.setGuide(true);
		open(new Intent(app, IndexActivity.class));
		phone.find("输入您的昵称");
		// Confirming an empty nickname keeps the dialog open and toasts that it may not be empty.
		phone.tap("确定");
		assertEquals("昵称不为空", ShadowToast.getTextOfLatestToast());
		phone.type("user_editText", "小王");
		phone.tap("确定");
		// A valid nickname registers and logs in: the dialog closes, and the name is stored with
		// the server's uid 4 and 3 coins.
		assertNull(phone.dialog());
		assertEquals("小王", prefs.getUsername());
		assertEquals(4, prefs.getUid());
		assertEquals(3, prefs.getCoin());
		// closed while logging in, the screen takes its progress dialog with it
		synchronized (server) {
			// The screen is built and destroyed while this test holds the server's monitor; the
			// progress dialog shown by setup() must be dismissed by destroy().
			ActivityController<IndexActivity> closed = Robolectric.buildActivity(IndexActivity.class).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			closed.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
		// Runs the main looper's pending work once the monitor is released, before the test ends.
		phone.settle();
	}

	@Test
	public void mainTabShowsAdsAndOpensPayAndSettings() {
		home();
		ViewGroup ads = (ViewGroup) phone.find("ad_flipper");
		// The two top ads come from the server; the first is checked by one pixel of its loaded
		// image.
		assertEquals(2, ads.getChildCount());
		Bitmap first = ((BitmapDrawable) ((ImageView) ads.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(0xFF26A69A, first.getPixel(0, 0));
		// Tapping the flipper opens the first ad's url outside the app, which the phone records in
		// outside.
		phone.tap("ad_flipper");
		assertEquals("http://www.ad-host.example/happy_song/ad1.html",
				phone.outside.get(0).getDataString());
		// The bottom flipper holds two text entries.
		assertEquals(2, ((ViewGroup) phone.find("flipper_msg")).getChildCount());
		phone.find("新歌速递，每周更新");
		phone.tap("pay_button");
		assertEquals(PayActivity.class, phone.top().getClass());
		phone.back();
		phone.tap("set_button");
		assertEquals(SetActivity.class, phone.top().getClass());
	}

	@Test
	public void settingsMoreAppsShowsTheThirdTab() {
		home();
		FragmentTabHost tabs = (FragmentTabHost) phone.top().findViewById(android.R.id.tabhost);
		phone.tap("set_button");
		// Back from settings returns position 0, which leaves the main tab selected.
		phone.back();
		assertEquals("first", tabs.getCurrentTabTag());
		phone.tap("set_button");
		// 更多应用 returns position 1, so the home screen switches to the third tab and shows its
		// bottom button pressed.
		phone.tap("更多应用");
		assertEquals(IndexActivity.class, phone.top().getClass());
		assertEquals("third", tabs.getCurrentTabTag());
		assertTrue(phone.find("download_button").isPressed());
	}

	@Test
	public void defaultAdOpensTheContactPage() {
		// Offline, no ad loads, so the flipper keeps the default ad, and tapping it opens the
		// contact page.
		phone.net(false);
		home();
		phone.tap("ad_flipper");
		assertEquals(ContactActivity.class, phone.top().getClass());
		phone.find(app.getString(R.string.contact));
	}

	@Test
	public void gameScoresAnswersAndPausesAndGoesBack() {
		home();
		phone.tap("普通");
		assertEquals(GameActivity.class, phone.top().getClass());
		assertEquals("普通模式", text("game_textView"));
		assertEquals("第1关", text("pass_textview"));
		// One right answer scores 10 and moves on to round 2.
		play(true);
		assertEquals("当前分数 10", text("point_textview"));
		assertEquals("第2关", text("pass_textview"));
		// Pausing asks whether to go on; confirming plays the clip again.
		phone.tap("pause_button");
		phone.find("是否继续游戏");
		phone.tap("确定");
		assertNotNull(phone.playing());
		phone.back();
		assertEquals(IndexActivity.class, phone.top().getClass());
		// Back, on the screen or the key, in the second between two rounds
		String[] backs = {"back_button", null};
		for (String back : backs) {
			phone.tap("普通");
			phone.tap(answer(true));
			if (back != null) {
				phone.tap(back);
			} else {
				phone.back();
			}
			assertEquals(IndexActivity.class, phone.top().getClass());
		}
		// Two seconds after both exits no clip is playing, so the round that was pending after the
		// answer did not start once the screen had closed.
		phone.pass(Duration.ofSeconds(2));
		assertNull(phone.playing());
	}

	@Test
	public void resultShowsTheGameAndContinuesWithCoins() {
		home();
		phone.tap("普通");
		play(true);
		// A wrong answer in round 2 ends the game: the result shows 1 round and 10 points, the old
		// best of 0 and 3 coins, and 10 is stored as the new best.
		play(false);
		assertEquals("1", text("now_pass_textview"));
		assertEquals("10", text("now_point_textview"));
		assertEquals("历史最高纪录 0", text("history_point_textview"));
		assertEquals("X3", text("game_coin_textview"));
		assertEquals(10, prefs.getPoint());
		// Continuing costs 2 coins, 3 down to 1, closes the result and goes on at round 3.
		phone.tap("继续");
		assertNull(phone.dialog());
		assertEquals(1, prefs.getCoin());
		assertEquals("第3关", text("pass_textview"));
		play(false);
		// A second loss followed by 返回 goes back to the home screen.
		phone.tap("返回");
		assertEquals(IndexActivity.class, phone.top().getClass());
	}

	@Test
	public void resultSharesToWeChat() throws Exception {
		home();
		phone.tap("普通");
		play(false);
		phone.tap("分享");
		// Sharing to a friend uses scene 0 and to the timeline scene 1; the message carries the
		// share url, the title and a non-empty thumbnail.
		phone.tap("分享到微信好友");
		assertEquals(0, WeChatStandIn.lastTaken.scene);
		assertEquals(app.getString(R.string.share_url), WeChatStandIn.lastTaken.message.mediaObject.webpageUrl);
		assertEquals(app.getString(R.string.share_content), WeChatStandIn.lastTaken.message.title);
		assertTrue(WeChatStandIn.lastTaken.message.thumbData.length > 0);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		phone.tap("分享");
		phone.tap("分享到微信朋友圈");
		assertEquals(1, WeChatStandIn.lastTaken.scene);
		String[] toasts = {"取消", "发送失败", "出现异常"};
		int[] codes = {-2, -4, 5};
		// Each reply comes back as a new intent to the game screen, reusing it through SINGLE_TOP;
		// codes -2 and -4 and another code such as 5 each give their own toast.
		for (int i = 0; i < codes.length; i++) {
			open(new Intent(app, GameActivity.class).putExtra(WeChatStandIn.EXTRA_ERR_CODE, codes[i])
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void leaderboardShowsMyRankAndTheList() {
		home();
		phone.tap("rank_button");
		// The new user, with 0 points, is 4th; of the 4 rows, only the first 3 carry a medal
		// background.
		assertEquals("4", text("my_rank_textview"));
		assertEquals("小王", text("my_name_textview"));
		assertEquals("0", text("my_point_textview"));
		ViewGroup list = (ViewGroup) phone.find("rank_list");
		assertEquals(4, list.getChildCount());
		for (int i = 0; i < 4; i++) {
			ImageView medal = (ImageView) list.getChildAt(i).findViewById(R.id.rank_position_imageview);
			assertEquals(i < 3, medal.getBackground() != null);
		}
		phone.find("小明");
	}

	@Test
	public void moreAppsReportsTheLookAndOpensTheApp() {
		home();
		phone.tap("download_button");
		// The download button stays pressed and the rank button does not, marking the selected
		// tab.
		assertTrue(phone.find("download_button").isPressed());
		assertFalse(phone.find("rank_button").isPressed());
		// Tapping the app sends one look for id 1 to the server and opens the app's page outside
		// this one.
		phone.tap("开心填词");
		assertEquals(Integer.valueOf(1), server.looks.get(1));
		assertEquals("http://www.musicapp.example/apps/1.html", phone.outside.get(0).getDataString());
	}

	@Test
	public void payShowsCoinsAndHandsAnOrderToPayment() throws Exception {
		home();
		phone.tap("pay_button");
		// The count starts at the 3 coins given at login.
		assertEquals("X3", text("coin_textview"));
		phone.tap("recharge_button");
		assertEquals(HappyService.SERVER_ADDRESS + "pay.php?tradeNo=T10001",
				phone.outside.get(0).getDataString());
		phone.back();
		phone.tap("pay_button");
		assertEquals("X3", text("coin_textview"));
		// Order T10001 is unpaid, so reopening still shows 3; once the server marks it paid, the
		// next resume shows 13.
		server.markPaid("T10001");
		phone.back();
		phone.tap("pay_button");
		assertEquals("X13", text("coin_textview"));
	}

	@Test
	public void happyServiceGetsPostsAndUploads() throws Exception {
		HappyService service = new HappyService(app);
		CoinReq req = new CoinReq();
		req.setImei("860000000000001");
		// The checksum is cut from the coin request's text, so the same signature can go in a form
		// POST body.
		String checksum = req.toString().replaceAll(".*checksum=", "");
		JSONObject coin = service.doPostRequest("coin.php", "imei=860000000000001&checksum=" + checksum);
		assertEquals(3, coin.getInt("coin"));
		// Passing the request object to doRequest gives the same count as the form POST.
		assertEquals(3, service.doRequest(req).getInt("coin"));
		File file = File.createTempFile("upload", ".txt");
		Files.write(file.toPath(), "hello".getBytes());
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("name", "小王");
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", file);
		// A multipart upload with one field and one 5-byte file; the server echoes the field and
		// the file's size, and checkResult accepts the reply.
		JSONObject upload = service.uploadFile(HappyService.SERVER_ADDRESS + "upload.php", fields, files);
		service.checkResult(upload);
		assertEquals("小王", upload.getJSONObject("fields").getString("name"));
		assertEquals(5, upload.getJSONArray("files").getJSONObject(0).getInt("size"));
		files.clear();
		try {
			// With no file, checkResult throws MyException carrying the server's message.
			service.checkResult(service.uploadFile(HappyService.SERVER_ADDRESS + "upload.php", fields, files));
			throw new AssertionError("an upload with no file passed");
		} catch (MyException e) {
			assertEquals("没有收到文件", e.getMyErrorMsg());
		}
	}
}
