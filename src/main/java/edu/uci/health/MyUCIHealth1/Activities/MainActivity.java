/*
 * Home screen: brand logo and background, a swipeable pager of button pages with dot indicators, a
 * web feed at the bottom, and a side menu built from the brand configuration. onCreate builds the
 * pages, layout tweaks and menu. onStart then checks connectivity and either sends the user to
 * NoInternetActivity or loads the feed into the web view fragment until it reports loaded. Button
 * and menu taps go through the base class's ButtonTapped, and feed links opened in a new window go
 * to OpenPage. The pager adapter serves pages from the static buttonFragments list, which onCreate
 * fills and the adapter updates as fragments are instantiated.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import edu.uci.health.MyUCIHealth1.Fragments.ButtonFragment;
import edu.uci.health.MyUCIHealth1.Fragments.WebViewFragment;
import edu.uci.health.MyUCIHealth1.MHApplication;
import edu.uci.health.MyUCIHealth1.MHConfiguration;
import edu.uci.health.MyUCIHealth1.R;

import java.util.ArrayList;

public class MainActivity extends MHActivity implements WebViewFragment.OnFragmentInteractionListener, ButtonFragment.OnFragmentInteractionListener, WebViewFragment.WebViewListener {

    /**
     * Pager pages: index 0 holds the main buttons, and later entries hold the extra buttons in
     * groups of up to six. Rebuilt on every onCreate and shared with the adapter.
     */
    private static ArrayList<ButtonFragment> buttonFragments;



    /**
     * Request code of the no-connection screen started from onStart.
     */
    private static final int kRequestCodeActivityNoInternet = 9126;

    private static int kMaxHeightButtonFragment = 300;

    private DrawerLayout mDrawerLayout;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;



    /**
     * Looked up from the layout in onCreate; onStart reads its wasLoaded flag, so it depends on
     * onCreate having run first.
     */
    private WebViewFragment webViewFragment;



    @Override
    protected void onStart() {
        super.onStart();

        // On Start Check if there is an internet connection, if not go to NoInternet Screen.

        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Both a missing active network and one that is not fully connected count as offline.
        if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            Intent intent = new Intent(getApplicationContext(), NoInternetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, kRequestCodeActivityNoInternet);
        } else if (!webViewFragment.wasLoaded) {
            // if connected and not loaded yet, load page
            loadBottomFeed();

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        View mainlayout = findViewById(R.id.mainlayout);

        // An optional background image is resolved by its configured drawable name. The gradient
        // is then set on the root view, not on this layout.
        if(MHApplication.brandConfiguration.backgroundImage != null) {
            int mlbackG = getResources().getIdentifier(MHApplication.brandConfiguration.backgroundImage,"drawable",getPackageName());
            mainlayout.setBackground(getResources().getDrawable(mlbackG,null));
        }
        CreateGradient(mainlayout.getRootView());

        ImageView logoimage = findViewById(R.id.imagelogo);

        // The logo drawable is resolved by its configured resource name in this package.
        int id = getResources().getIdentifier(MHApplication.brandConfiguration.logoImage,"drawable",getPackageName());

        logoimage.setImageDrawable(getResources().getDrawable(id,null));



        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open the side menu; only the hamburger icon opens it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);

        buttonFragments = new ArrayList<>();

        // Put the main buttons on the first pager element
        ButtonFragment bf0 = new ButtonFragment();
        // Cloned so the page holds its own array rather than the configuration's.
        bf0.buttons = MHApplication.brandConfiguration.mainButtons.clone();
        buttonFragments.add(bf0);

        // add the extra buttons in batches of 6
        ArrayList<MHConfiguration.MHButton> buttons = new ArrayList<>();
        MHConfiguration.MHButton button;
        // Collects the extra buttons and emits a page whenever six are gathered or the last button
        // is reached. For example, 14 extra buttons give pages of 6, 6 and 2, so 4 pages counting
        // the main one; with no extra buttons only the main page exists.
        for(int i = 0; i < MHApplication.brandConfiguration.extraButtons.length; ++i) {
            // add on button to pager list, and check if we need to create a new ButtonFragment with buttons
            button = MHApplication.brandConfiguration.extraButtons[i];
            buttons.add(button);
            if (buttons.size() == 6 || i + 1 == MHApplication.brandConfiguration.extraButtons.length) {
                // if the batch is full or this is the last button, create new button fragment
                ButtonFragment buttonFragment = new ButtonFragment();
                buttonFragment.buttons = new MHConfiguration.MHButton[buttons.size()];
                // toArray fills the pre-sized array and returns it, because the array has exactly
                // enough room.
                buttonFragment.buttons = buttons.toArray(buttonFragment.buttons);
                buttonFragments.add(buttonFragment);

                // create new button list
                buttons = new ArrayList<>();
            }
        }


        mPager = findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        TabLayout tablayout = findViewById(R.id.pager_tablayout);
        tablayout.setupWithViewPager(mPager, true);



        ConstraintLayout.LayoutParams pagerparams = (ConstraintLayout.LayoutParams) mPager.getLayoutParams();


        // On low-resolution devices the pager's top margin is 5 dp turned into pixels and rounded
        // up: density 1.5 gives 7.5, so 8 px.
        if (MHApplication.isLowResolution) {
            pagerparams.topMargin = (int)Math.ceil(5 * MHApplication.logicalDensity);
        }

        // With only the main page there is nothing to swipe. The dots are hidden but still take
        // their space as INVISIBLE, and the pager's bottom is constrained to the top of the web
        // feed.
        if (buttonFragments.size() == 1) {
            tablayout.setVisibility(View.INVISIBLE);
            pagerparams.bottomToTop = webViewFragment.getId();
        }


        mPager.setLayoutParams(pagerparams);

        if (MHApplication.isLowResolution) {
            ViewGroup.LayoutParams wvparams = webViewFragment.getView()
                    .getLayoutParams();
            // Shrinks the web feed to 200 dp in pixels, for example 300 px at density 1.5.
            wvparams.height = (int)Math.ceil(200 * MHApplication.logicalDensity);
            webViewFragment.getView().setLayoutParams(wvparams);

        }


        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setItemTextColor(ColorStateList.valueOf(Color.WHITE));
        navigationView.setBackgroundColor(Color.parseColor(MHApplication.brandConfiguration.sideMenuBackgroundColor));
        TextView version = navigationView.findViewById(R.id.nav_footer_version);
        version.setText("version "+ MHApplication.version);

        // add buttons to navigation view
        final Menu menu = navigationView.getMenu();
        for (int i = 0; i < MHApplication.brandConfiguration.sideMenuButtons.length; ++i) {
            final MHConfiguration.MHButton btn = MHApplication.brandConfiguration.sideMenuButtons[i];
            // Group, item id and order all equal the index, so items appear in configuration
            // order.
            MenuItem mi = menu.add(i, i , i, btn.title);
            // Each listener captures its own btn. A tap vibrates for 30 ms, closes the drawer,
            // then routes the button like any other.
            mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Vibrator v = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                    v.vibrate(30);
                    mDrawerLayout.closeDrawers();
                    ButtonTapped(btn);
                    return true;
                }
            });

        }


        ImageView hamburger = findViewById(R.id.imagehamburger);
        hamburger.setClickable(true);
        hamburger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Vibrator v2 = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
                v2.vibrate(30);
                // Opens the drawer from the end edge, which is the right edge in left-to-right
                // layouts.
                mDrawerLayout.openDrawer(GravityCompat.END);
            }
        });

    }

    /**
     * Loads the configured front page feed into the bottom web view with the brand's injectJS
     * setting.
     */
    private void loadBottomFeed() {
        webViewFragment.loadUrl(MHApplication.brandConfiguration.urlFrontPageFeed, false, MHApplication.brandConfiguration.injectJS);
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onOpenLinkNewWindow(String source, String title) {
        // Links the feed opens in a new window go full screen into WebPageActivity.
        OpenPage(source, title);
    }

    @Override
    public void onOpenLinkCustomScheme(String source) {

    }

    @Override
    public void onPageFinished(WebView view) {

    }


    /**
     * Serves the static buttonFragments list as pages; only the page on screen is resumed.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return buttonFragments.get(position);
        }

        @Override
        public int getCount() {
            return buttonFragments.size();
        }

        /**
         * After state is restored, the parent can return a fragment the framework rebuilt instead
         * of the list entry. Copying the buttons onto it and storing it back keeps the list in
         * step with the pages shown.
         */
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ButtonFragment bf = (ButtonFragment)super.instantiateItem(container, position);
            bf.buttons = buttonFragments.get(position).buttons;
            buttonFragments.set(position, bf);
            return bf;
        }

    }

}
