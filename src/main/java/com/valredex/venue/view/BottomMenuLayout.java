package com.valredex.venue.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.venue.R;

/**
 * Bottom tab bar with four TextView tabs, each swapping a fragment into R.id.main_container. The
 * context it is built with must be a FragmentActivity, because every tab switch casts it to one.
 */
public class BottomMenuLayout extends LinearLayout implements View.OnClickListener {
    private Context context;

    private TextView ll_findVenues, ll_findClass, ll_findDazi, ll_findGroup;

    public BottomMenuLayout(Context context) {
        super(context);
        this.context = context;
    }

    public BottomMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Id of the selected tab; -1 until the first tab is chosen, so no tab is highlighted before
     * that.
     */
    private int currentId = -1;

    public int getCurrentId() {
        return currentId;
    }


    /**
     * Runs from onFinishInflate, when the child views exist; the inflated layout must contain all
     * four ids or the setOnClickListener calls throw.
     */
    private void initViews() {
        ll_findVenues = (TextView) findViewById(R.id.rl_check_code);
        ll_findVenues.setOnClickListener(this);
        ll_findClass = (TextView) findViewById(R.id.rl_booksearch);
        ll_findClass.setOnClickListener(this);
        ll_findDazi = (TextView) findViewById(R.id.rl_consume);
        ll_findDazi.setOnClickListener(this);
        ll_findGroup = (TextView) findViewById(R.id.rl_venuecenter);
        ll_findGroup.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_check_code:
                goCheck();
                break;
            case R.id.rl_booksearch:
                goSearch();
                break;
            case R.id.rl_consume:
                goConsume();
                break;
            case R.id.rl_venuecenter:
                goVenueCenter();
                break;

        }
    }

    private void chageState() {
        // With no selection yet, the colors set in the layout are left untouched. Otherwise the
        // tab whose id equals currentId gets tabcolor and the other three get edittext.
        if (currentId != -1) {
            ll_findClass.setTextColor(currentId == ll_findClass.getId() ? getResources().getColor(R.color.tabcolor) : getResources().getColor(R.color.edittext));
            ll_findDazi.setTextColor(currentId == ll_findDazi.getId() ? getResources().getColor(R.color.tabcolor) : getResources().getColor(R.color.edittext));
            ll_findGroup.setTextColor(currentId == ll_findGroup.getId() ? getResources().getColor(R.color.tabcolor) : getResources().getColor(R.color.edittext));
            ll_findVenues.setTextColor(currentId == ll_findVenues.getId() ? getResources().getColor(R.color.tabcolor) : getResources().getColor(R.color.edittext));
        }
    }

    private void push(Fragment fragment, String tag) {
        // Each switch replaces the container and adds a back stack entry named by the tag, so Back
        // returns to the previous tab.
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, fragment, tag);
        ft.addToBackStack(tag);
        // Allowing state loss lets a switch run after the activity saved its state; such a switch
        // may be lost on restore.
        ft.commitAllowingStateLoss();
        ((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
    }

    public void goVenueCenter() {
        // Tapping the already-selected tab does nothing, so no duplicate transaction or back stack
        // entry is added.
        if (currentId != R.id.rl_venuecenter) {
            currentId = R.id.rl_venuecenter;
            chageState();
            // Reuses the instance still held under this tag, if any, instead of creating a new
            // one.
            com.valredex.venue.fragment.VenueCenterFragment findVenuesFragment = (com.valredex.venue.fragment.VenueCenterFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("venuecenter");
            if (findVenuesFragment != null) {
                push(findVenuesFragment, "venuecenter");
            } else {
                findVenuesFragment = com.valredex.venue.fragment.VenueCenterFragment.newInstance(null);
                push(findVenuesFragment, "venuecenter");
            }
        }
    }

    public void goConsume() {
        if (currentId != R.id.rl_consume) {
            currentId = R.id.rl_consume;
            chageState();
            com.valredex.venue.fragment.ConsumeCountFragment findVenuesFragment =
                    (com.valredex.venue.fragment.ConsumeCountFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("consume");
            if (findVenuesFragment != null) {
                push(findVenuesFragment, "consume");
            } else {
                findVenuesFragment = com.valredex.venue.fragment.ConsumeCountFragment.newInstance(null);
                push(findVenuesFragment, "consume");
            }


        }
    }

    public void goSearch() {
        if (currentId != R.id.rl_booksearch) {
            currentId = R.id.rl_booksearch;
            chageState();
            com.valredex.venue.fragment.ConsumeSearchFragment findVenuesFragment = (com.valredex.venue.fragment.ConsumeSearchFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("bookSearch");
            if (findVenuesFragment != null) {
                push(findVenuesFragment, "bookSearch");
            } else {
                findVenuesFragment = com.valredex.venue.fragment.ConsumeSearchFragment.newInstance(null);
                push(findVenuesFragment, "bookSearch");
            }

        }
    }

    public void goCheck() {
        if (currentId != R.id.rl_check_code) {
            currentId = R.id.rl_check_code;
            chageState();
            com.valredex.venue.fragment.ConsumeCheckFragment consumeCheckFragment = (com.valredex.venue.fragment.ConsumeCheckFragment)
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .findFragmentByTag("checkfragment");
            if (consumeCheckFragment == null) {
                consumeCheckFragment = com.valredex.venue.fragment.ConsumeCheckFragment.newInstance(null);
                push(consumeCheckFragment, "checkfragment");
            } else {
                push(consumeCheckFragment, "checkfragment");
            }


        }
    }


}
