/*
 * Drawer activity that keeps one fragment per target in a single container and switches between
 * them by hiding and showing, so each screen keeps its state. A menu item either maps to a target,
 * handled by triggerTargetAction, or to an activity that is started instead. On first creation it
 * picks the start target and may show the campus alert; after recreation it restores only the name
 * of the shown target. showFragment layers factory-built fragments over the current screen on the
 * back stack, and triggerTargetAction clears that stack before switching.
 */
package com.evmetia.medinav3.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.launch.AlertMessageManager;
import com.evmetia.medinav3.settings.ReportIssueActivity;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.medinav3.ui.config.UiConfigGeneral;
import com.evmetia.medinav3.utils.WebViewDialogFragment;
import com.evmetia.medinav3.walkthrough.WalkthroughActivity;
import com.evmetia.sdk.core.model.Venue;
import com.google.android.material.navigation.NavigationView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The wayfinding module's home: a drawer of its screens (directory, campus list, ...) over the
 * shown screen. Targets name the screens; the first one comes from the "initialTarget" extra or the
 * UI configuration. A campus alert of the UI configuration shows once per campus.
 */
public class MainDrawerActivity extends BaseLocationAwareActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = MainDrawerActivity.class.getSimpleName();
    /**
     * Target strings double as fragment tags in the container, so each target's fragment can be
     * found again by name.
     */
    public static final String TARGET_DIRECTORY = "didPressDirectory";
    public static final String TARGET_CAMPUS_LOCATIONS = "didPressCampusLocations";
    public static final String TARGET_MAP = "didPressMap";

    /**
     * The drawer's screens by target, in menu order, with their menu items.
     */
    private static final Map<String, Class<? extends Fragment>> SCREENS = new LinkedHashMap<>();
    /**
     * Menu item ids that switch screens, mapped to their targets; an id in neither this map nor
     * MENU_SCREENS is not handled.
     */
    private static final Map<Integer, String> MENU_TARGETS = new LinkedHashMap<>();
    /**
     * The drawer's entries that open their own screens.
     */
    private static final Map<Integer, Class<? extends android.app.Activity>> MENU_SCREENS = new LinkedHashMap<>();

    static {
        // triggerTargetAction walks the screens in this insertion order when hiding the others.
        SCREENS.put(TARGET_DIRECTORY, MainDirectoryFragment.class);
        SCREENS.put(TARGET_MAP, MainInsideMapFragment.class);
        SCREENS.put(TARGET_CAMPUS_LOCATIONS, MainCampusLocationFragment.class);
        MENU_TARGETS.put(R.id.menu_drawer_directory, TARGET_DIRECTORY);
        MENU_TARGETS.put(R.id.menu_drawer_map, TARGET_MAP);
        MENU_TARGETS.put(R.id.menu_drawer_campus_locations, TARGET_CAMPUS_LOCATIONS);
        MENU_SCREENS.put(R.id.menu_drawer_report_issue, ReportIssueActivity.class);
        MENU_SCREENS.put(R.id.menu_drawer_walkthrough, WalkthroughActivity.class);
    }

    private DrawerLayout drawerLayout;
    private String shownTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar_main_drawer);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout_main);
        // The toggle links the toolbar's home button to the drawer, and syncState sets its icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_menu, R.string.close_menu);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view_main_drawer)).setNavigationItemSelectedListener(this);

        if (savedInstanceState == null) {
            // Order of precedence: a non-empty initialTarget extra, then the configuration's
            // initial target, then the directory.
            String target = getIntent().getStringExtra("initialTarget");
            UiConfigGeneral general = App.ui().getGeneral();
            if (TextUtils.isEmpty(target) && general != null) {
                target = general.getInitialTarget();
            }
            // A target that is not in SCREENS only logs an error here and leaves the container
            // empty.
            triggerTargetAction(TextUtils.isEmpty(target) ? TARGET_DIRECTORY : target, true);
            // Runs only on a fresh start, so recreating the activity does not show the alert
            // again.
            showCampusAlert(general);
        } else {
            // The fragment manager restores the fragments by itself; only the name is needed, so
            // that showFragment knows which screen to hide.
            shownTarget = savedInstanceState.getString("shownTarget");
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("shownTarget", shownTarget);
    }

    private void showCampusAlert(UiConfigGeneral general) {
        Venue venue = App.helper().getSelectedVenue();
        // Needs both a configured alert and a selected venue, and is skipped for venues that
        // AlertMessageManager already records.
        if (general == null || general.getCampusAlert() == null || venue == null || AlertMessageManager.getInstance().hasCampus(venue.getID())) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("url", general.getCampusAlert().getUrl());
        args.putString("htmlData", general.getCampusAlert().getHtmlData());
        args.putBoolean("enableContinueButton", true);
        args.putBoolean("fromDialog", true);
        WebViewDialogFragment dialog = new WebViewDialogFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), WebViewDialogFragment.TAG);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Activity entries are checked first. They close the drawer and start their activity
        // without changing the shown screen or shownTarget.
        if (MENU_SCREENS.containsKey(item.getItemId())) {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new android.content.Intent(this, MENU_SCREENS.get(item.getItemId())));
            return true;
        }
        String target = MENU_TARGETS.get(item.getItemId());
        if (target == null) {
            // Returning false tells the NavigationView the item was not handled, so it is not
            // shown as selected.
            return false;
        }
        triggerTargetAction(target, true);
        return true;
    }

    /**
     * Shows the target's screen, keeping the others, and closes the drawer when asked.
     */
    public void triggerTargetAction(String target, boolean closeMenu) {
        // An unknown target is logged and ignored, leaving the current screen and the back stack
        // as they are.
        Class<? extends Fragment> screen = SCREENS.get(target);
        if (screen == null) {
            Log.e(TAG, "Unknown target " + target);
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // Pops every back-stack entry, including fragments added by showFragment, right away, so
        // the transaction below deals only with the drawer screens.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction();
        // Every other screen already added is hidden, so at most one drawer screen stays visible;
        // screens not created yet are skipped.
        for (String other : SCREENS.keySet()) {
            Fragment shown = manager.findFragmentByTag(other);
            if (shown != null && !other.equals(target)) {
                transaction.hide(shown);
            }
        }
        Fragment fragment = manager.findFragmentByTag(target);
        // A screen created earlier is shown again with its state kept. Otherwise it is created
        // once through its no-argument constructor and tagged with the target.
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            try {
                fragment = screen.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A screen class without an accessible no-argument constructor fails here with an
                // unchecked exception.
                throw new IllegalStateException(e);
            }
            transaction.add(R.id.main_drawer_container, fragment, target);
        }
        // Synchronous, so the fragment is attached before onShow is called below.
        transaction.commitNow();
        shownTarget = target;
        // onShow is called on every switch, including when an existing screen is shown again
        // rather than created.
        if (fragment instanceof BaseAppFragment) {
            ((BaseAppFragment) fragment).onShow();
        }
        if (closeMenu) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Shows the factory's fragment above the current screen; Back returns to the screen.
     */
    public void showFragment(String factoryTag, Bundle arguments) {
        // Example: the fragment built for factoryTag is added with that tag and back-stack name;
        // pressing Back pops it, and the hidden screen reappears.
        Fragment fragment = (Fragment) App.factory().build(factoryTag);
        if (fragment == null) {
            Log.e(TAG, "No fragment for " + factoryTag);
            return;
        }
        fragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A null shownTarget, as after an unknown start target, means nothing is hidden.
        Fragment shown = shownTarget == null ? null : getSupportFragmentManager().findFragmentByTag(shownTarget);
        if (shown != null) {
            transaction.hide(shown);
        }
        // commit rather than commitNow, because commitNow refuses transactions added to the back
        // stack; the change is applied on a later pass of the main loop.
        transaction.add(R.id.main_drawer_container, fragment, factoryTag).addToBackStack(factoryTag).commit();
    }
}
