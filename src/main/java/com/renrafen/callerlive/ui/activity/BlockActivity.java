/*
 * Hosts a block screen for one phone number. The number, and whether to open the add-tag dialog,
 * come from the launching intent and are passed to a single BlockFragment inside a ViewPager. The
 * back button and the title both close the screen.
 */
package com.renrafen.callerlive.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.ui.fragment.BlockFragment;

public class BlockActivity extends BaseActivity implements View.OnClickListener{

    private String phoneNumber;
    private boolean showAddTagDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);
        setFullScreenAndStatusBarImmersiveMode();

        // Missing extras leave the dialog flag false and the phone number null, and both are
        // passed to the fragment unchanged.
        showAddTagDialog = getIntent().getBooleanExtra("showAddTagDialog", false);
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);

        mViewPager = findViewById(R.id.view_pager);
        // The adapter reads the two intent fields only when the page is created, and both are
        // already set above.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
    }

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back || id == R.id.title) {
            finish();
        }
    }
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position is ignored because getCount reports exactly one page.
            return BlockFragment.newInstance(showAddTagDialog, phoneNumber);
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
