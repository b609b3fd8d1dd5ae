/*
 * Shows the share tasks for the network named by the static socialType and lets the user sign in
 * to that network and share, then claims a reward for the share. loadTasks empties the shared
 * UserSession.socialTasks list, posts a query and refreshes RewardAdapter, which reads that same
 * list. Each row's button acts on the static shareType: 1 opens the Facebook share dialog, 2
 * starts Twitter login and then the tweet composer, 3 downloads an image and opens a Google+
 * share, and 4 claims the reward at once. Results of these flows arrive in onActivityResult or in
 * SDK callbacks and end in claimShareReward. Sign-in results are sent as profile data through
 * postSocialProfile. The Google client is connected in onStart and disconnected in onStop, and its
 * failures are resolved through a stored PendingIntent and the signInProgress state.
 */
package com.free.data.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.free.data.recharge.api.ApiCallback;
import com.free.data.recharge.api.ApiRequest;
import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.DialogUtils;
import com.free.data.recharge.utils.ResponseParser;
import com.free.data.recharge.utils.RewardItem;
import com.free.data.recharge.utils.UserSession;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as the Google API client's connection and failure listener, and as the result callback for
 * the visible-people load started in onConnected.
 */
public class SocialTasksFragment extends BaseFragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<People.LoadPeopleResult> {

    /**
     * Static and written from the tapped row just before a Google+ sign-in or share; shareImage
     * reads it later, possibly on a background thread.
     */
    private static String shareUrl;
    /**
     * Static share text for Google+; shareImage falls back to a fixed title when this is still
     * null.
     */
    private static String shareTitle;
    /**
     * Static network key that callers must set before showing the fragment. It is sent as "type"
     * in the task query and as "socialType" in profile and reward posts, and the value "facebook"
     * turns on Facebook share setup.
     */
    public static String socialType;
    /**
     * Static selector read by every row: 1 Facebook, 2 Twitter, 3 Google+, 4 direct claim; other
     * values make the action button do nothing beyond its 5-second disable.
     */
    public static int shareType;

    private ListView listView;
    private RewardAdapter adapter;
    UserSession session;
    private TextView emptyView;
    /**
     * Set from the tapped row's id before any share starts, so claimShareReward always claims for
     * the most recently tapped row.
     */
    private String itemId;

    /**
     * Assigned only when a Twitter share starts, so that onActivityResult can hand the login
     * result back to that row's button.
     */
    private TwitterLoginButton twitterButton;
    private GoogleApiClient googleClient;

    /**
     * Non-null only after setupFacebookShare has run. Both onActivityResult and getView check it
     * before use, so Facebook callbacks are wired only for the Facebook task type.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /* Set when a Google+ sign-in or share was started, so that the profile is
     * posted (or the share continues) once the client is connected.
     */
    private boolean signInPending = false;

    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the user clicks sign-in.
     */
    private PendingIntent signInIntent;
    /**
     * Error code from the most recent failed connection, read by createErrorDialog to choose
     * between the Play services dialog and a plain alert.
     */
    private int connectionErrorCode;

    // Sign-in state: STATE_DEFAULT, STATE_SIGN_IN or STATE_IN_PROGRESS.
    private int signInProgress;

    /**
     * Builds the view in code: a ListView over the shared task list plus a hidden empty-state
     * TextView. It also restores the sign-in state and prepares the Google client and, for
     * Facebook, the share dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setBackgroundColor(getResources().getColor(R.color.light_grey));
        listView = new ListView(getActivity());
        session = new UserSession(getActivity());
        listView.setCacheColorHint(Color.TRANSPARENT);
        // The adapter is handed UserSession.socialTasks itself, so loadTasks filling that list
        // followed by notifyDataSetChanged is enough to redraw the rows.
        adapter = new RewardAdapter(getActivity(), UserSession.socialTasks);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(getResources().getColor(R.color.light_grey));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(getActivity().getResources().getDrawable(android.R.color.transparent));
        listView.setDividerHeight((int) getResources().getDimension(
                R.dimen.abc_action_bar_icon_vertical_padding_material));
        listView.setSelector(android.R.color.transparent);
        // Pads left, top and right by the same dimension, with no bottom padding, so the last row
        // can sit against the bottom edge.
        listView.setPadding((int) getResources().getDimension(
                        R.dimen.abc_action_bar_icon_vertical_padding_material),
                (int) getResources().getDimension(
                        R.dimen.abc_action_bar_icon_vertical_padding_material),
                (int) getResources().getDimension(
                        R.dimen.abc_action_bar_icon_vertical_padding_material), 0);
        layout.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT));
        layout.addView(listView, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(getResources().getColor(R.color.app_text_color));
        // Stays hidden until a finished load finds zero tasks.
        emptyView.setVisibility(View.GONE);
        layout.addView(emptyView);

        if (savedInstanceState != null) {
            // Falls back to STATE_DEFAULT when the saved bundle has no "sign_in_progress" entry.
            signInProgress = savedInstanceState
                    .getInt("sign_in_progress", STATE_DEFAULT);
        }

        // Only built here; the connection starts in onStart, which runs after this method.
        googleClient = buildGoogleClient();

        // Other task types never create callbackManager or shareDialog, so Facebook login buttons
        // in their rows get no callback registered.
        if (socialType != null && socialType.equals("facebook"))
            setupFacebookShare();

        return layout;
    }

    /**
     * Registered on each row's Facebook LoginButton. A successful login is turned into a profile
     * post, while a cancel or an error only shows a toast.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), "Facebook login cancelled", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(getActivity(), "Facebook login failed. Try Again", Toast.LENGTH_SHORT).show();
        }

        private void handleLoginResult(LoginResult loginResult) {
            // Requests the signed-in user's own record with the new access token. The callback
            // receives a null object when the request fails.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (object == null) {
                        Toast.makeText(getActivity(), "Facebook login failed. Try Again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String name = object.optString("name");
                    String email = object.optString("email");
                    String gender = object.optString("gender");
                    String birthday = object.optString("birthday");

                    // Argument order follows postSocialProfile's positions: name, dob, email, an
                    // empty friends count, gender and an empty location.
                    postSocialProfile(name, birthday, email, "", gender, "");
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.setParameters(parameters);
            // Runs off the calling thread; onCompleted fires later with the parsed JSON.
            request.executeAsync();
        }
    };

    /**
     * Hides the spinner so a progress indicator started by a share flow does not stay on screen
     * after leaving.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainFragmentActivity) getActivity()).hideProgress();
    }

    /**
     * Reloads the tasks on every resume while socialType is set. With no type there is nothing to
     * show, so the fragment pops itself when the back stack has at least one entry.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideMainViews();
        if (socialType != null && !socialType.equals("")) {
            loadTasks();
        } else {
            MainFragmentActivity activity = (MainFragmentActivity) getActivity();
            if (activity.getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                activity.popFragment();
            }
        }
        // Redraws straight away with whatever the shared list holds. loadTasks has just cleared it
        // when a reload started, so the rows disappear until the response arrives.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows progress, empties the shared list and posts the user, type and tokens to the
     * social-tasks endpoint. The response path decides between a network error, an expired
     * session, the refreshed list and the empty message.
     */
    private void loadTasks() {
        ((MainFragmentActivity) getActivity()).showProgress();
        // Removing the list from itself empties it in place, which keeps the adapter's reference
        // to the same list object valid.
        UserSession.socialTasks.removeAll(UserSession.socialTasks);
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", session.getUserId()));
        params.add(new BasicNameValuePair("type", socialType));
        params.add(new BasicNameValuePair("token", session.getToken()));
        params.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
        ApiRequest call = new ApiRequest();
        call.post(getActivity(), session.getBaseUrl() + session.getSocialTasksEndpoint(), params, new ApiCallback() {
            @Override
            public void onResponse(String response) {
                // A null response is treated as a network failure. The call is guarded because the
                // fragment may already be detached when the callback arrives.
                if (response == null) {
                    try {
                        DialogUtils.showNetworkError(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ResponseParser parser = new ResponseParser();
                    // Skips parsing and UI work when the fragment is no longer attached, though
                    // progress is still hidden below.
                    if (getActivity() != null) {
                        parser.parse(getActivity(), response);
                        // Status "2" means the session expired. "1" and every other status both
                        // just refresh the list.
                        if (parser.status.equals("2")) {
                            DialogUtils.showSessionExpired(getActivity());
                        } else if (parser.status.equals("1")) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // The size is checked after parsing, so an empty or failed response leaves
                        // the "no task" text visible instead of a blank screen.
                        if (UserSession.socialTasks.size() <= 0) {
                            emptyView.setText(getString(R.string.notask_available));
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
                // Runs on every path, including null responses and detached fragments, so the
                // spinner started above is always cleared.
                hideProgress();
            }
        });
    }

    /**
     * Positional arguments: [0] full name, [1] date of birth, [2] email, [3] friends count, [4]
     * gender, [5] location. Callers must pass all six, or reading the missing indexes throws
     * ArrayIndexOutOfBoundsException. The server reply is ignored.
     */
    private void postSocialProfile(String... profileData) {
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", session.getUserId()));
        params.add(new BasicNameValuePair("socialType", socialType));
        params.add(new BasicNameValuePair("fullName", profileData[0]));
        params.add(new BasicNameValuePair("email", profileData[2]));
        params.add(new BasicNameValuePair("friendsCount", profileData[3]));
        params.add(new BasicNameValuePair("gender", profileData[4]));
        params.add(new BasicNameValuePair("location", profileData[5]));
        params.add(new BasicNameValuePair("dob", profileData[1]));
        params.add(new BasicNameValuePair("token", session.getToken()));
        params.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
        ApiRequest call = new ApiRequest();
        call.post(getActivity(), session.getBaseUrl() + session.getSocialProfileEndpoint(), params, new ApiCallback() {
            @Override
            public void onResponse(String response) {

            }
        });
    }

    /**
     * Swallows any exception, such as getActivity returning null after detach, so callbacks that
     * arrive late can call this without crashing.
     */
    @Override
    public void hideProgress() {
        try {
            ((MainFragmentActivity) getActivity()).hideProgress();
        } catch (Exception e) {

        }
    }

    /**
     * The SDK must be initialized before the CallbackManager and ShareDialog are created. The
     * callback registered here turns a completed share into claimShareReward, while cancel and
     * error only show a toast.
     */
    private void setupFacebookShare() {
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleShareResult(result);
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(), "Facebook sharing cancelled.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getActivity(), "Sharing on Facebook failed. Try Again", Toast.LENGTH_SHORT).show();
            }

            private void handleShareResult(Sharer.Result result) {
                claimShareReward();
            }
        });
    }

    /**
     * Shares a fixed store link with the app name as title. It needs shareDialog from
     * setupFacebookShare; for other task types the null dialog throws, which the caller catches.
     */
    private void showShareDialog() {
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.app_name))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.mojo.theapp"))
                .setContentDescription("Earn recharges on the go.")
                .build();

        shareDialog.show(linkContent);
    }

    /**
     * Handles three request codes: 141 from the tweet composer, RC_SIGN_IN from the Google
     * resolution intent or error dialog, and REQUEST_POST_PHOTO from shareImage. Every result is
     * then also passed to the Twitter button and the Facebook callback manager, which act only on
     * their own codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 141:
                if (resultCode == Activity.RESULT_OK) {
                    claimShareReward();
                } else
                    Toast.makeText(getActivity(), getString(R.string.sharing_failed), Toast.LENGTH_LONG).show();
                break;
            // A successful resolution resumes the share the user asked for on a background thread,
            // because shareImage downloads over the network.
            case RC_SIGN_IN:
                if (resultCode == Activity.RESULT_OK) {
                    // If the error resolution was successful we should continue
                    // processing errors.
                    signInProgress = STATE_SIGN_IN;
                    if (signInPending) {
                        signInPending = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                shareImage();
                            }
                        }).start();
                    }
                } else {
                    // If the error resolution was not successful or the user canceled,
                    // we should stop processing errors.
                    signInProgress = STATE_DEFAULT;
                }

                // Reconnecting with signInPending set makes onConnected post the Google profile
                // once the connection succeeds.
                if (!googleClient.isConnecting()) {
                    // Re-attempt the connection when none is in progress.
                    signInPending = true;
                    googleClient.connect();
                }
                break;
            case REQUEST_POST_PHOTO:
                if (resultCode == Activity.RESULT_OK)
                    claimShareReward();
                else
                    Toast.makeText(getActivity(), getString(R.string.msg_not_posted), Toast.LENGTH_LONG).show();
                break;
        }
        // Only set after a Twitter share was started, so the login result is forwarded to the row
        // button that began it.
        if (twitterButton != null)
            twitterButton.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the user, network and last tapped item id to the share-reward endpoint. Status "2"
     * shows session expiry, "0" shows the server message, and any other status either shows the
     * message or offers to reshare a returned link.
     */
    public void claimShareReward() {
        ((MainFragmentActivity) getActivity()).showProgress();
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", session.getUserId()));
        params.add(new BasicNameValuePair("socialType", socialType));
        params.add(new BasicNameValuePair("id", itemId));
        params.add(new BasicNameValuePair("token", session.getToken()));
        params.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
        ApiRequest call = new ApiRequest();
        call.post(getActivity(), session.getBaseUrl() + session.getShareRewardEndpoint(), params, new ApiCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject resObj = new JSONObject(response);
                        if (resObj.getString("status").equals("2")) {
                            DialogUtils.showSessionExpired(getActivity());
                        } else {
                            String message = resObj.getString("message");
                            if (resObj.getString("status").equals("0")) {
                                // An empty message would show a blank dialog, so the app name is
                                // shown instead.
                                if (message.equals("")) {
                                    message = getString(R.string.app_name);
                                }
                                DialogUtils.showMessage(getActivity(), message, true);
                            } else {
                                // optString yields "" for an absent key, so a reply without "link"
                                // falls through to the plain message branch.
                                if (!resObj.optString("link").equals("")) {
                                    final String link = resObj.getString("link");
                                    // The shared text is the server's "text", a newline, then the
                                    // link; a reply without "text" throws and is caught below.
                                    final String shareText = resObj.getString("text") + "\n" + link;

                                    if (message.equals("")) {
                                        message = "MojoTheApp " + getString(R.string.share_txt) + ": ";
                                    }

                                    // The returned list is indexed by position: [0] the Dialog,
                                    // [1] the share button, [2] the cancel button. A null list
                                    // means nothing is wired up.
                                    ArrayList<Object> dialogViews = DialogUtils.showDialog(getActivity(), message + "\n" + link);
                                    if (dialogViews != null) {
                                        final Dialog dialog = (Dialog) dialogViews.get(0);
                                        Button shareButton = (Button) dialogViews.get(1);
                                        Button cancelButton = (Button) dialogViews.get(2);
                                        shareButton.setVisibility(View.VISIBLE);
                                        shareButton.setText(getString(R.string.share_txt));
                                        cancelButton.setVisibility(View.VISIBLE);
                                        cancelButton.setText(getString(R.string.cancel));
                                        shareButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Sends a plain-text ACTION_SEND to whichever app
                                                // the system picks, then closes the dialog.
                                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                                sharingIntent.setType("text/plain");
                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "MojoTheApp");
                                                startActivity(sharingIntent);
                                                dialog.dismiss();
                                            }
                                        });
                                        cancelButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                } else {
                                    DialogUtils.showMessage(getActivity(), message, true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    DialogUtils.showNetworkError(getActivity());
                }
                hideProgress();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the client is connected only while the fragment is visible and
        // the callbacks above fire in that window.
        googleClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only an established connection; an attempt still in progress is left alone.
        if (googleClient.isConnected()) {
            googleClient.disconnect();
        }
    }

    /**
     * Registers this fragment for both connection callbacks and adds the Plus API with default
     * options; the client is returned unconnected.
     */
    private GoogleApiClient buildGoogleClient() {
        GoogleApiClient.Builder builder =
                new GoogleApiClient.Builder(getActivity());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(Plus.API, Plus.PlusOptions.builder().build());
        return builder.build();
    }

    /**
     * Binds each RewardItem to a row with its title, details, reward and icon. It chooses between
     * a login button and the share button from shareType and the login state, and it rebinds every
     * click handler on each getView call, because rows are recycled.
     */
    class RewardAdapter extends ArrayAdapter<RewardItem> {

        /**
         * Caches the row's child views on the row's tag, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            TextView titleText;
            TextView detailsText;
            TextView rewardText;
            TextView actionButton;
            TextView difficultyText;
            ImageView iconView;
            SignInButton googleButton;
            LoginButton facebookButton;
            TwitterLoginButton twitterButton;
        }


        /**
         * Caches icons in memory and on disk, applies EXIF orientation and fades each image in
         * over 300 ms.
         */
        private DisplayImageOptions imageOptions;

        public RewardAdapter(Context context, ArrayList<RewardItem> tasks) {
            super(context, R.layout.list_row_social_layout, tasks);
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rebuilt for every row, so a currency change stored in the session shows on the next
            // redraw.
            session = new UserSession(getActivity());
            // Get the current task item
            final RewardItem item = getItem(position);
            // Inflate the view
            final ViewHolder holder;

            // Inflates only when the list has no recycled row to offer; otherwise the holder comes
            // back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(
                        R.layout.list_row_social_layout, parent,
                        false);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.tvApp);
                holder.rewardText = (TextView) convertView
                        .findViewById(R.id.tvreward);
                holder.detailsText = (TextView) convertView
                        .findViewById(R.id.tvDetails);
                holder.actionButton = (TextView) convertView
                        .findViewById(R.id.btSelect);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.row_icon);
                holder.difficultyText = (TextView) convertView
                        .findViewById(R.id.tvDifficulty);
                holder.difficultyText.setVisibility(View.GONE);
                holder.googleButton = (SignInButton) convertView
                        .findViewById(R.id.sign_in_button);
                holder.facebookButton = (LoginButton) convertView.findViewById(R.id.login_button);
                holder.twitterButton = (TwitterLoginButton) convertView.findViewById(R.id.twitter_login_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.difficultyText.setVisibility(View.GONE);
            holder.titleText.setText(item.title);
            holder.detailsText.setText(item.details);
            holder.actionButton.setText(getString(R.string.share_txt));
            // A currency matching the coin name in any case, or an empty one, shows the coin icon
            // and the bare reward. Any other currency is prefixed: currency "INR" and reward "10"
            // render as "INR 10".
            if (session.getCurrency().equalsIgnoreCase("mojo") || session.getCurrency().equals("")) {
                holder.rewardText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.menu_coin), null,
                        null, null);
                holder.rewardText.setText(item.reward);
            } else {
                holder.rewardText.setText(Html.fromHtml(session.getCurrency() + " " + item.reward));
            }

            try {
                // Google+ rows show the sign-in button while the client is not connected, and
                // Facebook rows show the login button while no access token exists. Every other
                // case hides all login buttons and shows the share button.
                if (shareType == 3 && !googleClient.isConnected()) {
                    holder.googleButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                } else if (shareType == 1 && AccessToken.getCurrentAccessToken() == null) {
                    holder.facebookButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                } else {
                    holder.googleButton.setVisibility(View.GONE);
                    holder.facebookButton.setVisibility(View.GONE);
                    holder.twitterButton.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Disables the Facebook button and shows progress for 5000 ms, which keeps repeated
            // taps from starting overlapping logins.
            holder.facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.facebookButton.setEnabled(false);
                    ((MainFragmentActivity) getActivity()).showProgress();
                    holder.actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.facebookButton.setEnabled(true);
                            ((MainFragmentActivity) getActivity()).hideProgress();
                        }
                    }, 5000);
                }
            });

            // Skipped unless setupFacebookShare ran, so only Facebook task rows route login
            // results to facebookCallback.
            if (callbackManager != null)
                holder.facebookButton.registerCallback(callbackManager, facebookCallback);

            // Set the on click listener for the Google+ sign-in button.
            holder.googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.googleButton.setEnabled(false);
                    ((MainFragmentActivity) getActivity()).showProgress();
                    holder.actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.googleButton.setEnabled(true);
                            ((MainFragmentActivity) getActivity()).hideProgress();
                        }
                    }, 5000);
                    // While a connection attempt is running the user only gets a toast. When the
                    // client is idle and not connected, the row's share text and URL are stored
                    // and signInPending is set, so the share and profile post resume after
                    // sign-in. An already connected client does nothing here.
                    if (!googleClient.isConnecting()) {
                        if (!googleClient.isConnected()) {
                            shareTitle = item.shareText;
                            shareUrl = item.shareUrl;
                            signInPending = true;
                            holder.googleButton.setEnabled(false);
                            holder.googleButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.googleButton.setEnabled(true);
                                }
                            }, 5000);
                            startSignIn();
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.connecting_google_plus_msg), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Runs after a Twitter login. It looks up a status through the statuses service using
            // the session's user id, posts the author's name, email, friends count and location,
            // and opens the tweet composer. The composer's result comes back under request code
            // 141.
            holder.twitterButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException exception) {

                }

                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterApiClient apiClient = new TwitterApiClient(result.data);
                    apiClient.getStatusesService().show(result.data.getUserId(), false, false, false,
                            new Callback<Tweet>() {
                        @Override
                        public void failure(TwitterException exception) {

                        }

                        @Override
                        public void success(Result<Tweet> profileResult) {
                            String fullName = profileResult.data.user.name;
                            String email = profileResult.data.user.email;
                            String friendsCount = profileResult.data.user.friendsCount + "";
                            String location = profileResult.data.user.location;

                            postSocialProfile(fullName, "", email, friendsCount, "", location);
                        }
                    });

                    // A shareUrl that is not a valid URL throws MalformedURLException, so the
                    // composer never opens and no reward is claimed.
                    try {
                        Intent intent = new TweetComposer.Builder(getActivity())
                                .text(item.shareText)
                                .url(new URL(item.shareUrl))
                                .createIntent();
                        startActivityForResult(intent, 141);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Disables the button for 5000 ms and records the row id for claimShareReward before
            // branching on shareType.
            holder.actionButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.actionButton.setEnabled(false);
                            ((MainFragmentActivity) getActivity()).showProgress();
                            holder.actionButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Types 1 and 2 keep the spinner up past 5 s, because their
                                    // flows end in claimShareReward or onPause, which hide it.
                                    if (shareType != 2 && shareType != 1)
                                        ((MainFragmentActivity) getActivity()).hideProgress();
                                    holder.actionButton.setEnabled(true);
                                }
                            }, 5000);
                            itemId = item.id + "";
                            switch (shareType) {
                                case 1:
                                    //Facebook
                                    try {
                                        showShareDialog();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    // Twitter
                                    twitterButton = holder.twitterButton;
                                    holder.twitterButton.performClick();
                                    break;
                                case 3:
                                    // Google Plus
                                    shareTitle = item.shareText;
                                    shareUrl = item.shareUrl;
                                    // shareImage downloads over the network, so it runs on a new
                                    // thread instead of the main thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            shareImage();
                                        }
                                    }).start();
                                    break;
                                // No external post is needed; the reward is claimed straight away
                                // for this row.
                                case 4:
                                    claimShareReward();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

            // A null or blank icon URL skips loading, so a recycled row keeps whatever image it
            // last showed.
            if (holder.iconView != null && item.iconUrl != null
                    && item.iconUrl.trim().length() > 0) {
                ImageLoader.getInstance().displayImage(item.iconUrl,
                        holder.iconView, imageOptions,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                             View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view,
                                        loadedImage);
                                // Set after the bitmap arrives, so the view resizes to keep the
                                // image's aspect ratio.
                                holder.iconView
                                        .setAdjustViewBounds(true);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                               FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);

                            }

                        });
            }

            return (convertView);
        }
    }

    /**
     * Request code for the Google+ share intent, matched in onActivityResult.
     */
    private static final int REQUEST_POST_PHOTO = 5534;

    /**
     * Downloads the image at shareUrl into "attachment.jpeg" in the external storage root, then
     * opens a Google+ share under REQUEST_POST_PHOTO. An empty or missing file gives a text-only
     * share, a readable file is attached as an image, and a failure while attaching falls back to
     * text plus the URL as content link.
     */
    public void shareImage() {
        Uri uri = null;
        File file = null;
        try {
            File root = Environment.getExternalStorageDirectory();
            file = new File(root, "attachment.jpeg");
            // Deleting the file first keeps an earlier download from being attached when this
            // download fails.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            HttpURLConnection conection = (HttpURLConnection) new URL(shareUrl.trim())
                    .openConnection();
            conection.setRequestMethod("GET");
            conection.connect();

            InputStream in = conection.getInputStream();
            byte[] buffer = new byte[1024];
            int size = 0;
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            while ((size = in.read(buffer)) > 0) {
                out.write(buffer, 0, size);
            }
            out.close();
            in.close();
            conection.disconnect();
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (shareTitle == null)
                shareTitle = "Mojo : TheApp";

            // The file is null only when the failure came before it was created. A zero length
            // means nothing was downloaded.
            if (file == null || file.length() <= 0L) {
                PlusShare.Builder builder = new PlusShare.Builder(getActivity());
                builder.setType("text/plain");
                builder.setText(shareTitle);
                Intent shareIntent = builder.getIntent();
                startActivityForResult(shareIntent, REQUEST_POST_PHOTO);
            } else {
                try {
                    PlusShare.Builder builder = new PlusShare.Builder(getActivity());
                    builder.setText(shareTitle);
                    builder.addStream(uri);
                    builder.setType("image/jpg");
                    Intent shareIntent = builder.getIntent();
                    startActivityForResult(shareIntent, REQUEST_POST_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                    PlusShare.Builder builder = new PlusShare.Builder(getActivity());
                    builder.setText(shareTitle);
                    builder.setContentUrl(Uri.parse(shareUrl));
                    builder.setType("text/plain");
                    Intent shareIntent = builder.getIntent();
                    startActivityForResult(shareIntent, REQUEST_POST_PHOTO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // shareImage usually runs on a background thread, so the error dialog is posted to the
            // list view's UI thread.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showMessage(getActivity(), getString(R.string.sharing_failed), true);
                }
            });
        }
    }

    /**
     * RC_SIGN_IN tags the resolution intent and the error dialog. The STATE_ values track whether
     * the user has asked to sign in (1) or a resolution intent is already on screen (2).
     */
    private static final int RC_SIGN_IN = 5533;
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;

    // Called once the Google API client is connected.
    @Override
    public void onConnected(Bundle connectionHint) {
        // Reads the current person's display name and circled-by count, with empty and 0 when no
        // person is returned. It starts loading the visible people, and it posts the profile only
        // when a sign-in was pending, so an ordinary reconnect in onStart sends nothing.
        Log.i("SocialTasks", "onConnected");
        // Get user's information
        String name = "";
        int friendsCount = 0;
        Person person = Plus.PeopleApi.getCurrentPerson(googleClient);
        if (person != null) {
            name = person.getDisplayName();
            friendsCount = person.getCircledByCount();
        }
        // The null page token loads the first page; the result arrives in onResult.
        Plus.PeopleApi.loadVisible(googleClient, null).setResultCallback(this);
        if (signInPending) {
            signInPending = false;
            String dob = "";
            String email = "";
            String gender = "";
            String location = "";
            postSocialProfile(name, dob, email, friendsCount + "", gender, location);
        }
        // Reset after every successful connection, so a later failure is only stored and does not
        // reopen the sign-in flow until the user taps again.
        signInProgress = STATE_DEFAULT;
    }

    // Called when the Google API client failed to connect.
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Logs the failure code before deciding whether to store the resolution or act on it.
        Log.i("SocialTasks", "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

        if (signInProgress != STATE_IN_PROGRESS) {
            // We do not have an intent in progress so we should store the latest
            // error resolution intent for use when the sign in button is clicked.
            signInIntent = result.getResolution();
            // Kept so that startSignIn can show an error dialog for this code when no resolution
            // intent exists.
            connectionErrorCode = result.getErrorCode();

            if (signInProgress == STATE_SIGN_IN) {
                // STATE_SIGN_IN indicates the user already clicked the sign in button
                // so we should continue processing errors until the user is signed in
                // or they click cancel.
                startSignIn();
            }
        }
    }

    /**
     * Shows the stored resolution intent under request code RC_SIGN_IN and marks it as in
     * progress. A cancelled intent sends the client back to connect, and a missing intent shows
     * the error dialog.
     */
    private void startSignIn() {
        if (signInIntent != null) {
            try {
                // Send the pending intent that we stored on the most recent
                // OnConnectionFailed callback.
                signInProgress = STATE_IN_PROGRESS;
                getActivity().startIntentSenderForResult(signInIntent.getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.i("SocialTasks", "Sign in intent could not be sent: "
                        + e.getLocalizedMessage());
                // The intent was canceled before it was sent.  Attempt to connect to
                // get an updated ConnectionResult.
                signInProgress = STATE_SIGN_IN;
                googleClient.connect();
            }
        } else {
            // No resolution intent is available, so show the Google Play services
            // error dialog instead.
            createErrorDialog(0).show();
        }
    }

    // Called with the result of loading the people visible to the signed-in user.
    @Override
    public void onResult(People.LoadPeopleResult peopleResult) {
        // Status code 0 is success. The person buffer is released right away, because the people
        // themselves are not used here.
        if (peopleResult.getStatus().getStatusCode() == 0) {
            peopleResult.getPersonBuffer().release();
        } else {
            Log.e("SocialTasks", "Error requesting visible circles: " + peopleResult.getStatus());
        }
    }

    // Reconnect after the connection was suspended.
    @Override
    public void onConnectionSuspended(int cause) {
        // Asks the client to connect again whenever the connection is suspended, whatever the
        // cause.
        googleClient.connect();
    }

    /* Creates a dialog for an error message */
    private Dialog createErrorDialog(int dialogId) {
        // Only id 0 builds a real error dialog; any other id gets an empty Dialog. Both the cancel
        // listener and the close button reset signInProgress, so the next connection failure is
        // stored and not acted on.
        switch (dialogId) {
            case 0:
                Dialog dialog;
                // A recoverable code gets the Play services dialog, whose resolution returns
                // through onActivityResult with RC_SIGN_IN.
                if (GooglePlayServicesUtil.isUserRecoverableError(connectionErrorCode)) {
                    // This error can be resolved in our app.  Create a dialog to
                    // start the resolution.
                    dialog = GooglePlayServicesUtil.getErrorDialog(connectionErrorCode,
                            getActivity(), RC_SIGN_IN, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Log.e("SocialTasks", "Google Play services resolution cancelled");
                                    signInProgress = STATE_DEFAULT;
                                }
                            });
                } else {
                    // Google Play services was not able to resolve the error
                    dialog = new AlertDialog.Builder(getActivity())
                            .setMessage("Google Play services is not available.  This application will close.")
                            .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e("SocialTasks", "Google Play services error could not be resolved: "
                                            + connectionErrorCode);
                                    // Closing only logs the code and resets the state; nothing in
                                    // this method ends the activity.
                                    signInProgress = STATE_DEFAULT;
                                }
                            })
                            .create();
                }
                return dialog;
            default:
                return new Dialog(getActivity());
        }
    }
}
