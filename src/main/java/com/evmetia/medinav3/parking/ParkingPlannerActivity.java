/*
 * Lists the garages of the selected venue by name and shows where the car is saved, refreshing
 * that text on every resume. onCreate inflates its own layout into the container's root view
 * instead of using a fragment. It loads the garages once, in the same order as the adapter's
 * names, and handles a pick by either returning the garage or opening its profile.
 */
package com.evmetia.medinav3.parking;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parking planner: where the car is saved, a way to save it, and the venue's garages. Started
 * for a result ("passBack"), a pick returns the garage as "selectedPlace"; otherwise it opens the
 * garage's profile.
 */
public class ParkingPlannerActivity extends ContainerActivity {
    /**
     * Kept in the same order as the names given to the ArrayAdapter, so a tapped position indexes
     * it directly.
     */
    private final List<Place> garages = new ArrayList<>();

    @Override
    protected Fragment createFragment(Bundle bundle) {
        // No fragment is made; the screen's views are inflated into the root view in onCreate
        // instead.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.parking));
        getLayoutInflater().inflate(R.layout.activity_parking_planner, (android.view.ViewGroup) getRootView(), true);
        // fromDirectory is passed through unchanged and defaults to false.
        findViewById(R.id.btnParkingPlannerSaveCar).setOnClickListener(v -> startActivity(new Intent(this, SaveMyCarActivity.class)
                .putExtra("fromDirectory", getIntent().getBooleanExtra("fromDirectory", false))));
        // Loaded only in onCreate, so garages that change afterwards appear only when the screen
        // is created again.
        garages.addAll(new MapDao(App.helper().getSelectedMapId()).getPlacesInVenueByLocationType(App.helper().getSelectedVenue().getID(),
                Collections.singletonList(PlaceLocationType.CarGarage)));
        List<String> names = new ArrayList<>();
        for (Place garage : garages) {
            names.add(garage.getName());
        }
        ListView list = findViewById(R.id.listParkingPlannerGarages);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Place garage = garages.get(position);
            if (getIntent().getBooleanExtra("passBack", false)) {
                setResult(RESULT_OK, new Intent().putExtra("selectedPlace", garage));
                finish();
            } else {
                // The inside map mode makes the garage's profile open on the inside map.
                startActivity(new Intent(this, App.factory().get(BaseClassFactory.CLASS_PARKING_PLACE_PROFILE_ACTIVITY))
                        .putExtra("place", garage).putExtra("mapMode", MixedMapFragment.MAP_MODE_INSIDE));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate, so returning from SaveMyCarActivity shows the
        // newly saved place.
        Place saved = ParkingUtils.getSavedCarPlace();
        ((TextView) findViewById(R.id.txtParkingPlannerSavedCar)).setText(saved == null ? getString(R.string.no_saved_car)
                : getString(R.string.car_saved_at, saved.getName()));
    }
}
