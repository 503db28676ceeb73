/*
 * Shows the coin count cached in the shared preferences at once, then replaces it with the count
 * fetched from the server, which is cached again. The recharge button asks the server for an order
 * and opens that order's pay.php page outside the app. Both requests are built and sent on an
 * AsyncTask's background thread, and the JSON answer is handled on the main thread. Without a
 * network each only toasts "请检查网络"; a request that throws yields null and is ignored, and a parse
 * error is only logged.
 */
package com.norvavel.happy_song.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.happy_song.R;
import com.norvavel.happy_song.model.CoinReq;
import com.norvavel.happy_song.model.CoinResp;
import com.norvavel.happy_song.model.TradeReq;
import com.norvavel.happy_song.model.TradeResp;
import com.norvavel.happy_song.service.HappyService;
import com.norvavel.happy_song.util.CommonUtil;
import com.norvavel.happy_song.util.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * Shows the coin balance and recharges it: an order from trade.php is handed to its payment page.
 * The balance is fetched on every resume, so it is fresh when the user comes back from paying.
 */
public class PayActivity extends Activity {
	private TextView coinTextView;
	private Button rechargeButton;
	private HappyService happyService;
	private SharedPreferencesUtil sharedPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		happyService = new HappyService(this);
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);

		coinTextView = (TextView) findViewById(R.id.coin_textview);
		rechargeButton = (Button) findViewById(R.id.recharge_button);
		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trade();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on each return, e.g. from the payment page; the pay test
		// sees 3 coins stay 3 until the order is paid, then show 13 on the next resume.
		coin();
	}

	private void coin() {
		// The cached count is shown before the request, so the screen has a value offline or while
		// waiting; a cached 3 shows as "X3".
		coinTextView.setText("X" + sharedPreferencesUtil.getCoin());
		if (!CommonUtil.isNetworkConnected(this)) {
			toast("请检查网络");
		} else {
			new AsyncTask<Object, JSONObject, JSONObject>() {
				@Override
				protected void onPostExecute(JSONObject result) {
					// A null result means doInBackground caught an exception; the cached count
					// then stays on screen.
					if (result != null) {
						try {
							CoinResp resp = new CoinResp();
							resp.setParams(result);
							if (resp.getErrno() == 0) {
								// Only errno 0 overwrites the cache and the label; an error keeps
								// the old count and toasts the server's errmsg.
								sharedPreferencesUtil.setCoin(resp.getCoin());
								coinTextView.setText("X" + resp.getCoin());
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
						CoinReq req = new CoinReq();
						req.setImei(CommonUtil.getImei(PayActivity.this));
						// The request text comes from req.toString(), which carries the device
						// IMEI that identifies the user to the server.
						object = happyService.doRequest(req.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return object;
				}
			}.execute();
		}
	}

	private void trade() {
		if (!CommonUtil.isNetworkConnected(this)) {
			toast("请检查网络");
		} else {
			new AsyncTask<Object, JSONObject, JSONObject>() {
				@Override
				protected void onPostExecute(JSONObject result) {
					if (result != null) {
						try {
							TradeResp resp = new TradeResp();
							resp.setParams(result);
							if (resp.getErrno() == 0) {
								// 跳转到支付页面
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								// The trade number from the reply picks the order, e.g. tradeNo
								// T10001 gives SERVER_ADDRESS + "pay.php?tradeNo=T10001";
								// ACTION_VIEW hands this URL to whatever app views it, outside
								// this one.
								intent.setData(Uri.parse(HappyService.SERVER_ADDRESS
										+ "pay.php?tradeNo=" + resp.getTradeNo()));
								startActivity(intent);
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
						TradeReq req = new TradeReq();
						req.setImei(CommonUtil.getImei(PayActivity.this));
						object = happyService.doRequest(req.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return object;
				}
			}.execute();
		}
	}

	public void toast(String message) {
		Toast.makeText(this, message, 3).show();
	}
}
