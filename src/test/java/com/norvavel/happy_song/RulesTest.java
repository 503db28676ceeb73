/*
 * Drives the game under Robolectric through the inherited phone, prefs and server fields to check
 * scoring, streak bonuses, hearts, level unlocks, paying to continue, registration, request
 * signing, reply parsing and offline messages. Most tests set stored preferences or the stub
 * server's state first, then tap through the screens and read back texts, toasts, drawables and
 * preferences. Time moves either through phone.pass, which also follows started and finished
 * activities, or by idling the main looper directly. The service and model tests instead call
 * HappyService and the response classes straight against the stub server's checksum rules.
 */
package com.norvavel.happy_song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvavel.happy_song.activity.ContactActivity;
import com.norvavel.happy_song.activity.GameActivity;
import com.norvavel.happy_song.activity.GuideActivity;
import com.norvavel.happy_song.activity.IndexActivity;
import com.norvavel.happy_song.activity.PayActivity;
import com.norvavel.happy_song.model.AdbottomReq;
import com.norvavel.happy_song.model.AdbottomResp;
import com.norvavel.happy_song.model.AdtopReq;
import com.norvavel.happy_song.model.AdtopResp;
import com.norvavel.happy_song.model.AppLookReq;
import com.norvavel.happy_song.model.AppReq;
import com.norvavel.happy_song.model.AppResp;
import com.norvavel.happy_song.model.CoinReq;
import com.norvavel.happy_song.model.CoinUseReq;
import com.norvavel.happy_song.model.LoginReq;
import com.norvavel.happy_song.model.LoginResp;
import com.norvavel.happy_song.model.RankReq;
import com.norvavel.happy_song.model.RankResp;
import com.norvavel.happy_song.model.RegisterReq;
import com.norvavel.happy_song.model.TradeReq;
import com.norvavel.happy_song.model.TradeResp;
import com.norvavel.happy_song.service.HappyService;
import com.norvavel.happy_song.stub.StubServer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest extends AppCase {

	/**
	 * Counts hearts by dividing the heart background's intrinsic width by 24, so a 72-pixel image
	 * gives 3 and no background gives 0.
	 */
	private int hearts() {
		// one_heart, two_heart and three_heart are 24, 48 and 72 pixels wide
		View heart = phone.top().findViewById(R.id.heart_imageview);
		return heart.getBackground() == null ? 0 : heart.getBackground().getIntrinsicWidth() / 24;
	}

	/**
	 * Passes time 100 ms at a time, up to 100 steps (about 10 s), until the countdown reads the
	 * given value; if it never does, it returns quietly and the next assertion reports the
	 * failure.
	 */
	private void waitForTime(String shown) {
		for (int i = 0; i < 100 && !text("time_textview").equals("倒计时 " + shown); i++) {
			phone.pass(Duration.ofMillis(100));
		}
	}

	@Test
	public void pointsByTimeLeftAndStreakBonusByLevel() {
		// 350 points open the hardest level, which the test needs before it can tap it.
		prefs.setPoint(350);
		home();
		phone.tap("变态");
		assertEquals("变态模式", text("game_textView"));
		for (int i = 0; i < 5; i++) {
			play(true);
		}
		// 5 x 10, and the streak of 5 pays 10 + 40 / 4
		assertEquals("当前分数 70", text("point_textview"));
		phone.back();
		phone.tap("普通");
		play(true);
		// Lets the countdown fall to 9 s, and later to 6 s, before the next answers, so that those
		// answers earn fewer points; the three answers together make 17.
		waitForTime("00:00:09");
		play(true);
		waitForTime("00:00:06");
		play(true);
		assertEquals("当前分数 17", text("point_textview"));
	}

	@Test
	public void streakOfFortyShowsItsAnimationAndPaysItsBonus() {
		home();
		phone.tap("普通");
		int animations = 0;
		for (int i = 1; i <= 40; i++) {
			// Notes how many toasts existed before this answer, so that only the toasts this
			// answer raised are examined.
			int shown = shadowOf(app).getShownToasts().size();
			play(true);
			for (Toast toast : shadowOf(app).getShownToasts().subList(shown, shadowOf(app).getShownToasts().size())) {
				if (toast.getView().findViewById(R.id.toast_imageview).getBackground() instanceof AnimationDrawable) {
					animations++;
					// Only the toasts at streaks 5, 20 and 40 may carry an animated image, and the
					// count after the loop requires all three to appear.
					assertTrue("animation at " + i, i == 5 || i == 20 || i == 40);
				}
			}
		}
		assertEquals(3, animations);
		assertEquals("当前分数 630", text("point_textview"));
	}

	@Test
	public void eachRoundShowsFourDifferentTitles() {
		home();
		phone.tap("普通");
		for (int i = 1; i < 200; i++) {
			Set<String> titles = new HashSet<String>();
			for (String answer : ANSWERS) {
				titles.add(text(answer));
			}
			assertEquals("第" + i + "关 " + titles, 4, titles.size());
			// Clicks the correct answer's button, whose id name is its text view's with textview
			// replaced by button, then idles the main looper one second before the next round's
			// titles are read.
			phone.find(answer(true).replace("textview", "button")).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void heartsGoByWrongAnswerTimeOutAndClipEnd() {
		prefs.setPoint(350);
		home();
		phone.tap("困难");
		// With two hearts at the start, the hard level begins at 2; the countdown reaching zero
		// costs one heart and still moves on to level 2.
		assertEquals(2, hearts());
		waitForTime("00:00:00");
		phone.pass(Duration.ofMillis(1200));
		assertEquals(1, hearts());
		assertEquals("第2关", text("pass_textview"));
		// After 13 more seconds of looper time the last heart must be gone, and find throws if the
		// continue button is not on screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		phone.settle();
		assertEquals(0, hearts());
		phone.find("go_on_button");
		phone.tap("返回");
		phone.tap("变态");
		assertEquals(3, hearts());
		// The hardest level starts with 3 hearts; one wrong answer takes one and still advances to
		// level 2.
		play(false);
		assertEquals(2, hearts());
		assertEquals("第2关", text("pass_textview"));
	}

	@Test
	public void resultSavesOnlyAHigherScoreAsBest() {
		prefs.setPoint(10);
		home();
		phone.tap("普通");
		play(true);
		// One right answer and then a wrong one does not beat the stored best of 10, so neither
		// result image is set and the stored point stays 10.
		play(false);
		assertNull(phone.find("new_record_imageview").getBackground());
		assertNull(phone.find("result_imageview").getBackground());
		assertEquals(10, prefs.getPoint());
		phone.tap("继续");
		// Continuing keeps the score, so one more right answer brings it to 20, above the stored
		// 10; that shows the new-record image, animates the result image and saves 20.
		play(true);
		play(false);
		assertEquals("20", text("now_point_textview"));
		assertNotNull(phone.find("new_record_imageview").getBackground());
		assertTrue(phone.find("result_imageview").getBackground() instanceof AnimationDrawable);
		assertEquals(20, prefs.getPoint());
	}

	@Test
	public void levelsOpenAtTwoHundredAndThreeHundredFifty() {
		prefs.setPoint(199);
		home();
		phone.tap("困难");
		assertEquals("积分达到200分后开启", ShadowToast.getTextOfLatestToast());
		// Points are changed while the index screen is showing, so each tap is checked against the
		// stored value at the moment of the tap.
		prefs.setPoint(349);
		phone.tap("变态");
		assertEquals("积分达到350分后开启", ShadowToast.getTextOfLatestToast());
		assertEquals(IndexActivity.class, phone.top().getClass());
		phone.tap("困难");
		assertEquals("困难模式", text("game_textView"));
		phone.back();
		prefs.setPoint(350);
		phone.tap("变态");
		assertEquals("变态模式", text("game_textView"));
	}

	@Test
	public void continueWithUnderTwoCoinsOffersPay() {
		// The server holds 1 coin for a new user while the phone stores 2, so the first continue
		// passes the local check but coin_use.php refuses with fewer than 2 coins.
		server.startCoins = 1;
		home();
		prefs.setCoin(2);
		phone.tap("普通");
		play(false);
		phone.tap("继续");
		assertEquals("小蝌蚪数量不足", ShadowToast.getTextOfLatestToast());
		// With 1 coin stored, the refusal comes before any request, as a dialog that leads to the
		// pay screen, which shows the server's count of 1.
		prefs.setCoin(1);
		phone.tap("继续");
		phone.find("小蝌蚪数量不足，去充值吧");
		phone.tap("确定");
		assertEquals(PayActivity.class, phone.top().getClass());
		assertEquals("X1", text("coin_textview"));
	}

	@Test
	public void rankRegistersTheStoredNicknameOnAnUnknownPhone() throws Exception {
		prefs.setGuide(true);
		prefs.setUsername("小王");
		// With the server down at start, no registration or dialog happens and uid stays 0.
		server.stop();
		open(new Intent(app, IndexActivity.class));
		assertNull(phone.dialog());
		assertEquals(0, prefs.getUid());
		server = StubServer.start();
		phone.tap("rank_button");
		// The stub server gives a new user uid users.size() + 1, so 4 is the next uid after the
		// players loaded from its data file.
		assertEquals(4, prefs.getUid());
		assertEquals("小王", prefs.getUsername());
	}

	@Test
	public void requestsAreSignedAndATamperedOneIsRefused() throws Exception {
		HappyService service = new HappyService(app);
		RegisterReq register = new RegisterReq();
		register.setImei("860000000000099");
		register.setName("小王 +1");
		register.setPhone("+8613800000000");
		LoginReq login = new LoginReq();
		login.setImei("860000000000099");
		login.setPoint(30);
		RankReq rank = new RankReq();
		rank.setUid(2);
		rank.setPoint(600);
		AppLookReq look = new AppLookReq();
		look.setAid(2);
		CoinReq coin = new CoinReq();
		coin.setImei("860000000000001");
		CoinUseReq use = new CoinUseReq();
		use.setImei("860000000000001");
		TradeReq trade = new TradeReq();
		trade.setImei("860000000000001");
		Object[] reqs = {register, login, rank, new AdtopReq(), new AdbottomReq(), new AppReq(), look, coin, use, trade};
		for (Object req : reqs) {
			String query = req.toString();
			assertEquals(query, 0, service.doRequest(query).getInt("errno"));
			// The stub server's checksum covers appid, version and the signed fields, so changing
			// only the version must give the checksum error.
			String tampered = query.replace("version=1.0", "version=1.1");
			assertEquals(tampered, "校验失败", service.doRequest(tampered).getString("errmsg"));
		}
		LoginResp loggedIn = new LoginResp();
		// Logging in afterwards returns the name registered in the loop and its point of 30.
		loggedIn.setParams(service.doRequest(login));
		assertEquals("小王 +1", loggedIn.getName());
		assertEquals(30, loggedIn.getPoint());
		RankResp ranked = new RankResp();
		ranked.setParams(service.doRequest(rank));
		// A point of 600 ranks uid 2 first, so the first name in the list is uid 2's.
		assertEquals(1, ranked.getRank());
		assertEquals("阿花", ranked.getRankList().get(0).getName());
		assertEquals(Integer.valueOf(1), server.looks.get(2));
		// The loop's coin_use request already took 2 of the user's 3 starting coins, so 1 remains,
		// and a further use fails with 10005 because fewer than 2 are left.
		assertEquals(1, service.doRequest(coin).getInt("coin"));
		assertEquals(10005, service.doRequest(use).getInt("errno"));
	}

	@Test
	public void repliesWithAnErrorOrAnEmptyList() throws Exception {
		JSONObject error = new JSONObject().put("errno", 10003).put("errmsg", "用户未注册");
		LoginResp login = new LoginResp();
		// An error reply leaves every data field null, lists included.
		login.setParams(error);
		assertEquals(10003, login.getErrno());
		assertEquals("用户未注册", login.getErrorMsg());
		assertNull(login.getName());
		TradeResp trade = new TradeResp();
		trade.setParams(error);
		assertNull(trade.getTradeNo());
		AdtopResp adtop = new AdtopResp();
		adtop.setParams(error);
		assertNull(adtop.getAdList());
		// An empty list, whether sent as "" or as an empty array, must give an empty list, and the
		// rank is still read.
		JSONObject empty = new JSONObject().put("errno", 0).put("errmsg", "").put("rank", 3)
				.put("adtopList", "").put("adbottomList", new JSONArray()).put("appList", "").put("rankList", "");
		adtop.setParams(empty);
		AdbottomResp adbottom = new AdbottomResp();
		adbottom.setParams(empty);
		AppResp apps = new AppResp();
		apps.setParams(empty);
		RankResp rank = new RankResp();
		rank.setParams(empty);
		assertEquals(0, adtop.getAdList().size() + adbottom.getAdList().size() + apps.getAppList().size()
				+ rank.getRankList().size());
		assertEquals(3, rank.getRank());
	}

	@Test
	public void anEmptyAdListShowsTheDefaultAd() throws Exception {
		// With no top ads, the flipper shows the default ad, and tapping it opens ContactActivity.
		server.data.put("adtopList", new JSONArray());
		home();
		phone.tap("ad_flipper");
		assertEquals(ContactActivity.class, phone.top().getClass());
	}

	@Test
	public void offlineScreensSayCheckTheNetwork() {
		phone.net(false);
		phone.launch();
		assertEquals("版本校验失败", ShadowToast.getTextOfLatestToast());
		assertEquals(GuideActivity.class, phone.top().getClass());
		phone.tap("开始游戏");
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		phone.type("user_editText", "小王");
		phone.tap("确定");
		assertEquals("小王", prefs.getUsername());
		assertEquals(0, prefs.getUid());
		// Offline, the flipper holds only the default ad.
		assertEquals(1, ((android.view.ViewGroup) phone.find("ad_flipper")).getChildCount());
		ShadowToast.reset();
		phone.tap("rank_button");
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		phone.tap("download_button");
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		phone.tap("main_button");
		phone.tap("pay_button");
		ShadowToast.reset();
		phone.tap("recharge_button");
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		phone.back();
		// Two stored coins pass the local check, so continuing reaches the network and the game
		// screen stays on top.
		prefs.setCoin(2);
		phone.tap("普通");
		play(false);
		phone.tap("继续");
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(GameActivity.class, phone.top().getClass());
	}
}
