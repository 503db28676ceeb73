/*
 * Launch screen that checks the app version against the server, offers to download and install a
 * newer package, and then moves on to an ad screen or to the main or guide screen. onCreate reads
 * the installed versionName and calls checkVersion, whose background request ends in either
 * updateConfirm or pushActivity. updateDownload writes the package to external storage, keeps it
 * only if hasSameSignature passes, and hands it to the installer through updateInstall.
 * pushActivity fetches an ad image and forwards it to AdbigActivity, or falls back to
 * pushToActivity when offline or when no image arrives.
 */
package com.norvavel.happy_song.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.norvavel.happy_song.R;
import com.norvavel.happy_song.model.VersionReq;
import com.norvavel.happy_song.model.VersionResp;
import com.norvavel.happy_song.service.HappyService;
import com.norvavel.happy_song.util.CommonUtil;
import com.norvavel.happy_song.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private HappyService happyService;
	private SharedPreferencesUtil sharedPreferencesUtil;
	private String currentVersion = "";
	/**
	 * Update notes from the server with <br/> turned into newlines; set in checkVersion just
	 * before updateConfirm reads it for the dialog message.
	 */
	private String updateMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		happyService = new HappyService(this);
		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);

		try {
			// Pauses 500 ms on the calling thread before the version check begins.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		currentVersion = getCurrentVersion();
		checkVersion(currentVersion);
	}

	/**
	 * Returns the installed versionName, or an empty string if the package lookup throws; an empty
	 * string makes compareVersion throw in parseInt, which lands in the catch branch of
	 * checkVersion's onPostExecute.
	 */
	private String getCurrentVersion() {
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private void checkVersion(final String currentVersion) {
		// Without a network the check is skipped and startup continues straight into pushActivity.
		if (!CommonUtil.isNetworkConnected(this)) {
			toast("版本校验失败");
			pushActivity();
		} else {
			new AsyncTask<Object, JSONObject, JSONObject>() {
				@Override
				protected void onPreExecute() {

				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// A null result means doRequest threw or returned nothing, so it is handled as
					// a failed check.
					if (result == null) {
						toast("版本校验失败");
						pushActivity();
					} else {
						try {
							VersionResp resp = new VersionResp();
							resp.setParams(result);

							// errno 0 marks a successful response, and only then are versions
							// compared; the update dialog appears only when the server version is
							// strictly newer, e.g. "1.10" against "1.9" gives 1.
							if (resp.getErrno() == 0) {
								if (compareVersion(resp.getLatestVersion(),
										getCurrentVersion()) > 0) {
									updateMsg = resp.getUpdateMsg();
									updateMsg = updateMsg.replace("<br/>", "\n");
									updateConfirm(getCurrentVersion(),
											resp.getLatestVersion().trim(),
											resp.getDownloadUrl().trim());
								} else {
									pushActivity();
								}
							} else {
								Log.e("url", "result!=1");
								toast("版本校验失败");
								pushActivity();
							}
						} catch (Exception e) {
							// Any exception while reading the response or comparing versions, such
							// as a non-numeric version part, shows the failure toast and still
							// continues into the app.
							Log.e("url", String.valueOf(e.getMessage()));
							toast("版本校验失败");
							e.printStackTrace();
							pushActivity();
						}
					}
				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					// Runs off the UI thread; exceptions are swallowed so that onPostExecute
					// receives null and takes the failure path.
					JSONObject object = null;
					try {
						VersionReq req = new VersionReq();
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
	 * Compares two versions such as "1.10" and "1.9" part by part as numbers; a missing part
	 * counts as 0.
	 */
	private int compareVersion(String version, String other) {
		// split takes a regular expression, so the dot is escaped; "1.2.3" gives three parts.
		String[] parts = version.trim().split("\\.");
		String[] otherParts = other.trim().split("\\.");
		// Loops to the longer length and pads the shorter version with 0, so "1.2" against "1.2.0"
		// compares 1=1, 2=2, 0=0 and returns 0.
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			// parseInt throws NumberFormatException on a non-numeric part such as "2b", which
			// propagates to the caller.
			int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
			int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
			if (part != otherPart) {
				// The sign comes from the first differing part: "1.10" against "1.9" compares 10
				// with 9 and returns 1.
				return Integer.compare(part, otherPart);
			}
		}
		return 0;
	}

	private void updateConfirm(String currentVersion, String newVersion,
			final String url) {
		// Not cancellable, so the user must pick a button: the positive one starts the download,
		// the negative one continues into the app.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("软件更新")
				.setMessage(
						String.format("最新版本：%s\n\n%s", newVersion,
								updateMsg))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateDownload(url);
					}
				})
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							pushActivity();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * Downloads url into happy_song.apk on external storage behind a spinner; mErrMsg stays empty
	 * on success and is how doInBackground tells onPostExecute whether to install or to show an
	 * error.
	 */
	private void updateDownload(final String url) {
		new AsyncTask<Object, Object, Object>() {
			String mErrMsg = "";
			private ProgressDialog mProgressDialog = null;

			@Override
			protected void onPreExecute() {
				mProgressDialog = new ProgressDialog(SplashActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setTitle("正在下载");
				mProgressDialog.setMessage("请稍候...");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.show();
			}

			@Override
			protected void onPostExecute(Object result) {
				mProgressDialog.cancel();
				// An error message shows a dialog whose dismissal continues into the app; an empty
				// message leads to the installer.
				if (!"".equals(mErrMsg)) {
					AlertDialog dialog = new AlertDialog.Builder(
							SplashActivity.this).setCancelable(true)
							.setMessage(mErrMsg)
							.setPositiveButton("确定", null).create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							pushActivity();
						}
					});
					dialog.show();
				} else {
					updateInstall();
				}
			}

			@Override
			protected Object doInBackground(Object... params) {
				try {
					HttpGet get = new HttpGet(url);
					HttpClient client = new DefaultHttpClient();
					// Connect and read timeouts are both 20000 ms; a stalled read then throws
					// SocketTimeoutException, handled in the catch below.
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"happy_song.apk");
						FileOutputStream os = new FileOutputStream(file);
						byte[] buf = new byte[2048];
						int len = 0;
						int total = 0;
						// Copies in 2048-byte chunks until read returns -1; total only feeds the
						// log in megabytes, e.g. 3145728 bytes logs 3.0.
						while ((len = is.read(buf)) != -1) {
							total = total + len;
							Log.e("url", "size" + total / 1024.0 / 1024.0);
							os.write(buf, 0, len);
						}
						os.flush();
						os.close();
						is.close();
						// The file is kept only if it names this package and carries the same
						// signatures as the installed app; otherwise it is deleted and an error
						// message is set.
						if (!hasSameSignature(file)) {
							file.delete();
							mErrMsg = "安装包校验失败";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The exception text becomes the dialog message, except that timeouts,
					// recognised by class name in toString, get their own message.
					mErrMsg = e.getMessage();
					if (e.toString().indexOf("SocketTimeoutException") != -1) {
						mErrMsg = "软件更新超时";
					}
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Returns true only when the archive's package info names this package and its signature array
	 * equals the installed one element by element; no archive info, no signatures, another package
	 * name or any exception all give false.
	 */
	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void updateInstall() {
		// Opens the downloaded file with the package-archive MIME type so the system installer
		// handles it, then finishes so the splash leaves the back stack.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "happy_song.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	/**
	 * Online, tries to fetch one ad image: a decoded bitmap goes to AdbigActivity, while a null
	 * bitmap goes to pushToActivity.
	 */
	public void pushActivity() {
		if (!CommonUtil.isNetworkConnected(this)) {
			pushToActivity();// 跳转到主界面
		} else {
			new AsyncTask<String, Integer, Bitmap>() {
				@Override
				protected void onPreExecute() {

				}

				@Override
				protected void onPostExecute(Bitmap result) {
					Log.e("url", "result==" + result);
					if (result == null) {
						pushToActivity();// 跳转到主界面
					} else {
						try {
							Intent intent = new Intent(SplashActivity.this,
									AdbigActivity.class);
							// The bitmap is re-encoded as PNG, where the quality value 100 has no
							// effect, and travels as the "bitmap" byte-array extra.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							result.compress(Bitmap.CompressFormat.PNG, 100,
									baos);
							byte[] bitmapByte = baos.toByteArray();
							intent.putExtra("bitmap", bitmapByte);
							// 跳转到广告界面
							startActivity(intent);
							finish();

							// Called after startActivity and finish so that the fade applies to
							// this transition.
							overridePendingTransition(R.anim.fade_in,
									R.anim.fade_out);
						} catch (Exception e1) {
							Log.e("url", String.valueOf(e1.getMessage()));
							e1.printStackTrace();
						}
					}
				}

				@Override
				protected Bitmap doInBackground(String... params) {
					Bitmap bitmap = null;
					try {
						String url = "http://www.ad-host.example/happy_song/image/adbig.jpg";
						HttpGet httpRequest = new HttpGet(url);
						HttpClient httpclient = new DefaultHttpClient();
						try {
							HttpResponse httpResponse = httpclient
									.execute(httpRequest);
							// Only a 200 response is decoded; any other status, or data
							// decodeStream cannot read, leaves bitmap null.
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								HttpEntity httpEntity = httpResponse
										.getEntity();
								InputStream is = httpEntity.getContent();
								bitmap = BitmapFactory.decodeStream(is);
								is.close();
							}

						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return bitmap;
				}
			}.execute();
		}
	}

	public void pushToActivity() {
		// getGuide true opens IndexActivity, false opens GuideActivity; both branches finish the
		// splash with the same fade.
		if (sharedPreferencesUtil.getGuide()) {
			Intent intent = new Intent(SplashActivity.this, IndexActivity.class);
			// 跳转到主界面
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else {
			// 跳转到引导界面
			Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	// 屏蔽BACK键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back here means the splash cannot be left while the checks are running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void toast(String message) {
		Toast.makeText(this, message, 3).show();
	}
}
