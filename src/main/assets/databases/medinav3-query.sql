-- The stored queries of the directory tiles and the campus list; they run against the selected map's bundle.
CREATE TABLE queries (key TEXT PRIMARY KEY, model TEXT NOT NULL, query TEXT NOT NULL, params TEXT);
INSERT INTO queries VALUES ('select_place_address_details', 'address', 'SELECT venue_id, street, city, state, zip FROM address ORDER BY id', NULL);
INSERT INTO queries VALUES ('query_parking', 'place', 'SELECT p.*, f.layer_index FROM place p LEFT JOIN floor f ON f.id = CAST(p.floor_id AS INTEGER) WHERE p.venue_id = :mod_venue_id AND p.location_type = 4 ORDER BY p.name', NULL);
INSERT INTO queries VALUES ('query_departments', 'place', 'SELECT p.*, f.layer_index FROM place p LEFT JOIN floor f ON f.id = CAST(p.floor_id AS INTEGER) WHERE p.venue_id = :mod_venue_id AND p.location_type = 6 ORDER BY p.name', NULL);
INSERT INTO queries VALUES ('query_food', 'place', 'SELECT p.*, f.layer_index FROM place p LEFT JOIN floor f ON f.id = CAST(p.floor_id AS INTEGER) WHERE p.venue_id = :mod_venue_id AND p.location_type = 2 ORDER BY p.name', NULL);
INSERT INTO queries VALUES ('query_restrooms', 'place', 'SELECT p.*, f.layer_index FROM place p LEFT JOIN floor f ON f.id = CAST(p.floor_id AS INTEGER) WHERE p.venue_id = :mod_venue_id AND p.location_type = 1 ORDER BY p.name', NULL);
INSERT INTO queries VALUES ('query_garages', 'place', 'SELECT p.*, f.layer_index FROM place p LEFT JOIN floor f ON f.id = CAST(p.floor_id AS INTEGER) WHERE p.venue_id = :mod_venue_id AND p.location_type = 4 AND p.is_inside = 0 ORDER BY p.name', NULL);
INSERT INTO queries VALUES ('query_garage_levels', 'place', 'SELECT p.*, f.layer_index FROM place p JOIN floor f ON f.id = CAST(p.floor_id AS INTEGER) WHERE p.venue_id = :mod_venue_id AND p.location_type = 4 AND p.is_inside = 1 AND f.building_id = (SELECT g.building_id FROM place gp JOIN floor g ON g.id = CAST(gp.floor_id AS INTEGER) WHERE gp.map_id = :secondLevelKey) ORDER BY p.name', NULL);
INSERT INTO queries VALUES ('url_patient_services', 'url', 'SELECT ''https://www.health-portal.example/patient-services'' AS url', NULL);
INSERT INTO queries VALUES ('url_visitor_guide', 'url', 'SELECT ''http://localhost:8470/files/visitor-guide.pdf'' AS url', NULL);
INSERT INTO queries VALUES ('url_call_operator', 'url', 'SELECT ''tel:7145550100'' AS url', NULL);
INSERT INTO queries VALUES ('app_mychart', 'appUrl', 'SELECT ''myucihealth://mychart'' AS appURL, ''https://play.app-store.example/details?id=edu.uci.health.MyUCIHealth1'' AS googlePlayURL', NULL);
