/*
 * Shows the page at UserSession.getWebUrl() in a WebView that keeps all link navigation inside
 * itself and drives the activity's progress indicator from load progress. While resumed it sets
 * two static back-stack flags on MainFragmentActivity, and it clears them on pause. handleBack
 * lets the caller step back through the page history first.
 */
package com.free.data.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.UserSession;

public class WebViewFragment extends BaseFragment{
    WebView webView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.loadUrl(UserSession.getWebUrl());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
				// Loading the link in this view and returning true keeps navigation inside the
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
		}
	});
        LoadingChromeClient loadingChromeClient = new LoadingChromeClient();
        webView.setWebChromeClient(loadingChromeClient);
     ((MainFragmentActivity)getActivity()).showProgress();
        return webView;
    }
    
 
    /**
     * Returns true only when it went back one page. False means the history is at its start, so
     * the back press is left to the caller.
     */
    public boolean handleBack(){
        boolean handled = false;
        if(webView.canGoBack()){
            webView.goBack();
            handled = true;
            
        }
        return handled;
    }
    
    @Override
    public void onResume() {
      super.onResume();
      MainFragmentActivity.hasTypedBackStack = true;
      MainFragmentActivity.hasHandlerBackStack  = true;
    }


    @Override
    public void onPause() {
      super.onPause();
      MainFragmentActivity.hasTypedBackStack = false;
      MainFragmentActivity.hasHandlerBackStack = false;
      // Hides the loader so it is not left showing after leaving mid-load.
      hideLoading();
    }
    

    public class LoadingChromeClient extends WebChromeClient  {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress can still arrive after the fragment is detached, and then only the default
            // handling runs.
            if(getActivity()==null){
                super.onProgressChanged(view, newProgress);
                return;
            }
            // Show the loader while the page loads, hide it once loading is nearly done
            if(newProgress<98){
                ((MainFragmentActivity)getActivity()).showProgress();
            }
            else if(newProgress>98){
                ((MainFragmentActivity)getActivity()).hideProgress();
            }
            // A progress of exactly 98 matches neither branch and leaves the indicator as it was.
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void hideLoading() {
      try { 
      ((MainFragmentActivity)getActivity()).hideProgress(); 
      } catch (Exception e) {}
  }
}
