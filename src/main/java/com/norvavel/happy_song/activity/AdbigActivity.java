/*
 * Shows a full-screen image that arrives as encoded bytes for four seconds, then opens either the
 * tabbed main screen or, when the guide flag in shared preferences is false, the guide screen.
 * onCreate posts SplashHandler on a Handler with a 4000 ms delay, and onDestroy clears that
 * Handler's queue. The back key is swallowed, so the screen cannot be left early.
 */
package com.norvavel.happy_song.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.norvavel.happy_song.R;
import com.norvavel.happy_song.util.SharedPreferencesUtil;

public class AdbigActivity extends Activity{
	private SharedPreferencesUtil sharedPreferencesUtil;
	private ImageView adImageView;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adbig);
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		adImageView = (ImageView) findViewById(R.id.ad_big_imageview);
		Intent intent = getIntent();
		if (intent!=null) {
			// The "bitmap" extra holds the encoded bytes of a compressed image, and BitmapFactory
			// decodes the whole array from offset 0.
			byte[] byteArray = intent.getByteArrayExtra("bitmap");
			Bitmap  bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			adImageView.setImageBitmap(bitmap);
		}
        
		handler = new Handler();
		handler.postDelayed(new SplashHandler(), 4000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen destroyed before its 4 s are up, such as on rotation, moves on no more.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class SplashHandler implements Runnable{

		@Override
		public void run() {
			// Both branches finish this screen after starting the next, so it leaves the back
			// stack.
			if (sharedPreferencesUtil.getGuide()) {
				Intent intent = new Intent(AdbigActivity.this, IndexActivity.class);
				startActivity(intent);
				finish();
				// This is called after startActivity and finish so that the fade animations
				// replace the default transition.
				overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			}else {
				Intent intent = new Intent(AdbigActivity.this, GuideActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			}
		}
		
	}
}
