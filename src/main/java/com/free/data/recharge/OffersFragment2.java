/*
 * Shows the user's earning tasks in an expandable list, fetches them from the server when the
 * shared list is empty, and opens a chosen task by its numeric type. The adapter reads the static
 * UserSession.tasks and taskChildren lists, so other screens share that data. A floating "other
 * offers" label, owned by the activity's layout, fades out or reappears as the list scrolls, and
 * tapping it scrolls to the position just after the tasks. onResume picks one path: a special
 * campaign if its flag is set, a server load if the list is empty, or else the cached list. A
 * pendingTaskId set elsewhere is used once, after the next successful load.
 */
package com.free.data.recharge;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aarki.Aarki;
import com.free.data.recharge.api.ApiCallback;
import com.free.data.recharge.api.ApiRequest;
import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.CampaignData;
import com.free.data.recharge.utils.DialogUtils;
import com.free.data.recharge.utils.PageInfo;
import com.free.data.recharge.utils.ResponseParser;
import com.free.data.recharge.utils.StartupChecker;
import com.free.data.recharge.utils.UserSession;
import com.levelupstudio.recyclerview.ExpandableRecyclerView;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.woobi.Woobi;
import ly.persona.sdk.Personaly;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class OffersFragment2 extends BaseFragment implements View.OnClickListener, SessionListener,
		OnAdEventV2 {
	public ExpandableRecyclerView taskList;
	private UserSession userSession;
	// Type of a task to open once the task list has been loaded, -1 for none
	public static int pendingTaskId = -1;
	/**
	 * Recomputed from getOtherOffersPosition on every scroll event and only read inside that same
	 * handler.
	 */
	private int totalItemCount;
	private LinearLayoutManager layoutManager;
	private OffersAdapter offersAdapter;
	public TextView otherOffersView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.task_frag, null);
		userSession = new UserSession(getActivity());
		taskList = (ExpandableRecyclerView)view.findViewById(R.id.list1);
		layoutManager = new LinearLayoutManager(getActivity());
		taskList.setLayoutManager(layoutManager);

		// The adapter is built on the shared static lists. loadTasks calls notifyDataSetChanged on
		// it after parsing a response, and onResume collapses it, so it must exist before either
		// of them runs.
		offersAdapter = new OffersAdapter(this,UserSession.tasks, UserSession.taskChildren);

		taskList.setExpandableAdapter(offersAdapter);

		// The label is found in the activity's view tree, not in the inflated fragment view, so
		// getActivity() must already have that layout here.
		otherOffersView = (TextView) getActivity().findViewById(R.id.otherOffersTV);
		hideOtherOffers();
		otherOffersView.setOnClickListener(this);
		setupScrollListener();
		// On API 21 and up, the cast assumes the list's parent is a LinearLayout; the margin adds
		// 8 pixels below the list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			taskList.setNestedScrollingEnabled(true);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) taskList.getLayoutParams();
			param.setMargins(0, 0, 0, 8);
		}

		return view;
	}

	private void setupScrollListener() {
		taskList.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Example: with 10 tasks and 4 visible children (total 14), first=2 and last=6
				// give 12 < 4+10, so the label hides. first=1 and last=3 give 13 < 12, which is
				// false, so it shows. The test reduces to total - last < tasks.size. A first
				// visible position of 0 always shows the label.
				totalItemCount = getOtherOffersPosition();
				int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
				int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();


				if(firstVisiblePosition ==0)
					showOtherOffers();
				else {
					if (totalItemCount - firstVisiblePosition < lastVisiblePosition - firstVisiblePosition + UserSession.tasks.size()) {
						hideOtherOffers();
					} else
						showOtherOffers();
				}


			}
		});
	}



	// Position right after the task list, counting the children of the expanded group
	private int getOtherOffersPosition() {
		// A negative expandedGroup means no group is open. Example: 10 tasks with group 2 open
		// holding 3 children returns 13.
		int recyclerListSize = UserSession.tasks.size();
		return offersAdapter.expandedGroup<0?recyclerListSize:recyclerListSize+offersAdapter.getChildItemCount(offersAdapter.expandedGroup);
	}



	public void hideOtherOffers() {
		// Each call loads a new 500 ms fade and starts it, replacing any fade still running. The
		// view stays VISIBLE until the fade ends and the listener sets it to GONE.
		Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		animFadeOut.setDuration(500);
		animFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				otherOffersView.setVisibility(View.GONE);
			}
		});

		otherOffersView.startAnimation(animFadeOut);

	}



	public void showOtherOffers() {
		// Ends a running fade first; its end handler hides the view, so it runs before the show.
		otherOffersView.clearAnimation();
		otherOffersView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.otherOffersTV:
				// Scrolls smoothly to the slot after the tasks and the open group's children, for
				// example position 13 for 10 tasks plus 3 children.
				int position = getOtherOffersPosition();
				taskList.smoothScrollToPosition(position);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any exception from the cast or the call, such as when getActivity() returns null, is
		// ignored.
		try {
			((MainFragmentActivity) getActivity()).hideProgress();
		} catch (Exception e) {}
	}

	private void loadTasks() {
		((MainFragmentActivity) getActivity()).showProgress();
		// The request sends userId, token and auth_token to the base URL plus the tasks path.
		ArrayList nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("userId", userSession.getUserId()));
		nameValuePairs.add(new BasicNameValuePair("token", userSession.getToken()));
		nameValuePairs.add(new BasicNameValuePair("auth_token", userSession.getAuthToken()));		
		userSession.setTasksLoaded(false);
		new ApiRequest().post(getActivity(), userSession.getBaseUrl()+ userSession.getTasksPath(),
				nameValuePairs, new ApiCallback() {			
			@Override
			public void onResponse(String response) {
				// The response can arrive after the fragment has detached. In that case it returns
				// before touching views, and the progress indicator is left as it is.
				if (getActivity() == null)
					return;
				if (response == null) {
					try {
						DialogUtils.showNetworkError(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}						
				} else {
					ResponseParser responseParser = new ResponseParser();
					if (response != null) {
						if (getActivity() != null) {
							responseParser.parseTasks(response, getActivity());
							// Status "2" shows the session-expired dialog and "0" shows the stored
							// server message. Any other value counts as success and refreshes the
							// list.
							if (responseParser.status.equals("2")) {
								DialogUtils.showSessionExpired(getActivity());
							} else if (responseParser.status.equals("0")) {
								DialogUtils.showMessage(getActivity(),
										userSession.getMessage(), false);
							} else {

								offersAdapter.notifyDataSetChanged();
								boolean shouldShowOtherOffers = false;

								// Walks the tasks in order and opens the first one whose type
								// matches. Example: pending 13 with types [4,13,20] calls
								// openTask(tasks,1). If no type matches, the label is shown
								// instead. The id is reset to -1 either way, so it is used only
								// once.
								if(pendingTaskId>=0) {
									int taskPosition = 0;
									boolean taskFound = false;
									for(PageInfo taskInfo:UserSession.tasks){
										if(pendingTaskId==taskInfo.getType()) {
											openTask(UserSession.tasks,taskPosition);
											taskFound = true;
											break;
										}
										taskPosition++;
									}
									if (!taskFound)
										shouldShowOtherOffers = true;
									pendingTaskId = -1;
								}
								else
									shouldShowOtherOffers = true;

								if(shouldShowOtherOffers){
									// Runs 1500 ms later on the list's message queue, after the
									// adapter change, and makes the label visible.
									taskList.postDelayed(new Runnable(){
										@Override
										public void run() {
											taskList.a(0);
											otherOffersView.setVisibility(View.VISIBLE);
										}
									}, 1500);
								}

							}
						}
					} else {
						try {
							DialogUtils.showNetworkError(getActivity());
						} catch (Exception e) {
							e.printStackTrace();
						}        					
					}
				}
				((MainFragmentActivity) getActivity())
				.hideProgress();    				    				
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any pending type above 0 empties the shared list. The empty-list branch below then
		// reloads the tasks, and loadTasks can open the pending one.
		if(pendingTaskId>0) {
			UserSession.tasks.removeAll(UserSession.tasks);
		}
		// Open groups are closed on every resume. The null check covers a resume before
		// onCreateView has built the adapter.
		if(offersAdapter!=null)
			offersAdapter.collapseAll();
		// The static flag is cleared before the request so the campaign is fetched only once. This
		// branch skips task loading entirely for this resume.
		if(MainFragmentActivity.showSpecialCampaign) {
			MainFragmentActivity.showSpecialCampaign =false;
			loadSpecialCampaign();
		}
		else if (UserSession.tasks == null) {
			loadTasks();		
		} else if(UserSession.tasks != null && UserSession.tasks.size() == 0) {
			loadTasks();
		} else  {
			// The cached list is reused. The label appears only when FrontPageFragment.pager
			// exists and shows page 0.
			taskList.a(0);
			if(FrontPageFragment.pager!=null && FrontPageFragment.pager.getCurrentItem()==0) {
				otherOffersView.setVisibility(View.VISIBLE);
			}
		}
	}
	private void loadSpecialCampaign() {
		// Posts ciruserId, LoginActivity.campId and both tokens to the base URL plus
		// "mojo/special_camp.json". No progress indicator is shown for this request.
		ArrayList nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("ciruserId",userSession.getUserId()));
		nameValuePairs.add(new BasicNameValuePair("campId",LoginActivity.campId));
		nameValuePairs.add(new BasicNameValuePair("token", userSession.getToken()));
		nameValuePairs.add(new BasicNameValuePair("auth_token", userSession.getAuthToken()));
		new ApiRequest().post(getActivity(), userSession.getBaseUrl()+"mojo/special_camp.json", nameValuePairs, new ApiCallback() {
			@Override
			public void onResponse(String response) {
				ResponseParser responseParser = new ResponseParser();
				if (getActivity() != null) {
					int campaignResult = responseParser.parseSpecialCampaign(response, getActivity()); 
					// Result 1 builds a CampaignData from the UserSession getters and static
					// fields and opens a CampaignHolder. Result 0 toasts the stored message, and
					// any other value toasts the already-completed text.
					if(campaignResult == 1) {
						final CampaignData campaign = new CampaignData();
						campaign.title = userSession.getCampaignTitle();	
						campaign.description = userSession.getCampaignDescription();
						campaign.amount = userSession.getCampaignAmount();
						campaign.iconUrl = userSession.getCampaignIconUrl();
						campaign.packageName = userSession.getCampaignPackageName();
						campaign.type = UserSession.specialCampaignType;
						campaign.link = UserSession.specialCampaignLink;
						campaign.info = UserSession.specialCampaignInfo;
						campaign.isSpecialCampaign = true;
						CampaignHolder holder = new CampaignHolder();
						holder.campaign = campaign;
						((MainFragmentActivity)getActivity()).showFragment(holder, true);
					} else if(campaignResult == 0) {
						Toast.makeText(getActivity()	, userSession.getMessage(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), getString(R.string.sorry_task_already_completed), Toast.LENGTH_SHORT).show();														
					}
				}
			};
		});
	}


	public void openTask(ArrayList<PageInfo> tasks, final int position) {
		((MainFragmentActivity) getActivity()).showProgress();
		// Shows progress and disables the list, then after 5000 ms hides progress and re-enables
		// the list. The delayed step skips type 13, which leaves both unchanged.
		taskList.setEnabled(false);
		taskList.postDelayed(new Runnable() {			

			@Override
			public void run() {
				if(getActivity()!=null) {
					if (tasks.get(position).getType() != 13) {
						((MainFragmentActivity) getActivity()).hideProgress();  
						taskList.setEnabled(true);
					}
				}
			}
		}, 5000);

		// Reports the task's label to the tracking path and ignores the response.
		trackTaskClick(tasks.get(position).label);

		final MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) getActivity();
		final StartupChecker startupChecker = new StartupChecker(getActivity());
		// Types 4 and 23 start the activity's offer flows and 6 opens a TaskFragment carrying the
		// task's payload. Types 13 and 21 open web pages, while 11, 17, 19 and 20 hand off to the
		// imported SDKs. Any other type only gets the progress and tracking steps above.
		switch (tasks.get(position).getType()) {
		case 4:									
			mainFragmentActivity.startFyberOffers();		
			mainFragmentActivity.loadFyberOffers();
			break;

		case 6:
			TaskFragment frag = new TaskFragment();
			frag.socialType = tasks.get(position).getPayload();
			mainFragmentActivity.hideMainViews();
			mainFragmentActivity.showFragment(frag, true);
			break;

		case 11:
			mainFragmentActivity.showAarkiOffers();			
			Aarki.registerApp(getActivity(), startupChecker.getAarkiKey(), new Aarki.AarkiListener() {							
				@Override
				public void onFinished(Aarki.Status status) {					
					if (status == Aarki.Status.OK) {
					} else if (status == Aarki.Status.AppNotRegistered)  {
					}						
				}

			});

			break;

		case 13:
			TaskFragment offerWallFragment = new TaskFragment();
			// The id is "<userId>-<mojo_clone_number>", appended to the offer wall URL; types 17,
			// 19, 20 and 21 build the same id.
			String offerWallUserId =  userSession.getUserId()+"-"+getActivity().getString(R.string.mojo_clone_number);
			offerWallFragment.url = userSession.getOfferWallUrl()+offerWallUserId;
			offerWallFragment.isWebPage = true;
			mainFragmentActivity.hideMainViews();
			mainFragmentActivity.showFragment(offerWallFragment, true);
			break;

		case 17:
			Personaly.init(getActivity().getApplicationContext(), startupChecker.getPersonaKey() , userSession.getUserId() +"-"+getActivity().getString(R.string.mojo_clone_number));
			Personaly.showOfferWall();
			break;

		case 19:							
			Woobi.init(getActivity(),	null);
			Woobi.showOffers(getActivity(), startupChecker.getWoobiAppId(), userSession.getUserId() +"-"+getActivity().getString(R.string.mojo_clone_number));
			break;

		case 20:
			// This fragment is passed as the listener. Success leads to the fetch in
			// createSessionCompleted, and its FETCHED event leads to showReadyAd in onEvent.
			MonetizationManager.createSession(getActivity().getApplicationContext(), startupChecker.getNativeXAppId(), userSession.getUserId() +"-"+getActivity().getString(R.string.mojo_clone_number), this);
			break;

		case 21:
			TaskFragment altOfferWallFragment = new TaskFragment();
			String altOfferWallUserId =  userSession.getUserId()+"-"+getActivity().getString(R.string.mojo_clone_number);
			altOfferWallFragment.url = userSession.getAltOfferWallUrl() + altOfferWallUserId;
			altOfferWallFragment.isWebPage = true;
			altOfferWallFragment.isAltOfferWall = true;
			mainFragmentActivity.hideMainViews();
			mainFragmentActivity.showFragment(altOfferWallFragment, true);
			break;

		case 23:
			mainFragmentActivity.startFyberOffers();		
			mainFragmentActivity.loadFyberVideos();
			break;

		default:
			break;
		}	
	}

	@Override
	public void createSessionCompleted(boolean success, boolean enabled, String message) {
		// On success, fetches an ad for the Main_Menu_Screen placement with this fragment as the
		// listener for the events below. On failure, shows a toast.
		if (getActivity() != null) {
			if(success) {
				MonetizationManager.fetchAd(getActivity(), NativeXAdPlacement.Main_Menu_Screen, this);
			} else {
				if(getActivity()!=null)
					Toast.makeText(getActivity(), "Server busy, Please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}


	@Override
	public void onEvent(AdEvent event, AdInfo adInfo,
			String message) {
		// FETCHED shows the ready ad for the same placement, NO_AD and ERROR show toasts, and all
		// other events are ignored.
		switch(event) {
		case FETCHED :
			MonetizationManager.showReadyAd(getActivity(), NativeXAdPlacement.Main_Menu_Screen,this);
			break;
		case NO_AD:
			if(getActivity()!=null)
				Toast.makeText(getActivity(), "No ad to show.", Toast.LENGTH_LONG).show();
			break;
		case ERROR:
			if(getActivity()!=null)
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			break;
		default:
		}			
	}

	private void trackTaskClick(String taskName) {
		ArrayList nameValuePairs = new ArrayList();
		nameValuePairs.add(new BasicNameValuePair("userId", userSession.getUserId()));
		nameValuePairs.add(new BasicNameValuePair("type", taskName));
		nameValuePairs.add(new BasicNameValuePair("token", userSession.getToken()));
		nameValuePairs.add(new BasicNameValuePair("auth_token", userSession.getAuthToken()));
		new ApiRequest().post(getActivity(),
				userSession.getBaseUrl() + userSession.getTrackTaskPath(), nameValuePairs,
				new ApiCallback() {
			@Override
			public void onResponse(String response) {
			}
		});
	}

	@Override
	public void setMenuVisibility(boolean isVisibleToUser) {
		// otherOffersView is null until onCreateView runs, so a call before then changes nothing.
		super.setMenuVisibility(isVisibleToUser);
		if (isVisibleToUser && otherOffersView!=null) {
			otherOffersView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void stopLoading() {
		// Hides progress and stops the shared ImageLoader's pending work. Exceptions, for example
		// from a null activity, are ignored.
		try {
			((MainFragmentActivity) getActivity()).hideProgress();
			ImageLoader.getInstance().stop();
		} catch (Exception e) {}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Stops the shared ImageLoader when the fragment is destroyed and ignores any
			// exception.
			ImageLoader.getInstance().stop();
		} catch (Exception e) {}
	}
}
