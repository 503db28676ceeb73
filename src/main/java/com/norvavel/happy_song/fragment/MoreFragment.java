/*
 * Shows a list of apps fetched from the server, and opens a tapped app's URL with a view intent.
 * onActivityCreated creates the HappyService, then init wires the list's click handler, and then
 * app() starts the background fetch. The fetched JSON is parsed into AppResp, and on errno 0 its
 * list backs an AppAdapter. A tap first fires appLook, a request carrying the app's aid whose
 * response is ignored, and then launches ACTION_VIEW on the record's URL. Views are looked up
 * through the activity, so setup waits for onActivityCreated rather than running in onCreateView.
 */
package com.norvavel.happy_song.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.happy_song.R;
import com.norvavel.happy_song.asynimage.AsynImageLoader;
import com.norvavel.happy_song.model.AppLookReq;
import com.norvavel.happy_song.model.AppRecord;
import com.norvavel.happy_song.model.AppReq;
import com.norvavel.happy_song.model.AppResp;
import com.norvavel.happy_song.service.HappyService;
import com.norvavel.happy_song.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoreFragment extends Fragment {

	private Activity mActivity;
	private View mView;
	private Button downloadButton;
	private ListView appListView;

	private HappyService happyService;

	/**
	 * Only inflates the layout. attachToRoot is false because the fragment manager adds the
	 * returned view itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mView = getView();

		// Must exist before app() runs, because doInBackground sends the request through it.
		happyService = new HappyService(mActivity);

		// init must come before app(), since onPostExecute sets the adapter on the appListView
		// that init looks up.
		init();
		app();
	}

	private void init() {
		downloadButton = (Button) mActivity.findViewById(R.id.download_button);
		downloadButton.setPressed(true);

		appListView = (ListView) mActivity.findViewById(R.id.app_list);
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The list's adapter is an AppAdapter, so the item at the tapped position is the
				// AppRecord that AppAdapter.getItem returns.
				AppRecord appRecord = (AppRecord) parent
						.getItemAtPosition(position);
				// Runs in the background and is not awaited, so the URL opens whether or not this
				// request succeeds.
				appLook(appRecord.getAid());

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(appRecord.getUrl());
				intent.setData(content_url);
				mActivity.startActivity(intent);
			}
		});
	}

	/**
	 * When offline, only a toast is shown and the list stays empty. When online, onPreExecute and
	 * onPostExecute run on the UI thread around the request made in doInBackground.
	 */
	private void app() {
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
					// The dialog is dismissed before the result is checked, so it also closes when
					// the request failed.
					if (pd != null)
						pd.dismiss();
					// A null result means doInBackground caught an exception, and the list is left
					// as it was.
					if (result != null) {
						try {
							AppResp appResp = new AppResp();
							appResp.setParams(result);

							// Only errno 0 fills the list. Any other value shows the server's
							// error message instead.
							if (appResp.getErrno() == 0) {
								appListView.setAdapter(new AppAdapter(appResp
										.getAppList()));
							} else {
								toast(appResp.getErrorMsg());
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
						AppReq appReq = new AppReq();
						// The request body is the string form of a fresh AppReq. Any exception is
						// caught, and null is returned.
						result = happyService.doRequest(appReq.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			}.execute();
		}
	}

	/**
	 * Skipped silently when offline. Both UI callbacks are empty, so nothing is shown to the user.
	 */
	private void appLook(final int aid) {
		if (CommonUtil.isNetworkConnected(mActivity)) {
			new AsyncTask<Object, JSONObject, JSONObject>() {

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected void onPostExecute(JSONObject result) {
				}

				@Override
				protected JSONObject doInBackground(Object... params) {
					JSONObject result = null;
					try {
						AppLookReq appLookReq = new AppLookReq();
						appLookReq.setAid(aid);
						result = happyService.doRequest(appLookReq.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return result;
				}
			}.execute();
		}
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of throwing. A
	 * non-null list is used as passed, not copied.
	 */
	private class AppAdapter extends BaseAdapter {
		private List<AppRecord> list;

		private AppAdapter(final List<AppRecord> appRecord) {
			if (appRecord == null) {
				list = new ArrayList<AppRecord>();
			} else {
				list = appRecord;
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AppRecord getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// New rows cache their three child views in the tag. Recycled rows read them back
			// instead of searching the layout again.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.more_item, null);

				vh.tv_Name = (TextView) convertView
						.findViewById(R.id.app_name_textview);
				vh.tv_Desc = (TextView) convertView
						.findViewById(R.id.app_desc_textview);
				vh.iv_Img = (ImageView) convertView
						.findViewById(R.id.app_imageview);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_Name.setText(getItem(position).getName());
			vh.tv_Desc.setText(getItem(position).getDesc());
			// Each bind creates a new loader for the row's ImageView from the record's img value,
			// with ic_launcher passed as the default drawable.
			AsynImageLoader asynImageLoader = new AsynImageLoader();
			asynImageLoader.showImageAsyn(vh.iv_Img,
					getItem(position).getImg(), R.drawable.ic_launcher);

			return convertView;
		}

		private class ViewHolder {
			public TextView tv_Name;
			public TextView tv_Desc;
			public ImageView iv_Img;
		}
	}

	public void toast(final String text) {
		// Shared by the offline check and the server-error branch.
		Toast.makeText(mActivity, text, 3).show();
	}
}
