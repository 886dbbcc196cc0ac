-- The map bundle of map 4051: its venue (and the sibling venue on map 3029 for the campus list), a building,
-- two floors, place types, places and addresses.
CREATE TABLE venue (id INTEGER PRIMARY KEY, map_id INTEGER NOT NULL, name TEXT NOT NULL, config TEXT);
CREATE TABLE building (id INTEGER PRIMARY KEY, venue_id INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE floor (id INTEGER PRIMARY KEY, building_id INTEGER NOT NULL, venue_id INTEGER NOT NULL, map_id TEXT NOT NULL, layer_index INTEGER NOT NULL, name TEXT, display_label TEXT, altitude REAL NOT NULL DEFAULT 0);
CREATE TABLE place_location_type (id INTEGER PRIMARY KEY, name TEXT NOT NULL, icon_url TEXT);
CREATE TABLE place (id INTEGER PRIMARY KEY, venue_id INTEGER NOT NULL, floor_id TEXT, map_id TEXT, name TEXT NOT NULL, location_type INTEGER, is_inside INTEGER NOT NULL DEFAULT 1, x REAL, y REAL, z REAL, latitude REAL, longitude REAL, altitude REAL, image_url TEXT, config TEXT, preferred_parking_map_id TEXT);
CREATE TABLE address (id INTEGER PRIMARY KEY, venue_id TEXT NOT NULL, street TEXT, city TEXT, state TEXT, zip TEXT);
INSERT INTO venue VALUES (1, 3029, 'UCI Medical Center', '{"android": {"globalSearchDistanceUnit": "feet", "maximumAltitude": 60}, "categoryOverrideList": [{"model": "medinav3-staff", "name": "Doctors"}], "nearestMeCategories": [1, 2, 3, 5], "queryCategoryOverrides": {"query_restrooms": [1]}, "defaultParkingMapId": "GAR-P1", "scene": {"originLatitude": 33.787, "originLongitude": -117.8905, "metersPerUnit": 1.0}, "locations": [{"lat": 33.788, "lng": -117.8896}], "customZoneAlerts": [{"zoneId": "zone-er", "richText": "Masks are required in the <b>Emergency Department</b>.", "backgroundColor": "#C4122F", "url": "https://www.health-portal.example/visitor-policy"}]}');
INSERT INTO venue VALUES (2, 4051, 'UCI Health Irvine', '{"android": {"globalSearchDistanceUnit": "meters", "maximumAltitude": 40}, "scene": {"originLatitude": 33.684, "originLongitude": -117.827, "metersPerUnit": 1.0}}');
INSERT INTO building VALUES (3, 2, 'Irvine Pavilion');
INSERT INTO floor VALUES (6, 3, 2, 'F1', 0, 'Floor 1', '1', 0);
INSERT INTO floor VALUES (7, 3, 2, 'F2', 1, 'Floor 2', '2', 4.0);
INSERT INTO place_location_type VALUES (1, 'Restrooms', NULL);
INSERT INTO place_location_type VALUES (2, 'Food', NULL);
INSERT INTO place_location_type VALUES (3, 'Pharmacy', NULL);
INSERT INTO place_location_type VALUES (4, 'Parking', NULL);
INSERT INTO place_location_type VALUES (5, 'Entrances', NULL);
INSERT INTO place_location_type VALUES (6, 'Departments', NULL);
INSERT INTO place_location_type VALUES (7, 'Registration', NULL);
INSERT INTO place_location_type VALUES (8, 'Shops', NULL);
INSERT INTO place_location_type VALUES (100, 'Staff', NULL);
INSERT INTO place VALUES (13, 2, '6', 'IRV-LOBBY', 'Irvine Pavilion Lobby', 5, 1, 46.3, 66.8, 0, 33.6846, -117.8265, 0, NULL, NULL, NULL);
INSERT INTO place VALUES (14, 2, '6', 'IRV-CAFE', 'Pavilion Cafe', 2, 1, 74.1, 55.7, 0, 33.6845, -117.8262, 0, NULL, NULL, NULL);
INSERT INTO place VALUES (15, 2, '6', 'IRV-PHARM', 'Irvine Pharmacy', 3, 1, 37.1, 89.1, 0, 33.6848, -117.8266, 0, NULL, NULL, NULL);
INSERT INTO place VALUES (16, 2, '7', 'IRV-IM', 'Internal Medicine', 6, 1, 55.6, 77.9, 4.0, 33.6847, -117.8264, 4.0, NULL, '{"description": "Primary care for adults.", "phoneNumber": "949-555-0140"}', NULL);
INSERT INTO place VALUES (17, 2, '7', 'IRV-WC1', 'Restroom', 1, 1, 64.8, 77.9, 4.0, 33.6847, -117.8263, 4.0, NULL, NULL, NULL);
INSERT INTO address VALUES (1, '1', '101 The City Drive South', 'Orange', 'CA', '92868');
INSERT INTO address VALUES (2, '2', '16200 Sand Canyon Avenue', 'Irvine', 'CA', '92618');
