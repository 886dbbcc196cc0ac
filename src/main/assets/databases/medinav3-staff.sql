-- The venues' staff and the places where they work (place map ids of the map bundle).
CREATE TABLE staff (id INTEGER PRIMARY KEY, venue_id INTEGER NOT NULL, first_name TEXT, last_name TEXT NOT NULL, title TEXT, config TEXT);
INSERT INTO staff VALUES (1, 1, 'Jane', 'Okafor', 'MD, Cardiology', '{"locations":[{"placeMapId":"C201","primary":true},{"placeMapId":"R101"}]}');
INSERT INTO staff VALUES (2, 1, 'Luis', 'Ramirez', 'MD, Radiology', '{"locations":[{"placeMapId":"R101","primary":true}]}');
INSERT INTO staff VALUES (3, 2, 'Mina', 'Park', 'NP', '{"locations":[{"placeMapId":"IRV-LOBBY","primary":true}]}');
