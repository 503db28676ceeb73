/*
 * Runs one session of a song-guessing game: a raw audio clip plays and the player picks its title
 * from four answer buttons before a countdown runs out. The difficulty level from the launching
 * intent chooses the song set, the number of hearts, the bonus scale and the point at which a
 * timeout fires. init shuffles the song list and installs the handlers. playMp3 then starts each
 * round, fills the answers and schedules a one-second TimerTask that only posts tick messages to
 * the main-thread handler. A round ends on a click, on a countdown timeout or when the clip
 * completes; each path either queues the next round or shows the result dialog. The result dialog
 * offers WeChat sharing, quitting, or spending coins through a server request to keep playing.
 */
package com.norvavel.happy_song.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.norvavel.happy_song.R;
import com.norvavel.happy_song.model.CoinUseReq;
import com.norvavel.happy_song.model.CoinUseResp;
import com.norvavel.happy_song.service.HappyService;
import com.norvavel.happy_song.util.CommonUtil;
import com.norvavel.happy_song.util.Const;
import com.norvavel.happy_song.util.SharedPreferencesUtil;
import com.norvavel.happy_song.util.VibratorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that share results sent back by the WeChat SDK arrive in
 * onResp.
 */
public class GameActivity extends Activity implements IWXAPIEventHandler{
	private TextView titleTextView;
	private TextView passTextView;
	private TextView pointTextView;
	private TextView timeTextView;
	private Button pauseButton;
	private Button backButton;
	private TextView answerOneTextView;
	private TextView answerTwoTextView;
	private TextView answerThreeTextView;
	private TextView answerFourTextView;
	private Button answerOneButton;
	private Button answerTwoButton;
	private Button answerThreeButton;
	private Button answerFourButton;
	private ImageView videoBigImageview;
	private AnimationDrawable videoBigAnimation;
	private ImageView videoSmallImageview;
	private AnimationDrawable videoSmallAnimation;
	private ImageView heartImageview;
	/**
	 * Player for the current round. It is non-null only while a round is in progress, and the
	 * pause and answer handlers use that as their round-active test. Every path that ends a round
	 * therefore releases it and sets it to null.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * A new daemon Timer is created before each schedule call, while mTimerTask is the single tick
	 * task that gets cancelled to stop the countdown.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private HappyService happyService;
	/**
	 * Shuffled pairs for this session: the key is the title shown on and compared against the
	 * answer buttons, and the value names the audio file under res/raw.
	 */
	private ArrayList<Map.Entry<String,String>> songDataList;
	private SharedPreferencesUtil sharedPreferencesUtil;
	/**
	 * 当前歌曲位置
	 */
	private int songindex = 0;
	/**
	 * End-of-game dialog built by result(); it is kept in a field so a successful coin purchase
	 * can dismiss it before the next round.
	 */
	private  AlertDialog resultAlert;
	/**
	 * 时间
	 */
	private int time = 10;
	/**
	 * 最大时间
	 */
	private int maxTime = 0;
	/**
	 * 心
	 */
	private int heart = 0;
	/**
	 * level 额外分数每关增加
	 */
	private int levelpoint = 0;
	/**
	 * 分数
	 */
	private int point = 0;
	/**
	 * 连对次数
	 */
	private int bingo = 0;
	
	/**
	 * Difficulty 1, 2 or 3, parsed in init from the "level" string extra; it stays 0 when the
	 * intent has no extras.
	 */
	private int level;
	
	/**
	 * 微信分享
	 */
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before playMp3, because playMp3 reads the shuffled songDataList and writes
		// to the answer views that init looks up. The first round therefore starts as soon as the
		// activity is created.
		setContentView(R.layout.game);
		songDataList = new ArrayList<Map.Entry<String,String>>();
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		happyService = new HappyService(this);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// Passing the launching intent to the SDK means an intent that carries a share response is
		// dispatched to onResp.
		api.handleIntent(getIntent(), this);
		api.registerApp("YOUR_WECHAT_APP_ID");
		init();
		playMp3();
		
		// The singing images get their AnimationDrawable backgrounds here but are started only in
		// onWindowFocusChanged, because an AnimationDrawable started before its view is attached
		// to a window may not run.
		videoBigImageview = (ImageView) findViewById(R.id.video_big_imageview);
		videoBigImageview.setBackgroundResource(R.anim.sing_big);
		videoBigAnimation = (AnimationDrawable) videoBigImageview.getBackground();
		
		videoSmallImageview = (ImageView) findViewById(R.id.video_small_imageview);
		videoSmallImageview.setBackgroundResource(R.anim.sing_small);
		videoSmallAnimation = (AnimationDrawable) videoSmallImageview.getBackground();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored with setIntent and handed to the SDK again, so responses that
		// arrive by reusing the activity also reach onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Both animations are started on every focus change, gained or lost, and the superclass is
		// always told the window has focus.
		super.onWindowFocusChanged(true);
		videoBigAnimation.start();
		videoSmallAnimation.start();
	}

	/**
	 * Created on the main thread, so messages posted from the Timer thread are handled where views
	 * may be changed. A message with what 1 is a one-second tick, what 2 starts the next round,
	 * and other values are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The label shows time minus maxTime, so every level counts down to 00:00:00; for
				// example, on level 2 (maxTime 5) a time of 8 shows 00:00:03.
				timeTextView.setText("倒计时 "+getTimer(time));
				// The check runs before the decrement. With maxTime 0 the ticks show 10 down to 0
				// and the timeout fires on the eleventh tick, about 11 seconds after the clip
				// starts; with maxTime 5 it fires on the sixth tick.
				if(time == maxTime){
					// time_out costs a heart and, when the last heart is gone, releases the player
					// and shows the result itself. That is why the advance below runs only while
					// heart is still above zero.
					time_out();
					if (heart > 0) {
						mediaPlayer.release();
						mediaPlayer = null;
						// songindex is advanced before the bounds check, so it equals the number
						// of rounds played when the list runs out and the game ends with hearts
						// left.
						songindex++;
						mTimer = new Timer(true);
						// Cancelling the tick task stops further ticks for the finished round;
						// playMp3 schedules a new one.
						if (mTimer != null && mTimerTask != null) {
							mTimerTask.cancel();
						}
						if(songindex < songDataList.size()){
				        	Message message = new Message();
							message.what = 2;
							// The one-second delay leaves time for the feedback toast before
							// message 2 starts the next clip.
							handler.sendMessageDelayed(message, 1000);
				        }else{
				        	result();
				        }
					}
				}
				// After a timeout the tick task is cancelled, so this leaves time one below
				// maxTime until message 2 resets it to 10.
				time--;
				break;
			case 2:
				playMp3();
				// playMp3 already sets time to 10; resetting it and the label here shows the full
				// countdown at once instead of waiting for the first tick.
				time = 10;
				timeTextView.setText("倒计时 "+getTimer(time));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void init() {
		// Wires the pause and back buttons, reads the level, fills and shuffles songDataList,
		// applies the font and installs the four answer handlers; nothing is played here.
		pauseButton = (Button) findViewById(R.id.pause_button);
		// Pausing stops the clip and the tick task and shows a dialog that cannot be cancelled, so
		// its confirm button is the only way out. Confirming restarts the clip and schedules a
		// fresh tick task, and because time is left unchanged the countdown resumes where it
		// stopped.
		pauseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mediaPlayer != null){
					mediaPlayer.pause();
					mTimer = new Timer(true);
					if (mTimer != null && mTimerTask != null) {
						mTimerTask.cancel();
					}
					Dialog alertDialog = new AlertDialog.Builder(GameActivity.this)   
			            .setTitle("暂停状态")   
			            .setMessage("是否继续游戏")    
			            .setIcon(R.drawable.ic_launcher)    
			            .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
			                public void onClick(DialogInterface dialog, int which) {   
			                	if(mediaPlayer != null){
		                    		mediaPlayer.start();
		                    		mTimer = new Timer(true);
		                    		if (mTimer != null && mTimerTask != null) {
		                    			mTimerTask.cancel();
		                    		}
		                    		mTimerTask = new TimerTask() {
		                    			@Override
		                    			public void run() {
		                    				Message message = new Message();
		                    				message.what = 1;
		                    				handler.sendMessage(message);
		                    			}
		                    		};
		                    		mTimer.schedule(mTimerTask, 1000, 1000);
		                    	}
			                }   
			            }).setCancelable(false).create();
					alertDialog.show();
				}
			}
		});
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Releases the player, if a round is playing, and stops ticking and the next round
				// before returning position 0 to the caller.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				handler.removeMessages(2);
				mTimer = new Timer(true);
        		if (mTimer != null && mTimerTask != null) {
        			mTimerTask.cancel();
        		}
				Intent intent = new Intent();
				// Position 0 is returned to the caller here and on every other quit path; position
				// 1 is used only when the player lacks coins and agrees to top up.
				intent.putExtra("position", 0);
 		    	setResult(RESULT_OK, intent);
 		    	finish();
			}
		});
		
		// level arrives as a String extra and is parsed. Extras without a "level" key make
		// parseInt throw NumberFormatException. A value other than 1, 2 or 3 leaves songDataList
		// empty, so the first songDataList.get in playMp3 throws IndexOutOfBoundsException.
		if (getIntent().getExtras() != null) {
 		    level = Integer.parseInt(getIntent().getExtras().getString("level"));
 		}
		
		heartImageview = (ImageView) findViewById(R.id.heart_imageview);
		titleTextView = (TextView) findViewById(R.id.game_textView);
		// Each level sets the title, the bonus scale levelpoint, the timeout point maxTime and the
		// starting hearts. Level 1 uses 0, 0 and one heart; level 2 uses 20, 5 and two hearts;
		// level 3 uses 40, 0 and three hearts and takes its songs from Const.SONGHARD instead of
		// Const.SONG.
		if(level == 1){
			titleTextView.setText("普通模式");
			levelpoint = 0;
			maxTime = 0;
			heart = 1;
			heartImageview.setBackgroundResource(R.drawable.one_heart);
			for (Map.Entry<String, String> entry : Const.SONG.entrySet()) {
				songDataList.add(entry);
			}
			// Swaps each index i with a random index j drawn from 1 to size-1, so j is never 0;
			// for example, with five songs j is 1, 2, 3 or 4.
			for(int i=0;i<songDataList.size();i++){
				int j = (int) (Math.random()*(songDataList.size()-1)+1);
				Map.Entry<String, String> entry = songDataList.get(i);
				songDataList.set(i, songDataList.get(j));
				songDataList.set(j, entry);
			}
		}else if(level == 2){
			titleTextView.setText("困难模式");
			levelpoint = 20;
			maxTime = 5;
			heart = 2;
			heartImageview.setBackgroundResource(R.drawable.two_heart);
			for (Map.Entry<String, String> entry : Const.SONG.entrySet()) {
				songDataList.add(entry);
			}
			for(int i=0;i<songDataList.size();i++){
				int j = (int) (Math.random()*(songDataList.size()-1)+1);
				Map.Entry<String, String> entry = songDataList.get(i);
				songDataList.set(i, songDataList.get(j));
				songDataList.set(j, entry);
			}
		}else if(level == 3){
			titleTextView.setText("变态模式");
			levelpoint = 40;
			maxTime = 0;
			heart = 3;
			heartImageview.setBackgroundResource(R.drawable.three_heart);
			for (Map.Entry<String, String> entry : Const.SONGHARD.entrySet()) {
				songDataList.add(entry);
			}
			for(int i=0;i<songDataList.size();i++){
				int j = (int) (Math.random()*(songDataList.size()-1)+1);
				Map.Entry<String, String> entry = songDataList.get(i);
				songDataList.set(i, songDataList.get(j));
				songDataList.set(j, entry);
			}
		}
		
		// The score, round, timer and answer labels all use the font bundled at
		// assets/fonts/game.ttf.
		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/game.ttf");
		passTextView = (TextView) findViewById(R.id.pass_textview);
		passTextView.setTypeface(typeface);
		pointTextView = (TextView) findViewById(R.id.point_textview);
		pointTextView.setTypeface(typeface);
		timeTextView = (TextView) findViewById(R.id.time_textview); 
		timeTextView.setTypeface(typeface);
		timeTextView.getPaint().setFakeBoldText(true);
		
		answerOneTextView = (TextView) findViewById(R.id.answer_one_textview);
		answerOneTextView.setTypeface(typeface);
		answerTwoTextView = (TextView) findViewById(R.id.answer_two_textview);
		answerTwoTextView.setTypeface(typeface);
		answerThreeTextView = (TextView) findViewById(R.id.answer_three_textview);
		answerThreeTextView.setTypeface(typeface);
		answerFourTextView = (TextView) findViewById(R.id.answer_four_textview);
		answerFourTextView.setTypeface(typeface);
		
		answerOneButton = (Button) findViewById(R.id.answer_one_button);
		answerOneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicks are ignored between rounds, while mediaPlayer is null. A correct pick
				// scores by the time left: more than 8 gives 10, 6 to 8 gives 5, 1 to 5 gives 2,
				// and 0 or less gives nothing.
				if(mediaPlayer != null){
					Map.Entry<String, String> entry = songDataList.get(songindex);
					// Correctness is decided only by comparing this button's label text with the
					// key of the entry at songindex.
					if(answerOneTextView.getText().toString().equals(entry.getKey())){
						if(time>8){
							point = point+10;
						}else if(time>5){
							point = point+5;
						}else if(time>0){
							point = point+2;
						}
						// bingo counts consecutive correct answers and resets to 0 on a wrong one.
						// At a streak of 5, and at every multiple of 20 up to 200, a one-off bonus
						// is added. For example, on level 2 (levelpoint 20) a fifth straight
						// correct answer with time 9 adds 10 + 10 + 20/4 = 25.
						bingo = bingo + 1;
						if(bingo == 5){
							point = point + 10 + levelpoint/4;
						}
						if(bingo == 20){
							// From a streak of 20 the bonus grows with both streak and level: at
							// 20 it is 60 + levelpoint, so 100 on level 3. Streaks beyond 200 earn
							// no further bonus.
							point = point + 60 + levelpoint*1;
						}
						if(bingo == 40){
							point = point + 160 + levelpoint*2;
						}
						if(bingo == 60){
							point = point + 300 + levelpoint*3;
						}
						if(bingo == 80){
							point = point + 480 + levelpoint*4;
						}
						if(bingo == 100){
							point = point + 700 + levelpoint*5;
						}
						if(bingo == 120){
							point = point + 960 + levelpoint*6;
						}
						if(bingo == 140){
							point = point + 1260 + levelpoint*7;
						}
						if(bingo == 160){
							point = point + 1600 + levelpoint*8;
						}
						if(bingo == 180){
							point = point + 1980 + levelpoint*9;
						}
						if(bingo == 200){
							point = point + 2400 + levelpoint*10;
						}
						// right_count shows the streak animation only at the same milestone counts
						// that earn a bonus.
						right_count(bingo);
						answer_right();
						pointTextView.setText("当前分数 "+point);
					}else{
						// answer_error takes a heart and, if none remain, releases the player and
						// shows the result. heart is then 0, so the advance below is skipped and
						// mediaPlayer is not touched again.
						answer_error();
						bingo = 0;
					}
					// With hearts left, the round ends here: the clip is released and the tick
					// task cancelled. Then either the next round is queued one second later or,
					// after the last song, the result is shown.
					if(heart > 0){
				        mediaPlayer.release();
				        mediaPlayer = null;
				        songindex++;
				        mTimer = new Timer(true);
				        if (mTimer != null && mTimerTask != null) {
				        	mTimerTask.cancel();
				        }
				        if(songindex < songDataList.size()){
				        	Message message = new Message();
							message.what = 2;
							handler.sendMessageDelayed(message, 1000);
				        }else{
				        	result();
				        }
					}
				}
			}
		});
		
		answerTwoButton = (Button) findViewById(R.id.answer_two_button);
		// Same scoring and round handling as the first answer button, checked against the second
		// label.
		answerTwoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mediaPlayer != null){
					Map.Entry<String, String> entry = songDataList.get(songindex);
					if(answerTwoTextView.getText().toString().equals(entry.getKey())){
						if(time>8){
							point = point+10;
						}else if(time>5){
							point = point+5;
						}else if(time>0){
							point = point+2;
						}
						bingo = bingo + 1;
						if(bingo == 5){
							point = point + 10 + levelpoint/4;
						}
						if(bingo == 20){
							point = point + 60 + levelpoint*1;
						}
						if(bingo == 40){
							point = point + 160 + levelpoint*2;
						}
						if(bingo == 60){
							point = point + 300 + levelpoint*3;
						}
						if(bingo == 80){
							point = point + 480 + levelpoint*4;
						}
						if(bingo == 100){
							point = point + 700 + levelpoint*5;
						}
						if(bingo == 120){
							point = point + 960 + levelpoint*6;
						}
						if(bingo == 140){
							point = point + 1260 + levelpoint*7;
						}
						if(bingo == 160){
							point = point + 1600 + levelpoint*8;
						}
						if(bingo == 180){
							point = point + 1980 + levelpoint*9;
						}
						if(bingo == 200){
							point = point + 2400 + levelpoint*10;
						}
						right_count(bingo);
						answer_right();
						pointTextView.setText("当前分数 "+point);
					}else{
						answer_error();
						bingo = 0;
					}
					if(heart > 0){
						mediaPlayer.release();
				        mediaPlayer = null;
				        songindex++;
				        mTimer = new Timer(true);
				        if (mTimer != null && mTimerTask != null) {
				        	mTimerTask.cancel();
				        }
				        if(songindex < songDataList.size()){
				        	Message message = new Message();
							message.what = 2;
							handler.sendMessageDelayed(message, 1000);
				        }else{
				        	result();
				        }
					}
				}
			}
		});
		
		answerThreeButton = (Button) findViewById(R.id.answer_three_button);
		// Same scoring and round handling, checked against the third label.
		answerThreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mediaPlayer != null){
					Map.Entry<String, String> entry = songDataList.get(songindex);
					if(answerThreeTextView.getText().toString().equals(entry.getKey())){
						if(time>8){
							point = point+10;
						}else if(time>5){
							point = point+5;
						}else if(time>0){
							point = point+2;
						}
						bingo = bingo + 1;
						if(bingo == 5){
							point = point + 10 + levelpoint/4;
						}
						if(bingo == 20){
							point = point + 60 + levelpoint*1;
						}
						if(bingo == 40){
							point = point + 160 + levelpoint*2;
						}
						if(bingo == 60){
							point = point + 300 + levelpoint*3;
						}
						if(bingo == 80){
							point = point + 480 + levelpoint*4;
						}
						if(bingo == 100){
							point = point + 700 + levelpoint*5;
						}
						if(bingo == 120){
							point = point + 960 + levelpoint*6;
						}
						if(bingo == 140){
							point = point + 1260 + levelpoint*7;
						}
						if(bingo == 160){
							point = point + 1600 + levelpoint*8;
						}
						if(bingo == 180){
							point = point + 1980 + levelpoint*9;
						}
						if(bingo == 200){
							point = point + 2400 + levelpoint*10;
						}
						right_count(bingo);
						answer_right();
						pointTextView.setText("当前分数 "+point);
					}else{
						answer_error();
						bingo = 0;
					}
					if(heart > 0){
				        mediaPlayer.release();
				        mediaPlayer = null;
				        songindex++;
				        mTimer = new Timer(true);
				        if (mTimer != null && mTimerTask != null) {
				        	mTimerTask.cancel();
				        }
				        if(songindex < songDataList.size()){
				        	Message message = new Message();
							message.what = 2;
							handler.sendMessageDelayed(message, 1000);
				        }else{
				        	result();
				        }
					}
				}
			}
		});
		
		answerFourButton = (Button) findViewById(R.id.answer_four_button);
		// Same scoring and round handling, checked against the fourth label.
		answerFourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mediaPlayer != null){
					Map.Entry<String, String> entry = songDataList.get(songindex);
					if(answerFourTextView.getText().toString().equals(entry.getKey())){
						if(time>8){
							point = point+10;
						}else if(time>5){
							point = point+5;
						}else if(time>0){
							point = point+2;
						}
						bingo = bingo + 1;
						if(bingo == 5){
							point = point + 10 + levelpoint/4;
						}
						if(bingo == 20){
							point = point + 60 + levelpoint*1;
						}
						if(bingo == 40){
							point = point + 160 + levelpoint*2;
						}
						if(bingo == 60){
							point = point + 300 + levelpoint*3;
						}
						if(bingo == 80){
							point = point + 480 + levelpoint*4;
						}
						if(bingo == 100){
							point = point + 700 + levelpoint*5;
						}
						if(bingo == 120){
							point = point + 960 + levelpoint*6;
						}
						if(bingo == 140){
							point = point + 1260 + levelpoint*7;
						}
						if(bingo == 160){
							point = point + 1600 + levelpoint*8;
						}
						if(bingo == 180){
							point = point + 1980 + levelpoint*9;
						}
						if(bingo == 200){
							point = point + 2400 + levelpoint*10;
						}
						right_count(bingo);
						answer_right();
						pointTextView.setText("当前分数 "+point);
					}else{
						answer_error();
						bingo = 0;
					}
					if(heart > 0){
				        mediaPlayer.release();
				        mediaPlayer = null;
				        songindex++;
				        mTimer = new Timer(true);
				        if (mTimer != null && mTimerTask != null) {
				        	mTimerTask.cancel();
				        }
				        if(songindex < songDataList.size()){
				        	Message message = new Message();
							message.what = 2;
							handler.sendMessageDelayed(message, 1000);
				        }else{
				        	result();
				        }
					}
				}
			}
		});
	}
	
	/**
	 * 播放网络音乐
	 */
	public MediaPlayer createNetMp3() {
		// Builds a player for a remote stream with only its data source set; any of the three
		// exceptions from setDataSource makes it return null. The player is neither prepared nor
		// started here.
		String url = "http://192.168.1.100:8080/media/beatit.mp3";
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(url);
		} catch (IllegalArgumentException e) {
			mp = null;
		} catch (IllegalStateException e) {
			mp = null;
		} catch (IOException e) {
			mp = null;
		}
		return mp;
	}
	
	/**
	 * 播放本地音乐
	 */
	public MediaPlayer createLocalMp3() {
		// Looks up the raw resource named by the current entry's value and returns a player
		// created for it, without starting it or changing the answer labels.
		Map.Entry<String, String> entry = songDataList.get(songindex);
		Resources resources = getResources();
		int mp3 = resources.getIdentifier(getPackageName() + ":raw/"+entry.getValue(), null, null);
		MediaPlayer mp = MediaPlayer.create(this, mp3);
		return mp;
	}
	
	/**
	 * 播放音乐
	 */
	public void playMp3() {
		// Round numbers shown to the player are 1-based, so songindex 0 appears as round 1.
		int pass = songindex+1;
		passTextView.setText("第"+pass+"关");
		Map.Entry<String, String> entry = songDataList.get(songindex);
		// The other three titles are those of three different songs, none of them the current one.
		ArrayList<Integer> others = new ArrayList<Integer>();
		for (int i = 0; i < songDataList.size(); i++) {
			if (i != songindex) {
				others.add(i);
			}
		}
		// Shuffling the remaining indices and taking the first three gives three distinct wrong
		// titles in random order. The list needs at least four songs, otherwise others.get(2)
		// throws.
		Collections.shuffle(others);
		// position (1-4) of the correct answer
		int j = (int) (Math.random()*4+1);
		// The slot chosen by j gets the correct title, and the other three slots get others[0],
		// others[1] and others[2]. In the j == 4 branch, the second and third of these go to slots
		// three and two.
		if(j == 1){
			answerOneTextView.setText(entry.getKey());
			int k = others.get(0);
			Map.Entry<String, String> myentry = songDataList.get(k);
			answerTwoTextView.setText(myentry.getKey());
			k = others.get(1);
			Map.Entry<String, String> myentry1 = songDataList.get(k);
			answerThreeTextView.setText(myentry1.getKey());
			k = others.get(2);
			Map.Entry<String, String> myentry2 = songDataList.get(k);
			answerFourTextView.setText(myentry2.getKey());
		}else if(j == 2){
			answerTwoTextView.setText(entry.getKey());
			int k = others.get(0);
			Map.Entry<String, String> myentry = songDataList.get(k);
			answerOneTextView.setText(myentry.getKey());
			k = others.get(1);
			Map.Entry<String, String> myentry1 = songDataList.get(k);
			answerThreeTextView.setText(myentry1.getKey());
			k = others.get(2);
			Map.Entry<String, String> myentry2 = songDataList.get(k);
			answerFourTextView.setText(myentry2.getKey());
		}else if(j == 3){
			answerThreeTextView.setText(entry.getKey());
			int k = others.get(0);
			Map.Entry<String, String> myentry = songDataList.get(k);
			answerOneTextView.setText(myentry.getKey());
			k = others.get(1);
			Map.Entry<String, String> myentry1 = songDataList.get(k);
			answerTwoTextView.setText(myentry1.getKey());
			k = others.get(2);
			Map.Entry<String, String> myentry2 = songDataList.get(k);
			answerFourTextView.setText(myentry2.getKey());
		}else if(j == 4){
			answerFourTextView.setText(entry.getKey());
			int k = others.get(0);
			Map.Entry<String, String> myentry = songDataList.get(k);
			answerOneTextView.setText(myentry.getKey());
			k = others.get(1);
			Map.Entry<String, String> myentry1 = songDataList.get(k);
			answerThreeTextView.setText(myentry1.getKey());
			k = others.get(2);
			Map.Entry<String, String> myentry2 = songDataList.get(k);
			answerTwoTextView.setText(myentry2.getKey());
		}
		
		Resources resources = getResources();
		// getIdentifier resolves the entry's value as a raw resource name at run time, so each
		// value must match a file under res/raw.
		int mp3 = resources.getIdentifier(getPackageName() + ":raw/"+entry.getValue(), null, null);
		mediaPlayer = MediaPlayer.create(this, mp3);
		// If the clip ends before any answer, the round counts as a timeout: a heart is lost, and
		// the game moves on or ends just as in the tick handler.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				time_out();
				if (heart > 0) {
					mediaPlayer.release();
					mediaPlayer = null;
					songindex++;
					mTimer = new Timer(true);
					if (mTimer != null && mTimerTask != null) {
						mTimerTask.cancel();
					}
					if(songindex < songDataList.size()){
			        	Message message = new Message();
						message.what = 2;
						handler.sendMessageDelayed(message, 1000);
			        }else{
			        	result();
			        }
				}
			}
		});
		mediaPlayer.start();
		// Each round starts with time 10 and a fresh tick task. Any previous task is cancelled
		// first so only one ticks at a time, and the first tick comes one second after the clip
		// starts.
		time = 10;
		mTimer = new Timer(true);
		if (mTimer != null && mTimerTask != null) {
			mTimerTask.cancel();
		}
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		mTimer.schedule(mTimerTask, 1000, 1000);
	}
	
	public String getTimer(int s){
		// Formats s minus maxTime as zero-padded hh:mm:ss; for example, s 10 with maxTime 0 gives
		// 00:00:10, and a difference of 65 gives 00:01:05.
		Integer time = s-maxTime;
		Integer hour = time / 3600;
		Integer hour1 = time % 3600;
		Integer min = hour1 / 60;
		Integer sec = hour1 % 60;
		String strHour = "";
		String strTime = "";
		String strSec = "";
		if(hour < 10){
			strHour = "0"+hour;
		}else{
			strHour = "" + hour;
		}
		if(min < 10){
			strTime = "0"+min;
		}else{
			strTime = "" + min;
		}
		if(sec < 10){
			strSec = "0"+sec;
		}else{
			strSec = "" + sec;
		}
		return strHour+":"+strTime+":"+strSec;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("url", "start onStart~~~");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("url", "start onRestart~~~");

		// Paired with onStop: coming back to the activity restarts the clip and schedules a new
		// tick task, keeping the current time value.
		if (mediaPlayer != null) {
			mediaPlayer.start();
			mTimer = new Timer(true);
			if (mTimer != null && mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			mTimer.schedule(mTimerTask, 1000, 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("url", "start onResume~~~");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("url", "start onPause~~~");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("url", "start onStop~~~");
		
		// Pauses the clip and cancels ticks while the activity is not visible, so the countdown
		// does not run in the background.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			Log.e("url", "123123");
			mTimer = new Timer(true);
			if (mTimer != null && mTimerTask != null) {
				mTimerTask.cancel();
			}
		}
	}
	
	/**
	 * 回答错误
	 */
	private void answer_error() {
		// Calls VibratorUtil.Vibrate with 100, shows the wrong-answer image in a centred custom
		// toast, and then takes a heart. At zero hearts it releases the player, cancels ticks and
		// shows the result.
		VibratorUtil.Vibrate(this, 100);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView imageView = (ImageView) layout.findViewById(R.id.toast_imageview);
		imageView.setImageResource(R.drawable.answer_error);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		heart--;
		heart_set();
		if(heart == 0){
	    	mediaPlayer.release();
	        mediaPlayer = null;
	        mTimer = new Timer(true);
	        if (mTimer != null && mTimerTask != null) {
	        	mTimerTask.cancel();
	        }
			result();
	    }
	}
	/**
	 * 回答正确
	 */
	private void answer_right() {
		// Gives feedback only; unlike answer_error and time_out it changes no game state, because
		// scoring and the next round are handled by the click handler.
		VibratorUtil.Vibrate(this, 100);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView imageView = (ImageView) layout.findViewById(R.id.toast_imageview);
		imageView.setImageResource(R.drawable.answer_right);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	/**
	 * 超时
	 */
	private void time_out() {
		// Same feedback and heart handling as answer_error but with the timeout image. bingo is
		// not reset here, so a streak survives a timeout.
		VibratorUtil.Vibrate(this, 100);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView imageView = (ImageView) layout.findViewById(R.id.toast_imageview);
		imageView.setImageResource(R.drawable.time_out);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 12, 40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		heart--;
		heart_set();
		if(heart == 0){
	    	mediaPlayer.release();
	        mediaPlayer = null;
	        mTimer = new Timer(true);
	        if (mTimer != null && mTimerTask != null) {
	        	mTimerTask.cancel();
	        }
			result();
	    }
	}
	/**
	 * 心设置
	 */
	private void heart_set(){
		// Maps the remaining heart count to the one-, two- or three-heart image and clears the
		// image at zero; any other count leaves the current image in place.
		if(heart == 3){
			heartImageview.setBackgroundResource(R.drawable.three_heart);
		}else if(heart == 2){
			heartImageview.setBackgroundResource(R.drawable.two_heart);
		}else if(heart == 1){
			heartImageview.setBackgroundResource(R.drawable.one_heart);
		}else if(heart == 0){
			heartImageview.setBackgroundResource(0);
		}
	}
	/**
	 * 连对提示
	 */
	private void right_count(int count) {
		// Vibrates on every call, so a correct answer triggers VibratorUtil twice together with
		// answer_right. The streak animation toast appears only when count is a bonus milestone.
		VibratorUtil.Vibrate(this, 100);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
		
		if(count == 5 || count == 20 || count == 40 || count == 60 || count == 80 || count == 100 || count == 120 || count == 140 || count == 160 || count == 180 || count == 200){
			ImageView imageView = (ImageView) layout.findViewById(R.id.toast_imageview);
			imageView.setBackgroundResource(R.anim.count_out);
			AnimationDrawable imgAnimation = (AnimationDrawable) imageView.getBackground();
			imgAnimation.start();
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 12, 40);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
	}

	/**
	 * 游戏结束给出结果
	 */
	private void result() {
		// Builds the end-of-game dialog from the result layout: coin balance, rounds completed,
		// this score and the stored best.
		View userView = LayoutInflater.from(this).inflate(R.layout.result, null);
		
		ImageView resultImageView = (ImageView) userView.findViewById(R.id.result_imageview);
		ImageView newRecordImageView = (ImageView) userView.findViewById(R.id.new_record_imageview);
		TextView passNowTextView = (TextView) userView.findViewById(R.id.now_pass_textview);
		TextView pointNowTextView = (TextView) userView.findViewById(R.id.now_point_textview);
		TextView pointHistoryTextView = (TextView) userView.findViewById(R.id.history_point_textview);
		TextView gameCoinTextView = (TextView) userView.findViewById(R.id.game_coin_textview);
		gameCoinTextView.setText("X"+sharedPreferencesUtil.getCoin());
		// songindex counts finished rounds. When the last heart is lost mid-round the index has
		// not been advanced, so that round is not counted.
		passNowTextView.setText(""+songindex);
		pointNowTextView.setText(""+point);
		pointHistoryTextView.setText("历史最高纪录 "+sharedPreferencesUtil.getPoint());
		// Only a score strictly above the stored best replaces it and plays the result animation;
		// an equal score is not a new record.
		if(point <= sharedPreferencesUtil.getPoint()){
			newRecordImageView.setBackgroundResource(0);
		}else{
			sharedPreferencesUtil.setPoint(point);
			resultImageView.setBackgroundResource(R.anim.result_out);
			AnimationDrawable resultAnimation = (AnimationDrawable) resultImageView.getBackground();
			resultAnimation.start();
		}
		
		Button shareButton = (Button) userView.findViewById(R.id.share_button);
		// Offers a friend chat or the timeline. Both choices build the same webpage message, with
		// the share URL, title, description and launcher-icon thumbnail, and differ only in scene.
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(GameActivity.this).setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(new String[] { "分享到微信好友", "分享到微信朋友圈" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								
								if(which == 0){
									WXWebpageObject webpage = new WXWebpageObject();
							        webpage.webpageUrl = getResources().getString(R.string.share_url);
							        WXMediaMessage msg = new WXMediaMessage(webpage);
							        msg.title = getResources().getString(R.string.share_content);
							        msg.description = getResources().getString(R.string.share_content);
							        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
							        msg.thumbData = Util.bmpToByteArray(thumb, true);

							        SendMessageToWX.Req req = new SendMessageToWX.Req();
							        // The transaction tag is "webpage" followed by the current
							        // milliseconds, giving each request its own id.
							        req.transaction = buildTransaction("webpage");
							        req.message = msg;
							        // 0: share to a friend's chat
							        req.scene = 0;
							        api.sendReq(req);
								}
								if(which == 1){
									WXWebpageObject webpage = new WXWebpageObject();
							        webpage.webpageUrl = getResources().getString(R.string.share_url);
							        WXMediaMessage msg = new WXMediaMessage(webpage);
							        msg.title = getResources().getString(R.string.share_content);
							        msg.description = getResources().getString(R.string.share_content);
							        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
							        msg.thumbData = Util.bmpToByteArray(thumb, true);

							        SendMessageToWX.Req req = new SendMessageToWX.Req();
							        req.transaction = buildTransaction("webpage");
							        req.message = msg;
							        // 1: share to the moments timeline
							        req.scene = 1;
							        api.sendReq(req);
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		
		Button gamebackButton = (Button) userView.findViewById(R.id.game_back_button);
		gamebackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quitting from the result screen returns position 0, like the other exit paths.
				Intent intent = new Intent();
				intent.putExtra("position", 0);
 		    	setResult(RESULT_OK, intent);
 		    	finish();
			}
		});
		
		Button goOnButton = (Button) userView.findViewById(R.id.go_on_button);  
		goOnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continuing costs coins. With fewer than 2 in the local balance the player is
				// asked to top up, and confirming finishes with position 1 for the caller to act
				// on; cancelling leaves the result dialog open.
				if(sharedPreferencesUtil.getCoin() < 2){
					AlertDialog alertDialog = new AlertDialog.Builder(GameActivity.this)   
		            .setTitle("提示")   
		            .setMessage("小蝌蚪数量不足，去充值吧")    
		            .setIcon(R.drawable.ic_launcher)    
		            .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
		                public void onClick(DialogInterface dialog, int which) {   
		                	Intent intent = new Intent();
		    				intent.putExtra("position", 1);
		     		    	setResult(RESULT_OK, intent);
		     		    	finish();
		                }   
		            })    
		            .setNegativeButton("取消",new DialogInterface.OnClickListener() {    
		                public void onClick(DialogInterface dialog, int which) {   
		                }   
		            }).show();   
				}else{
					// The coin request is made only with a network connection; otherwise a toast
					// asks the user to check it.
					if (!CommonUtil.isNetworkConnected(GameActivity.this)) {
						toast("请检查网络");
					} else {
						// Shows a progress dialog, sends a CoinUseReq carrying the device IMEI
						// through HappyService on a background thread, and handles the reply on
						// the main thread.
						new AsyncTask<Object, JSONObject, JSONObject>() {
							ProgressDialog pd = null;
							@Override
							protected void onPreExecute() {
								pd = new ProgressDialog(GameActivity.this);
								pd.setMessage("正在加载数据，请稍等");
								pd.show();
							}
							@Override
							protected void onPostExecute(JSONObject result) {
								if (pd != null) {
									pd.dismiss();
								}
								// A null result only closes the progress dialog. On errno 0 the
								// saved coin balance is set from the response, the result dialog
								// is closed, one heart is restored and play resumes with the next
								// song. Any other errno shows the server's message.
								if (result != null) {
									try {
										CoinUseResp resp = new CoinUseResp();
										resp.setParams(result);
										if (resp.getErrno() == 0) {
											sharedPreferencesUtil.setCoin(resp.getCoin());
											resultAlert.dismiss();
											heart = 1;
											heart_set();
											songindex++;
											playMp3();
										} else {
											toast(resp.getErrorMsg());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							@Override
							protected JSONObject doInBackground(Object... params) {
								JSONObject object = null;
								try {
									CoinUseReq req = new CoinUseReq();
									req.setImei(CommonUtil.getImei(GameActivity.this));
									// Exceptions are printed and swallowed, so any failure reaches
									// onPostExecute as null.
									object = happyService.doRequest(req.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								return object;
							}
						}.execute();
					}
				}
				
			}
        });
		
		// The dialog is shown before setContentView is called on its window, so the custom layout
		// replaces the default AlertDialog content.
		resultAlert = new AlertDialog.Builder(this).create();
		resultAlert.show();
		Window window = resultAlert.getWindow();
		window.setContentView(userView);
		resultAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on the result dialog leaves the game with position 0. Repeated key events
				// are skipped, and returning false still lets the dialog handle the key.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					Intent intent = new Intent();
					intent.putExtra("position", 0);
	 		    	setResult(RESULT_OK, intent);
	 		    	finish();
				}
				return false;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back during play releases the player, if a round is playing, and stops ticking and the
			// next round before returning position 0.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			handler.removeMessages(2);
	        mTimer = new Timer(true);
	        if (mTimer != null && mTimerTask != null) {
	        	mTimerTask.cancel();
	        }
			Intent intent = new Intent();
			intent.putExtra("position", 0);
 		    setResult(RESULT_OK, intent);
			finish();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases any player still held, for example when the activity is destroyed mid-round
		// without a quit path running first.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	// 显示toast
	public void toast(String message) {
		Toast.makeText(this, message, 3).show();
	}

	private String buildTransaction(final String type) {
		// A null type yields only the millisecond timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}
	@Override
	public void onResp(BaseResp resp) {
		String result;

		// Maps the SDK error code to a toast: 0 reports success, -2 cancellation, -4 failure, and
		// any other code a generic error.
		switch (resp.errCode) {
		case -4:
			result = "发送失败";
			break;
		case -2:
			result = "取消";
			break;
		case 0:
			result = "发送成功";
			break;
		default:
			result = "出现异常";
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
}
