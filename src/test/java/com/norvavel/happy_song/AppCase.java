package com.norvavel.happy_song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvavel.happy_song.activity.IndexActivity;
import com.norvavel.happy_song.stub.Phone;
import com.norvavel.happy_song.stub.StubServer;
import com.norvavel.happy_song.util.Const;
import com.norvavel.happy_song.util.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each test: a fresh server stand-in and phone, and SharedPreferencesUtil's singleton let go, since
 * every test has an application of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {
	static final String[] ANSWERS = {"answer_one_textview", "answer_two_textview",
			"answer_three_textview", "answer_four_textview"};
	final Application app = RuntimeEnvironment.getApplication();
	StubServer server;
	Phone phone;
	SharedPreferencesUtil prefs;

	@Before
	public void start() throws Exception {
		Field instance = SharedPreferencesUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		prefs = SharedPreferencesUtil.getInstance(app);
		server = StubServer.start();
		phone = new Phone();
	}

	@After
	public void stop() {
		phone.close();
		server.stop();
	}

	String text(String target) {
		return ((TextView) phone.find(target)).getText().toString();
	}

	/** Starts the activity as the app does, from outside an activity. */
	void open(Intent intent) {
		app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		phone.settle();
	}

	/** The home screen, as after the guide, with the nickname given. */
	void home() {
		prefs.setGuide(true);
		open(new Intent(app, IndexActivity.class));
		phone.type("user_editText", "小王");
		phone.tap("确定");
		assertEquals(IndexActivity.class, phone.top().getClass());
	}

	/** The answer whose title is the clip playing, by Const, or with right false one that is not. */
	String answer(boolean right) {
		String clip = phone.playing();
		for (String answer : ANSWERS) {
			String title = text(answer);
			if (right == (clip.equals(Const.SONG.get(title)) || clip.equals(Const.SONGHARD.get(title)))) {
				return answer;
			}
		}
		fail("no such answer for " + clip);
		return null;
	}

	/** Taps the right or a wrong answer, then moves the clock past the second before the next clip. */
	void play(boolean right) {
		phone.tap(answer(right));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		phone.settle();
	}
}
