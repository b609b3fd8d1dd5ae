/*
 * Shows the signed-in user's profile from UserSession on a settings screen and lets the user
 * change name, age, photo, password, secure mode, referral and payout email. Clicks arrive at
 * onClick, which either toggles an inline editor or opens a dialog. Each dialog button fills the
 * shared requestParams list and then calls a submit method that posts that list with ApiRequest.
 * Response callbacks treat a status of "2" as an expired session, write accepted values back into
 * the session and call updateViews to repaint from it. Photo changes leave through
 * startActivityForResult with request code 10 (camera) or 11 (gallery) and come back through
 * onActivityResult into uploadImage.
 */
package com.free.data.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.free.data.recharge.api.ApiCallback;
import com.free.data.recharge.api.ApiRequest;
import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.DeviceUtils;
import com.free.data.recharge.utils.DialogUtils;
import com.free.data.recharge.utils.MessageUtils;
import com.free.data.recharge.utils.ResponseParser;
import com.free.data.recharge.utils.UserSession;
import com.free.data.recharge.view.CustomAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every tappable row in onViewCreated, so all of them meet in
 * one onClick switch keyed by view id; a view whose id has no case there falls to the default
 * branch and nothing happens.
 */
public class SettingFragment extends BaseFragment implements OnClickListener {

	/**
	 * nameView and ageView alternate with nameEdit and ageEdit through MessageUtils.swapViews; the
	 * other labels are only written by updateViews.
	 */
	private TextView nameView, emailView, phoneView, dataUsageView, ageView,
			countryView;
	/**
	 * The visibility of these editors (VISIBLE or GONE) serves as the editing state: onClick and
	 * closeEditors test it to decide whether a field is being edited.
	 */
	private EditText nameEdit, ageEdit;
	/**
	 * Supplies every displayed value and the userId, token and auth_token added to each request;
	 * submitReferral's callback replaces it with a fresh instance.
	 */
	private UserSession session;
	/**
	 * Captured in onCreateView; onResume and the progress calls in the submit methods use it
	 * without a null check, so the host must be a MainFragmentActivity.
	 */
	private MainFragmentActivity activity;
	/**
	 * Shared request body. Each action rebuilds this list and only then calls its submit method,
	 * which passes whatever list the field holds at that moment, so the list must be complete
	 * before the call.
	 */
	private ArrayList<NameValuePair> requestParams;
	private ImageView photoView;
	/**
	 * Built in onViewCreated and read by updateViews and showPhotoDialog. The profile drawable
	 * shows while loading, for an empty URL and on failure; images are cached in memory and on
	 * disk, EXIF orientation is applied and each image fades in over 300 ms.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Inflates the layout, creates the session and gives parentLL bottom padding equal to the
	 * height the activity reports for its action bar, so the bottom of the content is offset by
	 * that amount.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout_ attributes on the layout's root view are not resolved
		// against container.
		View view = inflater.inflate(R.layout.setting_fragment, null);
		session = new UserSession(getActivity());

		activity = (MainFragmentActivity) getActivity();
		LinearLayout parentLL = (LinearLayout) view.findViewById(R.id.parentLL);
		parentLL.setPadding(0, 0, 0,
				((MainFragmentActivity) getActivity()).getActionBarHeight());

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must be built before updateViews runs from onResume, because both displayImage calls
		// read these options.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile)
				.showImageForEmptyUri(R.drawable.profile).showImageOnFail(R.drawable.profile)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		nameEdit = (EditText) view.findViewById(R.id.nameET);
		ageEdit = (EditText) view.findViewById(R.id.ageET);
		photoView = (ImageView) view.findViewById(R.id.userIV);
		nameView = (TextView) view.findViewById(R.id.nameTV);
		ageView = (TextView) view.findViewById(R.id.ageTV);
		emailView = (TextView) view.findViewById(R.id.emailTV);
		phoneView = (TextView) view.findViewById(R.id.phoneNumTV);
		dataUsageView = (TextView) view.findViewById(R.id.dataUsageTV);
		countryView = (TextView) view.findViewById(R.id.countryTV);

		// Every row below routes to this fragment's onClick; the ids set here are the cases that
		// switch checks.
		photoView.setOnClickListener(this);
		((TableRow) view.findViewById(R.id.passwordTR))
				.setOnClickListener(this);
		((FrameLayout) view.findViewById(R.id.nameFL)).setOnClickListener(this);

		((TableRow) view.findViewById(R.id.ageTR)).setOnClickListener(this);

		((TextView) view.findViewById(R.id.referrerTV))
				.setOnClickListener(this);

		((TableRow) view.findViewById(R.id.secureModeTR))
				.setOnClickListener(this);
		((TableRow) view.findViewById(R.id.paypalSettingTR))
				.setOnClickListener(this);

		// Enter is consumed only on ACTION_DOWN. That way the matching key-up does not trigger a
		// second save. Enter in any editor closes all editors, which saves the open one.
		OnKeyListener onKeyListener = new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					switch (v.getId()) {
					case R.id.ageET:
						result = true;
						break;

					case R.id.nameET:
						result = true;
						break;

					default:
						break;
					}
					closeEditors();
					result = true;
				}
				return result;
			}
		};

		nameEdit.setOnKeyListener(onKeyListener);
		ageEdit.setOnKeyListener(onKeyListener);

	}

	/**
	 * Runs each time the fragment returns to the front: it marks the activity loaded, hides its
	 * main views, makes this fragment the contentController's listener after reset and show, and
	 * then repaints from values already in the session. No profile request is made here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		activity.loaded = true;
		activity.hideMainViews();

		activity.contentController.setListener(this);
		activity.contentController.reset();
		activity.contentController.show();

		updateViews();
	}

	/**
	 * Dispatches by id: the name and age rows toggle inline editors, every other handled row opens
	 * its own dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userIV:
			showPhotoDialog();

			break;

		case R.id.passwordTR:

			showChangePasswordDialog();
			break;

		case R.id.nameFL:
			// Tapping the name row while its editor is hidden first closes and saves an open age
			// editor, then shows the name editor; tapping again while it is open saves and closes
			// it. This way one field is committed before another opens.
			if (nameEdit.getVisibility() == View.GONE) {

				closeEditors();
				MessageUtils.swapViews(nameView, nameEdit);

			} else
				closeEditors();

			break;

		case R.id.ageTR:
			// Same toggle as the name row, with the age pair; closeEditors saves the name editor
			// first if it is the one open.
			if (ageEdit.getVisibility() == View.GONE) {

				closeEditors();
				MessageUtils.swapViews(ageView, ageEdit);

			} else
				closeEditors();
			break;

		case R.id.referrerTV:

			showReferralDialog();
			break;

		case R.id.secureModeTR:

			showSecureModeDialog();
			break;

		case R.id.paypalSettingTR:
			showPaypalDialog();

			break;

		default:
			break;
		}

	}

	/**
	 * Request codes match showPictureUpdateDialog: 10 is the camera capture, 11 the gallery pick.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				// The camera was told through EXTRA_OUTPUT to write to getCameraImagePath, so the
				// returned intent is not read; the same path is uploaded.
				uploadImage(session.getCameraImagePath());

			} else if (resultCode == Activity.RESULT_CANCELED)
				Toast.makeText(getActivity(),
						getString(R.string.something_wrong_msg),
						Toast.LENGTH_LONG).show();

			break;
		case 11:

			// A non-OK result or a missing intent from the gallery shows nothing, unlike the
			// camera branch, which toasts on cancel.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri selectedImage = data.getData();

				// Queries the DATA column so that uploadImage receives a file-system path rather
				// than a content URI.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor c = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);

				// A provider may answer no cursor, no row or no DATA column; then nothing is
				// uploaded and the same message as a cancelled camera shows.
				if (c == null || !c.moveToFirst() || c.getColumnIndex(filePathColumn[0]) < 0) {
					if (c != null)
						c.close();
					Toast.makeText(getActivity(),
							getString(R.string.something_wrong_msg),
							Toast.LENGTH_LONG).show();
					break;
				}
				int columnIndex = c.getColumnIndex(filePathColumn[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				uploadImage(picturePath);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * The age editor is handled before the name editor. Each open editor is saved, swapped back to
	 * its label, and the keyboard is hidden. Because saving compares against the session, closing
	 * an editor whose text is unchanged sends no request.
	 */
	private void closeEditors() {
		if (ageEdit.getVisibility() == View.VISIBLE) {
			saveAge();
			MessageUtils.swapViews(ageEdit, ageView);
			DeviceUtils.hideKeyboard(getActivity());
		}

		if (nameEdit.getVisibility() == View.VISIBLE) {
			saveName();
			MessageUtils.swapViews(nameEdit, nameView);
			DeviceUtils.hideKeyboard(getActivity());
		}

	}

	/**
	 * Only hides the activity's progress indicator; the getActivity check skips the call while the
	 * fragment is not attached.
	 */
	@Override
	public void refresh() {
		if (getActivity() != null)
			((MainFragmentActivity) getActivity()).hideProgress();
	}

	/**
	 * Raw empty text shows a toast and sends nothing. Otherwise the trimmed text is compared with
	 * session.getAge(): with "25" stored, " 25 " trims to "25" and sends nothing, while "26"
	 * builds the request. Text of only spaces passes the empty test and is compared as "".
	 */
	private void saveAge() {
		if (ageEdit.getText().toString().equals(""))
			Toast.makeText(getActivity(),
					getString(R.string.fields_compulsary_msg),
					Toast.LENGTH_LONG).show();

		else {    
            String age = ageEdit.getText().toString().trim();

            if (!session.getAge().equals(age)) {
                // Carries userId, the trimmed age, token and auth_token to the update-profile
                // endpoint. submitAge stores the age in the session only when the reply's status
                // is "1".
                requestParams = new ArrayList<NameValuePair>();
                requestParams.add(new BasicNameValuePair("userId", session
                        .getUserId()));
                requestParams.add(new BasicNameValuePair("age", ageEdit
                        .getText().toString().trim()));
                requestParams.add(new BasicNameValuePair("token", session
                        .getToken()));
                requestParams.add(new BasicNameValuePair("auth_token",
                        session.getAuthToken()));

                submitAge(age);
            }
		}

	}

	/**
	 * Same pattern as saveAge for the name: an empty field toasts, and an unchanged trimmed name
	 * sends nothing.
	 */
	private void saveName() {
		if (nameEdit.getText().toString().equals(""))
			Toast.makeText(getActivity(),
					getString(R.string.fields_compulsary_msg),
					Toast.LENGTH_LONG).show();

		else {
            String name = nameEdit.getText().toString().trim();

            if (!session.getUserName().equals(name)) {
                requestParams = new ArrayList<NameValuePair>();
                requestParams.add(new BasicNameValuePair("userId", session
                        .getUserId()));
                // This parameter carries the text as typed, while the comparison above and the
                // session update in submitName use the trimmed name.
                requestParams.add(new BasicNameValuePair("userName", nameEdit
                        .getText().toString()));
                requestParams.add(new BasicNameValuePair("token", session
                        .getToken()));
                requestParams.add(new BasicNameValuePair("auth_token",
                        session.getAuthToken()));

                submitName(name);
            }
		}

	}

	/**
	 * Builds the referral dialog from custom_alert, clears its dialogs container and fills it in
	 * code. One row holds a label, the user's referral code in an edit-box style frame and a share
	 * icon; below it sits a button for adding a referrer. The change button is hidden, leaving
	 * only Close.
	 */
	private void showReferralDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		final LinearLayout parentLayout = (LinearLayout) dialog
				.findViewById(R.id.content_frame);
		parentLayout.addView(view);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.referral_details));

		LinearLayout dialogs = (LinearLayout) dialog.findViewById(R.id.dialogs);
		dialogs.removeAllViews();
		Button cancelButton = (Button) dialog.findViewById(R.id.btCancel);
		cancelButton.setText("   " + getString(R.string.close) + "   ");
		cancelButton.setEms(5);
		Button changeButton = (Button) dialog.findViewById(R.id.btChange);
		changeButton.setVisibility(View.GONE);

		LinearLayout innerLayout = new LinearLayout(getActivity());
		innerLayout.setGravity(Gravity.CENTER);
		innerLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView referralCodeLabel = new TextView(getActivity());
		referralCodeLabel.setText(getString(R.string.referral_code));
		referralCodeLabel.setTextColor(Color.BLACK);
		// getDimension already returns pixels, so the size is passed with COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		referralCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.abc_action_bar_default_padding_material));;
		LinearLayout.LayoutParams shareParams = null;
		
		// Two paddings taken from library dimensions: the smaller one pads the code box and icon
		// vertically, and the larger one pads the code box horizontally and puts space above the
		// referrer button.
		int padding = (int) getResources().getDimension(
				R.dimen.abc_action_bar_subtitle_bottom_margin_material);
		int largePadding = (int) getResources().getDimension(
				R.dimen.abc_action_bar_default_padding_material);
		
		
		TextView referralCodeView = new TextView(getActivity());
		referralCodeView.setText(session.getReferralCode());
		referralCodeView.setPadding(largePadding, padding, largePadding, padding);
		referralCodeView.setTextColor(Color.BLACK);
		referralCodeView.setBackgroundResource(android.R.drawable.editbox_background_normal);
		referralCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.abc_action_bar_default_padding_material));;
		ImageView shareView = new ImageView(getActivity());
		shareView.setImageResource(R.drawable.share);
		shareView.setAdjustViewBounds(true);
		shareView.setPadding(padding, padding, padding, padding);
		shareView.setBackgroundResource(R.drawable.selector_transparent_grey);
		shareView.setOnClickListener(this);
		shareParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		shareParams.setMargins(padding,0, 0, 0);
		
		
		innerLayout.addView(referralCodeLabel, new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		innerLayout.addView(referralCodeView, new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		innerLayout.addView(shareView, shareParams);
		TextView referrerView = new TextView(getActivity());
		// Given R.id.referrerTV so that the local listener's switch below recognises it; this view
		// receives that local listener, not the fragment's.
		referrerView.setId(R.id.referrerTV);
		referrerView.setText(R.string.add_referer);
		referrerView.setTextColor(Color.WHITE);
		referrerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.abc_action_bar_default_padding_material));;
		referrerView.setBackgroundResource(R.drawable.setting_bg);
		referrerView.setEms(7);
		referrerView.setGravity(Gravity.CENTER);
		referrerView.setPadding(padding, padding, padding, padding);

		LinearLayout.LayoutParams referParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		referParams.setMargins(0, largePadding, 0, 0);
		referParams.gravity = Gravity.CENTER_HORIZONTAL;
		dialogs.addView(innerLayout, new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialogs.addView(referrerView, referParams);
		dialog.show();

		// Handles only btCancel and the referrer button. Choosing the referrer button opens the
		// add dialog and then closes this one.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btCancel:
					dialog.dismiss();
					break;

				case R.id.referrerTV:
					showAddReferralDialog();
					dialog.dismiss();
					break;

				default:
					break;
				}

			}
		};

		cancelButton.setOnClickListener(onClickListener);

		// Once the session records that a referrer was added, the button is relabelled, greyed and
		// given no listener, so the add flow can no longer be opened from here.
		if (session.isReferrerAdded()) {
			referrerView.setText(getString(R.string.referer_added));
			referrerView.setBackgroundColor(Color.DKGRAY);
		} else
			referrerView.setOnClickListener(onClickListener);
	}

	/**
	 * Reuses custom_alert's password fields for the referral code: the new-password row is hidden,
	 * and the old-password label and field are relabelled and cleared for the code.
	 */
	private void showAddReferralDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		final LinearLayout parentLayout = (LinearLayout) dialog
				.findViewById(R.id.content_frame);
		parentLayout.addView(view);
		dialog.setTitle(getString(R.string.add_referer));
		TextView newPasswordView = (TextView) dialog.findViewById(R.id.tvnewpass);
		newPasswordView.setVisibility(View.GONE);
		EditText newPasswordEditText = (EditText) dialog.findViewById(R.id.etnewPass);
		newPasswordEditText.setVisibility(View.GONE);
		TextView referralLabelView = (TextView) dialog.findViewById(R.id.tvoldpass);
		referralLabelView.setText(getString(R.string.enter_referer_code));
		final EditText referralEdit = (EditText) dialog.findViewById(R.id.etoldPass);
		// TYPE_CLASS_PHONE brings up the phone-style keypad for the code.
		referralEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		referralEdit.setText("");
		final Button changeButton = (Button) dialog.findViewById(R.id.btChange);
		changeButton.setText(getString(R.string.add));
		Button cancelButton = (Button) dialog.findViewById(R.id.btCancel);

		changeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (referralEdit.getText().toString().equals(""))
					Toast.makeText(getActivity(),
							getString(R.string.fields_compulsary_msg),
							Toast.LENGTH_LONG).show();

				else {
					// Disabled before submitting so that a second tap cannot post the code twice
					// before the dialog closes.
					changeButton.setEnabled(false);
					requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("userId", session
							.getUserId()));
					requestParams.add(new BasicNameValuePair("referral",
							referralEdit.getText().toString()));
					requestParams.add(new BasicNameValuePair("token", session
							.getToken()));
					requestParams.add(new BasicNameValuePair("auth_token",
							session.getAuthToken()));

					submitReferral();
					// The dialog closes at once; the outcome appears later as a toast from
					// submitReferral's callback.
					dialog.dismiss();
				}

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Opens the payout dialog on the password_change layout. The email field is prefilled with
	 * session.getPayoutEmail(), and the password row is shown only while isPasswordRequired() is
	 * true.
	 */
	private void showPaypalDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.password_change, null);
		final LinearLayout parentLayout = (LinearLayout) dialog
				.findViewById(R.id.content_frame);
		parentLayout.addView(view);
		dialog.setTitle(getString(R.string.paypal_details));

		final EditText emailEditText = (EditText) dialog
				.findViewById(R.id.etoldPass);
		final EditText passwordEditText = (EditText) dialog
				.findViewById(R.id.etnewPass);
		TextView passwordLabelView = (TextView) dialog.findViewById(R.id.tvnewpass);
		((TextView) dialog.findViewById(R.id.tvoldpass)).setText(getString(R.string.paypal_email));
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		passwordEditText.setText("");
		emailEditText.setText(session.getPayoutEmail());
		passwordLabelView.setText(getString(R.string.mojo_password));

		Button saveButton = (Button) dialog.findViewById(R.id.btChange);
		Button cancelButton = (Button) dialog.findViewById(R.id.btCancel);

		saveButton.setText(getString(R.string.submit));

		if (!session.isPasswordRequired()) {
			passwordLabelView.setVisibility(View.GONE);
			passwordEditText.setVisibility(View.GONE);
		}

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("user_id", session
						.getUserId()));
				requestParams.add(new BasicNameValuePair("paypalEmail",
						emailEditText.getText().toString()));
				// When the password row is hidden, this sends the hidden field's text, which
				// setText("") cleared, so the value is an empty string.
				requestParams.add(new BasicNameValuePair("password",
						passwordEditText.getText().toString()));
				requestParams.add(new BasicNameValuePair("token", session
						.getToken()));
				requestParams.add(new BasicNameValuePair("auth_token", session
						.getAuthToken()));

				String email = emailEditText.getText().toString();
				// The typed email is passed on so that submitPaypal can store it in the session
				// when the reply's status is "1".
				submitPaypal(email);
				dialog.dismiss();

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Opens the change-password dialog. The old-password row and the forgot link are visible only
	 * when session.hasPassword() is true.
	 */
	private void showChangePasswordDialog() {
		final CustomAlertDialog changeDialog = new CustomAlertDialog(
				getActivity(), LayoutParams.WRAP_CONTENT, R.color.white, false);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		final LinearLayout parentLayout = (LinearLayout) changeDialog
				.findViewById(R.id.content_frame);
		parentLayout.addView(view);
		changeDialog.setTitle(getString(R.string.change_password));

		final EditText oldPasswordEditText = (EditText) changeDialog
				.findViewById(R.id.etoldPass);
		final EditText newPasswordEditText = (EditText) changeDialog
				.findViewById(R.id.etnewPass);
		Button changeButton = (Button) changeDialog.findViewById(R.id.btChange);
		Button cancelButton = (Button) changeDialog.findViewById(R.id.btCancel);
		final TextView forgotView = (TextView) changeDialog
				.findViewById(R.id.tvForgotPwd);

		if (session.hasPassword()) {
			((TextView) changeDialog.findViewById(R.id.tvoldpass))
					.setVisibility(View.VISIBLE);
			oldPasswordEditText.setVisibility(View.VISIBLE);
			forgotView.setVisibility(View.VISIBLE);
		} else {
			((TextView) changeDialog.findViewById(R.id.tvoldpass))
					.setVisibility(View.GONE);
			oldPasswordEditText.setVisibility(View.GONE);
			forgotView.setVisibility(View.GONE);
		}

		// The forgot link replaces the change dialog with a confirmation. Confirming posts the
		// stored login email to the reset endpoint.
		forgotView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
				// The casts below rely on showDialog returning the Dialog at index 0, the OK
				// button at 1 and the cancel button at 2.
				final ArrayList<Object> objects = DialogUtils.showDialog(getActivity(),
						getString(R.string.reset_password));
				final Button btOk = (Button) objects.get(1);
				final Button btCancel = (Button) objects.get(2);
				final Dialog dialog = (Dialog) objects.get(0);

				btCancel.setVisibility(View.VISIBLE);
				btCancel.setText(getString(R.string.cancel));

				btOk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
						SharedPreferences prefs = getActivity()
								.getSharedPreferences("Login",
										Context.MODE_PRIVATE);

						// Reads the email from the "Login" preferences; if the key is absent the
						// request carries "".
						String email = prefs.getString("email", "");

						requestParams = new ArrayList<NameValuePair>();
						requestParams.add(new BasicNameValuePair("email", email));

						requestParams.add(new BasicNameValuePair("token",
								session.getToken()));
						requestParams.add(new BasicNameValuePair("auth_token",
								session.getAuthToken()));

						resetPassword();

					}
				});

				btCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

			}
		});

		changeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty, otherwise a toast shows and the dialog stays
				// open; on success the request is posted and the dialog closes before the reply
				// arrives.
				if (oldPasswordEditText.getText().toString().equals("")
						|| newPasswordEditText.getText().toString().equals(""))
					Toast.makeText(getActivity(),
							getString(R.string.fields_compulsary_msg),
							Toast.LENGTH_LONG).show();

				else {
					requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("userId", session
							.getUserId()));
					requestParams.add(new BasicNameValuePair("oPass",
							oldPasswordEditText.getText().toString()));
					requestParams.add(new BasicNameValuePair("newPass",
							newPasswordEditText.getText().toString()));
					requestParams.add(new BasicNameValuePair("token", session
							.getToken()));
					requestParams.add(new BasicNameValuePair("auth_token",
							session.getAuthToken()));
					changePassword();
					changeDialog.dismiss();
				}

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeDialog.dismiss();
			}
		});

		changeDialog.show();
	}

	/**
	 * Shows the current profile image in a custom_alert dialog, hiding its dialogs container.
	 * Change closes it and opens the camera/gallery chooser; Cancel just closes it.
	 */
	private void showPhotoDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		final LinearLayout parentLayout = (LinearLayout) dialog
				.findViewById(R.id.content_frame);
		parentLayout.addView(view);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.display_image));

		LinearLayout dialogs = (LinearLayout) dialog.findViewById(R.id.dialogs);
		dialogs.setVisibility(View.GONE);
		ImageView userDpImageView = (ImageView) dialog
				.findViewById(R.id.userDPIV);
		Button cancelButton = (Button) dialog.findViewById(R.id.btCancel);
		cancelButton.setText("   " + getString(R.string.cancel) + "   ");
		cancelButton.setEms(5);
		Button changeButton = (Button) dialog.findViewById(R.id.btChange);
		changeButton.setText("   " + getString(R.string.change) + "   ");
		changeButton.setEms(5);

		userDpImageView.setVisibility(View.VISIBLE);
		// Uses the same imageOptions as the main photo, so the same placeholder appears while
		// loading, for an empty URL and on failure.
		ImageLoader.getInstance().displayImage(session.getProfileImageUrl(), userDpImageView, imageOptions);

		dialog.show();

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btCancel:
					dialog.dismiss();
					break;

				case R.id.btChange:
					dialog.dismiss();
					showPictureUpdateDialog();
					break;

				default:
					break;
				}

			}
		};

		cancelButton.setOnClickListener(onClickListener);
		changeButton.setOnClickListener(onClickListener);
	}

	/**
	 * Hides every field and both Change and Cancel in custom_alert, leaving only the camera and
	 * gallery buttons. Either choice starts an activity for result and closes this dialog.
	 */
	private void showPictureUpdateDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(),
				LayoutParams.WRAP_CONTENT, R.color.white, false);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		final LinearLayout parentLayout = (LinearLayout) dialog
				.findViewById(R.id.content_frame);
		parentLayout.addView(view);
		dialog.setTitle(getString(R.string.update_picture));

		((EditText) dialog.findViewById(R.id.etoldPass)).setVisibility(View.GONE);
		((EditText) dialog.findViewById(R.id.etnewPass)).setVisibility(View.GONE);
		((TextView) dialog.findViewById(R.id.tvoldpass)).setVisibility(View.GONE);
		((TextView) dialog.findViewById(R.id.tvnewpass)).setVisibility(View.GONE);
		((Button) dialog.findViewById(R.id.btChange)).setVisibility(View.GONE);
		((Button) dialog.findViewById(R.id.btCancel)).setVisibility(View.GONE);

		dialog.show();
		Button cameraButton = (Button) dialog.findViewById(R.id.btCam);
		Button galleryButton = (Button) dialog.findViewById(R.id.btGal);
		cameraButton.setVisibility(View.VISIBLE);
		galleryButton.setVisibility(View.VISIBLE);

		cameraButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The capture is written to the session's camera path; onActivityResult with code
				// 10 uploads from that same path.
				String filePath = session.getCameraImagePath();
				Uri fileUri = Uri.fromFile(new File(filePath));
				Intent i = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(i, 10);
				dialog.dismiss();
			}
		});

		galleryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				// Code 11 leads onActivityResult to resolve the picked URI to a file path before
				// uploading.
				startActivityForResult(i, 11);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Picks the stop or start message from the current isPasswordRequired() state; OK continues to
	 * showSecurePasswordDialog and Cancel only closes.
	 */
	private void showSecureModeDialog() {
		String message;

		if (session.isPasswordRequired())
			message = getString(R.string.stop_secure_mode);

		else
			message = getString(R.string.start_secure_mode);

		// The casts below depend on the Dialog being at index 0, OK at 1 and cancel at 2.
		final ArrayList<Object> objects = DialogUtils.showDialog(getActivity(), message);

		final Dialog dialog = (Dialog) objects.get(0);
		Button okButton = (Button) objects.get(1);
		Button cancelButton = (Button) objects.get(2);

		okButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);

		TextView headerView = (TextView) dialog.findViewById(R.id.dialogTitle);
		headerView.setText(getString(R.string.secure_mode));

		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showSecurePasswordDialog();

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds the password-entry dialog but shows an information dialog first. On OK, if the user
	 * has a password and secure mode is off, an empty password is posted at once without the entry
	 * dialog. In every other case the entry dialog is shown.
	 */
	private void showSecurePasswordDialog() {
		final CustomAlertDialog secureDialog = new CustomAlertDialog(
				getActivity(), LayoutParams.WRAP_CONTENT, R.color.white, false);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_alert, null);
		final LinearLayout parentLayout = (LinearLayout) secureDialog
				.findViewById(R.id.content_frame);
		parentLayout.addView(view);
		secureDialog.setTitle(getString(R.string.secure_application));

		((TextView) secureDialog.findViewById(R.id.tvoldpass))
				.setVisibility(View.GONE);
		
		((EditText) secureDialog.findViewById(R.id.etoldPass))
		.setVisibility(View.GONE);

		// Only the new-password row stays visible, relabelled as the password prompt.
		final EditText passwordEditText = (EditText) secureDialog
				.findViewById(R.id.etnewPass);
		((TextView) secureDialog.findViewById(R.id.tvnewpass)).setText(getString(R.string.enter_password));

		Button setButton = (Button) secureDialog.findViewById(R.id.btChange);
		Button cancelButton = (Button) secureDialog.findViewById(R.id.btCancel);
		setButton.setText(getString(R.string.set));

		setButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty password shows a toast and keeps the entry dialog open; the getActivity
				// check avoids a toast with no context.
				if (passwordEditText.getText().toString().equals("")) {
					if (getActivity() != null)
						Toast.makeText(getActivity(),
								getString(R.string.fields_compulsary_msg),
								Toast.LENGTH_LONG).show();
				} else {
					requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("userId", session
							.getUserId()));
					requestParams.add(new BasicNameValuePair("password",
							passwordEditText.getText().toString()));
					requestParams.add(new BasicNameValuePair("token", session
							.getToken()));
					requestParams.add(new BasicNameValuePair("auth_token",
							session.getAuthToken()));

					submitSecurePassword();
					secureDialog.dismiss();
				}

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				secureDialog.dismiss();
			}
		});

		String message;

		// With secure mode on, the information text is the removal message; otherwise it is the
		// setup message.
		if (session.isPasswordRequired())
			message = getString(R.string.remove_password_msg);

		else
			message = getString(R.string.secure_password_msg);

		final ArrayList<Object> objects = DialogUtils.showDialog(getActivity(), message);
		final Dialog informDialog = (Dialog) objects.get(0);
		Button informOkButton = (Button) objects.get(1);
		Button informCancelButton = (Button) objects.get(2);
		informCancelButton.setVisibility(View.VISIBLE);
		informCancelButton.setText(getString(R.string.cancel));
		informOkButton.setText(getString(R.string.ok));

		informOkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				informDialog.dismiss();

				// Example: hasPassword() true and isPasswordRequired() false post password "" and
				// skip the entry dialog. If isPasswordRequired() is true, or no password exists,
				// the entry dialog opens instead.
				if (session.hasPassword() && !session.isPasswordRequired()) {
					requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("userId", session
							.getUserId()));
					requestParams.add(new BasicNameValuePair("password", ""));
					requestParams.add(new BasicNameValuePair("token", session
							.getToken()));
					requestParams.add(new BasicNameValuePair("auth_token",
							session.getAuthToken()));

					submitSecurePassword();
				}

				else
					secureDialog.show();
			}
		});

		informCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				informDialog.dismiss();
			}
		});

	}

	/**
	 * Posts userId, token and auth_token to the profile path with progress shown, and hands the
	 * reply to ResponseParser.parseProfile. On any status but "2" it repaints from the session.
	 */
	private void fetchProfile() {
		requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("userId", session.getUserId()));
		requestParams.add(new BasicNameValuePair("token", session.getToken()));
		requestParams.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
		activity.showProgress();
		new ApiRequest().post(getActivity(), session.getBaseUrl() + session.getProfilePath(), requestParams,
				new ApiCallback() {

					@Override
					public void onResponse(String response) {
						// hideProgress runs only on this parsed path; a null response shows the
						// network error instead.
						if (response != null) {
							ResponseParser responseParser = new ResponseParser();
							if(getActivity()!=null){
							responseParser.parseProfile(response, getActivity());

							activity.hideProgress();

							// Status "2" opens the session-expired dialog; any other status
							// repaints the views.
							if (responseParser.status.equals("2"))
								DialogUtils.showSessionExpired(getActivity());

							else
								updateViews();

						}
						} else {
							try {
								DialogUtils.showNetworkError(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				});
	}

	/**
	 * Posts the referral code built in showAddReferralDialog to the update-profile path and
	 * reports the server's message as a toast.
	 */
	private void submitReferral() {
		new ApiRequest().post(getActivity(), session.getBaseUrl() + session.getUpdateProfilePath(), requestParams,
				new ApiCallback() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							// Replaces the shared session field with a new instance before the
							// reply is written into it.
							session = new UserSession(getActivity());
							// Starts as "" so that a reply that fails to parse, or lacks "message"
							// or "status", falls through to the toast branch.
							String status = "";
							try {
								JSONObject responseObject = new JSONObject(response);
								session.setMessage(responseObject.getString("message"));
								// Reached only if "message" was read without throwing; a
								// "referal_updated" value of "1" stores true, and any other or
								// missing value stores false.
								session.setReferrerAdded(responseObject.optString("referal_updated").equals("1"));

								status = responseObject.getString("status");

							} catch (Exception ignored) {

							}

							if (status.equals("2"))
								DialogUtils.showSessionExpired(getActivity());

							else if (getActivity() != null)
								Toast.makeText(getActivity(),
										session.getMessage(),
										Toast.LENGTH_LONG).show();
						} else {
							try {
								DialogUtils.showNetworkError(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				});
	}

	/**
	 * Posts the age request built by saveAge. The trimmed age is passed in so it can be stored
	 * only after the server accepts it.
	 */
	private void submitAge(final String age) {
		new ApiRequest().post(getActivity(), session.getBaseUrl() + session.getUpdateProfilePath(), requestParams,
				new ApiCallback() {

					@Override
					public void onResponse(String response) {

						if (response != null) {
							// Starts empty so that a parse failure leaves optString returning ""
							// for both keys: the status matches neither "2" nor "1", and the toast
							// shows an empty message.
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject = new JSONObject(response);

							} catch (JSONException e) {
								e.printStackTrace();
							}

							String status = jsonObject.optString("status");
							session.setMessage(jsonObject
									.optString("message"));

							if (status.equals("2"))
								DialogUtils.showSessionExpired(getActivity());

							else {
								// Only status "1" stores the age and repaints. For any other
								// non-"2" status the label keeps the old value while the editor
								// keeps the typed text, and only the toast appears.
								if (status.equals("1")) {
									session.setAge(age);
									updateViews();
								}

								if (getActivity() != null)
									Toast.makeText(getActivity(),
											session.getMessage(),
											Toast.LENGTH_LONG).show();
							}

						} else {
							try {
								DialogUtils.showNetworkError(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				});
	}

	/**
	 * Same flow as submitAge for the name: status "2" expires the session, status "1" stores the
	 * trimmed name and repaints, and the server message is toasted for every non-"2" status.
	 */
	private void submitName(final String name) {
		new ApiRequest().post(getActivity(), session.getBaseUrl() + session.getUpdateProfilePath(), requestParams,
				new ApiCallback() {

					@Override
					public void onResponse(String response) {

						if (response != null) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject = new JSONObject(response);

							} catch (JSONException e) {
								e.printStackTrace();
							}

							String status = jsonObject.optString("status");
							session.setMessage(jsonObject
									.optString("message"));

							if (status.equals("2"))
								DialogUtils.showSessionExpired(getActivity());

							else {
								if (status.equals("1")) {
									session.setUserName(name);
									updateViews();
								}

								if (getActivity() != null)
									Toast.makeText(getActivity(),
											session.getMessage(),
											Toast.LENGTH_LONG).show();
							}

						} else {
							try {
								DialogUtils.showNetworkError(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				});
	}

	/**
	 * Shows progress before posting the payout request; the hideProgress call at the end runs for
	 * every reply, null included.
	 */
	private void submitPaypal(final String paypalEmail) {
		activity.showProgress();
		new ApiRequest().post(getActivity(), session.getBaseUrl() + session.getPaypalPath(),
				requestParams, new ApiCallback() {

					@Override
					public void onResponse(String response) {

						if (response == null)
							try {
								DialogUtils.showNetworkError(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						else {
							ResponseParser responseParser = new ResponseParser();
							responseParser.parsePaypalUpdate(
									response, getActivity());

							if (responseParser.status.equals("2"))
								DialogUtils.showSessionExpired(getActivity());

							else {
								// After parsePaypalUpdate, shows the session's current message in
								// a dialog whose OK button only closes it.
								final ArrayList<Object> objects = DialogUtils
										.showDialog(getActivity(),
												session
														.getMessage());
								final Dialog dialog = (Dialog) objects.get(0);
								Button okButton = (Button) objects.get(1);

								okButton.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});

								// The email typed in the dialog reaches the session only on status
								// "1".
								if (responseParser.status.equals("1"))
									session.setPaypalEmail(paypalEmail);

							}
						}

						activity.hideProgress();

					}

				});
	}

	/**
	 * Posts the old and new passwords without a progress indicator. The reply is parsed only while
	 * the fragment is attached; status "2" expires the session, and otherwise the session message
	 * is toasted.
	 */
	private void changePassword() {
		new ApiRequest().post(getActivity(), session.getBaseUrl() + session.getChangePasswordPath(),
				requestParams, new ApiCallback() {

					@Override
					public void onResponse(String response) {

						if (response == null)
							try {
								DialogUtils.showNetworkError(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						else {
							ResponseParser responseParser = new ResponseParser();
							if(getActivity()!=null){
							responseParser.parseUpdate(
									response, getActivity());

							

							if (responseParser.status.equals("2"))
								DialogUtils.showSessionExpired(getActivity());

							else if (getActivity()!=null) 
								Toast.makeText(getActivity(),
										session.getMessage(),
										Toast.LENGTH_LONG).show();

						}
						}

					}

				});
	}

	/**
	 * Posts the stored email to the reset path. Unlike the other callbacks it has no status "2"
	 * check: any non-null reply is parsed and its session message toasted.
	 */
	private void resetPassword() {
		new ApiRequest().post(getActivity(), session.getBaseUrl() + session.getResetPasswordPath(), requestParams,
				new ApiCallback() {

					@Override
					public void onResponse(String response) {

						ResponseParser responseParser = new ResponseParser();

						if (response == null)
							try {
								DialogUtils.showNetworkError(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						else {
							responseParser.parseResetPassword(response, getActivity());

							if (getActivity() != null)
								Toast.makeText(getActivity(),
										session.getMessage(),
										Toast.LENGTH_LONG).show();
						}

					}

				});
	}

	/**
	 * Uploads the file at picturePath with progress shown. Status "2" expires the session, "0"
	 * shows the server message in a dialog, and any other status repaints so the new photo loads.
	 * A null reply shows a fixed retry message, and progress is hidden in every case.
	 */
	private void uploadImage(final String picturePath) {
		activity.showProgress();
		new ApiRequest().uploadFile(getActivity(), picturePath, new ApiCallback() {

			@Override
			public void onResponse(String response) {

				if (response != null) {
					ResponseParser responseParser = new ResponseParser();

					if (getActivity() != null) {
						responseParser.parseUpdate(response, getActivity());
					

					if (responseParser.status.equals("2"))
						DialogUtils.showSessionExpired(getActivity());

					else if (responseParser.status.equals("0"))
						DialogUtils.showMessage(getActivity(),
								session.getMessage(),
								false);

					else {
						updateViews();
					}

				}
				} else {
					try {
						DialogUtils
								.showMessage(getActivity(),
										"Upload was unsuccessful. Please try again.",
										true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				activity.hideProgress();
			}

		});
	}

	/**
	 * Posts the secure-mode password, which is empty when turning secure mode off. For any status
	 * but "2" it toasts the message and calls fetchProfile, so the session and views are reloaded
	 * from the server.
	 */
	private void submitSecurePassword() {
		activity.showProgress();

		new ApiRequest().post(getActivity(), session.getBaseUrl() + session.getSecurePasswordPath(), requestParams,
				new ApiCallback() {

					@Override
					public void onResponse(String response) {

						if (response != null) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject = new JSONObject(response);

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Same fallback as submitAge: on a parse failure both keys read as "",
							// so the toast and fetchProfile still run.
							String status = jsonObject.optString("status");
							session.setMessage(jsonObject
									.optString("message"));

							if (status.equals("2"))
								DialogUtils.showSessionExpired(getActivity());

							else {

								if (getActivity() != null)
									Toast.makeText(getActivity(),
											session.getMessage(),
											Toast.LENGTH_LONG).show();

								fetchProfile();

							}

						} else {
							try {
								DialogUtils.showNetworkError(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						activity.hideProgress();
					}

				});

	}

	/**
	 * Copies session values into both labels and editors, so an editor opened later starts from
	 * the stored value and not from abandoned text.
	 */
	private void updateViews() {
		nameView.setText(session.getUserName());
		nameEdit.setText(session.getUserName());
		ageView.setText(session.getAge());
		ageEdit.setText(session.getAge());
		dataUsageView.setText(session.getDataUsage());
		emailView.setText(session.getEmail());
		phoneView.setText(session.getPhoneNumber());

		ImageLoader.getInstance().displayImage(session.getProfileImageUrl(),
				photoView, imageOptions);

		String code = session.getCountryCode();

		// Builds a Locale with no language and the code as its region; getDisplayCountry names it
		// in the default locale, for example "IN" becomes "India" under English. A blank name
		// falls back to the raw code.
		String country = new Locale("", code).getDisplayCountry().trim();

		if (country.equals(""))
			country = code;

		countryView.setText(country);

	}

}
