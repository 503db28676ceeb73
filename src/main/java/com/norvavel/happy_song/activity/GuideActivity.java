/*
 * Marks the guide as seen in the shared preferences when its button is tapped, then opens the home
 * screen in its place with a fade.
 */
package com.norvavel.happy_song.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvavel.happy_song.R;
import com.norvavel.happy_song.util.SharedPreferencesUtil;

/**
 * Shown on the first start only: its button marks the guide as seen and opens the home screen.
 */
public class GuideActivity extends Activity {
	private SharedPreferencesUtil sharedPreferencesUtil;
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);

		startButton = (Button) findViewById(R.id.start_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is saved before anything else, so a later start no longer shows this
				// screen even if the user quits right away.
				sharedPreferencesUtil.setGuide(true);
				Intent intent = new Intent(GuideActivity.this, IndexActivity.class);
				startActivity(intent);
				// finish() takes the guide off the back stack, so Back on the home screen never
				// returns here; the fade replaces the default animation of this start and close.
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
	}
}
