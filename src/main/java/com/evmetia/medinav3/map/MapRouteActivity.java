/*
 * Shows a RouteEx one leg at a time. onCreate builds the option tiles and reads the route and
 * starting leg index from the intent; showRoute stores the route, and showLeg renders the leg
 * title, the next-leg button and the step rows. Indoor legs show their stored steps on the inside
 * map. Outdoor legs show their stored steps first, then replace them with steps parsed from the
 * directions result once the map fragment calculates it. Choosing a mode rebuilds the route with
 * that mode on outdoor legs only, and the edit tile round-trips through EditRouteActivity, whose
 * result replaces the route.
 */
package com.evmetia.medinav3.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.model.RouteStep;
import com.evmetia.sdk.map.utils.GoogleDirectionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The route screen: one leg of the route at a time on the mixed map with its steps, the options
 * (transport mode, edit route) and the next leg. An outdoor leg's steps come from the directions
 * service.
 */
public class MapRouteActivity extends BaseLocationAwareActivity implements RouteOptionTile.OnClickListener {
    /**
     * Request code matched in onActivityResult to take back the edited route.
     */
    public static final int REQUEST_EDIT_ROUTE = 2001;

    /**
     * Replaced as a whole by showRoute and not edited in place, which is why a mode change builds
     * a new RouteEx.
     */
    private RouteEx route;
    /**
     * Index of the leg on screen; the next-leg button reads it, and a mode change reuses it when
     * the route is redrawn.
     */
    private int legIndex;
    private LinearLayout steps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_route);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_route));
        setActionBarTitle(getIntent().getStringExtra("profileName"));
        steps = findViewById(R.id.layoutRouteSteps);
        // Without the extra, the map fragment keeps whatever mode it starts in.
        if (getIntent().hasExtra("mapMode")) {
            getMapFragment().setMapMode(getIntent().getStringExtra("mapMode"));
        }
        RecyclerView options = findViewById(R.id.recyclerRouteOptions);
        options.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Each tile's action string is what onClick branches on: the three transport values become
        // the outdoor legs' mode, while "edit" opens the editor.
        RouteOptionTilesAdapter adapter = new RouteOptionTilesAdapter(Arrays.asList(
                new RouteOptionTile(R.drawable.ic_directions_walk, R.string.walk, "walking"),
                new RouteOptionTile(R.drawable.ic_directions_car, R.string.drive, "driving"),
                new RouteOptionTile(R.drawable.ic_directions_transit, R.string.transit, "transit"),
                new RouteOptionTile(R.drawable.ic_edit_route, R.string.edit_route, "edit")));
        adapter.setOnOptionTileListener(this);
        options.setAdapter(adapter);
        // Overshooting is harmless, because showLeg clamps the index to the last leg.
        findViewById(R.id.btnRouteNextLeg).setOnClickListener(v -> showLeg(legIndex + 1));
        showRoute((RouteEx) getIntent().getSerializableExtra("route"), getIntent().getIntExtra("routeLegIndex", 0));
    }

    public MixedMapFragment getMapFragment() {
        return (MixedMapFragment) getSupportFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
    }

    private void showRoute(RouteEx newRoute, int index) {
        route = newRoute;
        showLeg(index);
    }

    private void showLeg(int index) {
        // Clamps to the last leg: with 3 legs, an index of 5 becomes 2 and the title reads "3/3".
        legIndex = Math.min(index, route.getLegList().size() - 1);
        final RouteLeg leg = route.getLegList().get(legIndex);
        String where = leg.isOutdoor() ? getString(R.string.outdoor) : leg.getVenue().getName();
        ((TextView) findViewById(R.id.txtRouteLegTitle)).setText(String.format(Locale.getDefault(), "%d/%d  %s · %s",
                legIndex + 1, route.getLegList().size(), where, leg.getModalityType()));
        // Visible only while another leg follows: with 3 legs it shows at index 0 and 1 and is
        // gone at 2.
        findViewById(R.id.btnRouteNextLeg).setVisibility(legIndex + 1 < route.getLegList().size() ? View.VISIBLE : View.GONE);
        // Stored steps are shown at once; for an outdoor leg, the directions callback later
        // replaces them.
        showSteps(leg.getSteps());
        if (leg.isOutdoor()) {
            getMapFragment().outsideMapRouteLegCalculate(leg, result -> {
                showSteps(stepsOf(result));
                // The step list is updated even when the outside map is not ready; only the
                // drawing on the map waits for readiness.
                if (getMapFragment().outsideMapIsReady()) {
                    getMapFragment().outsideMapShow();
                    getMapFragment().outsideMapLegDisplayDirectionResult(result, false);
                }
            });
        } else if (getMapFragment().insideIsMapReady()) {
            getMapFragment().insideMapShow();
        }
    }

    /**
     * Turns each directions leg's "steps" array into RouteSteps: HTML is stripped from the
     * instruction, the start location becomes a coordinate when present, and the distance comes
     * from its "value" field, or 0 when absent. Every step gets GO_STRAIGHT, since no maneuver is
     * read from the JSON.
     */
    private static List<RouteStep> stepsOf(GoogleDirectionHelper.DirectionResult result) {
        List<RouteStep> list = new ArrayList<>();
        for (JSONObject leg : result.getRouteLegs()) {
            JSONArray legSteps = leg.optJSONArray("steps");
            // A leg without a steps array adds nothing instead of failing.
            for (int i = 0; legSteps != null && i < legSteps.length(); i++) {
                JSONObject step = legSteps.optJSONObject(i);
                JSONObject start = step.optJSONObject("start_location");
                LocationCoordinate location = start == null ? null : new LocationCoordinate(start.optDouble("lat"), start.optDouble("lng"));
                JSONObject distance = step.optJSONObject("distance");
                list.add(new RouteStep(ManeuverTypeEnum.GO_STRAIGHT, Html.fromHtml(step.optString("html_instructions")).toString(), location,
                        distance == null ? 0 : distance.optDouble("value")));
            }
        }
        return list;
    }

    private void showSteps(List<RouteStep> routeSteps) {
        // Clears the previous rows, so repeated calls such as the outdoor refresh never stack
        // rows.
        steps.removeAllViews();
        for (RouteStep step : routeSteps) {
            View row = getLayoutInflater().inflate(R.layout.item_route_step, steps, false);
            ((ImageView) row.findViewById(R.id.imgRouteStep)).setImageResource(getMapFragment().insideMapGetManeuverIcon(step));
            ((TextView) row.findViewById(R.id.txtRouteStep)).setText(step.getInstruction());
            steps.addView(row);
        }
    }

    @Override
    public void onClick(RouteOptionTile tile, int position) {
        // The edit tile starts the editor and returns without touching the current route; the
        // result arrives in onActivityResult.
        if ("edit".equals(tile.getAction())) {
            Intent edit = new Intent(this, EditRouteActivity.class);
            edit.putExtra("route", route);
            // Forwarded from this screen's own intent, so it is null unless the starter supplied
            // it.
            edit.putExtra("destinationStaff", getIntent().getSerializableExtra("destinationStaff"));
            startActivityForResult(edit, REQUEST_EDIT_ROUTE);
            return;
        }
        // Indoor legs are reused as they are, outdoor legs are copied with the chosen mode, and
        // the same leg index is shown again.
        RouteEx changed = new RouteEx();
        for (RouteLeg leg : route.getLegList()) {
            changed.getLegList().add(!leg.isOutdoor() ? leg : withMode(leg, tile.getAction()));
        }
        showRoute(changed, legIndex);
    }

    /**
     * Copies every field except the mode into a new leg and adds the old steps to the new leg's
     * own list, so the original leg's step list is not modified.
     */
    private static RouteLeg withMode(RouteLeg leg, String mode) {
        RouteLeg changed = new RouteLeg(leg.getCampusId(), leg.getVenue(), leg.getStart(), leg.getStartMapId(), leg.getDestination(),
                leg.getDestinationMapId(), mode, leg.getWaypointList());
        changed.getSteps().addAll(leg.getSteps());
        return changed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or empty result leaves the current route on screen.
        if (requestCode == REQUEST_EDIT_ROUTE && resultCode == RESULT_OK && data != null) {
            showRoute((RouteEx) data.getSerializableExtra("route"), data.getIntExtra("routeLegIndex", 0));
        }
    }

    @Override
    public void onLocationChanged(LocationCoordinate location) {
        super.onLocationChanged(location);
        // Only fixes with a layer index move the indoor position, and only once the inside map is
        // ready.
        if (getMapFragment().insideIsMapReady() && location.hasLayerIndex()) {
            getMapFragment().insideMapUpdateMyLocation(location);
        }
    }
}
