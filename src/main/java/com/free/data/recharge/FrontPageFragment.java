package com.free.data.recharge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.free.data.recharge.utils.UserSession;
import com.free.data.recharge.utils.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the pager with tabs built from the page list in preferences. Only pages with id up to
 * pageLimit are shown.
 */
public class FrontPageFragment extends BaseFragment {
    public FrontPagerAdapter pagerAdapter;
    private UserSession preferences;
    private int pageLimit = 6;
    /**
     * Static, so it refers to the pager of the most recently created instance.
     */
    public static ViewPager pager;
    public ArrayList<String> pageNames;
    /**
     * The stored pages behind pageNames, in the same order, so each tab gets its own page.
     */
    private JSONArray keptPages;
    public int currentPage;
    public OffersFragment2 homeFragment;

    public FrontPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.front_page, null);

        preferences = new UserSession(getActivity());

        pager = (ViewPager) view.findViewById(R.id.pager);

        //fetch back the page names
        pageNames = new ArrayList<>();
        keptPages = new JSONArray();
        try {
            JSONArray pages = new JSONArray(preferences.getPages());

            // A non-numeric id throws. The catch then drops the names already collected and takes
            // the two default names, with no kept pages, so getItem gives the default pages.
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);

                //take pages till id=6
                if (Integer.parseInt(page.getString("id")) <= pageLimit) {
                    pageNames.add(page.optString("name"));
                    keptPages.put(page);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            //take the default names
            pageNames.clear();
            keptPages = new JSONArray();
            pageNames.add("NEW");
            pageNames.add("IN PROGRESS");
        }

        pagerAdapter = new FrontPagerAdapter(getChildFragmentManager(), pageNames);
        pager.setAdapter(pagerAdapter);
        // Keeps up to six pages on each side alive, so the kept tabs are not recreated while
        // swiping.
        pager.setOffscreenPageLimit(pageLimit);

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(px);
        // Uses currentPage when it does not exceed the page count, and the count otherwise. Posted,
        // so the pages are attached before the chosen one is told it is shown.
        final ViewPager shownPager = pager;
        pager.post(new Runnable() {
            @Override
            public void run() {
                shownPager.setCurrentItem((pagerAdapter.getCount() >= currentPage) ? currentPage : pagerAdapter.getCount());
            }
        });

        pager.setOffscreenPageLimit(pageLimit);

        ((MainFragmentActivity) getActivity()).tabStrip.setViewPager(pager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).showMainViews(true, true);

        if (homeFragment != null)
            homeFragment.otherOffersView.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {}

    /**
     * Clears the private child fragment manager by reflection before the normal detach. A later
     * re-attach then builds a new child manager instead of reusing the one tied to the previous
     * activity. If the field does not exist, the error is printed and detach continues.
     */
    @Override
    public void onDetach() {
        //reset the child fragment manager through reflection
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        super.onDetach();
    }

    public class FrontPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles;

        public FrontPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        /**
         * Uses position as an index into the kept pages, which line up with the titles. An unknown
         * id returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            try {
                JSONObject page = keptPages.getJSONObject(position);

                //instantiate the fragment
                switch (page.getString("id")) {
                    // The home page is kept so other screens can hide its overlay.
                    case "1":
                        homeFragment = new OffersFragment2();
                        fragment = homeFragment;
                        break;
                    case "2":
                        //in progress
                        fragment = new InProgressFragment();
                        break;
                    case "3":
                        fragment = new OffersFragment2();
                        break;
                    case "4":
                        fragment = new HistoryFragment();
                        break;
                    case "5":
                        fragment = new DealsFragment2();
                        break;
                    case "6":
                        fragment = new DealsFragment2();
                        break;
                    default:
                        break;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                // This matches the default titles: position 0 is the home page and 1 is in
                // progress. Any other position returns null.
                switch (position) {
                    case 0:
                        homeFragment = new OffersFragment2();

                        fragment = homeFragment;
                        break;

                    case 1:
                        //in progress
                        fragment = new InProgressFragment();
                        break;

                    default:
                        break;
                }
            }

            return fragment;
        }
    }
}
