/*
 * Hosts two pages in a pager, the frame list and a single frame screen, and moves between them.
 * The adapter creates both fragments and keeps references, so the activity can reach them
 * directly. openFrame hands the frame position to the single frame fragment before switching
 * pages, and back presses let that fragment react before the list returns. Activity results and
 * permission results go to whichever fragment the current page shows.
 */
package cards.davno.frames.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import cards.davno.frames.R;
import cards.davno.frames.model.Frame;
import cards.davno.frames.ui.base.app_rate.AppRatePopup;
import cards.davno.frames.ui.single_frame.SingleFrameFragment;

/**
 * Главная активити с навигацией по фрагментам
 */
public class MainActivity extends AppCompatActivity {

    /**
     * These indexes match the positions getItem and instantiateItem switch on; getCount returns 2,
     * so only these two pages exist.
     */
    private static final int PAGE_MAIN = 0;
    private static final int PAGE_FRAME = 1;

    private CustomViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private AppRatePopup ratePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);
        Frame.setupScreenSize(this);
        // One popup per activity, which fragments reach through getRatePopup.
        ratePopup = new AppRatePopup(this);

        viewPager = findViewById(R.id.container);
        // Page changes in this class are made by openFrame and onBackPressed through
        // setCurrentItem.
        viewPager.setPagingEnabled(false);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

    }

    public AppRatePopup getRatePopup() {
        return ratePopup;
    }

    /**
     * Обработчик перехода ко фреймам
     */
    public void openFrame(int position) {
        // The position must reach the fragment before its page is shown; it is an index into the
        // list's adapter, so tapping the third card passes 2.
        viewPagerAdapter.frameFragment.setFramePosition(position);
        viewPager.setCurrentItem(PAGE_FRAME);
    }

    @Override
    public void onBackPressed() {

        switch (viewPager.getCurrentItem()) {

            case PAGE_FRAME:
                // The fragment gets the first chance; a false return means it did not consume the
                // press, so the pager goes back to the list page.
                if (!viewPagerAdapter.frameFragment.onBackPressed()) {
                    viewPager.setCurrentItem(PAGE_MAIN);
                }
                break;

            // On the list page the activity's standard back handling runs.
            default:
                super.onBackPressed();
                break;

        }
    }

    /**
     * Both fragments are created once in the constructor, and getItem always hands back these same
     * instances, until instantiateItem takes restored ones.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private MainFragment mainFragment;
        private SingleFrameFragment frameFragment;


        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mainFragment = MainFragment.newInstance();
            frameFragment = SingleFrameFragment.newInstance(0);

        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                default:
                    return null;
                case PAGE_MAIN:
                    return mainFragment;
                case PAGE_FRAME:
                    return frameFragment;
            }
        }

        /**
         * A recreated activity's pager restores its saved fragments instead of calling getItem, so
         * the fields take the fragments that the pager shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns either a restored fragment or the one from getItem;
            // the casts assume page 0 holds a MainFragment and any other page a
            // SingleFrameFragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == PAGE_MAIN) {
                mainFragment = (MainFragment) fragment;
            } else {
                frameFragment = (SingleFrameFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // getCurrentFragment goes through getItem, so it returns the adapter's stored instance for
        // the current page; a null result falls back to the activity's own handling.
        if(getCurrentFragment() != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Fragment getCurrentFragment() {
        return viewPagerAdapter.getItem(viewPager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if(getCurrentFragment() != null) {
            getCurrentFragment().onRequestPermissionsResult(requestCode, permissions , grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
