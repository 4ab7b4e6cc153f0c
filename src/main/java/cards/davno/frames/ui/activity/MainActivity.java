/*
 * Hosts a two-page pager that the user cannot swipe: page 0 shows the frame list and page 1 a
 * single frame. openFrame sets the frame position on the single-frame fragment and switches to
 * page 1. Back on page 1 first lets that fragment handle it, then returns to page 0. Activity and
 * permission results go to the fragment of the current page.
 */
package cards.davno.frames.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import cards.davno.frames.R;
import cards.davno.frames.app.Configs;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.base.ads.AdController;
import cards.davno.frames.ui.base.app_rate.AppRatePopup;
import cards.davno.frames.ui.main.CustomViewPager;
import cards.davno.frames.ui.main.FrameListFragment;
import cards.davno.frames.ui.single_frame.SingleFrameFragment;

public class MainActivity extends AppCompatActivity {

    private CustomViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private AppRatePopup ratePopup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);
        // AdController.init replaces any previous controller, so each created activity gets a
        // fresh controller holding it.
        AdController.init(Configs.get(), this);
        Frame.setupScreenSize(this);
        ratePopup = new AppRatePopup(this);

        viewPager = findViewById(R.id.container);
        // With swiping off, pages change only through openFrame and onBackPressed.
        viewPager.setPagingEnabled(false);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
    }

    public AppRatePopup getRatePopup() {
        return ratePopup;
    }

    public void openFrame(int framePosition) {
        // frameFragment may have been replaced by instantiateItem, so this targets the fragment
        // the pager actually shows.
        viewPagerAdapter.frameFragment.setFramePosition(framePosition);
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() != 1) { // in main
            super.onBackPressed();
            return;
        }
        // A false return means the fragment did not consume back, so the pager returns to the
        // list.
        if (!viewPagerAdapter.frameFragment.onBackPressed()) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Fragment getCurrentFragment() {
        // getItem returns the stored field rather than creating a fragment, so this is the
        // instance on screen.
        return viewPagerAdapter.getItem(viewPager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (getCurrentFragment() != null) {
            getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private static class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private static final int PAGE_COUNT = 2;

        /**
         * Both fragments are created once and kept, so getItem returns the same instances every
         * time, until instantiateItem takes restored ones.
         */
        private FrameListFragment mainFragment = FrameListFragment.newInstance();
        private SingleFrameFragment frameFragment = SingleFrameFragment.newInstance(0);

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0: return mainFragment;
                case 1: return frameFragment;
                // The pager asks only for indexes below getCount, that is 0 and 1.
                default: return null;
            }
        }

        /**
         * A recreated activity's pager restores its saved fragments instead of calling getItem, so
         * the fields take the fragments that the pager shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            // The superclass restores a saved fragment for this index or else calls getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, index);
            if (index == 0) {
                mainFragment = (FrameListFragment) fragment;
            } else {
                frameFragment = (SingleFrameFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

}
