package com.free.data.recharge;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.digits.sdk.android.Digits;
import com.free.data.recharge.api.ApiCallback;
import com.free.data.recharge.api.ApiRequest;
import com.free.data.recharge.utils.AuthManager;
import com.free.data.recharge.utils.DialogUtils;
import com.free.data.recharge.utils.LoginPrompt;
import com.free.data.recharge.utils.Logger;
import com.free.data.recharge.utils.MessageUtils;
import com.free.data.recharge.utils.PayoutItem;
import com.free.data.recharge.utils.ResponseParser;
import com.free.data.recharge.utils.UserSession;
import com.free.data.recharge.utils.VerificationChecker;
import com.free.data.recharge.utils.ViewStyler;
import com.free.data.recharge.view.CustomAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeController implements OnClickListener {

	/**
	 * Context of the last opening method called; inflation, string lookups and
	 * MainFragmentActivity casts inside callbacks all read this field, so a late response acts on
	 * whichever screen opened most recently.
	 */
	private Context context;
	/**
	 * Recreated by each opening method; it supplies ids, tokens, the base URL and paths, balances,
	 * the currency and the mode flags (password required, acharya, international) read throughout.
	 */
	private UserSession prefs;
	/**
	 * Recharge form inputs, rebound by setupRechargeView each time a recharge dialog opens;
	 * intMobileEdit holds only the local part of an international number, whose prefix sits in
	 * countryCodeText.
	 */
	private EditText passwordEdit, mobileEdit, amountEdit, intMobileEdit;
	/**
	 * In international mode acharyaCircleSpinner is reused as the recharge value picker, with
	 * valueAdapter attached by showInternationalFields.
	 */
	private Spinner operatorSpinner,acharyaOperatorSpinner,acharyaCircleSpinner;
	private TextView circleText, countryCodeText;
	private LoginPrompt loginPrompt;
	private TableRow acharyaCircleRow, intNumberRow, amountRow;
	/**
	 * The same list instance is handed to operatorAdapter, so loadOperators changes it in place
	 * and only needs notifyDataSetChanged; index 0 holds the placeholder, so spinner positions map
	 * directly to list indexes.
	 */
	private ArrayList<Operator> operators;
	private OperatorAdapter operatorAdapter;
	private RechargeValueAdapter valueAdapter;
	/**
	 * Shared with valueAdapter in the same way; its index matches the selected position of
	 * acharyaCircleSpinner, which submitRecharge uses to read the value and currency to send.
	 */
	private ArrayList<RechargeValue> rechargeValues;

	private LinearLayout giftcardLayout, productLayout;
	private TextView giftcardTab, productsTab;
	private RecyclerView productRecycler;
	private Spinner countrySpinner;
	/**
	 * giftCards is the unfiltered source for product cards and filteredGiftCards the list
	 * giftAdapter shows; filterProducts refills the second from the first for the selected
	 * country.
	 */
	public ArrayList<LinkedHashMap<String, Object>> giftCards, filteredGiftCards;
	/**
	 * Country names as keys; after a successful loadCountries its keys, in insertion order, become
	 * the country spinner entries.
	 */
	public LinkedHashMap<String, String> countryMap;
	private ArrayList<String> countryNames;
	private ArrayAdapter<String> countryAdapter;
	private GiftCardAdapter giftAdapter;
	/**
	 * Memory and disk caching with EXIF handling and a 300 ms fade-in; every gift card and payout
	 * image load passes these options.
	 */
	public DisplayImageOptions imageOptions;

	/**
	 * Inline OTP form views bound by setupOtpViews on the other-payouts layout; the coupon branch
	 * of showPayoutDialog and the OTP callbacks use them, so showOtherPayouts must have run before
	 * those paths.
	 */
	public TableRow otpRow;
	public TextView dialogTitle, hintText, mobileNumberText, secondLabel;
	public EditText mobileInput, otpInput;
	public Button changeButton, cancelButton;
	/**
	 * Number captured when an OTP is requested; it is sent again with the OTP, shown in the OTP
	 * phase, and saved as the payout mobile once verification reports status "1".
	 */
	private String mobileNumber;
	/**
	 * false shows the mobile-and-password phase of showOtpStep, true the OTP entry phase;
	 * requestOtp sets it on status "1" and the verify callbacks reset it when their result dialog
	 * is dismissed.
	 */
	private boolean otpSent;

	public AuthManager accountPicker;
	public String selectedCountry;
	/**
	 * Plan chosen by the last plan card or gift card option click, stored just before
	 * VerificationChecker.check.
	 */
	public PayoutItem selectedPlan;
	/**
	 * Filled by a click handler, then posted by submitPayoutRequest, submitMrupeeOtp,
	 * submitOtherOtp or requestOtp, none of which build it themselves; it must be complete before
	 * the submit call.
	 */
	private ArrayList<NameValuePair> requestParams;
	public final String giftsLabel = "gifts";
	public final String rechargesLabel = "recharges";

	public final String selectAnyLabel = "Select Any";
	public final String countryLabel = "Country";

	/**
	 * Which flow the last verification check belongs to: 1 for a recharge, 2 for a plan card in a
	 * gift card row, 3 for an option in the gift card payout dialog.
	 */
	public int pendingAction = 0;
	/**
	 * Set back to false by the first country selection that passes countrySelectedListener; while
	 * true, a logged-out user's selection is not blocked.
	 */
	private boolean firstSelection = true;

	/**
	 * Shows the balance dialog from wallet_layout. With isData true it shows the data balance in
	 * MB and the 100 MB redemption note; otherwise the wallet balance as HTML and the minimum
	 * recharge balance. The recharge text here only closes the dialog.
	 */
	public void showWalletDialog(Context context, final boolean isData) {
		this.context = context;
		final CustomAlertDialog dialog = new CustomAlertDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT,
				R.color.white, true);
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.wallet_layout, null);
		LinearLayout contentFrame = (LinearLayout) dialog
				.findViewById(R.id.content_frame);
		contentFrame.addView(view);
		dialog.show();
		// prefs, loginPrompt and accountPicker are replaced for this context so later handlers on
		// this controller read the current session.
		prefs = new UserSession(context);
		loginPrompt = new LoginPrompt(context);
		accountPicker = AuthManager.attach(this);

		TextView amountText = (TextView) dialog.findViewById(R.id.amountTV);
		TextView rechargeText = (TextView) dialog.findViewById(R.id.rechargeTV);
		TextView msgText = (TextView) dialog.findViewById(R.id.walletMsgTV);

		if (isData == true) {
			dialog.setTitle(this.context.getString(R.string.data));
			amountText.setText(prefs.getDataBalance() + " MB");
			msgText.setText("You must have minimum 100 MB to redeem data balance to your wallet.");
		} else {
			dialog.setTitle(this.context.getString(R.string.wallet));
			// The wallet balance string goes through Html.fromHtml, so any markup it carries is
			// rendered rather than shown literally.
			amountText.setText(Html.fromHtml(prefs.getWalletBalance()));
			msgText.setText("You need to have a minimum balance of Rs "
					+ prefs.getMinimumBalance() + " in your wallet to recharge.");
		}

		rechargeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ViewStyler.styleAmount(amountText, context);
	}

	/**
	 * Opens recharge_layout inside a dialog, refreshes prefs, loginPrompt and accountPicker for
	 * this context, and hands the inflated view to setupRechargeView for wiring.
	 */
	public void showRechargeDialog(Context context, String mobile) {
		this.context = context;
		CustomAlertDialog dialog = new CustomAlertDialog(context, ViewGroup.LayoutParams.WRAP_CONTENT,
				R.color.white, true);
		View rechargeView = ((Activity) context).getLayoutInflater()
				.inflate(R.layout.recharge_layout, null);
		LinearLayout contentFrame = (LinearLayout) dialog
				.findViewById(R.id.content_frame);
		contentFrame.addView(rechargeView);
		dialog.show();
		prefs = new UserSession(context);
		loginPrompt = new LoginPrompt(context);
		accountPicker = AuthManager.attach(this);

		// Must run after prefs is set, because setupRechargeView reads the balance, the password
		// flag and the mode flags from it.
		setupRechargeView(rechargeView,dialog);

	}
	
	/**
	 * Picks one of three layouts: acharya, international (through showInternationalFields) or domestic.
	 * The field references are reassigned on every call, so the controller works with the most
	 * recently opened recharge dialog.
	 */
	private void setupRechargeView(View view,final Dialog dialog){
		// The title is HTML: "Recharge", two line breaks, then the wallet balance enlarged with
		// big tags.
		dialog.setTitle("Recharge" + "<br><br>" + "<big>"+prefs.getWalletBalance() + "</big>");
		// The password row appears only when the session requires a password; submitRecharge sends
		// an empty password otherwise.
		if (prefs.isPasswordRequired()) {
			TableRow passwordRow = (TableRow) view
					.findViewById(R.id.passwordTR);
			passwordRow.setVisibility(View.VISIBLE);
		} else {
			TableRow passwordRow = (TableRow) view
					.findViewById(R.id.passwordTR);
			passwordRow.setVisibility(View.GONE);
		}

		TextView rechargeText = (TextView) view.findViewById(R.id.rechargeTV);
		// The recharge and contact picker views go through this controller's onClick, which
		// switches on the view id.
		rechargeText.setOnClickListener(this);

		TextView otherPayoutsText = (TextView) view.findViewById(R.id.otherPayoutsTV);
		otherPayoutsText.setOnClickListener(this);

		ImageView numberPick = (ImageView) view
				.findViewById(R.id.pickContactIV);
		numberPick.setOnClickListener(this);
		
		passwordEdit = (EditText) view.findViewById(R.id.mojoPasswordET);
		mobileEdit = (EditText) view.findViewById(R.id.mobileNumET);
		amountEdit = (EditText) view.findViewById(R.id.amountET);
		operatorSpinner = (Spinner) view.findViewById(R.id.operatorSP);
		acharyaCircleSpinner = (Spinner)view.findViewById(R.id.acharyaCircleSP);
		acharyaOperatorSpinner = (Spinner)view.findViewById(R.id.acharyaOperatorSP);
		acharyaCircleRow = (TableRow) view.findViewById(R.id.acharyaCircleTR);
		circleText = (TextView) view.findViewById(R.id.circleTV);
		amountRow = (TableRow) view.findViewById(R.id.amountTR);
		intNumberRow = (TableRow) view.findViewById(R.id.intNumberTR);
		countryCodeText = (TextView) view.findViewById(R.id.intCountryCodeTV);
		intMobileEdit = (EditText) view.findViewById(R.id.intMobileNumET);

		// Fresh lists and adapters for each dialog; the adapters keep references to these exact
		// lists, so later loads fill them in place.
		rechargeValues = new ArrayList<RechargeValue>();
		operators = new ArrayList<Operator>();

		operatorAdapter = new OperatorAdapter(operators);
		valueAdapter = new RechargeValueAdapter(rechargeValues);

		// Acharya mode shows the circle row and the acharya operator spinner next to the 10-digit
		// mobile field; submitRecharge maps both spinner positions through resource arrays.
		if (prefs.isAcharyaRecharge()) {
			acharyaCircleRow.setVisibility(View.VISIBLE);
			acharyaOperatorSpinner.setVisibility(View.VISIBLE);
			mobileEdit.setVisibility(View.VISIBLE);
			operatorSpinner.setVisibility(View.GONE);
			intNumberRow.setVisibility(View.GONE);
		}else if(prefs.isInternationalRecharge()){
			showInternationalFields();
		} else {
			// Domestic mode uses operatorSpinner and the plain mobile field; submitRecharge sends
			// the R.array.operator_code element at the selected position and no circle.
			intNumberRow.setVisibility(View.GONE);
			acharyaCircleRow.setVisibility(View.GONE);
			acharyaOperatorSpinner.setVisibility(View.GONE);
			operatorSpinner.setVisibility(View.VISIBLE);
			mobileEdit.setVisibility(View.VISIBLE);
		}

		// This listener replaces the controller set on the same view above, so a tap closes the
		// recharge dialog and opens showOtherPayouts with the same context.
		otherPayoutsText = (TextView) view.findViewById(R.id.otherPayoutsTV);
		otherPayoutsText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showOtherPayouts(context);
			}
		});
		
		
	}

	/**
	 * Turns the acharya circle row into an amount picker: circleText is relabelled as amount,
	 * acharyaCircleSpinner lists server recharge values, the typed amount row is hidden, and the
	 * number moves to the international row with its country prefix.
	 */
	private void showInternationalFields() {
		circleText.setText(context.getString(R.string.amount));
		acharyaCircleRow.setVisibility(View.VISIBLE);
		operatorSpinner.setVisibility(View.VISIBLE);
		amountRow.setVisibility(View.GONE);
		acharyaOperatorSpinner.setVisibility(View.GONE);
		mobileEdit.setVisibility(View.GONE);
		intNumberRow.setVisibility(View.VISIBLE);
		operatorSpinner.setAdapter(operatorAdapter);
		acharyaCircleSpinner.setAdapter(valueAdapter);
		// Choosing a real operator (any position above the placeholder at 0) first empties the
		// value list so no amount from the previous operator can be picked, then fetches that
		// operator's values.
		operatorSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						if (position > 0) {
							rechargeValues.removeAll(rechargeValues);
							valueAdapter.notifyDataSetChanged();
							loadRechargeValues();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// Operators are requested only while the list is empty; setupRechargeView creates it empty
		// just before this call, so each setup of this layout fetches them.
		if (operators != null && operators.size() == 0) {
			loadOperators();
		}
	}

	/**
	 * Starts data redemption: stores the activity as context, refreshes prefs and calls
	 * loadDataPlans, which shows the plan dialog only after the plans arrive.
	 */
	public void openDataRedeem(MainFragmentActivity context) {
		this.context = context;
		prefs = new UserSession(context);
		loadDataPlans(context);
	}

	/**
	 * Adds one plan row with its size in MB, its price and a redeem action shown only when the
	 * plan fits the data balance. An empty data_in_mb counts as 0 MB, and the stored data balance
	 * must parse as an int. For example, a 500 MB plan against a balance of 300 is hidden and
	 * greyed, while 200 MB against 300 stays redeemable.
	 */
	@SuppressWarnings("deprecation")
	private void addDataPlanRow(final MainFragmentActivity context,
			LinearLayout layout, final JSONObject plan, final Dialog dialog) {
		View view = context.getLayoutInflater().inflate(
				R.layout.custom_data_plan_row, null);
		int planMb, balance;
		if (!plan.optString("data_in_mb").equals("")) {
			planMb = Integer.parseInt(plan.optString("data_in_mb"));
		} else {
			planMb = 0;
		}
		balance = Integer.parseInt(prefs.getDataBalance());
		TextView dataText = (TextView) view.findViewById(R.id.dataTV);
		TextView amountText = (TextView) view.findViewById(R.id.amountTV);
		TextView redeemText = (TextView) view.findViewById(R.id.redeemTV);
		dataText.setText(planMb + " MB");
		String amount = plan.optString("data_price");
		// A currency other than "mojo" or empty is printed before the price as HTML; otherwise the
		// coin drawable sits in front of the bare price.
		if (!prefs.getCurrency().equalsIgnoreCase("mojo")
				&& !prefs.getCurrency().equals("")) {
			amountText.setText(Html.fromHtml(prefs.getCurrency() + " " + amount));
		} else {
			amountText.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.menu_coin), null,
					null, null);
			amountText.setText(amount);
		}
		// Unaffordable plans get no click listener; INVISIBLE keeps the redeem view's space in the
		// row while hiding it.
		if (planMb > balance) {
			redeemText.setVisibility(View.INVISIBLE);
			dataText.setTextColor(context.getResources().getColor(
					R.color.gray_d));
			amountText.setTextColor(context.getResources().getColor(
					R.color.gray_d));
		} else {
			redeemText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					redeemDataPlan(context, plan.optString("id"), dialog);
				}
			});
		}
		layout.addView(view);
	}

	/**
	 * Posts the credentials to the data plans path. On status "1" it builds a wallet_layout dialog
	 * listing every returned plan; status "2" shows the session-expired dialog, and other statuses
	 * show the server message.
	 */
	private void loadDataPlans(final MainFragmentActivity context) {
		context.showProgress();
		ApiRequest apiRequest = new ApiRequest();
		// This local prefs shadows the field; the callback reads the data balance through it.
		final UserSession prefs = new UserSession(context);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
		nameValuePairs.add(new BasicNameValuePair("token", prefs.getToken()));
		nameValuePairs.add(new BasicNameValuePair("userId", prefs.getUserId()));
		String url = (prefs.getBaseUrl() + prefs.getDataPlansPath());
		// Inside the callback context is the final parameter captured by the anonymous class, the
		// same activity openDataRedeem stored in the field.
		apiRequest.post(context, url, nameValuePairs,
				new ApiCallback() {
					public void onResponse(String response) {
						if (context != null) {
							if (response != null) {
								String status;
								try {
									JSONObject data = new JSONObject(response);
									status = data.getString("status");
									if (status.equals("1")) {
										// If reading the plans or building rows throws, this inner
										// catch swallows it; the dialog is then not shown, and the
										// callback still hides progress at its end.
										try {
											JSONArray plans = data
													.optJSONArray("response");
											// All plans are read into a list before any view is
											// made, so a malformed entry fails before the dialog
											// exists.
											ArrayList<JSONObject> planArray = new ArrayList<JSONObject>();
											for (int i = 0; i < plans
													.length(); i++) {
												JSONObject plan = plans
														.getJSONObject(i);
												planArray.add(plan);
											}
											// The dialog is created only after a successful parse,
											// so nothing appears until the plans have arrived.
											CustomAlertDialog dialog = new CustomAlertDialog(
													context, .78f,
													R.color.white, true);
											View view = context
													.getLayoutInflater()
													.inflate(
															R.layout.wallet_layout,
															null);
											LinearLayout contentFrame = (LinearLayout) dialog
													.findViewById(R.id.content_frame);
											contentFrame.addView(view);

											// Hiding the exclamation icon and the recharge button
											// turns the wallet layout into a plain plan list with
											// the data balance on top.
											dialog.findViewById(
													R.id.exlamatoryIV)
													.setVisibility(View.GONE);
											dialog.findViewById(
													R.id.rechargeBtnRL)
													.setVisibility(View.GONE);

											dialog.setTitle(RechargeController.this.context
													.getString(R.string.data));
											TextView amountText = (TextView) view
													.findViewById(R.id.amountTV);
											amountText.setText(prefs.getDataBalance()
													+ " MB");

											TextView msgText = (TextView) view
													.findViewById(R.id.walletMsgTV);
											msgText.setLineSpacing(2.0f,
													1.0f);
											msgText.setTextSize(
													TypedValue.COMPLEX_UNIT_SP,
													14.0f);
											msgText.setGravity(Gravity.CENTER);
											msgText.setText("Your data is converted in Rupees here. Once converted it will show in your wallet. You can recharge your number with any amount.");

											LinearLayout layout = (LinearLayout) dialog
													.findViewById(R.id.dataPlanLL);
											layout
													.setVisibility(View.VISIBLE);
											// Each row receives this dialog so that a successful
											// redeem can dismiss the whole list.
											for (int i = 0; i < planArray
													.size(); i++) {
												addDataPlanRow(context, layout,
														planArray.get(i),
														dialog);
											}
											context.hideProgress();
											dialog.show();
										} catch (Exception e) {
										}
									} else if (status.equals("2")) {
										DialogUtils.showSessionExpired(context);
									} else {
										String message = data
												.getString("message");
										DialogUtils.showMessage(context,
												message, true);
									}
								} catch (Exception e) {
									Logger.logError(e
											.getMessage());
								}
							} else {
								DialogUtils.showNetworkError(context);
							}
							// Runs after every branch, including network failure and server
							// messages, so the progress shown at the start is cleared whenever a
							// response arrives.
							context.hideProgress();
						}
					}
				});
	}

	/**
	 * Redeems one plan by id. On status "1" it stores main_balance and total_data from the
	 * response, refreshes the activity's balance views, closes the plan list and confirms with a
	 * toast.
	 */
	private void redeemDataPlan(final MainFragmentActivity context,
			String planId, final Dialog dialog) {
		context.showProgress();
		ApiRequest apiRequest = new ApiRequest();
		final UserSession prefs = new UserSession(context);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
		nameValuePairs.add(new BasicNameValuePair("token", prefs.getToken()));
		nameValuePairs.add(new BasicNameValuePair("userId", prefs.getUserId()));
		nameValuePairs.add(new BasicNameValuePair("plan_id", planId));
		String url = (prefs.getBaseUrl() + prefs.getRedeemDataPath());
		apiRequest.post(context, url, nameValuePairs,
				new ApiCallback() {
					@Override
					public void onResponse(String response) {
						if (context != null) {
							if (response != null) {
								String status;
								try {
									JSONObject data = new JSONObject(response);
									status = data.getString("status");
									if (status.equals("1")) {
										String mainBalance = data
												.optString("main_balance");
										prefs.setMainBalance(mainBalance);
										String totalData = data
												.optString("total_data");
										prefs.setTotalData(totalData);
										// updateBalances follows both setters so the activity
										// displays the freshly stored values.
										context.updateBalances();
										context.hideProgress();
										dialog.dismiss();
										Toast.makeText(
												context,
												"Congratulations you have successfully redeemed "
														+ "data to your main balance.",
												Toast.LENGTH_LONG).show();
									} else if (status.equals("2")) {
										DialogUtils.showSessionExpired(context);
									} else {
										String message = data
												.getString("message");
										DialogUtils.showMessage(context,
												message, true);
									}
								} catch (Exception e) {
									Logger.logError(e
											.getMessage());
								}
							} else {
								DialogUtils.showNetworkError(context);
							}
							// Clears progress on every path, including the session-expired and
							// message branches where the plan list stays open.
							context.hideProgress();
						}
					}
				});
	}

	/**
	 * Click handler for the recharge dialog. The clicked view is disabled for 3000 ms and
	 * re-enabled by a posted runnable, so a quick second tap cannot start another recharge or
	 * picker.
	 */
	@Override
	public void onClick(final View v) {
		v.setEnabled(false);
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(v != null){
					v.setEnabled(true);
				}
			}
		}, 3000);
		switch (v.getId()) {
		case R.id.rechargeTV:
			// Logged-in users and guests allowed by MainFragmentActivity.guestAccess may continue;
			// anyone else only sees the login prompt.
			if (prefs.isLoggedIn() || MainFragmentActivity.guestAccess) {

				// International checks run in order: a non-empty local number, an operator other
				// than the placeholder at 0, and a selected value in the amount spinner, where a
				// negative position means nothing is selected.
				if (prefs.isInternationalRecharge()) {
					if (intMobileEdit.getText().length() == 0) {
						MessageUtils
								.showMessage(
										context,
										v,
										context.getString(R.string.enter_valid_number));
					} else if (operatorSpinner.getSelectedItemPosition() == 0) {
						MessageUtils
								.showMessage(
										context,
										v,
										context.getString(R.string.select_valid_operator));
					} else if (acharyaCircleSpinner.getSelectedItemPosition() < 0) {
						MessageUtils
								.showMessage(
										context,
										v,
										context.getString(R.string.enter_valid_amount));
					} else {
						if (prefs.isPasswordRequired()) {
							if (passwordEdit.getText().length() <= 0) {
								MessageUtils
										.showMessage(
												context,
												v,
												context.getString(R.string.enter_valid_password));
							} else {
								// pendingAction is set to 1 before the check; submitRecharge runs
								// here only when VerificationChecker.check returns 0.
								pendingAction = 1;
								if (VerificationChecker
										.check(
												context,
												prefs, this) == 0) {
									submitRecharge();
								}
							}
						} else {
							pendingAction = 1;
							if (VerificationChecker
									.check(
											context,
											prefs, this) == 0) {
								submitRecharge();
							}
						}
					}
				} else {
					// Domestic and acharya numbers must be exactly 10 characters, and the amount
					// must be non-empty; its content is not checked here.
					if (mobileEdit.getText().length() != 10) {
						MessageUtils
								.showMessage(
										context,
										v,
										context.getString(R.string.enter_valid_number));
					} else if (amountEdit.getText().length() <= 0) {
						MessageUtils
								.showMessage(
										context,
										v,
										context.getString(R.string.enter_valid_amount));
					} else {
						if (prefs.isPasswordRequired()) {
							if (passwordEdit.getText().length() <= 0) {
								MessageUtils
										.showMessage(
												context,
												v,
												context.getString(R.string.enter_valid_password));
							} else {
								pendingAction = 1;
								if (VerificationChecker
										.check(
												context,
												prefs, this) == 0) {
									submitRecharge();
								}
							}
						} else {
							pendingAction = 1;
							if (VerificationChecker
									.check(
											context,
											prefs, this) == 0) {
								submitRecharge();
							}
						}
					}
				}
			} else {
				// Without login or guest access nothing is validated or sent.
				loginPrompt.show(true);
			}
			break;

		// Opens the contacts picker filtered to phone numbers with request code 1003;
		// handleActivityResult reads the chosen number back. If starting the picker throws, a
		// no-data message is shown instead.
		case R.id.pickContactIV:
			try {
				Intent in = new Intent(Intent.ACTION_PICK,
						Uri.parse("content://contacts"));
				in.setType(Phone.CONTENT_TYPE);
				((Activity) context).startActivityForResult(in, 1003);
			} catch (Exception e) {
				MessageUtils
						.showMessage(
								context,
								v,
								context.getString(R.string.no_data_found));
			}
			break;
		}

	}


	/**
	 * Opens other_payout_layout with the gift card and product tabs, refreshing prefs, loginPrompt
	 * and accountPicker for this context before setupOtherPayoutViews wires the views.
	 */
	public void showOtherPayouts(Context context) {
		this.context = context;
		CustomAlertDialog dialog = new CustomAlertDialog(context, .6f,
				R.color.gray_e, true);
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.other_payout_layout, null);
		LinearLayout contentFrame = (LinearLayout) dialog
				.findViewById(R.id.content_frame);
		contentFrame.addView(view);
		dialog.applyLayout();
		dialog.show();

		prefs = new UserSession(context);
		loginPrompt = new LoginPrompt(context);

		accountPicker = AuthManager.attach(this);
		setupOtherPayoutViews(view);
	}

	/**
	 * Binds the tabs, the product recycler, the country spinner and the inline OTP form, creating
	 * fresh lists and adapters on each call.
	 */
	private void setupOtherPayoutViews(View view){

		// Runs first so the OTP fields exist before any payout path can reach showOtpStep.
		setupOtpViews(view);
		giftcardTab = (TextView) view.findViewById(R.id.giftcardTV);
		productsTab = (TextView) view.findViewById(R.id.productsTV);

		giftcardLayout = (LinearLayout) view
				.findViewById(R.id.giftcardParentLL);
		productLayout = (LinearLayout) view.findViewById(R.id.productParentLL);
		productRecycler = (RecyclerView) view.findViewById(R.id.productRV);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		// A horizontal layout manager makes product cards scroll sideways.
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		productRecycler.setLayoutManager(mLayoutManager);

		giftCards = new ArrayList<LinkedHashMap<String, Object>>();
		filteredGiftCards = new ArrayList<LinkedHashMap<String, Object>>();
		countryMap = new LinkedHashMap<String, String>();

		// The adapter holds filteredGiftCards itself, so filterProducts refills that list and only
		// has to notify.
		giftAdapter = new GiftCardAdapter(filteredGiftCards);
		productRecycler.setAdapter(giftAdapter);

		countrySpinner = (Spinner) view.findViewById(R.id.countrySp);
		countryNames = new ArrayList<String>();
		countryAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_dropdown_item, countryNames);
		countrySpinner.setAdapter(countryAdapter);
		// Every country change is routed through countrySelectedListener, which rebuilds whichever
		// tab is selected.
		countrySpinner.setOnItemSelectedListener(countrySelectedListener);

		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// A disabled tab marks the selected one: tabClickListener and countrySelectedListener test
		// isEnabled to know which tab is showing, and the gift card tab starts selected.
		giftcardTab.setEnabled(false);
		giftcardTab.setOnClickListener(tabClickListener);
		productsTab.setOnClickListener(tabClickListener);

		// giftCards was created empty just above, so countries and payouts are requested on every
		// setup.
		if (giftCards.size() <= 0 || UserSession.allPayouts.size() <= 0) {
			loadCountries();
		}

	}

	/**
	 * Handles activity results by request code. 1000 reads the account name from the result,
	 * stores it on accountPicker and in prefs, calls accountPicker.start and shows progress, with
	 * a toast on cancel. 1001 and 1002 with RESULT_OK go to accountPicker.onAuthResult. 1003 is
	 * the contact pick started in onClick.
	 */
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				accountPicker.accountName = data
						.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				// accountPicker.start runs before prefs stores the same account name.
				accountPicker.start(context);
				prefs.setAccountName(accountPicker.accountName);
				((MainFragmentActivity) context).showProgress();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(context, "You must pick an account",
						Toast.LENGTH_SHORT).show();
			}
		} else if ((requestCode == 1001 || requestCode == 1002)
				&& resultCode == Activity.RESULT_OK) {
			accountPicker.onAuthResult(resultCode, data);
		} else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
			// The picked contact URI is queried for DATA1, which holds the number for phone rows;
			// loadInBackground runs the query on the calling thread and the first row is read.
			Uri lookupUri = data.getData();
			String[] projection = { ContactsContract.Data.DATA1 };
			CursorLoader cursorLoader = new CursorLoader(context, lookupUri,
					projection, null, null, null);
			Cursor cursor = cursorLoader.loadInBackground();
			cursor.moveToFirst();
			String number = cursor.getString(cursor.getColumnIndex(projection[0]));
			cursor.close();
			// International mode formats the number against the current country prefix into the
			// local field; other modes format with an empty prefix into the 10-digit field.
			if(prefs.isInternationalRecharge()){
				intMobileEdit.setText(MessageUtils.formatMobileNumber(number, countryCodeText.getText().toString()));
			}else{
				mobileEdit.setText(MessageUtils.formatMobileNumber(number, ""));
			}
		}
	}

	/**
	 * Reads the whole recharge form, resolves operator, circle, amount, currency and number by
	 * mode, then posts them with the verification fields to the recharge path. The form fields
	 * must already be bound by setupRechargeView, and the context must be a MainFragmentActivity.
	 */
	public void submitRecharge() {
		if (context != null) {
			((MainFragmentActivity) context).showProgress();
			String password = passwordEdit.getText().toString();
			String rechargeAmount = amountEdit.getText().toString();
			String mobileNumber = mobileEdit.getText().toString();
			String countryCode = countryCodeText.getText().toString();
			String intMobile = intMobileEdit.getText().toString();
			int operatorPos = operatorSpinner.getSelectedItemPosition();
			int circlePos = acharyaCircleSpinner.getSelectedItemPosition();
			int acharyaOperatorPos = acharyaOperatorSpinner.getSelectedItemPosition();
			String operator = "";
			String circle = "";
			String currencyCode = "";
			// Acharya mode maps spinner positions to codes through resource arrays: position 2 of
			// the acharya operator spinner sends element 2 of acharya_operator_code, and the
			// circle is resolved the same way.
			if (prefs.isAcharyaRecharge()) {
				operator = context.getResources().getStringArray(
						R.array.acharya_operator_code)[acharyaOperatorPos];
				circle = context.getResources().getStringArray(
						R.array.acharya_circle_code)[circlePos];
			} else if (prefs.isInternationalRecharge()) {
				// International mode takes the operator id at the spinner position and replaces
				// the typed amount with the chosen value and its currency. The number is prefix
				// plus local part, for example "+91" and "9876543210" give "+919876543210".
				operator = operators.get(operatorPos).id;
				rechargeAmount = rechargeValues.get(circlePos).value;
				currencyCode = rechargeValues.get(circlePos).currency;
				mobileNumber = ((countryCode == null) ? "" : countryCode)
						+ ((intMobile == null) ? "" : intMobile);
			} else {
				// Domestic mode sends the operator_code element at the spinner position and leaves
				// circle and currency empty.
				operator = context.getResources().getStringArray(
						R.array.operator_code)[operatorPos];
			}
			// The password is sent only when the session requires one; otherwise an empty string
			// is sent.
			if (prefs.isPasswordRequired()) {
				if (password == null) {
					password = "";
				}
			} else {
				password = "";
			}
			if (mobileNumber == null) {
				mobileNumber = "";
			}
			// This list is local and does not touch the requestParams field used by the payout
			// flows.
			ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("pay_mode", "recharge"));
			requestParams.add(new BasicNameValuePair("user_id", prefs
					.getUserId()));
			requestParams.add(new BasicNameValuePair("password", password));
			requestParams.add(new BasicNameValuePair("mobile", mobileNumber));
			requestParams.add(new BasicNameValuePair("amount", rechargeAmount));
			requestParams
					.add(new BasicNameValuePair("currency_code", currencyCode));
			requestParams.add(new BasicNameValuePair("operator", operator));
			requestParams.add(new BasicNameValuePair("circle", circle));
			requestParams.add(new BasicNameValuePair("token", prefs
					.getToken()));
			requestParams.add(new BasicNameValuePair("auth_token", prefs
					.getAuthToken()));
			requestParams.add(new BasicNameValuePair("emailVerified", prefs
					.getEmailVerified()));
			requestParams.add(new BasicNameValuePair("mailVerifedCode", prefs
					.getMailVerifiedCode()));
			requestParams.add(new BasicNameValuePair("mobile_verified", prefs
					.getMobileVerified()));
			requestParams.add(new BasicNameValuePair("mobile_code", prefs
					.getMobileCode()));

			ApiRequest request = new ApiRequest();
			request.post(context,
					prefs.getBaseUrl() + prefs.getRechargePath(),
					requestParams, new ApiCallback() {

						public void onResponse(String response) {
							if (context != null) {
								if (response == null) {
									try {
										DialogUtils.showNetworkError(context);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									try {
										JSONObject data = new JSONObject(
												response);
										String message = data
												.optString("message");
										String status = data.optString("status");
										// Status "2" is the expired session. "0" shows the message
										// and stores the payout verification type; "3" does the
										// same and then resets the matching verification; any
										// other status shows the message, and "1" also stores the
										// verification type and the new main balance from "amount"
										// and refreshes the activity.
										if (status.equals("2")) {
											DialogUtils
													.showSessionExpired(context);
										} else if (status.equals("0")) {
											DialogUtils.showMessage(context,
													message, false);
											prefs.setPayoutVerificationType(
													data.optString("payoutVerificationType"));
										} else if (status.equals("3")) {
											DialogUtils.showMessage(context,
													message, true);
											prefs.setPayoutVerificationType(
													data.optString("payoutVerificationType"));
											// Verification type "1" clears the account name kept
											// on accountPicker; type "2" clears the active Digits
											// session.
											if (prefs.getPayoutVerificationType().equals("1")) {
										         accountPicker.accountName = null;
											} else if (prefs.getPayoutVerificationType().equals("2")) {
												Digits.getSessionManager().clearActiveSession();
											}
										} else {
											DialogUtils.showMessage(context,
													message, true);
											if (status.equals("1")) {
												prefs.setPayoutVerificationType(
														data.optString("payoutVerificationType"));
												prefs.setMainBalance(
														data.getString("amount"));
												((MainFragmentActivity) context).updateBalances();
											}
										}
									} catch (Exception e) {

									}
								}
								((MainFragmentActivity) context).hideProgress();
							}
						}
					});
		}
	}

	/**
	 * Fetches the operators for the international form. The list sits under
	 * operator_data.response, which has its own "ok" status apart from the outer one.
	 */
	private void loadOperators() {
		ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("userId", prefs
				.getUserId()));
		requestParams.add(new BasicNameValuePair("token", prefs
				.getToken()));
		requestParams.add(new BasicNameValuePair("auth_token", prefs
				.getAuthToken()));

		ApiRequest request = new ApiRequest();
		request.post(this.context,
				prefs.getBaseUrl() + prefs.getOperatorsPath(),
				requestParams, new ApiCallback() {

					public void onResponse(String response) {
						if (context != null) {
							if (response == null) {
								try {
									DialogUtils.showNetworkError(context);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									JSONObject data = new JSONObject(response);
									String message = data.optString("message");
									String status = data.optString("status");
									if (status.equals("2")) {
										DialogUtils
												.showSessionExpired(context);
									} else if (status.equals("0")) {
										DialogUtils.showMessage(context,
												message, false);
									} else if (status.equals("1")) {
										// The outer response also carries the country prefix shown
										// before the local number; only "+91" adds a 10-character
										// limit to the local field.
										String prefix = data
												.optString("prefix");
										countryCodeText
												.setText(prefix);

										if (prefix.equals("+91")) {
											intMobileEdit
													.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
															10) });
										}

										// data is reassigned to the inner response object, so
										// later reads use its keys rather than the outer ones.
										data = data.getJSONObject(
												"operator_data").getJSONObject(
												"response");

										if (data.getString("status")
												.equalsIgnoreCase("ok")) {
											JSONArray operatorArray = data
													.getJSONArray("operators");
											// Both lists are emptied in place (removeAll of
											// themselves) so the adapters keep pointing at the
											// same objects.
											RechargeController.this.operators
													.removeAll(RechargeController.this.operators);
											rechargeValues
													.retainAll(rechargeValues);

											// placeholder entry at position 0
											Operator oper = new Operator();
											oper.name = selectAnyLabel;
											RechargeController.this.operators
													.add(oper);
											// Server operators follow the placeholder in order, so
											// spinner position i holds operatorArray entry i - 1.
											for (int i = 0; i < operatorArray
													.length(); i++) {
												data = operatorArray
														.getJSONObject(i);
												oper = new Operator();
												oper.id = data.getString("id");
												oper.name = data
														.getString("name");
												oper.countryId = data
														.getString("country_id");
												oper.checkMobileAccepted = data
														.getString("check_mobile_accepted");
												RechargeController.this.operators
														.add(oper);
											}
											operatorAdapter
													.notifyDataSetChanged();
											valueAdapter
													.notifyDataSetChanged();
										} else {
											Toast.makeText(
													context,
													"Currently recharge service is not available.",
													Toast.LENGTH_LONG).show();
										}
									}
								} catch (Exception e) {

								}
							}

						}
					}
				});
	}

	/**
	 * Fetches recharge values for the operator at the current spinner position and replaces
	 * rechargeValues with them; showInternationalFields calls it only for positions above 0.
	 */
	private void loadRechargeValues() {
		((MainFragmentActivity) context).showProgress();
		int position = operatorSpinner.getSelectedItemPosition();
		ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("userId", prefs
				.getUserId()));
		requestParams.add(new BasicNameValuePair("token", prefs
				.getToken()));
		requestParams.add(new BasicNameValuePair("auth_token", prefs
				.getAuthToken()));
		// The position is read at call time, so the id matches the operator just selected.
		requestParams.add(new BasicNameValuePair("operator_id",
				operators.get(position).id));

		ApiRequest request = new ApiRequest();
		request.post(this.context,
				prefs.getBaseUrl() + prefs.getRechargeValuesPath(),
				requestParams, new ApiCallback() {

					public void onResponse(String response) {
						if (context != null) {
							if (response == null) {
								try {
									DialogUtils.showNetworkError(context);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									JSONObject data = new JSONObject(response);
									String message = data.optString("message");
									String status = data.optString("status");
									if (status.equals("2")) {
										DialogUtils
												.showSessionExpired(context);
									} else if (status.equals("0")) {
										DialogUtils.showMessage(context,
												message, false);
									} else if (status.equals("1")) {
										data = data.getJSONObject(
												"recharge_value").getJSONObject(
												"response");

										if (data.getString("status")
												.equalsIgnoreCase("ok")) {
											JSONArray values = data
													.getJSONArray("values");
											// Replaced in place for valueAdapter; each value keeps
											// its operator currency, which submitRecharge sends as
											// currency_code.
											rechargeValues
													.removeAll(rechargeValues);

											for (int i = 0; i < values.length(); i++) {
												data = values.getJSONObject(i);
												RechargeValue value = new RechargeValue();
												value.operatorId = data
														.getString("operator_id");
												value.checkMobileAccepted = data
														.getString("check_mobile_accepted");
												value.currency = data
														.getString("operator_currency");
												value.value = data
														.getString("operator_value");
												rechargeValues.add(value);
											}
											valueAdapter.notifyDataSetChanged();
										} else {
											Toast.makeText(
													context,
													"Currently recharge service is not available.",
													Toast.LENGTH_LONG).show();
										}
									}
								} catch (Exception e) {

								}
							}
							((MainFragmentActivity) context).hideProgress();
						}
					}
				});
	}

	/**
	 * One operator from the operators response; every field defaults to "" so the placeholder and
	 * missing values are never null.
	 */
	class Operator {
		String id = "", name = "", countryId = "", checkMobileAccepted = "";
	}

	/**
	 * One selectable amount: value is both the spinner label and the amount sent, and currency is
	 * sent as currency_code.
	 */
	class RechargeValue {
		String operatorId = "", checkMobileAccepted = "", currency = "",
				value = "";
	}

	/**
	 * Spinner adapter reading the shared operators list live, so in-place changes appear after
	 * notifyDataSetChanged.
	 */
	class OperatorAdapter extends BaseAdapter {

		private ArrayList<Operator> operators;

		public Object getItem(int position) {
			return getOperator(position);
		}

		public OperatorAdapter(ArrayList<Operator> operators) {
			this.operators = operators;
		}

		public int getCount() {
			return operators.size();
		}

		public Operator getOperator(int position) {
			return operators.get(position);
		}

		/**
		 * Every item reports id 0; nothing here looks items up by id, only by position.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each drop-down row is inflated fresh from the platform layout with 7 px padding and
		 * shows the operator name.
		 */
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					android.R.layout.simple_spinner_dropdown_item, null);
			Operator operator = getOperator(position);

			TextView spinnerText = (TextView) convertView
					.findViewById(android.R.id.text1);
			spinnerText.setPadding(7, 7, 7, 7);
			spinnerText.setText(operator.name);
			return convertView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.custom_spinner, null);
				Operator operator = getOperator(position);

				TextView spinnerText = (TextView) convertView
						.findViewById(R.id.text1);
				spinnerText.setPadding(7, 7, 7, 7);
				spinnerText.setText(operator.name);
			}
			return convertView;
		}

	}

	/**
	 * Same shape as OperatorAdapter over the shared recharge values, showing each value string.
	 */
	class RechargeValueAdapter extends BaseAdapter {

		private ArrayList<RechargeValue> values;

		public Object getItem(int position) {
			return getRechargeValue(position);
		}

		public RechargeValueAdapter(ArrayList<RechargeValue> values) {
			this.values = values;
		}

		public int getCount() {
			return values.size();
		}

		public RechargeValue getRechargeValue(int position) {
			return values.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					android.R.layout.simple_spinner_dropdown_item, null);
			RechargeValue value = getRechargeValue(position);

			TextView spinnerText = (TextView) convertView
					.findViewById(android.R.id.text1);
			spinnerText.setPadding(7, 7, 7, 7);
			spinnerText.setText(value.value);
			return convertView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.custom_spinner, null);
				RechargeValue value = getRechargeValue(position);

				TextView spinnerText = (TextView) convertView
						.findViewById(R.id.text1);
				spinnerText.setPadding(7, 7, 7, 7);
				spinnerText.setText(value.value);
			}
			return convertView;
		}
	}

	/**
	 * The clicked tab becomes disabled (selected) and the other enabled, its layout is shown and
	 * the other hidden, and its content is rebuilt for the current country.
	 */
	View.OnClickListener tabClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.giftcardTV) {
				giftcardTab.setEnabled(false);
				productsTab.setEnabled(true);
				giftcardLayout.setVisibility(View.VISIBLE);
				productLayout.setVisibility(View.GONE);
				refreshGiftCards();
			} else if (v.getId() == R.id.productsTV) {
				giftcardTab.setEnabled(true);
				productsTab.setEnabled(false);
				giftcardLayout.setVisibility(View.GONE);
				productLayout.setVisibility(View.VISIBLE);
				filterProducts();
			}
		}
	};

	/**
	 * Rebuilds the selected tab's content for the new country. After the first selection, a user
	 * who is neither logged in nor a guest is put back to position 0 and shown the login prompt
	 * instead.
	 */
	AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// the first selection happens on setup and is allowed without login
			if (!prefs.isLoggedIn() && !MainFragmentActivity.guestAccess
					&& !firstSelection) {
				countrySpinner.setSelection(0);
				loginPrompt.show(true);
			} else {
				firstSelection = false;
				if (!giftcardTab.isEnabled()) {
					refreshGiftCards();
				} else if (!productsTab.isEnabled()) {
					// selectedCountry is stored only on the products tab path, before filtering.
					selectedCountry = countrySpinner.getSelectedItem()
							.toString();
					filterProducts();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Recycler adapter for product cards. Each item is a map whose "value" key holds a list of
	 * PayoutItem, with "imgUrl" for the picture and "country" for filtering.
	 */
	class GiftCardAdapter extends RecyclerView.Adapter<GiftCardViewHolder> {

		private ArrayList<LinkedHashMap<String, Object>> giftCards;

		public GiftCardAdapter(ArrayList<LinkedHashMap<String, Object>> gifts) {
			// Rebuilds the shared imageOptions with the same settings as setupOtherPayoutViews.
			imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
			giftCards = gifts;
		}

		/**
		 * Binds one card: the first plan's goalType, as HTML, is the caption, and tapping the
		 * image opens showPayoutOptions with all of that card's plans. The image loads only for a
		 * non-blank URL; each item needs at least one plan because get(0) is read.
		 */
		public void bindHolder(GiftCardViewHolder holder, int pos) {
			final LinkedHashMap<String, Object> payout = giftCards.get(pos);
			holder.offerImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final ArrayList<PayoutItem> payouts = (ArrayList<PayoutItem>) payout
							.get("value");

					showPayoutOptions(payouts, payout);
				}
			});
			holder.descText.setText(Html
					.fromHtml(((ArrayList<PayoutItem>) payout.get("value"))
							.get(0).goalType));
			String imgUrl = (String) payout.get("imgUrl");
			if (imgUrl != null && imgUrl.trim().length() > 0) {

				ImageLoader.getInstance().displayImage(imgUrl,
						holder.offerImage, imageOptions);
			}
		}

		@Override
		public int getItemCount() {
			return giftCards.size();
		}

		@Override
		public void onBindViewHolder(GiftCardViewHolder holder, int pos) {
			bindHolder(holder, pos);
		}

		public GiftCardViewHolder createHolder(ViewGroup viewGroup, int viewType) {
			View view = ((Activity) context).getLayoutInflater().inflate(
					R.layout.gift_pager_row, viewGroup, false);
			return new GiftCardViewHolder(view);
		}


		@Override
		public GiftCardViewHolder onCreateViewHolder(ViewGroup viewGroup,int viewType){
			return createHolder(viewGroup,viewType);
		}

		/**
		 * Shows a dialog built on settings_dialog with its three settings entries hidden. The
		 * first action offers payouts[0], the second payouts[1] when there are at least two; both
		 * set pendingAction 3 and selectedPlan, then call showGiftCardPayout when the check
		 * returns 0. Tapping the icon opens the first plan's link.
		 */
		private void showPayoutOptions(
				final ArrayList<PayoutItem> payouts,
				final LinkedHashMap<String, Object> offer) {

			final CustomAlertDialog dialog = new CustomAlertDialog(
					RechargeController.this.context, ViewGroup.LayoutParams.WRAP_CONTENT,
					R.color.white, false);
			View main = ((Activity) RechargeController.this.context)
					.getLayoutInflater().inflate(R.layout.settings_dialog,
							null);
			LinearLayout contentFrame = (LinearLayout) dialog
					.findViewById(R.id.content_frame);
			contentFrame.addView(main);

			TextView changePasswordText=(TextView) dialog.findViewById(R.id.tvChangePassword);
			changePasswordText.setVisibility(View.GONE);
			TextView renameText=(TextView) dialog.findViewById(R.id.tvChangeName);
			renameText.setVisibility(View.GONE);
			TextView securePayoutText=(TextView) dialog.findViewById(R.id.tvSecurePayout);
			securePayoutText.setVisibility(View.GONE);

			dialog.setTitle(RechargeController.this.context
					.getString(R.string.payout_options));

			TextView title = (TextView) dialog.findViewById(R.id.textTitle);

			final ImageView icon = (ImageView) dialog
					.findViewById(R.id.dialogIV);
			final TextView getFreeText = (TextView) dialog
					.findViewById(R.id.tvUpdateAge);
			final TextView referalText = (TextView) dialog
					.findViewById(R.id.tvUpdateReferer);

			dialog.findViewById(R.id.tr).setVisibility(View.VISIBLE);
			final UserSession session = new UserSession(context);

			getFreeText.setText(context.getString(R.string.get_this_free));
			referalText.setText(context.getString(R.string.fifty_off));

			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {

						// Opens the first plan's link with ACTION_VIEW; if parsing or starting
						// fails, the stack trace is printed and the dialog stays open.
						String url = payouts.get(0).link;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));

						context.startActivity(intent);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			String imgUrl = (String) offer.get("imgUrl");
			if (imgUrl != null && imgUrl.trim().length() > 0) {
				ImageLoader.getInstance().displayImage(imgUrl, icon,
						imageOptions);
			}

			title.setText(Html.fromHtml(payouts.get(0).title));
			getFreeText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With an empty plan list nothing is offered, but the dialog still closes.
					if (payouts.size() > 0) {
						final PayoutItem selectedItem = payouts.get(0);

						// The action is disabled for 5000 ms so repeated taps cannot start several
						// payouts.
						getFreeText.setEnabled(false);
						getFreeText.postDelayed(new Runnable() {
							@Override
							public void run() {

								getFreeText.setEnabled(true);
							}
						}, 5000);
						pendingAction = 3;
						selectedPlan = selectedItem;
						if (VerificationChecker
								.check(
										context,
										session,
										RechargeController.this) == 0) {
							showGiftCardPayout(selectedItem);
						}
					}

					dialog.dismiss();
				}
			});
			referalText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A card with a single plan has no second option, so this tap only closes the
					// dialog.
					if (payouts.size() > 1) {

						final PayoutItem selectedItem = payouts.get(1);
						getFreeText.setEnabled(false);
						getFreeText.postDelayed(new Runnable() {
							@Override
							public void run() {
								getFreeText.setEnabled(true);
							}
						}, 5000);
						pendingAction = 3;
						selectedPlan = selectedItem;
						if (VerificationChecker
								.check(
										context,
										session,
										RechargeController.this) == 0) {
							showGiftCardPayout(selectedItem);
						}
					}

					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Holds the image and caption views of one gift_pager_row card.
	 */
	static class GiftCardViewHolder extends RecyclerView.ViewHolder {

		ImageView offerImage;
		TextView descText;

		public GiftCardViewHolder(View view) {

			super(view);
			offerImage = (ImageView) view.findViewById(R.id.offerIV);
			descText = (TextView) view.findViewById(R.id.descTV);
		}
	}

	/**
	 * Adds one gift card row to giftcardLayout: the name as HTML, the icon, and a ViewPager of the
	 * card's plans with a page margin from the action bar padding dimension.
	 */
	private void addGiftCardRow(LinkedHashMap<String, Object> payout) {
		ArrayList<PayoutItem> plans = (ArrayList<PayoutItem>) payout
				.get("value");

		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.custom_giftcard_row, null);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.payoutPager);
		viewPager.setPageMargin((int)context.getResources().getDimension(R.dimen.abc_action_bar_default_padding_material));
		PlanPagerAdapter pagerAdapter = new PlanPagerAdapter(plans);
		viewPager.setAdapter(pagerAdapter);

		TextView nameText = (TextView) view.findViewById(R.id.giftcardNameTV);
		ImageView iconIV = (ImageView) view.findViewById(R.id.giftcardImgIV);

		ImageLoader.getInstance().displayImage((String) payout.get("imgUrl"),
				iconIV, imageOptions);

		nameText.setText(Html.fromHtml((String) payout.get("name")));

		giftcardLayout.addView(view);
	}

	/**
	 * Pages one plan per card, built in code as a CardView holding a centred single-line amount
	 * label.
	 */
	class PlanPagerAdapter extends PagerAdapter {
		private ArrayList<PayoutItem> plans;

		/**
		 * Each page takes 0.30 of the pager width, so a little over three plan cards show at once.
		 */
		@Override
		public float getPageWidth(int position) {
			return 0.30f;
		}

		public PlanPagerAdapter(ArrayList<PayoutItem> plans) {
			this.plans = plans;
		}

		public int getCount() {
			return plans.size();
		}

		public Object instantiateItem(ViewGroup container, int position) {
			final PayoutItem item = plans.get(position);
			CardView cardView = new CardView(context);
			LinearLayout ll = new LinearLayout(context);
			ll.setGravity(Gravity.CENTER);
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine();
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(
					R.dimen.abc_text_size_eleven));
			tv.setCompoundDrawablePadding(8);
			// Amount label: the coin drawable and bare amount for "mojo" or an empty currency;
			// otherwise the plan's currencyPrefix when it has one, else the session currency
			// enlarged before the amount. For example, currency "Rs", no prefix and amount 50
			// render "<big>Rs</big> 50".
			if (prefs.getCurrency()
					.equalsIgnoreCase("mojo")
					|| prefs.getCurrency().equals("")) {
				tv.setCompoundDrawablesWithIntrinsicBounds(context
						.getResources().getDrawable(R.drawable.menu_coin), null,
						null, null);
				tv.setText("" + item.amount);
			} else {
				if (item.currencyPrefix.length() > 0)
					tv.setText(Html.fromHtml(item.currencyPrefix
							+ "" + item.amount));
				else
					tv.setText(Html.fromHtml("<big>"
							+ prefs.getCurrency()
							+ "</big> " + item.amount));
			}

			ViewStyler.stylePlanText(tv, context);

			ll.addView(tv);
			cardView.addView(ll, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Tapping a plan stores pendingAction 2 and selectedPlan, then opens showPayoutDialog
			// when VerificationChecker.check returns 0.
			ll.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pendingAction = 2;
					selectedPlan = item;
					if (VerificationChecker
							.check(
									context,
									prefs, RechargeController.this) == 0) {
						showPayoutDialog(item);
					}
				}
			});
			// The card is inserted as child 0 and returned as the page key; isViewFromObject
			// compares by identity and destroyItem removes that same view.
			container.addView(cardView, 0);
			return cardView;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getItemPosition(Object object) {
			int index;
			String value = ((PagerItem) object).getPosition();
			if (value != null) {
				index = Integer.parseInt(value);
				if (index < 0) {
					index = POSITION_NONE;
				}
			} else {
				index = POSITION_NONE;
			}
			return index;
		}
	}

	/**
	 * Routes a plan by pay mode once the main balance covers item.amount; balance 120 with amount
	 * 100 continues, while 80 gets the insufficient-balance message. "paypal" asks for an email
	 * and password, goalType "Paytm" for an email or number, "giftcard" for the password or a
	 * plain confirmation, "coupon" opens the OTP form, and other modes get the update message.
	 */
	public void showPayoutDialog(final PayoutItem item) {
		if (context != null) {
			((MainFragmentActivity) context).hideProgress();
			if (prefs.getMainBalance() >= item.amount) {
				// The dialog reuses password_change: etoldPass becomes the payout email prefilled
				// from prefs, etnewPass the password, and btChange the payout button.
				if (item.payMode.equals("paypal")) {

					final CustomAlertDialog dialog = new CustomAlertDialog(
							context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, false);
					View main = ((Activity) context).getLayoutInflater()
							.inflate(R.layout.password_change, null);
					LinearLayout contentFrame = (LinearLayout) dialog
							.findViewById(R.id.content_frame);
					contentFrame.addView(main);
					dialog.setTitle(context
							.getString(R.string.payment_details));
					final EditText emailText = (EditText) dialog
							.findViewById(R.id.etoldPass);
					final EditText passwordEdit = (EditText) dialog
							.findViewById(R.id.etnewPass);
					TextView passwordLabel = (TextView) dialog
							.findViewById(R.id.tvnewpass);
					TextView emailLabel = (TextView) dialog
							.findViewById(R.id.tvoldpass);
					emailLabel.setText(context
							.getString(R.string.paypal_email));
					emailText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					passwordEdit.setText("");
					emailText.setText(prefs
							.getPayoutEmail());
					passwordLabel.setText(context
							.getString(R.string.mojo_password));
					final Button changeButton = (Button) dialog
							.findViewById(R.id.btChange);
					Button cancelButton = (Button) dialog
							.findViewById(R.id.btCancel);
					changeButton.setText(context
							.getString(R.string.payout));
					// Hidden password views still leave their empty field, which is sent as an
					// empty password.
					if (!prefs.isPasswordRequired()) {
						passwordLabel.setVisibility(View.GONE);
						passwordEdit.setVisibility(View.GONE);
					}
					changeButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The request is built into the shared requestParams before
							// submitPayoutRequest posts it; the email is sent as typed, with no
							// format check here.
							requestParams = new ArrayList<NameValuePair>();
							requestParams.add(new BasicNameValuePair(
									"user_id", prefs
											.getUserId()));
							requestParams.add(new BasicNameValuePair(
									"pay_mode", item.payMode));
							requestParams.add(new BasicNameValuePair(
									"paypal_email", emailText.getText()
											.toString()));
							requestParams.add(new BasicNameValuePair(
									"password", passwordEdit.getText()
											.toString()));
							requestParams.add(new BasicNameValuePair(
									"goalType", item.goalType));
							requestParams.add(new BasicNameValuePair(
									"goalId", "" + item.id));
							requestParams.add(new BasicNameValuePair("token",
									prefs.getToken()));
							requestParams.add(new BasicNameValuePair(
									"auth_token", prefs.getAuthToken()));
							requestParams.add(new BasicNameValuePair(
									"emailVerified", prefs.getEmailVerified()));
							requestParams.add(new BasicNameValuePair(
									"mailVerifedCode", prefs.getMailVerifiedCode()));
							requestParams.add(new BasicNameValuePair(
									"mobile_verified", prefs.getMobileVerified()));
							requestParams.add(new BasicNameValuePair(
									"mobile_code", prefs.getMobileCode()));
							submitPayoutRequest();
							dialog.dismiss();
						}
					});
					cancelButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else if (item.goalType.equals("Paytm")) {
					final CustomAlertDialog dialog = new CustomAlertDialog(
							context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, false);
					View main = ((Activity) context).getLayoutInflater()
							.inflate(R.layout.password_change, null);
					LinearLayout contentFrame = (LinearLayout) dialog
							.findViewById(R.id.content_frame);
					contentFrame.addView(main);
					dialog.setTitle(context.getString(R.string.payment_details));
					
					
					final EditText emailText = (EditText) dialog.findViewById(R.id.etoldPass);
					final EditText paytmEmailText = (EditText) dialog.findViewById(R.id.etoldPassPaytm);
					final EditText passwordEdit = (EditText) dialog.findViewById(R.id.etnewPass);
					TextView passwordLabel = (TextView) dialog.findViewById(R.id.tvnewpass);
					TextView emailLabel = (TextView) dialog.findViewById(R.id.tvoldpass);
					emailText.setVisibility(View.GONE);
					dialog.findViewById(R.id.paytmSpl).setVisibility(View.VISIBLE);
					
					emailLabel.setText(context.getString(R.string.paytm_email));
					paytmEmailText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					passwordEdit.setText("");
					paytmEmailText.setText(prefs.getPayoutEmail());
					passwordLabel.setText(context.getString(R.string.mojo_password));
					final Button changeButton = (Button) dialog.findViewById(R.id.btChange);
					Button cancelButton = (Button) dialog.findViewById(R.id.btCancel);
					changeButton.setText(context.getString(R.string.payout));
					if (!prefs.isPasswordRequired()) {
						passwordLabel.setVisibility(View.GONE);
						passwordEdit.setVisibility(View.GONE);
					}
					final TextView numberTextView =  (TextView) dialog.findViewById(R.id.numberTV);

					// numberTV is shown while the entry is all digits and hidden otherwise.
					paytmEmailText.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
							if(StringUtils.isNumeric(s)){
								numberTextView.setVisibility(View.VISIBLE);
							}else{
								numberTextView.setVisibility(View.GONE);
							}
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {

						

							
						}
					});

					
					
					changeButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							requestParams = new ArrayList<NameValuePair>();
							requestParams.add(new BasicNameValuePair("user_id", prefs.getUserId()));
							requestParams.add(new BasicNameValuePair("pay_mode", "paytm"));
							requestParams.add(new BasicNameValuePair("paypal_email", paytmEmailText.getText().toString()));
							requestParams.add(new BasicNameValuePair("password", passwordEdit.getText().toString()));
							requestParams.add(new BasicNameValuePair("goalType", item.goalType));
							requestParams.add(new BasicNameValuePair("goalId", "" + item.id));
							requestParams.add(new BasicNameValuePair("token", prefs.getToken()));
							requestParams.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
							requestParams.add(new BasicNameValuePair("emailVerified", prefs.getEmailVerified()));
							requestParams.add(new BasicNameValuePair("mailVerifedCode", prefs.getMailVerifiedCode()));
							requestParams.add(new BasicNameValuePair("mobile_verified", prefs.getMobileVerified()));
							requestParams.add(new BasicNameValuePair("mobile_code", prefs.getMobileCode()));
							submitPayoutRequest();
							dialog.dismiss();
						}
					});
					cancelButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else if (item.payMode.equals("giftcard")) {
					final CustomAlertDialog dialog = new CustomAlertDialog(
							context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, false);
					View main = ((Activity) context).getLayoutInflater()
							.inflate(R.layout.password_change, null);
					LinearLayout contentFrame = (LinearLayout) dialog
							.findViewById(R.id.content_frame);
					contentFrame.addView(main);
					dialog.setTitle(context
							.getString(R.string.payment_details));
					final EditText emailText = (EditText) dialog
							.findViewById(R.id.etoldPass);
					emailText.setVisibility(View.GONE);
					TextView emailLabel = (TextView) dialog
							.findViewById(R.id.tvoldpass);
					emailLabel.setVisibility(View.GONE);
					final EditText passwordEdit = (EditText) dialog
							.findViewById(R.id.etnewPass);
					TextView passwordLabel = (TextView) dialog
							.findViewById(R.id.tvnewpass);
					passwordLabel.setText(context
							.getString(R.string.enter_mojo_password));
					Button changeButton = (Button) dialog
							.findViewById(R.id.btChange);
					Button cancelButton = (Button) dialog
							.findViewById(R.id.btCancel);
					changeButton.setText(context
							.getString(R.string.payout));
					changeButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// An empty password keeps the dialog open with a toast; otherwise the
							// request is built, posted and the dialog closed.
							if (!passwordEdit.getText().toString().equals("")) {
								requestParams = new ArrayList<NameValuePair>();
								requestParams
										.add(new BasicNameValuePair(
												"user_id", prefs
														.getUserId()));
								requestParams.add(new BasicNameValuePair(
										"pay_mode", item.payMode));
								requestParams.add(new BasicNameValuePair(
										"goalType", item.goalType));
								requestParams.add(new BasicNameValuePair(
										"password", passwordEdit.getText()
												.toString()));
								requestParams.add(new BasicNameValuePair(
										"goalId", "" + item.id));
								requestParams.add(new BasicNameValuePair(
										"token", prefs
												.getToken()));
								requestParams
										.add(new BasicNameValuePair(
												"auth_token",
												prefs
														.getAuthToken()));
								requestParams
										.add(new BasicNameValuePair(
												"emailVerified",
												prefs.getEmailVerified()));
								requestParams
										.add(new BasicNameValuePair(
												"mailVerifedCode",
												prefs.getMailVerifiedCode()));
								requestParams
										.add(new BasicNameValuePair(
												"mobile_verified",
												prefs.getMobileVerified()));
								requestParams
										.add(new BasicNameValuePair(
												"mobile_code",
												prefs.getMobileCode()));
								submitPayoutRequest();
								dialog.dismiss();
							} else {
								Toast.makeText(
										context,
										context
												.getString(R.string.enter_valid_password),
										Toast.LENGTH_LONG).show();
							}
						}
					});
					cancelButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Without a required password the dialog becomes a confirmation: the title
					// changes, the label asks whether to pay out, and the hidden password field
					// holds "1" so the non-empty check passes.
					if (prefs.isPasswordRequired()) {
						dialog.show();
					} else {
						TextView titleText = (TextView) dialog
								.findViewById(R.id.dialogTitle);
						titleText.setText(context
								.getString(R.string.information));
						passwordLabel.setText(context
								.getString(R.string.want_payout));
						passwordEdit.setText("1");
						passwordEdit.setVisibility(View.GONE);
						dialog.show();
					}
				} else if (item.payMode.equals("coupon")) {
					// Coupon payouts use the inline OTP form bound by setupOtpViews, so
					// dialogTitle must already be set from showOtherPayouts.
					dialogTitle.setText(context
							.getString(R.string.coupon_payout));
					showOtpStep(item);
				} else {
					DialogUtils
							.showMessage(
									context,
									context.getString(R.string.update_app_avail_service_msg),
									true);
				}
			} else {
				DialogUtils
						.showMessage(context,
								context.getString(R.string.sufficient_mojo_msg),
								false);
			}
		}
	}

	/**
	 * Binds the inline OTP form: etoldPass becomes a phone field limited to 10 characters, and the
	 * second label and field start hidden until showOtpStep configures a phase.
	 */
	private void setupOtpViews(View view) {
		dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
		otpRow = (TableRow) view.findViewById(R.id.otpRow);
		mobileNumberText = (TextView) view.findViewById(R.id.mobileTV);
		hintText = (TextView) view.findViewById(R.id.tvoldpass);
		hintText.setGravity(Gravity.CENTER);

		// The hint's parent is cast to LinearLayout so the whole email row can be centred.
		LinearLayout emailLayout = (LinearLayout) hintText.getParent();
		emailLayout.setGravity(Gravity.CENTER);

		mobileInput = (EditText) view.findViewById(R.id.etoldPass);
		mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
		mobileInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				10) });
		secondLabel = (TextView) view.findViewById(R.id.tvnewpass);
		secondLabel.setVisibility(View.GONE);
		otpInput = (EditText) view.findViewById(R.id.etnewPass);
		otpInput.setVisibility(View.GONE);
		otpInput.setInputType(InputType.TYPE_CLASS_TEXT);
		cancelButton = (Button) view.findViewById(R.id.btCancel);
		changeButton = (Button) view.findViewById(R.id.btChange);
		changeButton.setText(context.getString(R.string.submit));
		cancelButton.setText(context.getString(R.string.cancel));
	}

	/**
	 * Shows the form in the phase given by otpSent. Phase one asks for the mobile number,
	 * prefilled with the saved payout mobile, and the account password; phase two shows the stored
	 * mobileNumber and asks for the received OTP.
	 */
	private void showOtpStep(final PayoutItem item) {
		otpRow.setVisibility(View.VISIBLE);
		mobileNumberText.setVisibility(View.GONE);
		otpInput.setText("");
		mobileInput.setText("");
		if (!otpSent) {
			secondLabel
					.setText(context.getString(R.string.mojo_password));
			mobileInput.setHint(context
					.getString(R.string.ten_digit_mob));
			otpInput.setHint(context
					.getString(R.string.mojo_password));
			otpInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mobileInput.setText(prefs
					.getPayoutMobile());
			mobileInput.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			otpInput.setVisibility(View.VISIBLE);
			secondLabel.setVisibility(View.VISIBLE);
			// The hint depends on whether the field still holds the saved payout mobile; when no
			// mobile is saved the OTP message is shown.
			if ((mobileInput.getText().toString()
					.equals(prefs
							.getPayoutMobile()))
					&& mobileInput.getText().toString().length() > 0) {
				hintText.setText(context
						.getString(R.string.enter_mobile_number));
			} else {
				hintText.setText(context
						.getString(R.string.enter_otp_msg));
			}

			// Re-evaluates the hint on each edit with the same comparison, without the non-empty
			// condition.
			mobileInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if ((mobileInput.getText().toString()
							.equals(prefs.getPayoutMobile()))) {
						hintText.setText(context
								.getString(R.string.enter_mobile_number));
					} else {
						hintText.setText(context
								.getString(R.string.enter_otp_msg));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// Without a required password the second field is hidden and preset to "1" so the
			// submit check passes.
			if (!prefs.isPasswordRequired()) {
				otpInput.setVisibility(View.GONE);
				otpInput.setText("1");
				secondLabel.setVisibility(View.GONE);
			}
		} else {
			secondLabel
					.setText(context
							.getString(R.string.enter_recieved_otp));
			mobileNumberText.setText(context
					.getString(R.string.mobile_hash)
					+ mobileNumber);
			otpInput.setHint(context
					.getString(R.string.six_digit_otp));
			otpInput.setInputType(InputType.TYPE_CLASS_TEXT);
			otpInput.setVisibility(View.VISIBLE);
			secondLabel.setVisibility(View.VISIBLE);
			mobileNumberText.setVisibility(View.VISIBLE);
			mobileInput.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
		}

		changeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Phase two sends the mobile, the OTP and the goal id; payMode "mrupee" goes to
				// submitMrupeeOtp and any other mode to submitOtherOtp.
				if (otpSent) {
					if (!otpInput.getText().toString().equals("")) {
						requestParams = new ArrayList<NameValuePair>();
						requestParams.add(new BasicNameValuePair("user_id",
								prefs.getUserId()));
						requestParams.add(new BasicNameValuePair("mobile",
								mobileNumber));
						requestParams.add(new BasicNameValuePair("otp",
								otpInput.getText().toString()));
						requestParams.add(new BasicNameValuePair("token",
								prefs.getToken()));
						requestParams.add(new BasicNameValuePair("goalId",
								"" + item.id));
						requestParams.add(new BasicNameValuePair("auth_token",
								prefs.getAuthToken()));
						requestParams.add(new BasicNameValuePair(
								"emailVerified", prefs.getEmailVerified()));
						requestParams.add(new BasicNameValuePair(
								"mailVerifedCode", prefs.getMailVerifiedCode()));
						requestParams.add(new BasicNameValuePair(
								"mobile_verified", prefs.getMobileVerified()));
						requestParams.add(new BasicNameValuePair("mobile_code",
								prefs.getMobileCode()));
						if (item.payMode.equals("mrupee")) {
							submitMrupeeOtp();
						} else {
							submitOtherOtp();
						}
					} else {
						Toast.makeText(
								context,
								context.getString(R.string.fields_compulsary_msg),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// Phase one needs both fields; it stores the number in mobileNumber before
					// requestOtp, and the OTP phase and the save-on-success step reuse it.
					if (!otpInput.getText().toString().equals("")
							&& !mobileInput.getText().toString().equals("")) {
						mobileNumber = mobileInput.getText().toString();
						requestParams = new ArrayList<NameValuePair>();
						requestParams.add(new BasicNameValuePair("user_id",
								prefs.getUserId()));
						requestParams.add(new BasicNameValuePair("pay_mode",
								item.payMode));

						requestParams.add(new BasicNameValuePair("mobile",
								mobileInput.getText().toString()));
						requestParams.add(new BasicNameValuePair("password",
								otpInput.getText().toString()));
						requestParams.add(new BasicNameValuePair("goalId",
								"" + item.id));
						requestParams.add(new BasicNameValuePair("token",
								prefs.getToken()));
						requestParams.add(new BasicNameValuePair("auth_token",
								prefs.getAuthToken()));
						requestParams.add(new BasicNameValuePair(
								"emailVerified", prefs.getEmailVerified()));
						requestParams.add(new BasicNameValuePair(
								"mailVerifedCode", prefs.getMailVerifiedCode()));
						requestParams.add(new BasicNameValuePair(
								"mobile_verified", prefs.getMobileVerified()));
						requestParams.add(new BasicNameValuePair("mobile_code",
								prefs.getMobileCode()));
						requestOtp(item);
					} else {
						Toast.makeText(
								context,
								context.getString(R.string.fields_compulsary_msg),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Cancel only hides the form; otpSent is unchanged, so the next showOtpStep resumes in the
		// same phase.
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				otpRow.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Rebuilds gift card rows from UserSession.allPayouts. A payout is kept when its country is
	 * the selection or "Global" and its first plan's excludedCountries lacks the selection; with
	 * "India" selected, a "Global" payout excluding "India" is skipped. The static visiblePayouts
	 * list is refilled in place.
	 */
	private void refreshGiftCards() {
		UserSession.visiblePayouts.removeAll(UserSession.visiblePayouts);
		for (LinkedHashMap<String, Object> item : UserSession.allPayouts) {
			if (item.get("country").equals(
					countrySpinner.getSelectedItem().toString())
					|| item.get("country").equals("Global")) {
				if (((ArrayList<PayoutItem>) item.get("value")).get(0).excludedCountries
						.contains(countrySpinner.getSelectedItem().toString())) {
					continue;
				}
				UserSession.visiblePayouts.add(item);
			}
		}
		// Old rows are removed before the new set is added, so repeated refreshes do not stack
		// rows.
		if (giftcardLayout != null && giftcardLayout.getChildCount() > 0) {
			giftcardLayout.removeAllViews();
			giftcardLayout.refreshDrawableState();
		}
		for (LinkedHashMap<String, Object> payout : UserSession.visiblePayouts) {
			addGiftCardRow(payout);
		}
	}

	/**
	 * Applies the same country rule as refreshGiftCards to giftCards for the recycler. With no
	 * gift cards, the adapter is detached and the recycler shows nothing until they load.
	 */
	private void filterProducts() {
		if (giftCards.size() <= 0) {
			productRecycler.setAdapter(null);
		} else {
			filteredGiftCards.removeAll(filteredGiftCards);
			for (LinkedHashMap<String, Object> item : giftCards) {
				if (item.get("country").equals(
						countrySpinner.getSelectedItem())
						|| item.get("country").equals("Global")) {
					if (((ArrayList<PayoutItem>) item.get("value")).get(0).excludedCountries
							.contains(countrySpinner.getSelectedItem()
									.toString())) {
						continue;
					}
					filteredGiftCards.add(item);
				}
			}
			// Reattached here because an empty source earlier set the recycler's adapter to null.
			productRecycler.setAdapter(giftAdapter);
			giftAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gift card payout for a product option: the same balance check and password or confirmation
	 * dialog as the giftcard branch of showPayoutDialog, with the update message for any other pay
	 * mode.
	 */
	public void showGiftCardPayout(final PayoutItem item) {
		((MainFragmentActivity) context).hideProgress();
		if (prefs.getMainBalance() >= item.amount) {
			if (item.payMode.equals("giftcard")) {
				final CustomAlertDialog dialog = new CustomAlertDialog(
						context, ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, false);
				View main = ((Activity) context).getLayoutInflater()
						.inflate(R.layout.password_change, null);
				LinearLayout contentFrame = (LinearLayout) dialog
						.findViewById(R.id.content_frame);
				contentFrame.addView(main);
				dialog.setTitle(context
						.getString(R.string.payment_details));
				final EditText emailText = (EditText) dialog
						.findViewById(R.id.etoldPass);
				emailText.setVisibility(View.GONE);
				TextView emailLabel = (TextView) dialog
						.findViewById(R.id.tvoldpass);
				emailLabel.setVisibility(View.GONE);
				final EditText passwordEdit = (EditText) dialog
						.findViewById(R.id.etnewPass);
				TextView passwordLabel = (TextView) dialog
						.findViewById(R.id.tvnewpass);
				passwordLabel
						.setText(context
								.getString(R.string.enter_mojo_password));
				Button changeButton = (Button) dialog
						.findViewById(R.id.btChange);
				Button cancelButton = (Button) dialog
						.findViewById(R.id.btCancel);
				changeButton.setText(context
						.getString(R.string.payout));
				// Builds requestParams first, then submitPayoutRequest posts it and the dialog
				// closes; an empty password keeps the dialog open with a toast.
				changeButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (!passwordEdit.getText().toString().equals("")) {
							requestParams = new ArrayList<NameValuePair>();
							requestParams.add(new BasicNameValuePair(
									"user_id", prefs
											.getUserId()));
							requestParams
									.add(new BasicNameValuePair(
											"pay_mode",
											item.payMode));
							requestParams
									.add(new BasicNameValuePair(
											"goalType",
											item.goalType));
							requestParams
									.add(new BasicNameValuePair(
											"password",
											passwordEdit
													.getText()
													.toString()));
							requestParams
									.add(new BasicNameValuePair(
											"goalId", ""
													+ item.id));
							requestParams
									.add(new BasicNameValuePair(
											"token",
											prefs.getToken()));
							requestParams
									.add(new BasicNameValuePair(
											"auth_token",
											prefs.getAuthToken()));
							requestParams
									.add(new BasicNameValuePair(
											"emailVerified",
											prefs.getEmailVerified()));
							requestParams
									.add(new BasicNameValuePair(
											"mailVerifedCode",
											prefs.getMailVerifiedCode()));
							requestParams
									.add(new BasicNameValuePair(
											"mobile_verified",
											prefs.getMobileVerified()));
							requestParams
									.add(new BasicNameValuePair(
											"mobile_code",
											prefs.getMobileCode()));
							submitPayoutRequest();
							dialog.dismiss();
						} else {
							Toast.makeText(
									context,
									context.getString(R.string.enter_valid_password),
									Toast.LENGTH_LONG)
									.show();
						}
					}
				});
				cancelButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// When no password is required, the hidden field is filled with "1" so the
				// non-empty check passes, and the dialog reads as a confirmation.
				if (prefs.isPasswordRequired()) {
					dialog.show();
				} else {
					TextView titleText = (TextView) dialog
							.findViewById(R.id.dialogTitle);
					titleText.setText(context
							.getString(R.string.information));
					passwordLabel.setText(context
							.getString(R.string.want_payout));
					passwordEdit.setText("1");
					passwordEdit.setVisibility(View.GONE);
					dialog.show();
				}
			} else {
				DialogUtils
						.showMessage(context,
								context.getString(R.string.update_app_avail_service_msg),
								true);
			}
		} else {
			DialogUtils
					.showMessage(context,
							context.getString(R.string.sufficient_mojo_msg),
							false);
		}
	}

	/**
	 * Requests payouts and countries; ResponseParser.parsePayouts receives the response and this
	 * controller. On status "1" the spinner is refilled from countryMap's keys in insertion order;
	 * "2" is an expired session, and other statuses show the stored message.
	 */
	private void loadCountries() {
		final UserSession prefs = new UserSession(context);

		ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("userId", prefs
				.getUserId()));
		requestParams.add(new BasicNameValuePair("token", prefs
				.getToken()));
		requestParams.add(new BasicNameValuePair("auth_token", prefs
				.getAuthToken()));

		ApiRequest request = new ApiRequest();
		request.post(
				this.context,
				prefs.getBaseUrl() + prefs.getPayoutsPath(),
				requestParams, new ApiCallback() {

					public void onResponse(String response) {
						if (context != null) {
							if (response == null) {
								DialogUtils.showNetworkError(context);
							} else {
								ResponseParser parser = new ResponseParser();
								parser.parsePayouts(
										context,
										response, RechargeController.this);
								if (parser.status.equals("2")) {
									DialogUtils
											.showSessionExpired(context);
								} else if (parser.status.equals("1")) {
									// Cleared in place because countryAdapter was built over this
									// list.
									countryNames
											.removeAll(countryNames);
									countryNames.addAll(countryMap.keySet());
									countryAdapter.notifyDataSetChanged();
								} else {
									DialogUtils.showMessage(
											context,
											prefs.getMessage(),
											false);
								}
							}
						}
					}
				});
	}

	/**
	 * Posts the prepared requestParams to the payout path. Balances refresh after every parsed
	 * response, before the status is checked. "2" is an expired session, "3" shows the message and
	 * resets verification as in submitRecharge, and any other status shows a result dialog.
	 */
	private void submitPayoutRequest() {
		if (context != null) {
			((MainFragmentActivity) context).showProgress();
		}
		ApiRequest request = new ApiRequest();
		request.post(context,
				prefs.getBaseUrl()
						+ prefs.getPayoutPath(),
				requestParams, new ApiCallback() {

					public void onResponse(String response) {
						if (context != null) {
							if (response == null) {
								try {
									DialogUtils.showNetworkError(context);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								ResponseParser parser = new ResponseParser();
								parser.parseResponse(
										response, context);
								((MainFragmentActivity) context).updateBalances();
								if (parser.status.equals("2")) {
									DialogUtils
											.showSessionExpired(context);
								} else if (parser.status.equals("3")) {
									DialogUtils
											.showMessage(context,
													prefs.getMessage(),
													true);
									if (prefs.getPayoutVerificationType().equals("1")) {
										accountPicker.accountName = null;
									} else if (prefs.getPayoutVerificationType().equals("2")) {					
										Digits.getSessionManager().clearActiveSession();
									}
								} else {
									// showDialog returns the dialog at index 0 and its done button
									// at index 1; here the button only closes the dialog.
									final ArrayList<Object> dialogInfo = DialogUtils
											.showDialog(context,
													prefs.getMessage());
									final Dialog dialog = (Dialog) dialogInfo.get(0);
									Button doneBtn = (Button) dialogInfo.get(1);
									doneBtn.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
								}
							}
							((MainFragmentActivity) context).hideProgress();
						}
					}
				});
	}

	/**
	 * Verifies the OTP through the mrupee verify path; any parsed response hides the OTP row. For
	 * statuses other than "2" and "3", the result dialog's done button saves mobileNumber as the
	 * payout mobile on status "1" and resets otpSent, so the form restarts at phase one.
	 */
	private void submitMrupeeOtp() {
		((MainFragmentActivity) context).showProgress();
		ApiRequest request = new ApiRequest();
		request.post(context,
				prefs.getBaseUrl()
						+ prefs.getMrupeeVerifyPath(),
				requestParams, new ApiCallback() {

					public void onResponse(String response) {
						if (response == null) {
							try {
								DialogUtils.showNetworkError(context);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							final ResponseParser parser = new ResponseParser();
							parser.parseResponse(
									response, context);
							((MainFragmentActivity) context).updateBalances();
							// The OTP row hides on every parsed response, whatever its status.
							otpRow.setVisibility(View.GONE);
							if (parser.status.equals("2")) {
								((MainFragmentActivity) context)
										.hideProgress();
								DialogUtils
										.showSessionExpired(context);
							} else if (parser.status.equals("3")) {
								DialogUtils
										.showMessage(context,
												prefs.getMessage(),
												true);
								if (prefs.getPayoutVerificationType().equals("1")) {
									accountPicker.accountName = null;
								} else if (prefs.getPayoutVerificationType().equals("2")) {									
									Digits.getSessionManager().clearActiveSession();
								}
							} else {
								((MainFragmentActivity) context)
										.hideProgress();
								final ArrayList<Object> dialogInfo = DialogUtils
										.showDialog(context,
												prefs.getMessage());
								final Dialog dialog = (Dialog) dialogInfo.get(0);
								Button doneBtn = (Button) dialogInfo.get(1);
								doneBtn.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										if (parser.status
												.equals("1")) {
											prefs
													.setPayoutMobile(mobileNumber);
										}
										otpSent = false;
										dialog.dismiss();
									}
								});
							}
						}
						((MainFragmentActivity) context).hideProgress();
					}
				});
	}

	/**
	 * Same flow as submitMrupeeOtp, posted to the OTP verify path; a null response shows the
	 * network error only while context is set.
	 */
	private void submitOtherOtp() {
		((MainFragmentActivity) context).showProgress();
		ApiRequest request = new ApiRequest();
		request.post(context,
				prefs.getBaseUrl()
						+ prefs.getOtpVerifyPath(),
				requestParams, new ApiCallback() {

					public void onResponse(String response) {
						if (response == null) {
							if (context != null) {
								DialogUtils.showNetworkError(context);
							}
						} else {
							final ResponseParser parser = new ResponseParser();
							parser.parseResponse(
									response, context);
							((MainFragmentActivity) context).updateBalances();
							otpRow.setVisibility(View.GONE);
							if (parser.status.equals("2")) {
								((MainFragmentActivity) context)
										.hideProgress();
								DialogUtils
										.showSessionExpired(context);
							} else if (parser.status.equals("3")) {
								DialogUtils
										.showMessage(context,
												prefs.getMessage(),
												true);
								if (prefs.getPayoutVerificationType().equals("1")) {
									accountPicker.accountName = null;
								} else if (prefs.getPayoutVerificationType().equals("2")) {
								
									Digits.getSessionManager().clearActiveSession();
								}
							} else {
								((MainFragmentActivity) context)
										.hideProgress();
								final ArrayList<Object> dialogInfo = DialogUtils
										.showDialog(context,
												prefs.getMessage());
								final Dialog dialog = (Dialog) dialogInfo.get(0);
								Button doneBtn = (Button) dialogInfo.get(1);
								doneBtn.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										if (parser.status
												.equals("1")) {
											prefs
													.setPayoutMobile(mobileNumber);
										}
										otpSent = false;
										dialog.dismiss();
									}
								});
							}
						}
						((MainFragmentActivity) context).hideProgress();
					}
				});
	}

	/**
	 * Asks for an OTP by posting the phase-one parameters to the payout path. Status "1" sets
	 * otpSent; for any status but "3" a result dialog follows, whose done button reopens the form
	 * in the OTP phase when otpSent is set. Status "3" shows the message and resets verification
	 * instead.
	 */
	private void requestOtp(final PayoutItem item) {
		((MainFragmentActivity) context).showProgress();
		ApiRequest request = new ApiRequest();
		request.post(context,
				prefs.getBaseUrl()
						+ prefs.getPayoutPath(),
				requestParams, new ApiCallback() {

					public void onResponse(String response) {
						if (response == null) {
							try {
								DialogUtils.showNetworkError(context);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							final ResponseParser parser = new ResponseParser();
							parser.parseResponse(
									response, context);
							// The form hides on every parsed response and comes back only through
							// the result dialog's done button.
							otpRow.setVisibility(View.GONE);
							if (parser.status.equals("2")) {
								DialogUtils
										.showSessionExpired(context);
							} else {
								if (parser.status.equals("1")) {
									otpSent = true;
								} else if (parser.status.equals("3")) {
									DialogUtils
											.showMessage(context,
													prefs.getMessage(),
													true);
									if (prefs.getPayoutVerificationType().equals("1")) {
										accountPicker.accountName = null;
									} else if (prefs.getPayoutVerificationType().equals("2")) {
									
										Digits.getSessionManager().clearActiveSession();
									}
								}
								if (!parser.status.equals("3")) {
									final ArrayList<Object> dialogInfo = DialogUtils
											.showDialog(context,
													prefs.getMessage());
									final Dialog dialog = (Dialog) dialogInfo.get(0);
									Button doneBtn = (Button) dialogInfo.get(1);
									doneBtn.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// once the OTP is sent, reopen the step for entering it
											if (otpSent) {
												showOtpStep(item);
											}
											dialog.dismiss();
										}
									});
								}
							}
						}
						((MainFragmentActivity) context).hideProgress();
					}
				});
	}
}
