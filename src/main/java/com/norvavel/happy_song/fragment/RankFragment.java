/*
 * Shows the player's own rank, name and points above a server leaderboard, using an account keyed
 * by the device IMEI. The uid, username, points and rank are all kept in SharedPreferencesUtil.
 * init styles the header with a custom font. With no stored uid it calls login, which on success
 * stores the name and uid and then calls rank. When login returns null or errno 10003, it calls
 * register, whose success calls login again. rank first fills the header from stored values, then
 * posts uid and points; on success it stores the returned rank and fills the list. Each step is an
 * AsyncTask whose onPostExecute starts the next step on the UI thread.
 */
package com.norvavel.happy_song.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.happy_song.R;
import com.norvavel.happy_song.model.LoginReq;
import com.norvavel.happy_song.model.LoginResp;
import com.norvavel.happy_song.model.RankRecord;
import com.norvavel.happy_song.model.RankReq;
import com.norvavel.happy_song.model.RankResp;
import com.norvavel.happy_song.model.RegisterReq;
import com.norvavel.happy_song.model.RegisterResp;
import com.norvavel.happy_song.service.HappyService;
import com.norvavel.happy_song.util.CommonUtil;
import com.norvavel.happy_song.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RankFragment extends Fragment {

	private Activity mActivity;
	private View mView;
	private ListView rankListView;
	private Button rankButton;
	private TextView myRankTextView;
	private TextView myNameTextView;
	private TextView myPointTextView;

	private TextView rankPositionTextView;
	private TextView rankNameTextView;
	private TextView rankPointTextView;

	private SharedPreferencesUtil sharedPreferencesUtil;
	private HappyService happyService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rank, container, false);
		return view;
	}

	/**
	 * Lookups in init need both the activity's views and getView(), which are available here but
	 * not in onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mView = getView();

		sharedPreferencesUtil = SharedPreferencesUtil.getInstance(mActivity);
		happyService = new HappyService(mActivity);

		init();
	}

	private void init() {
		// The list and the button are found through the activity, while the header text views are
		// found in the fragment's own view.
		rankListView = (ListView) mActivity.findViewById(R.id.rank_list);

		rankButton = (Button) mActivity.findViewById(R.id.rank_button);
		rankButton.setPressed(true);

		// Loaded once here and shared by all six header text views.
		Typeface font = Typeface.createFromAsset(mActivity.getAssets(),
				"fonts/game.ttf");

		myRankTextView = (TextView) mView.findViewById(R.id.my_rank_textview);
		myRankTextView.setTypeface(font);
		myNameTextView = (TextView) mView.findViewById(R.id.my_name_textview);
		myNameTextView.setTypeface(font);
		myPointTextView = (TextView) mView.findViewById(R.id.my_point_textview);
		myPointTextView.setTypeface(font);

		// The rank_item rows reuse these three ids. Here they are resolved within the fragment's
		// view, before any list row exists.
		rankPositionTextView = (TextView) mView
				.findViewById(R.id.rank_position_textview);
		rankPositionTextView.setTypeface(font);
		rankNameTextView = (TextView) mView
				.findViewById(R.id.rank_name_textview);
		rankNameTextView.setTypeface(font);
		rankPointTextView = (TextView) mView
				.findViewById(R.id.rank_point_textview);
		rankPointTextView.setTypeface(font);

		// A stored uid of 0 means no account yet. In that case the login path runs first and
		// fetches the leaderboard once it has stored the uid.
		if (sharedPreferencesUtil.getUid() == 0) {
			login();
		} else {
			rank();
		}
	}

	/**
	 * Stored values are shown at once, before the network answers. Appending an empty string turns
	 * each value into text, since a bare int passed to setText is read as a string resource id.
	 */
	private void rank() {
		myRankTextView.setText(sharedPreferencesUtil.getRank() + "");
		myNameTextView.setText(sharedPreferencesUtil.getUsername() + "");
		myPointTextView.setText(sharedPreferencesUtil.getPoint() + "");

		if (!CommonUtil.isNetworkConnected(mActivity)) {
			toast("请检查网络");
		} else {
			new AsyncTask<Object, JSONObject, JSONObject>() {

				ProgressDialog pd = null;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(mActivity);
					pd.setMessage("正在加载数据，请稍等");
					pd.show();
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (pd != null)
						pd.dismiss();
					if (result != null) {
						try {
							RankResp rankResp = new RankResp();
							rankResp.setParams(result);

							if (rankResp.getErrno() == 0) {
								// The server's rank replaces the header value and is persisted, so
								// the next visit shows it before any response arrives.
								myRankTextView.setText(rankResp.getRank() + "");
								sharedPreferencesUtil.setRank(rankResp
										.getRank());

								rankListView.setAdapter(new RankAdapter(
										rankResp.getRankList()));
							} else {
								toast(rankResp.getErrorMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					JSONObject result = null;
					try {
						RankReq rankReq = new RankReq();
						// Sends the stored uid together with the locally kept points.
						rankReq.setUid(sharedPreferencesUtil.getUid());
						rankReq.setPoint(sharedPreferencesUtil.getPoint());
						result = happyService.doRequest(rankReq.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			}.execute();
		}
	}

	/**
	 * Logs in by IMEI with the local points. A null response or errno 10003 falls back to
	 * register. Success stores the returned name and uid, then fetches the leaderboard.
	 */
	private void login() {
		// When offline, register is still called. Offline, it only rewrites the stored username,
		// so no uid is obtained and rank is not called.
		if (!CommonUtil.isNetworkConnected(mActivity)) {
			toast("请检查网络");
			register(sharedPreferencesUtil.getUsername());
		} else {
			new AsyncTask<Object, JSONObject, JSONObject>() {

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// A null result means the request threw, and this case is handled like an
					// unknown account.
					if (result == null) {
						register(sharedPreferencesUtil.getUsername());
					} else {
						try {
							LoginResp loginResp = new LoginResp();
							loginResp.setParams(result);

							if (loginResp.getErrno() == 0) {
								sharedPreferencesUtil.setUsername(loginResp
										.getName());
								sharedPreferencesUtil.setUid(loginResp
										.getUid());
								// Called only after the uid is stored, so the RankReq built in
								// rank carries the new uid.
								rank();
							} else if (loginResp.getErrno() == 10003) {
								// When register succeeds, it calls login again to obtain the uid
								// of the new account.
								register(sharedPreferencesUtil.getUsername());
							} else {
								toast(loginResp.getErrorMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					JSONObject result = null;
					try {
						LoginReq loginReq = new LoginReq();
						// The IMEI is the key the server uses to find this device's account.
						loginReq.setImei(CommonUtil.getImei(mActivity));
						loginReq.setPoint(sharedPreferencesUtil.getPoint());
						result = happyService.doRequest(loginReq.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			}.execute();
		}
	}

	/**
	 * Offline or with a null response, only the name is saved locally. A non-zero errno shows a
	 * toast, and errno 0 chains back to login.
	 */
	private void register(final String name) {
		if (!CommonUtil.isNetworkConnected(mActivity)) {
			sharedPreferencesUtil.setUsername(name);
		} else {
			new AsyncTask<Object, JSONObject, JSONObject>() {

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					if (result == null) {
						sharedPreferencesUtil.setUsername(name);
					} else {
						try {
							RegisterResp registerResp = new RegisterResp();
							registerResp.setParams(result);

							if (registerResp.getErrno() == 0) {
								login();
							} else {
								toast(registerResp.getErrorMsg());
							}
						} catch (Exception e) {
							// Logs the exception message under the tag "url". String.valueOf turns
							// a null message into the text "null".
							Log.e("url", String.valueOf(e.getMessage()));
							e.printStackTrace();
						}
					}
				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					JSONObject result = null;
					try {
						RegisterReq registerReq = new RegisterReq();
						registerReq.setImei(CommonUtil.getImei(mActivity));
						registerReq.setName(name);

						String phone = CommonUtil.getPhoneNum(mActivity);
						if (CommonUtil.isEmpty(phone)) {
							// An empty phone reading, as judged by CommonUtil.isEmpty, is sent as
							// an empty string.
							phone = "";
						}
						registerReq.setPhone(phone);
						registerReq.setPoint(sharedPreferencesUtil.getPoint());
						result = happyService
								.doRequest(registerReq.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			}.execute();
		}
	}

	/**
	 * Like AppAdapter, a null list becomes an empty one, and a non-null list is kept by reference.
	 */
	private class RankAdapter extends BaseAdapter {
		private List<RankRecord> list;

		private RankAdapter(final List<RankRecord> rankRecord) {
			if (rankRecord == null) {
				list = new ArrayList<RankRecord>();
			} else {
				list = rankRecord;
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public RankRecord getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.rank_item, null);
				// The font is created only when a row is first inflated. Recycled rows keep the
				// typeface they were given then.
				Typeface font = Typeface.createFromAsset(mActivity.getAssets(),
						"fonts/game.ttf");

				vh.tv_rank = (TextView) convertView
						.findViewById(R.id.rank_position_textview);
				vh.tv_rank.setTypeface(font);
				vh.tv_Name = (TextView) convertView
						.findViewById(R.id.rank_name_textview);
				vh.tv_Name.setTypeface(font);
				vh.tv_point = (TextView) convertView
						.findViewById(R.id.rank_point_textview);
				vh.tv_point.setTypeface(font);
				vh.iv_rank = (ImageView) convertView
						.findViewById(R.id.rank_position_imageview);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_rank.setText(getItem(position).getRank() + "");
			vh.tv_Name.setText(getItem(position).getName());
			vh.tv_point.setText(getItem(position).getPoint() + "");

			// Positions 0, 1 and 2 get medal drawables. Any other position gets resource 0, which
			// clears the background; without it, a row first shown at position 0 and recycled for
			// position 12 would keep rank_one.
			if (position == 0) {
				vh.iv_rank.setBackgroundResource(R.drawable.rank_one);
			} else if (position == 1) {
				vh.iv_rank.setBackgroundResource(R.drawable.rank_two);
			} else if (position == 2) {
				vh.iv_rank.setBackgroundResource(R.drawable.rank_three);
			} else {
				vh.iv_rank.setBackgroundResource(0);
			}

			return convertView;
		}

		private class ViewHolder {
			public TextView tv_rank;
			public TextView tv_Name;
			public TextView tv_point;
			public ImageView iv_rank;
		}
	}

	/**
	 * Shared by the offline checks and the server-error branches of rank, login and register.
	 */
	public void toast(final String text) {
		Toast.makeText(mActivity, text, 3).show();
	}
}
