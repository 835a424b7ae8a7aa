/*
 * Drives the onboarding screen. start must run once the activity's views exist. It sets up the
 * page adapter and syncs the three dot indicators with the current page. It shows the modal when
 * the session has expired or no network is connected. handleClick then opens number entry,
 * carrying the activity's deeplink as an extra, or closes the modal. The expired flag is read and
 * cleared through the activity, so the presenter keeps only the activity reference.
 */
package com.mobile.app.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.LoginMsisdnMlActivity;
import com.brivivia.telkomselku.activity.LoginMsisdnMlInputActivity;

/**
 * The onboarding screen's logic: the pages and their dots, the modal for an expired session or a
 * missing connection, and the way on to number entry.
 */
public class LoginMsisdnMlPresenter {

    private final LoginMsisdnMlActivity activity;

    public LoginMsisdnMlPresenter(LoginMsisdnMlActivity activity) {
        this.activity = activity;
    }

    public void start() {
        activity.getLoadingLayout().setVisibility(View.GONE);
        ViewPager pager = activity.getViewPager();
        pager.setAdapter(new PageAdapter(activity.getPageLayouts()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        // onPageSelected does not fire for the page shown first, so the dots are set here once by
        // hand.
        showDot(pager.getCurrentItem());
        // The modal shows when either condition holds. An expired session shows it even when the
        // network is up.
        activity.getModalLayout().setVisibility(activity.getExpired() || !isOnline() ? View.VISIBLE : View.GONE);
    }

    public void handleClick(int id) {
        if (id == R.id.masuk_layout) {
            activity.startActivity(new Intent(activity, LoginMsisdnMlInputActivity.class)
                    .putExtra("deeplink", activity.getDeeplink()));
        } else if (id == R.id.close_button_generic_modal) {
            activity.getModalLayout().setVisibility(View.GONE);
        } else if (id == R.id.button_modal_layout && (activity.getExpired() || isOnline())) {
            // the expired session's "log in again", or "try again" once the connection is back
            activity.setExpired(false);
            activity.getModalLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one dot is selected for positions 0 to 2. A position of 3 or more leaves all three
     * unselected.
     */
    private void showDot(int position) {
        activity.getEllipse1().setSelected(position == 0);
        activity.getEllipse2().setSelected(position == 1);
        activity.getEllipse3().setSelected(position == 2);
    }

    private boolean isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network gives null here, which counts as offline.
        return network != null && network.isConnected();
    }

    /** The onboarding pages, one layout each. */
    private static class PageAdapter extends PagerAdapter {

        private final int[] layouts;

        PageAdapter(int[] layouts) {
            this.layouts = layouts;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is inflated without attaching and then added by hand. The inflated view
            // itself is the page key that isViewFromObject compares by identity and destroyItem
            // removes.
            View page = LayoutInflater.from(container.getContext()).inflate(layouts[position], container, false);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object page) {
            container.removeView((View) page);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object page) {
            return view == page;
        }
    }
}
