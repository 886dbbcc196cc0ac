/*
 * Loads a venue's staff members from the staff database through DbHelper and works out where each
 * of them works. staff runs one SELECT with a caller-supplied WHERE clause and returns the rows
 * sorted by last name. getStaffLocations turns a parsed Config into places looked up on the
 * currently selected map and venue. getStaffPlacesInVenue ties the two together: it attaches
 * locations to each member and keeps one place per member.
 */
package com.evmetia.medinav3.data.staff.dao;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.StaffLocation;
import com.evmetia.medinav3.data.staff.model.StaffPlace;
import com.evmetia.medinav3.data.staff.model.config.Config;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.utils.DbHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the staff database (medinav3-staff.db); their places come from the selected map.
 */
public class StaffDao {
    public static final String DATABASE = "medinav3-staff.db";
    private final DbHelper db;

    /**
     * Opens the database file named DATABASE through the app's factory.
     */
    public StaffDao() {
        this(App.factory().buildDbHelper(App.get(), DATABASE));
    }

    public StaffDao(DbHelper db) {
        this.db = db;
    }

    public Staff getStaffByVenueAndId(int venueId, int staffId) {
        List<Staff> staff = staff("WHERE venue_id = ? AND id = ?", new String[]{String.valueOf(venueId), String.valueOf(staffId)});
        // Null when no row matches the venue and id pair.
        return staff.isEmpty() ? null : staff.get(0);
    }

    /**
     * The places of the configuration that the selected venue has.
     */
    public List<StaffLocation> getStaffLocations(Config config) {
        List<StaffLocation> locations = new ArrayList<>();
        // A missing config, or one without locations, gives an empty list rather than null.
        if (config == null || config.getLocations() == null) {
            return locations;
        }
        // Places are looked up on the selected map and venue, not on the staff member's own venue,
        // so a venue must be selected before this runs.
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        Integer venueId = App.helper().getSelectedVenue().getID();
        for (Config.Location location : config.getLocations()) {
            Place place = mapDao.getPlaceInVenueByMapId(venueId, location.getPlaceMapId());
            // Entries whose placeMapId is not found on that map are dropped without notice.
            if (place != null) {
                locations.add(new StaffLocation(place, location.isPrimary()));
            }
        }
        return locations;
    }

    /**
     * The venue's staff, each at their primary place (else their first).
     */
    public List<StaffPlace> getStaffPlacesInVenue(int venueId) {
        List<StaffPlace> places = new ArrayList<>();
        for (Staff member : staff("WHERE venue_id = ?", new String[]{String.valueOf(venueId)})) {
            // The member's config JSON is parsed into a Config, and each call replaces the
            // member's locations.
            member.setLocations(getStaffLocations(JsonUtils.jsonToObject(new TypeToken<Config>() {}, member.getConfig())));
            // Example: locations A (not primary) and B (primary) give B. If none is primary, A,
            // the first in config order, is used; a member with no locations is skipped.
            StaffLocation location = member.getPrimaryLocation() != null ? member.getPrimaryLocation()
                    : member.getLocations().isEmpty() ? null : member.getLocations().get(0);
            if (location != null) {
                places.add(new StaffPlace(member, location.getPlace()));
            }
        }
        return places;
    }

    private List<Staff> staff(String where, String[] args) {
        final List<Staff> staff = new ArrayList<>();
        // where is joined into the SQL text, while the values go in as bound arguments. The
        // columns are read by position, in this select order.
        db.query("SELECT id, venue_id, first_name, last_name, title, config FROM staff " + where + " ORDER BY last_name", args, cursor -> {
            while (cursor.moveToNext()) {
                staff.add(new Staff(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        });
        return staff;
    }
}
