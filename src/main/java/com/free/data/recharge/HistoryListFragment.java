/*
 * Shows one of three history lists, chosen by the "position" argument: earnings (0), recharges (1)
 * or earned data (2), in a RecyclerView built in code with an empty-state card over it. Earnings
 * and recharges live in static UserSession lists that the adapters hold directly, so a fetch
 * updates the shared list and then notifies the adapter. Earned data lives in this fragment's own
 * dataItems list. Each fetch posts the user id and tokens to an endpoint from UserSession. On
 * reply it switches between the list and the empty card, shows a session-expired dialog on status
 * "2" and hides the activity's progress indicator.
 */
package com.free.data.recharge;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.free.data.recharge.api.ApiCallback;
import com.free.data.recharge.api.ApiRequest;
import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.DialogUtils;
import com.free.data.recharge.utils.HistoryItem;
import com.free.data.recharge.utils.Logger;
import com.free.data.recharge.utils.ResponseParser;
import com.free.data.recharge.utils.UserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryListFragment extends BaseFragment {
	private RecyclerView recyclerView;
	private RechargeAdapter rechargeAdapter;
	private EarningsAdapter earningsAdapter;
	private DataHistoryAdapter dataAdapter;
	private int position;
	private UserSession prefs;
	private TextView emptyText;
	private CardView emptyCard;
	private DisplayImageOptions imageOptions;
	private ArrayList<JSONObject> dataItems;
	/**
	 * When set, it forces the next refreshEarnings call to refetch even if earnings are already
	 * loaded. It is shared by all instances and cleared before the request.
	 */
	public static boolean needsRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments the page index is unknown, so the fragment backs out, and position
		// stays 0.
		if (args != null) {
			position = args.getInt("position");
		} else {
			getActivity().onBackPressed();
		}
		// The caption text size is reused as the padding around the list and the empty card.
		int padding = (int) getResources().getDimension(R.dimen.abc_text_size_caption_material);
		RelativeLayout root = new RelativeLayout(getActivity());
		recyclerView = new RecyclerView(getActivity());

		recyclerView.setBackgroundColor(Color.WHITE);
		recyclerView.setPadding(padding, padding, padding, 0);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.addView(recyclerView, listParams);

		emptyCard = new CardView(getActivity());
		emptyCard.setCardElevation(4);
		emptyText = new TextView(getActivity());
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setPadding(8, padding, 8, padding);
		emptyText.setTextColor(getResources().getColor(R.color.gray_9));
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		emptyCard.addView(emptyText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Hidden until a fetch comes back empty.
		emptyCard.setVisibility(View.GONE);
		RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cardParams.setMargins(padding, padding, padding, 0);
		root.addView(emptyCard, cardParams);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		prefs = new UserSession(getActivity());
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mojologo_header)
				.showImageForEmptyUri(R.drawable.mojologo_header)
				.showImageOnFail(R.drawable.mojologo_header).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		// Only the earnings page starts a fetch here. Recharges and data wait for
		// setMenuVisibility, and their refresh methods fetch only when the list is empty.
		switch (position) {
			case 0:
				showEarningsHistory();
				refreshEarnings();
				break;
			case 1:
				showRechargeHistory();
				break;
			case 2:
				showDataHistory();
				break;
		}
	}

	private void showRechargeHistory() {
		rechargeAdapter = new RechargeAdapter(UserSession.recharges);
		recyclerView.setAdapter(rechargeAdapter);
	}

	private void showEarningsHistory() {
		earningsAdapter = new EarningsAdapter(UserSession.earnings);
		recyclerView.setAdapter(earningsAdapter);
	}

	private void showDataHistory() {
		// A new list is made per view, so earned data is not kept across fragment instances the
		// way earnings and recharges are.
		dataItems = new ArrayList<JSONObject>();
		dataAdapter = new DataHistoryAdapter(dataItems);
		recyclerView.setAdapter(dataAdapter);
	}

	public void refreshRecharges() {
		// A non-empty UserSession.recharges is reused as is, so recharges are requested only while
		// that shared list is empty.
		if (UserSession.recharges.size() < 1)
			fetchRecharges();
	}

	public void refreshEarnings() {
		if (needsRefresh || UserSession.earnings.size() < 1) {
			// Cleared before the request, so each setting of the flag causes exactly one refetch.
			needsRefresh = false;
			fetchEarnings();
		}
	}

	public void refreshData() {
		if (dataItems.size() < 1)
			fetchDataHistory();
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Load the page's data once it becomes visible in the pager
		if (recyclerView != null) {
			// This runs whatever the value of menuVisible, and can be called before onCreateView
			// has built the list. Repeat calls cost nothing, because each refresh method returns
			// without a request when its list has items.
			switch (position) {
				case 0:
					refreshEarnings();
					break;
				case 1:
					refreshRecharges();
					break;
				case 2:
					refreshData();
					break;
			}
		}
	}

	@Override
	public void hideLoading() {
	}

	private void fetchEarnings() {
		((MainFragmentActivity) getActivity()).showProgress();
		// The earnings and data endpoints take the user id under "userId", while the recharge
		// endpoint takes "user_id".
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", prefs.getUserId()));
		params.add(new BasicNameValuePair("token", prefs.getToken()));
		params.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));

		new ApiRequest().post(getActivity(), prefs.getBaseUrl() + prefs.getEarningsEndpoint(), params,
				new ApiCallback() {

					@Override
					public void onResponse(String response) {
						// The reply can arrive after the fragment is detached. In that case
						// nothing is touched, not even the progress indicator.
						if (getActivity() != null) {
							if (response == null) {
								try {
									DialogUtils.showNetworkError(getActivity());
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								ResponseParser parser = new ResponseParser();
								if (getActivity() != null) {
									parser.parseEarnings(response, getActivity());
									// Status "2" means the session has expired. Any other status
									// shows either the list or the empty card, depending on the
									// shared list's size after parsing.
									if (parser.status.equals("2"))
										DialogUtils.showSessionExpired(getActivity());
									else {
										if (UserSession.earnings.size() > 0) {
											recyclerView.setVisibility(View.VISIBLE);
											emptyCard.setVisibility(View.GONE);
											earningsAdapter.notifyDataSetChanged();
										} else {
											UserSession.earnings.removeAll(UserSession.earnings);
											earningsAdapter.notifyDataSetChanged();
											recyclerView.setVisibility(View.GONE);
											emptyCard.setVisibility(View.VISIBLE);
											emptyText.setText("You have not earned till now.");
										}
									}
								}
							}
							((MainFragmentActivity) getActivity()).hideProgress();
						}
					}
				});
	}

	private void fetchRecharges() {
		((MainFragmentActivity) getActivity()).showProgress();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", prefs.getUserId()));
		params.add(new BasicNameValuePair("token", prefs.getToken()));
		params.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));

		new ApiRequest().post(getActivity(), prefs.getBaseUrl() + prefs.getRechargeEndpoint(), params,
				new ApiCallback() {

					@Override
					public void onResponse(String response) {
						ResponseParser parser = new ResponseParser();
						// A null reply and a detached fragment both take the network-error branch,
						// where the try/catch absorbs any failure from the missing activity.
						if (response != null && getActivity() != null) {
							if (getActivity() != null) {
								parser.parseRecharges(response, getActivity());
								if (parser.status.equals("2"))
									DialogUtils.showSessionExpired(getActivity());
								else {
									if (UserSession.recharges.size() > 0) {
										recyclerView.setVisibility(View.VISIBLE);
										emptyCard.setVisibility(View.GONE);
										rechargeAdapter.notifyDataSetChanged();
									} else {
										UserSession.recharges.removeAll(UserSession.recharges);
										rechargeAdapter.notifyDataSetChanged();
										recyclerView.setVisibility(View.GONE);
										emptyCard.setVisibility(View.VISIBLE);
										emptyText.setText("You have not recharged till now.");
									}
								}
							}
							((MainFragmentActivity) getActivity()).hideProgress();
						} else {
							try {
								DialogUtils.showNetworkError(getActivity());
								((MainFragmentActivity) getActivity()).hideProgress();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Parses the reply here rather than through ResponseParser and keeps each row as a raw JSON
	 * object.
	 */
	private void fetchDataHistory() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", prefs.getUserId()));
		params.add(new BasicNameValuePair("token", prefs.getToken()));
		params.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));

		new ApiRequest().post(getActivity(), prefs.getBaseUrl() + prefs.getDataEndpoint(), params, new ApiCallback() {

			@Override
			public void onResponse(String response) {
				if (getActivity() != null) {
					if (response != null) {
						try {
							JSONObject responseObject = new JSONObject(response);
							String status = responseObject.getString("status");
							if (status.equals("1")) {
								if (responseObject.optJSONArray("response") != null) {
									JSONArray array = responseObject.getJSONArray("response");
									// The list is emptied and refilled in place rather than
									// replaced, because the adapter holds this same list object,
									// so repeated fetches don't duplicate rows. If "response" is
									// absent, the old rows stay.
									dataItems.removeAll(dataItems);
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.getJSONObject(i);
										dataItems.add(object);
									}
								}
								if (dataItems.size() == 0) {

									recyclerView.setVisibility(View.GONE);
									emptyCard.setVisibility(View.VISIBLE);
									emptyText.setText("You have not started any data earning till now.");
								} else {
									recyclerView.setVisibility(View.VISIBLE);
									emptyCard.setVisibility(View.GONE);
								}
								dataAdapter.notifyDataSetChanged();
							} else if (status.equals("2")) {
								DialogUtils.showSessionExpired(getActivity());
							} else
								DialogUtils.showMessage(getActivity(), responseObject.optString("message"), true);
						} catch (Exception e) {
							// JSON errors, such as a missing "status", are only logged. The
							// progress indicator is still hidden, since that call sits after the
							// try.
							Logger.logError(e.getMessage());
						}
					} else {
						DialogUtils.showNetworkError(getActivity());
					}
					((MainFragmentActivity) getActivity()).hideProgress();
				}
			}
		});
	}

	/**
	 * All three adapters inflate the same pay_hist_row layout and differ only in how they fill it.
	 */
	public class DataHistoryAdapter extends RecyclerView.Adapter {
		ArrayList<JSONObject> items;

		public DataHistoryAdapter(ArrayList<JSONObject> items) {
			this.items = items;
		}

		public class DataViewHolder extends RecyclerView.ViewHolder {
			TextView modeText, amountText, dateText;

			public DataViewHolder(View row) {
				super(row);
				modeText = (TextView) row.findViewById(R.id.tvMode);
				amountText = (TextView) row.findViewById(R.id.tvAmount);
				dateText = (TextView) row.findViewById(R.id.tvDate);
			}
		}


		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return inflateDataRow(viewGroup, viewType);
		}

		public DataViewHolder inflateDataRow(ViewGroup viewGroup, int viewType) {
			View row = getActivity().getLayoutInflater().inflate(R.layout.pay_hist_row, viewGroup, false);
			return new DataViewHolder(row);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder r, int position) {
			bindDataRow((DataViewHolder) r, position);
		}

		public void bindDataRow(DataViewHolder h, int position) {

			// For example, a create_date whose time is 14:30:00 is shown as 02:30 followed by the
			// locale's AM/PM marker. A value that doesn't match the pattern is shown unchanged.
			JSONObject object = items.get(position);
			String time = object.optString("create_date");

			try {
				SimpleDateFormat spf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
				Date newDate = spf.parse(time);
				spf.applyPattern("dd-MM-yyyy hh:mm aaa");
				time = spf.format(newDate);
			} catch (Exception e) {

			}
			h.dateText.setText(time);
			h.modeText.setText(object.optString("app_name"));
			String amount = items.get(position).optString("data");
			// The "data" value is shown in megabytes, so "50" becomes "50 MB".
			h.amountText.setText(amount + " MB");
		}
	}


	public class EarningsAdapter extends RecyclerView.Adapter {


		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return inflateEarningRow(viewGroup, viewType);
		}

		public EarningsViewHolder inflateEarningRow(ViewGroup viewGroup, int viewType) {
			View row = getActivity().getLayoutInflater().inflate(R.layout.pay_hist_row, viewGroup, false);
			return new EarningsViewHolder(row);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder r, final int position) {
			bindEarningRow((EarningsViewHolder) r, position);
		}

		ArrayList<HistoryItem> items;

		public EarningsAdapter(ArrayList<HistoryItem> items) {
			this.items = items;
		}

		class EarningsViewHolder extends RecyclerView.ViewHolder {
			TextView modeText, amountText, dateText;

			public EarningsViewHolder(View row) {
				super(row);
				modeText = (TextView) row.findViewById(R.id.tvMode);
				amountText = (TextView) row.findViewById(R.id.tvAmount);
				dateText = (TextView) row.findViewById(R.id.tvDate);
			}
		}

		public void bindEarningRow(EarningsViewHolder h, final int position) {
			String time = items.get(position).getDate();
			try {
				SimpleDateFormat spf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
				Date newDate = spf.parse(time);
				spf.applyPattern("dd-MM-yyyy hh:mm aaa");
				time = spf.format(newDate);
			} catch (Exception e) {
			}
			h.dateText.setText(time);
			h.modeText.setText(items.get(position).getType());
			String amount = items.get(position).getAmount();
			// A currency of "mojo" in any letter case, or an empty one, shows a coin icon beside
			// the bare amount. Otherwise the currency goes before the amount through
			// Html.fromHtml, so "Rs" with amount "10" shows as "Rs 10".
			if (prefs.getCurrency().equalsIgnoreCase("mojo") || prefs.getCurrency().equals("")){
				h.amountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_coin), null, null, null);
				h.amountText.setText(amount);
			}
			else{
				h.amountText.setText(Html.fromHtml(prefs.getCurrency()+ " " + amount));
			}

		}
	}

	public class RechargeAdapter extends RecyclerView.Adapter {
		ArrayList<HistoryItem> items;

		public RechargeAdapter(ArrayList<HistoryItem> items) {
			this.items = items;
		}

		class RechargeViewHolder extends RecyclerView.ViewHolder {
			TextView modeText, amountText, dateText, reportText;

			public RechargeViewHolder(View row) {
				super(row);
				modeText = (TextView) row.findViewById(R.id.tvMode);
				amountText = (TextView) row.findViewById(R.id.tvAmount);
				dateText = (TextView) row.findViewById(R.id.tvDate);
				reportText = (TextView) row.findViewById(R.id.reportTV);
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			return inflateRechargeRow(viewGroup, viewType);
		}

		public RechargeViewHolder inflateRechargeRow(ViewGroup viewGroup, int viewType) {
			View row = getActivity().getLayoutInflater().inflate(R.layout.pay_hist_row, viewGroup, false);
			return new RechargeViewHolder(row);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder r, int position) {
			bindRechargeRow((RechargeViewHolder) r, position);
		}

		public void bindRechargeRow(final RechargeViewHolder h, final int position) {
			String time = items.get(position).getDate();
			try {
				// Recharge dates arrive year first, unlike earnings and data dates, but are shown
				// in the same day-first 12-hour form.
				SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date newDate = spf.parse(time);
				spf.applyPattern("dd-MM-yyyy hh:mm aaa");
				time = spf.format(newDate);
			} catch (Exception e) {
			}
			h.dateText.setText(time);
			String amount = items.get(position).getMojoAmount();
			// The prefix is an HTML character entity that Html.fromHtml turns into its character
			// before the mojo amount.
			h.amountText.setText(Html.fromHtml("&#8377;" + amount));

			// Only rows of type "recharge" get the app name under the type and a report link.
			// Other rows hide the link, which matters because rows are recycled.
			if (!items.get(position).getType().equals("recharge")) {
				h.modeText.setText(items.get(position).getType());
				h.reportText.setVisibility(View.GONE);
			} else {
				h.modeText.setText(Html.fromHtml(items.get(position).getType() + "\n<small>" + items.get(position).getAppName() + "</small>"));
				h.reportText.setVisibility(View.VISIBLE);
				final String dateText = time;
				h.reportText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The link is disabled for 3000 ms after a tap, so quick repeat taps open
						// only one report dialog.
						h.reportText.setEnabled(false);
						h.reportText.postDelayed(new Runnable() {
							@Override
							public void run() {
								h.reportText.setEnabled(true);
							}
						}, 3000);
						// The ordered map keeps the fields in insertion order for the dialog. The
						// date is the reformatted display time, not the raw value.
						LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
						data.put("app_name", items.get(position).getAppName());
						data.put("mojo", items.get(position).getMojoAmount());
						data.put("date", dateText);
						data.put("id", items.get(position).getId());
						DialogUtils.showReportDialog(getActivity(), data, true);
					}
				});
			}
		}
	}

}
