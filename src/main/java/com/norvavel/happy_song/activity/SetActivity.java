/*
 * Finishes with RESULT_OK and an int "position" extra on both exits: the more-apps button sends 1
 * and the Back key sends 0. Routing Back through back() means the caller never receives
 * RESULT_CANCELED from this screen.
 */
package com.norvavel.happy_song.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.norvavel.happy_song.R;

/**
 * Opened for result by MainFragment, which reads "position": 1 shows the more-apps tab, 0 changes
 * nothing.
 */
public class SetActivity extends Activity {
	private Button moreButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);

		moreButton = (Button) findViewById(R.id.more_button);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default Back handling, which would finish without setting the
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back(int position) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
		finish();
	}
}
