/*
 * Checks the app's data layer against the bundled test venue. Once
 * TestSdk.startBehindTheLicenceCheck has run, the App accessors exist and the helper resolves the
 * selected venue. Stored queries return the bundle's rows, and MapDao orders nearby places by
 * distance. Map info is returned only for licensed maps. ImageUtils reads icons back from the
 * image database. Each test starts from TestSdk.reset, and every test that reads App.helper or
 * MapDao first passes the licence check itself.
 */
package com.evmetia.medinav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.utils.ImageUtils;
import com.evmetia.sdk.TestSdk;
import com.evmetia.sdk.core.model.Address;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.map.MapKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric supplies the Android context that the SQLite helpers and the Bitmap decoding need.
 */
@RunWith(RobolectricTestRunner.class)
public class WayfindingDataTest {

    @Before
    public void setUp() {
        // Clears SDK state before each test. licensedMapsAnswerOnlyAfterTheSuccessPath depends on
        // this, since it expects no map info until the licence check has run.
        TestSdk.reset();
    }

    @Test
    public void behindTheLicenceCheckAppIsBuiltWithTheSelectedVenue() {
        // The assertions below expect this call to have built all four App accessors and to have
        // selected venue 1.
        TestSdk.startBehindTheLicenceCheck();
        assertNotNull(App.factory());
        assertNotNull(App.ui());
        assertNotNull(App.config());
        assertNotNull(App.db());
        assertEquals("UCI Medical Center", App.helper().getSelectedVenue().getName());
        assertEquals(Integer.valueOf(1), App.helper().getSelectedVenue().getID());
        // The default parking place is compared by its map ID, not by its name.
        assertEquals("GAR-P1", App.helper().getDefaultParkingPlace().getMapID());
    }

    @Test
    public void storedQueriesGiveTheBundlesRows() {
        TestSdk.startBehindTheLicenceCheck();
        // getQueryFromKey returns a DbQuery holding the SQL stored under that key. The venue
        // parameter is bound as a string, because addOrUpdateParam takes strings and DbQuery
        // decides the quoting, as DbQueryTest shows.
        DbQuery parking = App.helper().getQueryFromKey("query_parking");
        parking.addOrUpdateParam("mod_venue_id", App.helper().getSelectedVenue().getID().toString());
        List<Place> garages = App.helper().getPlacesFromQuery(parking);
        assertEquals(3, garages.size());
        assertEquals("Parking Structure 3", garages.get(0).getName());
        // Rows come back in the query's order, and the second garage is expected on layer 1.
        assertEquals(1, garages.get(1).getLocation().getLayerIndex());

        // This stored query runs with no parameters bound.
        List<Address> addresses = App.helper().getAddressesFromQuery(App.helper().getQueryFromKey("select_place_address_details"));
        assertEquals("1", addresses.get(0).getVenueId());
        // The concatenated address puts the street line and the city line on separate lines.
        assertEquals("101 The City Drive South\nOrange, CA 92868", addresses.get(0).getConcatenatedAddress());
        assertEquals("https://www.health-portal.example/patient-services", App.helper().getUrlFromQuery(App.helper().getQueryFromKey("url_patient_services")));
        // getAppUrlsFromQuery returns a map, and its appURL entry holds the app's deep link.
        assertEquals("myucihealth://mychart", App.helper().getAppUrlsFromQuery(App.helper().getQueryFromKey("app_mychart")).get("appURL"));
        // An unknown key yields null rather than an exception, so callers must check the result
        // before using it.
        assertNull(App.helper().getQueryFromKey("no_such_query"));
    }

    @Test
    public void nearestPlacesComeInOrderOfDistanceLimitedInCount() {
        TestSdk.startBehindTheLicenceCheck();
        // The DAO is bound to map 3029, the map that the success path licenses.
        MapDao dao = new MapDao(3029);
        Place radiology = dao.getPlaceInVenueByMapId(1, "R101");
        // The search starts from R101's own geographic position, so R101 must come back first, at
        // distance 0.
        LocationCoordinate here = new LocationCoordinate(radiology.getGeoLocation());
        // The arguments are venue 1, the origin, the allowed floors (only R101's floor), the
        // allowed place types and a result limit. With a limit of 2, only the two closest places
        // remain.
        List<MapDao.NearestPlaceInfo> nearest = dao.getNearestPlaceListInVenue(1, here, Collections.singletonList(radiology.getFloorID()),
                Arrays.asList(PlaceLocationType.Restroom, PlaceLocationType.Department), 2);
        assertEquals(2, nearest.size());
        assertEquals("R101", nearest.get(0).place.getMapID());
        assertEquals(0, nearest.get(0).distance, 0.01);
        assertEquals("WC1", nearest.get(1).place.getMapID());
        // Passing null for the floors searches every floor. With a limit of 5, four places come
        // back, which is checked here as size minus one equals 3.
        assertEquals(3, dao.getNearestPlaceListInVenue(1, here, null, Arrays.asList(PlaceLocationType.Restroom, PlaceLocationType.Department), 5).size() - 1);

        // The origin here is built from the scene location (getLocation) rather than the
        // geographic one, and it must still resolve to R101.
        LocationCoordinate scene = new LocationCoordinate(radiology.getLocation());
        assertEquals("R101", dao.getNearestPlaceListInVenue(1, scene, null, Collections.singletonList(PlaceLocationType.Department), 1).get(0).place.getMapID());
    }

    @Test
    public void licensedMapsAnswerOnlyAfterTheSuccessPath() {
        // Before the licence check, neither kit knows map 3029.
        assertNull(DataKit.getMapInfoForId(3029));
        assertNull(MapKit.getMapInfoForId(3029));
        TestSdk.startBehindTheLicenceCheck();
        assertEquals(3029, MapKit.getMapInfoForId(3029).getMapId());
        // Map 4051 is not granted by the success path. Other tests add it with
        // TestSdk.grantLicence.
        assertNull(DataKit.getMapInfoForId(4051));
        // The DAO lists both venues of the bundle, even though only one map is licensed here.
        assertEquals(2, new MapDao(3029).getVenues().size());
    }

    @Test
    public void imageUtilsDecodesTheStoredImage() {
        // No licence check is needed here, because the image database is opened straight from the
        // application context by its file name.
        DbHelper images = new DbHelper(RuntimeEnvironment.getApplication(), ImageUtils.IMAGE_DB_FILENAME);
        byte[] image = ImageUtils.getImage(images, "https://www.health-portal.example/wayfinding/icons/parking.png");
        Bitmap bitmap = ImageUtils.getBitmapFromBytes(image);
        // A width of 16 only decodes if getImage returned the whole stored blob.
        assertEquals(16, bitmap.getWidth());
        // Both an unknown URL and the old-parking URL come back null.
        assertNull(ImageUtils.getImage(images, "https://www.health-portal.example/wayfinding/icons/unknown.png"));
        assertNull(ImageUtils.getImage(images, "https://www.health-portal.example/wayfinding/icons/old-parking.png"));
        // The helper holds an open database connection, so it is closed before the test ends.
        images.close();
    }
}
