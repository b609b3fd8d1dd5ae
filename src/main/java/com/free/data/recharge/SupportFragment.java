/*
 * Loads the server's support page, built from the session's base URL and support path, into a web
 * view. Setting a plain WebViewClient keeps link taps inside the view instead of handing them to a
 * browser. The host must be MainFragmentActivity, which hides its tabs on resume.
 */
package com.free.data.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.free.data.recharge.utils.BaseFragment;
import com.free.data.recharge.utils.UserSession;

/**
 * The support page of the server, in a web view.
 */
public class SupportFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        WebView webView = (WebView) view.findViewById(R.id.supportWV);
        webView.setWebViewClient(new WebViewClient());
        UserSession session = new UserSession(getActivity());
        webView.loadUrl(session.getBaseUrl() + session.getSupportPath());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideMainViews();
    }
}
