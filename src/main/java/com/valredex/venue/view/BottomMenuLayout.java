/*
 * A bottom tab bar that swaps the fragment shown in the activity's main container when one of its
 * four text tabs is tapped, and highlights the chosen tab. Clicks go through onClick to one go
 * method per tab. Each go method skips a tab that is already selected, records the new selection
 * in currentId, recolors the tabs, then reuses the fragment found by its tag or creates a new one
 * and hands it to push. push replaces the container's content, records the change on the back
 * stack and runs it at once. The hosting context must be a FragmentActivity, and the tab views are
 * looked up only after inflation finishes.
 */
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
import com.valredex.venue.fragment.ConsumeCheckFragment;
import com.valredex.venue.fragment.ConsumeCountFragment;
import com.valredex.venue.fragment.ConsumeSearchFragment;
import com.valredex.venue.fragment.VenueCenterFragment;

public class BottomMenuLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Kept for the casts to FragmentActivity in push and the go methods, so the view must be
     * created with a context of that type or those casts throw ClassCastException.
     */
    private Context context;

    private TextView rl_check_code, rl_booksearch, rl_consume, rl_venuecenter;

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
        // Children exist only once inflation completes, so the tab lookups run here rather than in
        // the constructors; if the inflated layout lacks any of the four ids, findViewById returns
        // null and setOnClickListener throws.
        initViews();
    }

    /**
     * Id of the selected tab; -1 means nothing is selected yet, so the first tap on any tab always
     * passes its go method's guard.
     */
    private int currentId = -1;

    public int getCurrentId() {
        return currentId;
    }


    private void initViews() {
        rl_check_code = (TextView) findViewById(R.id.rl_check_code);
        rl_check_code.setOnClickListener(this);
        rl_booksearch = (TextView) findViewById(R.id.rl_booksearch);
        rl_booksearch.setOnClickListener(this);
        rl_consume = (TextView) findViewById(R.id.rl_consume);
        rl_consume.setOnClickListener(this);
        rl_venuecenter = (TextView) findViewById(R.id.rl_venuecenter);
        rl_venuecenter.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; a view with any other id falls through and nothing
        // happens.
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

    /**
     * Gives the selected tab the tabcolor resource and the other three the edittext color, by
     * comparing currentId with each view's own id, which the go methods set from the same R.id
     * constants.
     */
    private void chageState() {
        if (currentId != -1) {
            rl_booksearch.setTextColor(currentId == rl_booksearch.getId() ? getResources().getColor(R.color.tabcolor) : getResources().getColor(R.color.edittext));
            rl_consume.setTextColor(currentId == rl_consume.getId() ? getResources().getColor(R.color.tabcolor) : getResources().getColor(R.color.edittext));
            rl_venuecenter.setTextColor(currentId == rl_venuecenter.getId() ? getResources().getColor(R.color.tabcolor) : getResources().getColor(R.color.edittext));
            rl_check_code.setTextColor(currentId == rl_check_code.getId() ? getResources().getColor(R.color.tabcolor) : getResources().getColor(R.color.edittext));
        }
    }

    private void push(Fragment fragment, String tag) {
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        // Replacing rather than adding keeps one tab fragment in the container at a time; the tag
        // doubles as the back stack entry name.
        ft.replace(R.id.main_container, fragment, tag);
        ft.addToBackStack(tag);
        // Allows the commit even after the activity has saved its state, at the risk that this
        // switch is not restored; the pending transactions are then run so the fragment is in
        // place when push returns.
        ft.commitAllowingStateLoss();
        ((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
    }

    public void goVenueCenter() {
        // Tapping the selected tab returns early, so no duplicate transaction or back stack entry
        // is made.
        if (currentId != R.id.rl_venuecenter) {
            currentId = R.id.rl_venuecenter;
            chageState();
            // A fragment still held by the manager under this tag is reused, keeping its instance;
            // otherwise a new one is made with a null argument.
            VenueCenterFragment venueCenterFragment = (VenueCenterFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("venuecenter");
            if (venueCenterFragment != null) {
                push(venueCenterFragment, "venuecenter");
            } else {
                venueCenterFragment = VenueCenterFragment.newInstance(null);
                push(venueCenterFragment, "venuecenter");
            }
        }
    }

    public void goConsume() {
        // Same flow as goVenueCenter, using the tag "consume".
        if (currentId != R.id.rl_consume) {
            currentId = R.id.rl_consume;
            chageState();
            ConsumeCountFragment consumeCountFragment =
                    (ConsumeCountFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("consume");
            if (consumeCountFragment != null) {
                push(consumeCountFragment, "consume");
            } else {
                consumeCountFragment = ConsumeCountFragment.newInstance(null);
                push(consumeCountFragment, "consume");
            }


        }
    }

    public void goSearch() {
        // Same flow, using the tag "bookSearch".
        if (currentId != R.id.rl_booksearch) {
            currentId = R.id.rl_booksearch;
            chageState();
            ConsumeSearchFragment consumeSearchFragment = (ConsumeSearchFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("bookSearch");
            if (consumeSearchFragment != null) {
                push(consumeSearchFragment, "bookSearch");
            } else {
                consumeSearchFragment = ConsumeSearchFragment.newInstance(null);
                push(consumeSearchFragment, "bookSearch");
            }

        }
    }

    public void goCheck() {
        if (currentId != R.id.rl_check_code) {
            currentId = R.id.rl_check_code;
            chageState();
            ConsumeCheckFragment consumeCheckFragment = (ConsumeCheckFragment)
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .findFragmentByTag("checkfragment");
            // The null check is written the other way round here, but both branches end by pushing
            // under "checkfragment".
            if (consumeCheckFragment == null) {
                consumeCheckFragment = ConsumeCheckFragment.newInstance(null);
                push(consumeCheckFragment, "checkfragment");
            } else {
                push(consumeCheckFragment, "checkfragment");
            }


        }
    }


}
