/*
 * Lists the venues of the currently selected map and lets the user pick one, either by tapping its
 * card, automatically when the launcher opened this screen and exactly one venue remains, or when
 * a beacon or test location reports a venue. The venue list is one shared ArrayList that both the
 * fragment and its adapter read, so each refresh clears, refills, sorts and filters it in place
 * and then notifies the adapter. Choosing a venue goes through loadVenue, which either just
 * returns to the main screen or switches the selected map, loads the map, UI and venue
 * configuration, and then starts the main activity or recreates the current one.
 */
package com.evmetia.medinav3.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.model.Address;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.MapKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MainCampusLocationFragment extends BaseAppFragment {

    private static final String TAG = "MainCampusLocationFragment";

    /**
     * The same list instance is handed to the adapter in initViews, so the clear and addAll in
     * initVenueList change what the adapter shows without a new adapter.
     */
    private final List<Venue> venueList;
    /**
     * Set to true by loadVenue and not cleared in this class, so after one load begins, later
     * beacon or test locations no longer trigger another load.
     */
    private boolean isLoading = false;

    private boolean paramStartedFromLauncherScreen = false;

    private VenueListAdapter adapter;

    private final String PARAM_PLACE_ADDRESS_DETAILS = "select_place_address_details";


    public MainCampusLocationFragment() {
        venueList = new ArrayList<>();
        // A retained instance keeps this fragment object, with its venue list and flags, across
        // configuration changes of the host activity.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams(getArguments());
    }

    /**
     * Receives the fragment arguments, not a saved state; the flag keeps its default of false when
     * no arguments were supplied.
     */
    private void initParams(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            paramStartedFromLauncherScreen = getArguments().getBoolean("startedFromLauncherScreen", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mView = inflater.inflate(R.layout.fragment_main_campus_location, container, false);

        // initViews must run before initVenueList, because initVenueList calls
        // adapter.notifyDataSetChanged and the adapter is only created in initViews.
        initViews(mView);

        initVenueList();

        // Auto-loading needs all three conditions; for example, with two licensed venues, or with
        // debug mode on, the list is shown and the user must choose.
        if (paramStartedFromLauncherScreen && venueList.size() == 1 && !App.helper().isDebugModeEnabled()) {
            // Autoload the first map
            loadVenue(venueList.get(0));
        }

        return mView;
    }

    @Override
    public void onShow() {
        super.onShow();

        // Refreshes the list each time the fragment is shown and applies the same single-venue
        // auto-load rule as onCreateView, relying on the adapter created there.
        initVenueList();
        if (paramStartedFromLauncherScreen && venueList.size() == 1 && !App.helper().isDebugModeEnabled()) {
            // Autoload the first map
            loadVenue(venueList.get(0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseAppActivity) Objects.requireNonNull(getActivity())).setActionBarTitle(getString(R.string.campus_locations));
    }

    private void initVenueList() {
        // Get the venues of the selected map
        venueList.clear();
        final MapDao mMapDao = new MapDao(App.helper().getSelectedMapId());
        venueList.addAll(mMapDao.getVenues());

        // Sort alphabetically
        Collections.sort(venueList, new Comparator<Venue>() {
            @Override
            public int compare(Venue o1, Venue o2) {
                // String.compareTo is case-sensitive, so a name such as "Zeta" sorts before
                // "alpha".
                return o1.getName().compareTo(o2.getName());
            }
        });

        // Filter out venues that arent on the license
        Iterator<Venue> iterator = venueList.iterator();
        // Removing through the iterator is what allows entries to be dropped while walking the
        // list without a ConcurrentModificationException.
        while (iterator.hasNext()) {
            Venue venue = iterator.next();
            Log.d(TAG, "Venue: " + venue.getName());
            MapInfo mapInfo = DataKit.getMapInfoForId(venue.getMapID());
            if (mapInfo == null) {
                Log.e(TAG, "The map bundle for Venue: " + venue.getName() + " was not found on license");
                iterator.remove();
            }
        }
        // Notified only after sorting and filtering, so the adapter never shows venues that are
        // not on the license.
        adapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        adapter = new VenueListAdapter(venueList);

        // Populate the recycler view
        RecyclerView recyclerView = view.findViewById(R.id.recyclerCampusList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

    }

    private void loadVenue(Venue venue) {
        // If the venue's map is already selected and the launcher did not open this screen,
        // nothing is reloaded; otherwise the map is switched and the app state is rebuilt for it.
        isLoading = true;
        // The venue is already selected and not started from the launcher: just go back to the main screen
        if (!paramStartedFromLauncherScreen && venue.getMapID() == App.helper().getSelectedMapId()) {
            // Return to the closed menu
            if (getActivity() instanceof MainDrawerActivity) {
                ((MainDrawerActivity) getActivity()).triggerTargetAction(MainDrawerActivity.TARGET_DIRECTORY, true);
            } else {
                startMainActivity();
            }
        } else {
            // Set the venue into preferences and kick off the app restart
            if (venue.getMapID() != App.helper().getSelectedMapId()) {
                // The selected map id is written only when it differs, and it is set before the
                // map, UI and configuration below are loaded for it.
                App.helper().setSelectedMapId(venue.getMapID());
            }

            // When map info exists, its analytics id replaces the client id used for analytics, so
            // the OpenApp event logged below is attributed to the new venue's map.
            MapInfo info = MapKit.getMapInfoForId(venue.getMapID());

            if (info != null) {
                // Update the app id for analytics
                AnalyticsKit.APP_CLIENT_ID = info.getAnalyticsId();
            }

            // Load the newly targeted map
            MapKit.loadMap(App.get(), venue.getMapID());

            // Initialize the local UI
            App.ui().initLocalUi();

            // Load the venue configuration
            App.helper().loadVenueConfigurations(venue);

            AnalyticsKit.logEvent(AnalyticsEventType.OpenApp);

            // From the launcher, the main activity is started fresh; otherwise the hosting
            // activity is recreated so it is rebuilt for the newly selected map.
            if (paramStartedFromLauncherScreen) {
                // Create an intent for the next activity
                startMainActivity();
            } else {
                Objects.requireNonNull(getActivity()).recreate();
            }
        }
    }

    private void startMainActivity() {
        // The activity class comes from the app's class factory; the launcher flag and initial
        // target are passed along, and the current activity is finished so it is not left
        // underneath.
        Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_MAIN_DRAWER_ACTIVITY));
        intent.putExtra("startedFromLauncherScreen", paramStartedFromLauncherScreen);
        intent.putExtra("initialTarget", App.ui().getGeneral().getInitialTarget());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
    }

    /**
     * Network and GPS fixes are ignored; only beacon or test locations can pick a venue, and only
     * when the launcher opened this screen and no load has started yet.
     */
    public void onUpdateLocation(LocationCoordinate locationCoordinate) {
        if (LocationUtils.isNetworkLocation(locationCoordinate)) {
            return;
        }

        if (LocationUtils.isGPSLocation(locationCoordinate)) {
            return;
        }

        // Actually detect
        if (LocationUtils.isBeaconLocation(locationCoordinate) || LocationUtils.isTestLocation(locationCoordinate)) {
            // If we get a new beacon signal and didn't start from the launcher screen then it is irrelevant to handle it
            if (!isLoading && paramStartedFromLauncherScreen) {
                // A null result means the coordinate matched no venue, and the location is then
                // ignored.
                Venue venue = LocationUtils.getLocationVenue(locationCoordinate);
                if (venue != null) {
                    // Load the detected venue
                    Toast.makeText(App.get(), getString(R.string.detected, locationCoordinate.getProviderName().toUpperCase(), venue.getName()), Toast.LENGTH_SHORT).show();
                    loadVenue(venue);
                }
            }
        }
    }

    /**
     * Binds each venue to a card holding an optional map image, the name and address as HTML, and
     * a select button that calls loadVenue.
     */
    private class VenueListAdapter extends RecyclerView.Adapter<VenueListAdapter.ViewHolder> {

        private final List<Venue> venueList;

        VenueListAdapter(List<Venue> venueList) {
            this.venueList = venueList;
        }

        @Override
        public VenueListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_campus_location, parent, false);

            return new VenueListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VenueListAdapter.ViewHolder holder, int position) {
            final Venue venue = venueList.get(position);
            // Campus Map Image
            final String drawableName = String.format(Locale.getDefault(), "campus_location_%d", venue.getMapID());
            final int imgId = getResources().getIdentifier(drawableName, "drawable", App.get().getPackageName());
            // getIdentifier returns 0 when no such drawable exists, and the image view is then
            // hidden; a recycled holder shows it again for a venue with an image.
            if (imgId != 0) {
                holder.imgMainCampusLocationCampusMap.setImageDrawable(getResources().getDrawable(imgId, null));
                holder.imgMainCampusLocationCampusMap.setVisibility(View.VISIBLE);
            } else {
                holder.imgMainCampusLocationCampusMap.setVisibility(View.GONE);
            }

            // Campus Name and Address
            StringBuilder builder = new StringBuilder();
            // The venue name is bold, and a line break separates it from the address that may
            // follow.
            builder.append("<strong>").append(venue.getName()).append("</strong>");
            builder.append("<br>");

            // The address query runs on every bind, and the first address whose venue id string
            // equals the venue's ID, for example "12" for ID 12, is used.
            DbQuery query = App.helper().getQueryFromKey(PARAM_PLACE_ADDRESS_DETAILS);
            List<Address> addressList = App.helper().getAddressesFromQuery(query);
            Address address = null;

            for (Address addressItem : addressList) {
                String addressVenueId = addressItem.getVenueId();

                if (addressVenueId.equals(String.valueOf(venue.getID()))) {
                    address = addressItem;
                    break;
                }
            }

            if (address != null && !TextUtils.isEmpty(address.getConcatenatedAddress())) {
                // Html.fromHtml treats plain newlines as whitespace, so each one is turned into a
                // br tag to keep the address lines apart.
                builder.append(address.getConcatenatedAddress().replace("\n", "<br>"));
            }

            holder.txtMainCampusLocationAddress.setText(Html.fromHtml(builder.toString()));

            holder.btnMainCampusLocationSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast names the chosen venue before loadVenue starts loading it.
                    Toast.makeText(App.get(), Objects.requireNonNull(getActivity()).getString(R.string.selected_argument, venue.getName()), Toast.LENGTH_SHORT).show();
                    loadVenue(venue);
                }
            });
        }

        @Override
        public int getItemCount() {
            return venueList.size();
        }

        /**
         * Looks up the card's image, text and button once, so each later bind only updates these
         * views.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imgMainCampusLocationCampusMap;
            private final TextView txtMainCampusLocationAddress;
            private final Button btnMainCampusLocationSelect;

            ViewHolder(View itemView) {
                super(itemView);
                imgMainCampusLocationCampusMap = itemView.findViewById(R.id.imgMainCampusLocationCampusMap);
                txtMainCampusLocationAddress = itemView.findViewById(R.id.txtMainCampusLocationAddress);
                btnMainCampusLocationSelect = itemView.findViewById(R.id.btnMainCampusLocationSelect);
            }

        }
    }
}
