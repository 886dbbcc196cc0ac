/*
 * Lets the user pick a meeting point, either the current location (the default) or a place chosen
 * in the search activity. The user then gives a name in the username activity. Both activities
 * report back through onActivityResult. selectedMode and selectedPlace keep the choice between
 * these callbacks, and a tinted checkmark marks the active button. When the name returns, a share
 * title and a deep link URL are built and passed to the app's deep link handler.
 */
package com.evmetia.medinav3.meetme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.Medinav;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class MeetMeMainFragment extends BaseAppFragment {

    private static final int MODE_CURRENT_LOCATION = 1;
    private static final int MODE_SELECT_LOCATION = 2;

    private Button btnMeetMeCurrentLocation, btnMeetMeSelectLocation;
    /**
     * Set to MODE_CURRENT_LOCATION in initViews, so continuing without touching either button uses
     * the current location.
     */
    private int selectedMode;
    /**
     * Set only when the search activity returns a place; it is read only when the mode is
     * MODE_SELECT_LOCATION.
     */
    private Place selectedPlace;

    /**
     * These codes tell the place result and the name result apart in onActivityResult.
     */
    private static final int REQUEST_PLACE = 100, REQUEST_NAME = 101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meetme_main, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        btnMeetMeCurrentLocation = view.findViewById(R.id.btnMeetMeCurrentLocation);
        btnMeetMeCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is refused only when both location sources return null; a fix from
                // either one is enough to switch.
                if (LocationUtils.getLastLocation(getActivity()) == null && LocationUtils.getLastLocationFromAndroidProvider() == null) {
                    Toast.makeText(App.get(), getString(R.string.unable_to_locate_you), Toast.LENGTH_SHORT).show();
                } else {
                    activateButton(btnMeetMeCurrentLocation);
                    deactivateButton(btnMeetMeSelectLocation);
                    selectedMode = MODE_CURRENT_LOCATION;
                }
            }
        });

        btnMeetMeSelectLocation = view.findViewById(R.id.btnMeetMeSelectLocation);
        btnMeetMeSelectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                searchIntent.putExtra("groupCategories", true);
                searchIntent.putExtra("passBack", true);
                // The distance extras are sent only when getLastLocation with the extra true
                // argument returns a location.
                if (LocationUtils.getLastLocation(getActivity(), true) != null) {
                    searchIntent.putExtra("showDistance", true);
                    searchIntent.putExtra("orderByDistance", true);
                    // The list is cast so it can travel as a serializable extra.
                    searchIntent.putExtra("placeTypesWithDistance", (Serializable) App.helper().getNearestMeCategories());
                }
                startActivityForResult(searchIntent, REQUEST_PLACE);
            }
        });

        Button btnMeetMeContinue = view.findViewById(R.id.btnMeetMeContinue);
        btnMeetMeContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two known mode values lead on to the name screen; any other value shows
                // the select-a-location toast.
                if (selectedMode == MODE_SELECT_LOCATION || selectedMode == MODE_CURRENT_LOCATION) {
                    Intent userNameIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_MEETME_USERNAME_ACTIVITY));
                    startActivityForResult(userNameIntent, REQUEST_NAME);
                } else {
                    Toast.makeText(App.get(), getString(R.string.please_select_a_location), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The current-location button starts checked without the availability test its click
        // handler makes.
        activateButton(btnMeetMeCurrentLocation);
        selectedMode = MODE_CURRENT_LOCATION;

    }

    private void deactivateButton(Button btn) {
        // Clearing every compound drawable removes the checkmark.
        btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void activateButton(Button btn) {
        // Wrapping the drawable lets DrawableCompat apply the tint on every supported API level.
        Drawable checkDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.checkmark, null));
        DrawableCompat.setTint(checkDrawable, getResources().getColor(R.color.app_color_btn_permissions));
        btn.setCompoundDrawablesWithIntrinsicBounds(checkDrawable, null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data are ignored, with no toast.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_PLACE:
                    Place place = (Place) data.getSerializableExtra("selectedPlace");
                    // A null place shows a toast and keeps the current mode and place.
                    if (place != null) {
                        selectedPlace = place;
                        activateButton(btnMeetMeSelectLocation);
                        deactivateButton(btnMeetMeCurrentLocation);
                        // The button now shows the chosen place's name in place of its own text.
                        btnMeetMeSelectLocation.setText(selectedPlace.getName());
                        selectedMode = MODE_SELECT_LOCATION;
                    } else {
                        Toast.makeText(App.get(), getString(R.string.location_information_not_available), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_NAME:
                    String selectedUserNameTemp = data.getStringExtra("selectedUsername");
                    // A null or empty name falls back to the meet_me_here string.
                    String selectedUserName = TextUtils.isEmpty(selectedUserNameTemp) ? getString(R.string.meet_me_here) : selectedUserNameTemp;
                    try {
                        // URLEncoder turns spaces into '+', so they are changed to %20. For
                        // example, " Ann Lee " is trimmed to "Ann Lee", encoded to "Ann+Lee", and
                        // becomes "Ann%20Lee".
                        selectedUserName = URLEncoder.encode(selectedUserName.trim(), "UTF-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException uee) {
                        // On this path only spaces are escaped; all other characters are left as
                        // typed.
                        selectedUserName = selectedUserName.replace(" ", "%20");
                        Log.e(getClass().getSimpleName(), "onActivityResult: selected user name " + selectedUserName, uee);
                    }
                    String deepLinkTitle, deepLinkBody;
                    // The location is read again here rather than stored at selection, so the link
                    // carries the position at the moment the name comes back.
                    if (selectedMode == MODE_CURRENT_LOCATION) {
                        LocationCoordinate lastLocation = LocationUtils.getLastLocation(getActivity());
                        if (lastLocation == null) {
                            lastLocation = LocationUtils.getLastLocationFromAndroidProvider();
                        }
                        if (lastLocation == null) {
                            Toast.makeText(App.get(), getString(R.string.unable_to_locate_you), Toast.LENGTH_SHORT).show();
                            // With no location at all, the flow stops here and the handler is not
                            // called.
                            return;
                        }
                        // The title follows the device locale. In the body, dest_lla is latitude,
                        // longitude and altitude: %f gives six decimals and %.1f gives one, so
                        // 51.5, -0.12 and 10 become 51.500000,-0.120000,10.0.
                        deepLinkTitle = String.format(Locale.getDefault(), "%s!", getString(R.string.meet_me));
                        // Locale.US keeps '.' as decimal separator, since ',' separates the coordinates
                        deepLinkBody = String.format(Locale.US, "%s/?app_name=%s&device_type=android&type=meetme&venue_map_id=%d&dest_lla=%f,%f,%.1f&profile_name=%s",
                                "https://deeplinks.example/meetme", getString(R.string.deep_links_scheme), App.helper().getSelectedVenue().getMapID(), lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude(), selectedUserName);
                    } else {
                        // selectedPlace is set whenever the mode is MODE_SELECT_LOCATION. Here the
                        // link uses type=map and the place's map id in place of coordinates.
                        deepLinkTitle = String.format(Locale.getDefault(), "%s %s", getString(R.string.meet_me_at), selectedPlace.getName());
                        deepLinkBody = String.format(Locale.US, "%s/?app_name=%s&device_type=android&type=map&venue_map_id=%d&map_id=%s&profile_name=%s",
                                "https://deeplinks.example/map", getString(R.string.deep_links_scheme), App.helper().getSelectedVenue().getMapID(), selectedPlace.getMapID(), selectedUserName);
                    }
                    // With no handler registered, the built link is dropped silently.
                    if (Medinav.getAppDeepLinkHandler() != null) {
                        Medinav.getAppDeepLinkHandler().handleLink(getActivity(), deepLinkTitle, deepLinkBody);
                    }
                    break;
                default:
                    // An OK result for any other request code shows a generic error.
                    Toast.makeText(App.get(), getString(R.string.there_was_an_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
