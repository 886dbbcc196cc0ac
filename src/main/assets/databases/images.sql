-- Offline copies of the directory's images, Base64 text in w_images.file.
CREATE TABLE w_images (asset_key TEXT NOT NULL, file BLOB, is_active INTEGER NOT NULL DEFAULT 1);
INSERT INTO w_images VALUES ('https://www.health-portal.example/wayfinding/icons/parking.png', 'iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQqzhBEmIY1TCqYfhqAABoaV4QiY2AzgAAAABJRU5ErkJggg==', 1);
INSERT INTO w_images VALUES ('https://www.health-portal.example/wayfinding/icons/old-parking.png', 'iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQqzhBEmIY1TCqYfhqAABoaV4QiY2AzgAAAABJRU5ErkJggg==', 0);
