/*
 * Shows two swipeable pages under a tab strip: page 0 is MyGiftsFragment and page 1 is
 * MyIntegralFragment. onCreateView inflates the layout and finds the pager and the strip.
 * onViewCreated then runs init, which builds a GiftTabsAdapter on the child fragment manager and
 * links the strip to the pager, so init needs both views found first.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.veltanex.nanyang.feas.R;

/**
 * 我的礼品界面，包括我的积分和我的礼品
 */
public class ActivityGiftFragment extends BaseFragment
{
    private PagerSlidingTabStrip mIndicator;
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tabs, null);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init()
    {
        // The child fragment manager is used because the pages are nested inside this fragment.
        GiftTabsAdapter adapter = new GiftTabsAdapter(getChildFragmentManager());

        mViewPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so neither is destroyed when swiping between them.
        mViewPager.setOffscreenPageLimit(2);
        // The strip reads the pager's adapter for its tabs, so this comes after setAdapter.
        mIndicator.setViewPager(mViewPager);

        mViewPager.setCurrentItem(0);
    }
    
    class GiftTabsAdapter extends FragmentPagerAdapter
    {
        /**
         * Each page fragment is created on first request and reused on later getItem calls.
         */
        MyGiftsFragment giftsFragment;
        MyIntegralFragment integralFragment;

        public GiftTabsAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            BaseRefreshListFragment fragment = null;
            if (position == 0)
            {
                if (giftsFragment == null)
                {
                	giftsFragment = new MyGiftsFragment();
                }
                fragment = giftsFragment;
            }
            else
            {
                // Every position other than 0 maps to the points page.
                if (integralFragment == null)
                {
                	integralFragment = new MyIntegralFragment();
                }
                fragment = integralFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            int resId = -1;
            switch (position)
            {
                case 0:
                    resId = R.string.gifts_tab_1;
                    break;
                default:
                    resId = R.string.gifts_tab_2;
                    break;
            }
            // Needs the fragment attached, since getActivity() supplies the string.
            return getActivity().getString(resId);
        }

        @Override
        public int getCount()
        {
            // Must match the two cases handled by getItem and getPageTitle.
            return 2;
        }

    }

}
