/*
 * Shows two pages of timed-out group orders, rob timeouts first and sign timeouts second, in a
 * ViewPager under a two-button RadioGroup tab strip. Tapping a tab moves the pager, and swiping
 * the pager checks the matching tab. Each handler detaches the other side's listener while it
 * acts. Both fragments report their totals back through listener callbacks, which rewrite the tab
 * labels.
 */
package com.dorsavik.nuanweishi.activity.group;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenvirix.adapter.ViewPagerStateAdapter;
import com.zenvirix.hhsoftsdkkit.ui.HHSoftUIBaseLoadActivity;
import com.dorsavik.nuanweishi.R;
import com.dorsavik.nuanweishi.fragment.GroupOrderRobTimeoutFragment;
import com.dorsavik.nuanweishi.fragment.GroupOrderSignTimeoutFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupOrderTimeoutActivity extends HHSoftUIBaseLoadActivity
        implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener,
        GroupOrderSignTimeoutFragment.GroupOrderSignTimeoutFragmentListener, GroupOrderRobTimeoutFragment.GroupOrderRobTimeoutFragmentListener {
    private RadioButton robTimeoutRadioButton, signTimeoutRadioButton;
    private ViewPager viewPager;
    private Fragment robTimeoutFragment, signTimeoutFragment;

    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topViewManager().titleTextView().setText(getString(R.string.group_manager_order_timeout_title));
        View contentView = View.inflate(getPageContext(), R.layout.activity_group_order_timeout, null);
        radioGroup = getViewByID(contentView, R.id.rg_group_order_timeout);
        viewPager = getViewByID(contentView, R.id.vp_group_order_timeout);
        robTimeoutRadioButton = getViewByID(contentView, R.id.rb_group_order_rob_timeout);
        signTimeoutRadioButton = getViewByID(contentView, R.id.rb_group_order_sign_timeout);
        topViewManager().topView().addView(contentView);
        // Labels show a count of "0" until a fragment reports its total through
        // updateRobTimeoutTotal or updateSignTimeoutTotal.
        robTimeoutRadioButton.setText(String.format(getString(R.string.group_manager_order_rob_timeout), "0"));
        signTimeoutRadioButton.setText(String.format(getString(R.string.group_manager_order_sign_timeout), "0"));
        radioGroup.setOnCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        List<Fragment> fragmentList = new ArrayList<>();
        // Each fragment gets this activity as its listener before it is paged in, so its total
        // callbacks reach the tab labels.
        robTimeoutFragment = new GroupOrderRobTimeoutFragment();
        ((GroupOrderRobTimeoutFragment) robTimeoutFragment).fragmentListener = this;
        signTimeoutFragment = new GroupOrderSignTimeoutFragment();
        ((GroupOrderSignTimeoutFragment) signTimeoutFragment).fragmentListener = this;
        // This order fixes the page indexes: rob is page 0 and sign is page 1. It must match the
        // order of the buttons inside the RadioGroup, because both handlers convert between child
        // index and page index.
        fragmentList.add(robTimeoutFragment);
        fragmentList.add(signTimeoutFragment);
        viewPager.setAdapter(new ViewPagerStateAdapter(getSupportFragmentManager(), fragmentList));
        // A limit equal to the page count (2) keeps both fragments created at once, instead of
        // building the second only when it is swiped near.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setCurrentItem(0);
        // The checked listener is already attached, so this runs onCheckedChanged, which shows
        // page 0 and bolds the rob tab.
        radioGroup.check(R.id.rb_group_order_rob_timeout);
    }

    @Override
    protected void onPageLoad() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Detach the page listener so switching pages here does not re-trigger the radio group
        viewPager.clearOnPageChangeListeners();
        // The checked button's child index is used as the page index; e.g. checking the sign
        // button, child 1, shows page 1. clearOnPageChangeListeners removes every page listener,
        // and only this activity is re-added below.
        viewPager.setCurrentItem(radioGroup.indexOfChild(radioGroup.findViewById(checkedId)));
        viewPager.addOnPageChangeListener(this);
        // Any id other than the rob button's id is treated as the sign tab.
        if (checkedId == R.id.rb_group_order_rob_timeout) {
            robTimeoutRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            signTimeoutRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            robTimeoutRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            signTimeoutRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Detach the checked listener so checking the button here does not switch pages again
        radioGroup.setOnCheckedChangeListener(null);
        // Reverse mapping: the page position picks the RadioGroup child at that index, so page 1
        // checks the second child.
        radioGroup.check(radioGroup.getChildAt(position).getId());
        radioGroup.setOnCheckedChangeListener(GroupOrderTimeoutActivity.this);
        if (position == 0) {
            robTimeoutRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            signTimeoutRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            robTimeoutRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            signTimeoutRadioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void updateSignTimeoutTotal(String total) {
        signTimeoutRadioButton.setText(String.format(getString(R.string.group_manager_order_sign_timeout), total));
    }

    @Override
    public void updateRobTimeoutTotal(String total) {
        robTimeoutRadioButton.setText(String.format(getString(R.string.group_manager_order_rob_timeout), total));
    }
}
