// Stand-in for the phone, the app's host, under Robolectric: it starts the launcher activity, runs
// the activities the app starts in its own package, lets time pass, and reads a user's commands.
package com.norvavel.happy_song.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class Phone {
	/**
	 * Every run reports this one device id; a real phone reports its own.
	 */
	private static final String IMEI = "860000000000009";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) app
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	private final NetworkInfo network = connectivity.getActiveNetworkInfo();
	private final List<Running> stack = new ArrayList<Running>();
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/** The intents for outside the app, such as a URL to view, in the order they came. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private Toast shownToast;

	/** An activity on the stack, the request code that asked for its result, and whether it is stopped. */
	private static class Running {
		ActivityController<? extends Activity> controller;
		Integer request;
		boolean stopped;
	}

	public Phone() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// Robolectric's MediaPlayer is told each raw clip's length; a clip is AMR-NB: "#!AMR\n",
		// then 20 ms frames, each a header byte whose type gives the frame's size.
		int[] sizes = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
		for (Field field : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
			InputStream in = app.getResources().openRawResource(field.getInt(null));
			byte[] clip = in.readAllBytes();
			in.close();
			int frames = 0;
			for (int i = 6; i < clip.length; i += 1 + sizes[(clip[i] >> 3) & 15]) {
				frames++;
			}
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ app.getPackageName() + "/" + field.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(frames * 20, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Starts the activity of the manifest's MAIN / LAUNCHER filter, as the launcher does. */
	public void launch() {
		app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The dialog shown last by the activity on top and still open, or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (shown.get(i).isShowing() && owner == top()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The raw clip playing now, such as "a17", or null. */
	public String playing() {
		for (int i = players.size() - 1; i >= 0; i--) {
			if (players.get(i).getState() == ShadowMediaPlayer.State.STARTED) {
				return app.getResources().getResourceEntryName(players.get(i).getSourceResId());
			}
		}
		return null;
	}

	public View find(String target) {
		View view = find(window().getDecorView(), target);
		if (view == null) {
			throw new NoSuchElementException("no view \"" + target + "\" on the screen");
		}
		return view;
	}

	/** A finger's tap on the middle of the view. */
	public void tap(String target) {
		View root = window().getDecorView();
		View view = find(target);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		pass(Duration.ofMillis(100));
	}

	public void type(String target, String text) {
		((EditText) find(target)).setText(text);
		settle();
	}

	/** The Back key, to the open dialog or else to the activity on top. */
	public void back() {
		Window.Callback target = window().getCallback();
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	public void net(boolean on) {
		shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
	}

	/** Lets the time pass: the loopers and Robolectric's clock move with the wall clock. */
	public void pass(Duration time) {
		for (long ms = 0; ms < time.toMillis(); ms += 50) {
			sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
		}
		settle();
	}

	/** Turns the phone off: every activity stops and is destroyed, the top one first. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).stopped) {
				stack.get(i).controller.pause().stop();
			}
			stack.remove(i).controller.destroy();
		}
	}

	/** Runs the main looper until no task is left and no activity starts or finishes. */
	public void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0; quiet < 3;) {
			sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			boolean busy = follow() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Shows the activities the app started and takes away those that finished. */
	private boolean follow() {
		boolean changed = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			changed = true;
			IntentForResult forResult = top() == null ? null
					: shadowOf(top()).peekNextStartedActivityForResult();
			Running started = new Running();
			if (forResult != null && forResult.intent.filterEquals(intent)) {
				shadowOf(top()).getNextStartedActivityForResult();
				started.request = forResult.requestCode;
			}
			ComponentName component = intent.getComponent();
			// An intent for another package is only recorded and printed here, whereas a phone
			// would start the matching activity of that other app.
			if (component == null || !component.getPackageName().equals(app.getPackageName())) {
				System.out.println("[intent for outside the app] " + intent.toUri(0));
				outside.add(intent);
				continue;
			}
			if (top() != null && top().getClass().getName().equals(component.getClassName())
					&& (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
				stack.get(stack.size() - 1).controller.newIntent(intent);
				continue;
			}
			try {
				started.controller = Robolectric.buildActivity(
						Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			Running below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null && !below.stopped) {
				below.controller.pause();
			}
			stack.add(started);
			started.controller.setup();
			if (below != null && !below.stopped) {
				below.controller.stop();
				below.stopped = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Running done = stack.get(i);
			if (!done.controller.get().isFinishing()) {
				continue;
			}
			changed = true;
			stack.remove(i);
			if (!done.stopped) {
				done.controller.pause();
			}
			if (i == stack.size() && i > 0 && stack.get(i - 1).stopped) {
				Running below = stack.get(i - 1);
				below.controller.restart();
				if (done.request != null) {
					shadowOf(below.controller.get()).callOnActivityResult(done.request,
							shadowOf(done.controller.get()).getResultCode(),
							shadowOf(done.controller.get()).getResultIntent());
				}
				below.controller.resume();
				below.stopped = false;
			}
			if (!done.stopped) {
				done.controller.stop();
			}
			done.controller.destroy();
		}
		return changed;
	}

	/** The window on top: the open dialog's, or else the top activity's. */
	private Window window() {
		if (top() == null) {
			throw new NoSuchElementException("the app is closed");
		}
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow() : top().getWindow();
	}

	private static View find(View view, String target) {
		if (!view.isShown()) {
			return null;
		}
		if (target.equals(name(view))
				|| view instanceof TextView && target.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), target);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view's id name, for the app's own ids only. */
	private static String name(View view) {
		try {
			return view.getId() == View.NO_ID || !view.getResources().getResourcePackageName(view.getId())
					.equals(view.getContext().getPackageName()) ? null
							: view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The screen as text: the activity on top, its open dialog, the newest toast, the views shown. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		if (top() == null) {
			return "(the app is closed)\n";
		}
		out.append("== ").append(top().getClass().getSimpleName()).append('\n');
		if (dialog() != null) {
			out.append("-- dialog\n");
		}
		describe(window().getDecorView(), out);
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != shownToast) {
			shownToast = ShadowToast.getLatestToast();
			out.append("toast: ");
			if (shownToast.getView() == null) {
				out.append(ShadowToast.getTextOfLatestToast()).append('\n');
			} else {
				out.append('\n');
				describe(shownToast.getView(), out);
			}
		}
		if (playing() != null) {
			out.append("playing raw/").append(playing()).append('\n');
		}
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = name(view);
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		if (view instanceof ImageView) {
			Drawable image = ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable()
					: view.getBackground();
			int resource = image == null ? 0 : shadowOf(image).getCreatedFromResId();
			text = resource > 0 ? "[" + view.getResources().getResourceEntryName(resource) + "]" : "";
		}
		if (name != null || !text.isEmpty()) {
			out.append("  ").append(name == null ? "" : name)
					.append(text.isEmpty() ? "" : " \"" + text + "\"")
					.append(view.isPressed() ? " (pressed)" : "").append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** A picture of the screen: the activity and, over it, its open dialog. */
	public void shot(String file) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog() != null) {
			View over = dialog().getWindow().getDecorView();
			canvas.translate((root.getWidth() - over.getWidth()) / 2f,
					(root.getHeight() - over.getHeight()) / 2f);
			over.draw(canvas);
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** One command of a user; false when nothing was done. */
	public boolean command(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 3);
		switch (words[0]) {
		case "tap":
			tap(line.trim().substring(3).trim());
			return true;
		case "type":
			type(words[1], words.length > 2 ? words[2] : "");
			return true;
		case "back":
			back();
			return true;
		case "wait":
			pass(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
			return true;
		case "net":
			net(words[1].equals("on"));
			return true;
		case "shot":
			shot(words[1]);
			System.out.println("saved " + words[1]);
			return true;
		case "":
			return false;
		default:
			System.out.println("unknown command: " + words[0]
					+ " (tap, type, back, wait, net, shot, quit)");
			return false;
		}
	}

	/** The start command: the app on this phone, driven from standard input. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {
		@Test
		public void run() throws Exception {
			StubServer server = StubServer.start();
			try {
				Phone phone = new Phone();
				phone.launch();
				System.out.print(phone.screen());
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
				for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
					System.out.println("> " + line);
					try {
						if (phone.command(line)) {
							System.out.print(phone.screen());
						}
					} catch (RuntimeException e) {
						System.out.println(e.getMessage());
					}
				}
				phone.close();
			} finally {
				server.stop();
			}
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
