/*
 * Shows the UI configuration's walkthrough pages in a swipeable pager, one fragment per page.
 * onCreate reads the page list once, and both getCount and getItem index into it, so pager
 * positions 0 to size-1 map directly to pages. Every page fragment gets the same listener, which
 * opens a URL in whatever app handles ACTION_VIEW.
 */
package com.evmetia.medinav3.walkthrough;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.config.walkthrough.UiConfigPage;

import java.util.List;

/**
 * The walkthrough: the UI configuration's pages in a pager; learn-more opens the page's URL.
 */
public class WalkthroughActivity extends AppCompatActivity {

    public interface OnLearnMoreButtonClickListener {
        void onLearnMoreButtonClick(String url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        final List<UiConfigPage> pages = App.ui().getWalkthroughPages();
        // One listener instance is shared by all pages, and it captures this activity to start the
        // view intent.
        final OnLearnMoreButtonClickListener learnMore = url -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        ViewPager pager = findViewById(R.id.walkthroughPager);
        // The state adapter may destroy off-screen fragments and rebuild them through getItem, and
        // with this behavior only the visible page reaches the resumed state.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return WalkthroughSlidePageFragment.newInstance(pages.get(position), learnMore);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
    }
}
