package com.norvavel.happy_song.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norvavel.happy_song.R;

/**
 * How to reach us about advertising; opened from the default top ad.
 */
public class ContactActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
	}
}
