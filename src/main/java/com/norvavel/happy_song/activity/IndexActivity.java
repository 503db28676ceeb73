/*
 * Hosts the app's three-tab main screen and signs the device in with the server on start. A
 * FragmentTabHost holds three fragments, and three bottom buttons switch tabs while keeping one
 * button highlighted; MainFragment can also move to the third tab through onItemSelected. After
 * setup, init calls login, which sends the IMEI and the stored point count, and on success saves
 * name, uid, point and coin to shared preferences. A failed login or a missing network falls back
 * to pushName, which asks for a nickname when none is stored; register then signs the device up
 * and calls login again.
 */
package com.norvavel.happy_song.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvavel.happy_song.R;
import com.norvavel.happy_song.fragment.MainFragment;
import com.norvavel.happy_song.fragment.MoreFragment;
import com.norvavel.happy_song.fragment.RankFragment;
import com.norvavel.happy_song.model.LoginReq;
import com.norvavel.happy_song.model.LoginResp;
import com.norvavel.happy_song.model.RegisterReq;
import com.norvavel.happy_song.model.RegisterResp;
import com.norvavel.happy_song.service.HappyService;
import com.norvavel.happy_song.util.CommonUtil;
import com.norvavel.happy_song.util.SharedPreferencesUtil;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class IndexActivity extends FragmentActivity implements MainFragment.FragmentCallBack{

	private LinearLayout mainButtonLay;
	private Button mainButton;
	private LinearLayout rankButtonLay;
	private Button rankButton;
	private LinearLayout downloadButtonLay;
	private Button downloadButton;
	private SharedPreferencesUtil sharedPreferencesUtil;
	private HappyService happyService;
	
	/**
	 * This is the edit text of the nickname dialog, read by the dialog's positive-button listener.
	 */
	private EditText usernameEditText;
	/**
	 * This is the time in ms of the last back press that showed the exit hint. It starts at 0, so
	 * the first press always shows the hint.
	 */
	private long mExitTime;
	/**
	 * The login or register request's progress dialog, kept so that onDestroy can close it.
	 */
	private ProgressDialog pd;
	private FragmentTabHost mTabHost;
	
	/**
	 * This picks the tab that init opens on: 1, 2 or 3 map to "first", "second" and "third", and
	 * any other value leaves the host's default. Nothing here assigns it again, so it stays 1.
	 */
	private int num = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		happyService = new HappyService(this);
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab. The tab fragments are placed in R.id.tabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent); 

		// The tags "first", "second" and "third" are the keys that every setCurrentTabByTag call
		// in this class uses.
		mTabHost.addTab(mTabHost.newTabSpec("first")
		.setIndicator("first"), MainFragment.class, null);
		
		mTabHost.addTab(mTabHost.newTabSpec("second")
		.setIndicator("second"), RankFragment.class, null);
		
		mTabHost.addTab(mTabHost.newTabSpec("third")
		.setIndicator("third"), MoreFragment.class, null);

		init();
	}
	
	
	private void init() {
		mainButtonLay = (LinearLayout) findViewById(R.id.main_button_background);
		// The initial highlight goes on the main button because num starts on the first tab.
		mainButtonLay.setBackgroundResource(R.drawable.bottom_button_background);
		mainButton = (Button) findViewById(R.id.main_button);
		mainButton.setPressed(true);
		rankButtonLay = (LinearLayout) findViewById(R.id.rank_button_background);
		rankButton = (Button) findViewById(R.id.rank_button);
		downloadButtonLay = (LinearLayout) findViewById(R.id.download_button_background);
		downloadButton = (Button) findViewById(R.id.download_button);
		
		switch (num) {
		case 1:
			mTabHost.setCurrentTabByTag("first");
			break;

		case 2:
			mTabHost.setCurrentTabByTag("second");
			break;
			
		case 3:
			mTabHost.setCurrentTabByTag("third");
			break;
		default:
			break;
		}
		
		// Each button listener shows its tab and highlights itself, then resets the other two
		// buttons to no background (resource 0) and not pressed.
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mTabHost.setCurrentTabByTag("first");
				mainButtonLay.setBackgroundResource(R.drawable.bottom_button_background);
				mainButton.setPressed(true);
				rankButtonLay.setBackgroundResource(0);
				rankButton.setPressed(false);
				downloadButtonLay.setBackgroundResource(0);
				downloadButton.setPressed(false);
			}
		});
		rankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTabByTag("second");
				mainButtonLay.setBackgroundResource(0);
				mainButton.setPressed(false);
				rankButtonLay.setBackgroundResource(R.drawable.bottom_button_background);
				rankButton.setPressed(true);
				downloadButtonLay.setBackgroundResource(0);
				downloadButton.setPressed(false);
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTabByTag("third");
				mainButtonLay.setBackgroundResource(0);
				mainButton.setPressed(false);
				rankButtonLay.setBackgroundResource(0);
				rankButton.setPressed(false);
				downloadButtonLay.setBackgroundResource(R.drawable.bottom_button_background);
				downloadButton.setPressed(true);
			}
		});
		login();
	}
	
	private void login() {
		// When offline, no request is made. The nickname prompt still runs so a name can be
		// collected.
		if (!CommonUtil.isNetworkConnected(this)) {
			toast("请检查网络");
			pushName();
		}else {
			new AsyncTask<Object, JSONObject, JSONObject>(){

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(IndexActivity.this);
					pd.setMessage("正在加载数据，请稍等");
					pd.show();
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (pd!=null) {
						pd.dismiss();
					}
					// A null result means doInBackground caught an exception or the service
					// returned nothing.
					if (result == null) {
						pushName();
					}else {
						try {
							LoginResp loginResp = new LoginResp();
							loginResp.setParams(result);
							// errno 0 stores the account data. 10003 clears the stored name and
							// prompts again. Any other code only shows the server's message.
							if (loginResp.getErrno() == 0) {
								sharedPreferencesUtil.setUsername(loginResp.getName());
								sharedPreferencesUtil.setUid(loginResp.getUid());
								sharedPreferencesUtil.setPoint(loginResp.getPoint());
								sharedPreferencesUtil.setCoin(loginResp.getCoin());
							}else if(loginResp.getErrno() == 10003){
								sharedPreferencesUtil.setUsername("");
								pushName();
							}else {
								toast(loginResp.getErrorMsg());
							}
						} catch (Exception e) {
							// A response that fails to parse is only logged, and nothing is
							// stored.
							e.printStackTrace();
						}
					}
					
				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					JSONObject jsonObject = null;
					try {
						LoginReq loginReq = new LoginReq();
						loginReq.setImei(CommonUtil.getImei(IndexActivity.this));
						loginReq.setPoint(sharedPreferencesUtil.getPoint());
						jsonObject = happyService.doRequest(loginReq.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return jsonObject;
				}
				
			}.execute();
			
		}
	}
	
	/**
	 * Prompts for a nickname only when the stored name is empty. If a name exists but uid is still
	 * 0, the account never finished login, for example because register saved the name offline, so
	 * register is retried with that name.
	 */
	private void pushName() {
		if (sharedPreferencesUtil.getUsername().length() == 0) {
			LayoutInflater factory = LayoutInflater
					.from(this);
			final View v = factory.inflate(
					R.layout.user, null);

			usernameEditText = (EditText) v
					.findViewById(R.id.user_editText);
			
			// setCancelable(false) means the back key and outside touches cannot close the dialog,
			// so only a valid nickname gets past it.
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("输入您的昵称")
					.setIcon(R.drawable.ic_launcher)
					.setView(v)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// Toggling the dialog's private mShowing flag keeps it open while the nickname is empty or blank
									if (usernameEditText.getText().toString().trim().length() == 0) {
										Toast.makeText(getApplicationContext(), "昵称不为空", Toast.LENGTH_SHORT).show();
										try {
											// The dialog's class is AlertDialog, and its
											// superclass Dialog declares mShowing.
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}else {
										register(usernameEditText.getText().toString().trim());
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											// Setting the flag back to true lets the button's
											// automatic dismissal close the dialog. A false flag
											// left by an earlier empty attempt would otherwise
											// keep it open.
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
										
									
								}
							}).setCancelable(false).create();
			alertDialog.show();
		}else {
			if (sharedPreferencesUtil.getUid() == 0) {
				register(sharedPreferencesUtil.getUsername());
			}
		}
	}
	
	/**
	 * Offline, or when the request yields nothing, only the name is stored; uid stays 0, so a
	 * later pushName retries register. On success, login runs again to fetch uid, point and coin.
	 * An error code shows the message and leaves the stored name unchanged.
	 */
	private void register(final String name) {
		if (!CommonUtil.isNetworkConnected(this)) {
			sharedPreferencesUtil.setUsername(name);
		}else {
			new AsyncTask<Object, JSONObject, JSONObject>(){

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(IndexActivity.this);
					pd.setMessage("正在加载数据，请稍等");
					pd.show();
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (pd!=null) {
						pd.dismiss();
					}
					if (result == null) {
						sharedPreferencesUtil.setUsername(name);
					}else {
						try {
							RegisterResp resp = new RegisterResp();
							resp.setParams(result);
							if (resp.getErrno() == 0) {
								login();
							}else {
								toast(resp.getErrorMsg());
							}
						} catch (Exception e) {
							Log.e("url", String.valueOf(e.getMessage()));
							e.printStackTrace();
						}
					}
					
				}


				@Override
				protected JSONObject doInBackground(Object... params) {
					JSONObject jsonObject = null;
					try {
						RegisterReq req = new RegisterReq();
						req.setImei(CommonUtil.getImei(IndexActivity.this));
						req.setName(name);
						String phone = CommonUtil.getPhoneNum(IndexActivity.this);
						// An empty phone number is normalized to "" before it is set on the
						// request.
						if (CommonUtil.isEmpty(phone)) {
							phone = "";
						}
						req.setPhone(phone);
						// The locally stored point count is sent so the server receives the
						// current value.
						req.setPoint(sharedPreferencesUtil.getPoint());
						jsonObject = happyService.doRequest(req.toString());
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					return jsonObject; 
				}
				
			}.execute();
		}
		
	}


	@Override
	public void onItemSelected(int index) {
		// Index 1 moves to the third tab with the same highlighting as a tap on the download
		// button. Other indexes are ignored.
		if (index == 1) {
			mTabHost.setCurrentTabByTag("third");
			mainButtonLay.setBackgroundResource(0);
			mainButton.setPressed(false);
			rankButtonLay.setBackgroundResource(0);
			rankButton.setPressed(false);
			downloadButtonLay.setBackgroundResource(R.drawable.bottom_button_background);
			downloadButton.setPressed(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabHost = null;
		// A progress dialog still showing when the activity is destroyed would leak its window.
		if (pd != null) {
			pd.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2000 ms closes the screen. For example, a press 1500 ms
			// after the hint finishes it, while a press 2500 ms after shows the hint again and
			// resets the timer.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Both request callbacks use this to show the server's error message.
	 */
	public void toast(String msg){
		Toast.makeText(IndexActivity.this, msg, 3).show();
	}
}
