/*
 * Home screen fragment with the game-level and menu buttons plus two rotating ad strips filled
 * from the server. onCreateView inflates the layout once and reuses it; onActivityCreated then
 * wires the buttons in init and starts the top image-ad request (adtop) and the bottom text-ad
 * request (adbottom). A successful online ad load starts a daemon Timer that posts a message every
 * 4 seconds to handler, which advances the matching ViewFlipper. The host activity must implement
 * FragmentCallBack, as checked in onAttach, and the timers are cancelled in onDestroy.
 */
package com.norvavel.happy_song.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.norvavel.happy_song.R;
import com.norvavel.happy_song.activity.ContactActivity;
import com.norvavel.happy_song.activity.GameActivity;
import com.norvavel.happy_song.activity.PayActivity;
import com.norvavel.happy_song.activity.SetActivity;
import com.norvavel.happy_song.asynimage.AsynImageLoader;
import com.norvavel.happy_song.model.AdbottomReq;
import com.norvavel.happy_song.model.AdbottomResp;
import com.norvavel.happy_song.model.AdtopReq;
import com.norvavel.happy_song.model.AdtopResp;
import com.norvavel.happy_song.service.HappyService;
import com.norvavel.happy_song.util.CommonUtil;
import com.norvavel.happy_song.util.SharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainFragment extends Fragment {
	/**
	 * Inflated once and kept across view recreations; onCreateView detaches it from any old parent
	 * before returning it.
	 */
	private View rootView;
	private View mView;
	private Activity mActivity;
	private ViewFlipper flipper_msg;
	private ViewFlipper adFlipper;
	private Button mainButton;
	private Button payButton;
	private Button setButton;
	private Button simpleButton;
	private Button hardButton;
	private Button abnormalButton;
	private HappyService happyService;
	private SharedPreferencesUtil sharedPreferencesUtil;
	/**
	 * fTimer and fTimerTask drive the bottom text flipper (message 2), mTimer and mTimerTask the
	 * top image flipper (message 1); each load replaces them and onDestroy cancels them.
	 */
	private Timer fTimer = null;
	private TimerTask fTimerTask = null;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	// 回调
	public interface FragmentCallBack {
		/**
		 * Called with the settings request code, 1, when the settings screen returns position 1.
		 */
		void onItemSelected(int position);
	}

	private FragmentCallBack mFragmentCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.main, container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，否则发生需要释放
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A view can have only one parent, so the cached view must leave its previous container
		// before the framework adds it again, or adding it would throw.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is usable here because onCreateView has already returned rootView; init and the
		// ad loaders rely on mActivity and mView.
		mActivity = getActivity();
		mView = getView();

		happyService = new HappyService(mActivity);
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mActivity);

		this.init();
		this.adtop();
		this.adbottom();
	}

	private void init() {
		flipper_msg = (ViewFlipper) mActivity.findViewById(R.id.flipper_msg);
		// The cached rootView keeps the ads of an earlier view; adtop and adbottom add them again.
		flipper_msg.removeAllViews();
		// After removeAllViews the count is zero, so the bottom strip starts hidden until adbottom
		// adds titles and shows it.
		if (flipper_msg.getChildCount() == 0) {
			flipper_msg.setVisibility(View.GONE);
		}
		adFlipper = (ViewFlipper) mActivity.findViewById(R.id.ad_flipper);
		adFlipper.removeAllViews();
		mainButton = (Button) mActivity.findViewById(R.id.main_button);
		mainButton.setPressed(true);
		payButton = (Button) mActivity.findViewById(R.id.pay_button);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, PayActivity.class);
				startActivity(intent);
			}
		});
		setButton = (Button) mView.findViewById(R.id.set_button);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SetActivity.class);
				// Request code 1 marks settings; onActivityResult forwards position 1 from it to
				// the host activity.
				startActivityForResult(intent, 1);
			}
		});
		simpleButton = (Button) mView.findViewById(R.id.simple_button);
		simpleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, GameActivity.class);
				intent.putExtra("level", "1");
				// All three levels share request code 2 and pass the level as a string extra, "1"
				// to "3".
				startActivityForResult(intent, 2);
			}
		});
		hardButton = (Button) mView.findViewById(R.id.hard_button);
		// The hard level unlocks at 200 points: the background changes only at or above that
		// score, and the click checks the points again, so a score reached after init still opens
		// the level.
		if (sharedPreferencesUtil.getPoint() >= 200) {
			hardButton
					.setBackgroundResource(R.drawable.hard_button);
		}
		hardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sharedPreferencesUtil.getPoint() < 200) {
					toast("积分达到200分后开启");
				} else {
					Intent intent = new Intent(mActivity, GameActivity.class);
					intent.putExtra("level", "2");
					startActivityForResult(intent, 2);
				}
			}
		});
		abnormalButton = (Button) mView.findViewById(R.id.abnormal_button);
		// Same pattern as the hard level, with a threshold of 350 points.
		if (sharedPreferencesUtil.getPoint() >= 350) {
			abnormalButton
					.setBackgroundResource(R.drawable.abnormal_button);
		}
		abnormalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sharedPreferencesUtil.getPoint() < 350) {
					toast("积分达到350分后开启");
				} else {
					Intent intent = new Intent(mActivity, GameActivity.class);
					intent.putExtra("level", "3");
					startActivityForResult(intent, 2);
				}
			}
		});
	}

	/**
	 * Offline, one local ad linking to ContactActivity is shown without a rotation timer; online,
	 * the server's ads become image views that open their URLs.
	 */
	private void adtop() {
		if (!CommonUtil.isNetworkConnected(mActivity)) {
			ImageView adImageView = new ImageView(mActivity);
			adImageView.setImageResource(R.drawable.ad);
			adImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ContactActivity.class);
					startActivity(intent);
				}
			});
			adFlipper.addView(adImageView);
		} else {
			new AsyncTask<Object, JSONObject, JSONObject>() {
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						try {
							final AdtopResp resp = new AdtopResp();
							resp.setParams(result);

							if (resp.getErrno() == 0) {
								if (resp.getAdList().size() > 0) {
									for (int i = 0; i < resp.getAdList().size(); i++) {
										ImageView adImageView = new ImageView(
												mActivity);
										AsynImageLoader asynImageLoader = new AsynImageLoader();
										asynImageLoader.showImageAsyn(
												adImageView, resp.getAdList()
														.get(i).getImg(),
												R.drawable.ad);
										// A final copy of i, so each click listener opens the URL
										// of its own ad.
										final int count = i;
										adImageView
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent();
														intent.setAction(Intent.ACTION_VIEW);
														Uri content_url = Uri.parse(resp
																.getAdList()
																.get(count)
																.getUrl());
														intent.setData(content_url);
														mActivity
																.startActivity(intent);
													}
												});
										adFlipper.addView(adImageView);
									}
								} else {
									// An empty list falls back to the same local ad as the offline
									// case.
									ImageView adImageView = new ImageView(
											mActivity);
									adImageView.setImageResource(R.drawable.ad);
									adImageView
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															mActivity,
															ContactActivity.class);
													startActivity(intent);
												}
											});
									adFlipper.addView(adImageView);
								}

								// 取消原来
								if (mTimer != null && mTimerTask != null) {
									mTimerTask.cancel();
									mTimer.cancel();
								}
								// TimerTask runs on the timer's own daemon thread, so it only
								// posts a message and handler touches the flipper.
								mTimer = new Timer(true);
								mTimerTask = new TimerTask() {
									@Override
									public void run() {
										Message message = new Message();
										message.what = 1;
										handler.sendMessage(message);
									}
								};
								// First advance after 4000 ms, then one every 4000 ms.
								mTimer.schedule(mTimerTask, 4000, 4000);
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
						AdtopReq req = new AdtopReq();
						object = happyService.doRequest(req.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return object;
				}
			}.execute();
		}
	}

	private void adbottom() {
		// The bottom strip loads only when online; offline it stays hidden.
		if (CommonUtil.isNetworkConnected(mActivity)) {
			new AsyncTask<Object, JSONObject, JSONObject>() {
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						try {
							final AdbottomResp resp = new AdbottomResp();
							resp.setParams(result);

							if (resp.getErrno() == 0) {
								for (int i = 0; i < resp.getAdList().size(); i++) {
									TextView adTextView = new TextView(mActivity);
									adTextView.setText(resp.getAdList().get(i)
											.getTitle());
									adTextView.setGravity(Gravity.CENTER);
									adTextView.setTextSize(16);
									adTextView.setTextColor(getResources()
											.getColor(R.color.title_color));
									final int count = i;
									adTextView
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent();
													intent.setAction(Intent.ACTION_VIEW);
													Uri content_url = Uri
															.parse(resp
																	.getAdList()
																	.get(count)
																	.getUrl());
													intent.setData(content_url);
													mActivity
															.startActivity(intent);
												}
											});
									// Each title becomes a centred 16sp TextView that opens its ad
									// URL when tapped.
									flipper_msg.addView(adTextView);
								}
								// Shown and rotated only when at least one title was added; an
								// empty list leaves it hidden with no timer.
								if (flipper_msg.getChildCount() > 0) {
									flipper_msg.setVisibility(View.VISIBLE);

									// 取消原来
									if (fTimer != null && fTimerTask != null) {
										fTimerTask.cancel();
										fTimer.cancel();
									}
									fTimer = new Timer(true);
									fTimerTask = new TimerTask() {
										@Override
										public void run() {
											Message message = new Message();
											message.what = 2;
											handler.sendMessage(message);
										}
									};
									fTimer.schedule(fTimerTask, 4000, 4000);
								}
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
						AdbottomReq req = new AdbottomReq();
						object = happyService.doRequest(req.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return object;
				}
			}.execute();
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment; what 1 advances the top ads and
	 * what 2 the bottom titles.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 顶部广告定时器
				adFlipper.showNext();
				break;
			case 2:// 底部广告定时器
				flipper_msg.showNext();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// position defaults to 0 when the extra is missing.
		int position = data.getIntExtra("position", 0);
		if (requestCode == 1) {
			if (position == 1) {
				// 回调
				mFragmentCallBack.onItemSelected(requestCode);
			}
		} else if (requestCode == 2) {
			// A game result with position 1 opens the payment screen.
			if (position == 1) {
				Intent intent = new Intent(mActivity, PayActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 保证所在的Activity已经实现了FragmentCallBack接口
		if (!(activity instanceof FragmentCallBack)) {
			throw new IllegalStateException(
					"MainFragment所在的Activity必须实现FragmentCallBack接口");
		}
		mFragmentCallBack = (FragmentCallBack) activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消定时器
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (fTimer != null) {
			fTimer.cancel();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment keeps no reference to the detached activity.
		mFragmentCallBack = null;
	}

	public void toast(String message) {
		Toast.makeText(mActivity, message, 3).show();
	}
}
