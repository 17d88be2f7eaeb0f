-- The guide's content, shipped as assets/country_guide.zip (country_guide/country_guide.db).
CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT, table_name TEXT, view_type TEXT, image TEXT, display_order INTEGER);
CREATE TABLE language (id INTEGER PRIMARY KEY, code TEXT, name TEXT, value TEXT);
CREATE TABLE language_pack (id INTEGER PRIMARY KEY, code TEXT, value TEXT, version INTEGER);
CREATE TABLE initial_list (name TEXT);
CREATE TABLE database_list (name TEXT);

INSERT INTO category VALUES (1, 'Places to Visit', 'Places_To_Visit', 'map_view', 'places.png', 1);
INSERT INTO category VALUES (2, 'Famous People', 'Celebrity_Cells', 'list_view', 'people.png', 2);
INSERT INTO category VALUES (3, 'Food', 'Food', 'food_view', 'food.png', 3);
INSERT INTO category VALUES (4, 'Walking Routes', 'Walking_Routes', 'route_view', 'routes.png', 4);
INSERT INTO category VALUES (5, 'Phrasebook', 'ld_word', 'language_view', 'phrasebook.png', 5);

INSERT INTO language VALUES (1, 'en', 'English', 'English');
INSERT INTO language VALUES (2, 'ru', 'Russian', 'Russian');
INSERT INTO language VALUES (3, 'ba', 'Bashkir', 'Bashkir');
INSERT INTO language_pack VALUES (1, 'ba', 'Bashkir', 1);

INSERT INTO initial_list VALUES ('Places_To_Visit');
INSERT INTO initial_list VALUES ('Food');
INSERT INTO database_list VALUES ('country_guide');

CREATE TABLE Places_To_Visit (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT, latitude REAL, longitude REAL);
INSERT INTO Places_To_Visit VALUES (1, 'Salavat Yulaev Monument', 'Equestrian statue above the Belaya river.', 'monument.png', 54.7190, 55.9270);
INSERT INTO Places_To_Visit VALUES (2, 'Lala Tulpan Mosque', 'Mosque with two minarets shaped like tulip buds.', 'mosque.png', 54.8120, 56.0570);
INSERT INTO Places_To_Visit VALUES (3, 'Nesterov Art Museum', 'Museum of Russian and Bashkir art.', 'museum.png', 54.7260, 55.9450);

CREATE TABLE Celebrity_Cells (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT);
INSERT INTO Celebrity_Cells VALUES (1, 'Salavat Yulaev', 'Bashkir national hero and poet.', 'salavat.png');
INSERT INTO Celebrity_Cells VALUES (2, 'Rudolf Nureyev', 'Ballet dancer who grew up in the city.', 'nureyev.png');

CREATE TABLE Food (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT);
INSERT INTO Food VALUES (1, 'Bishbarmak', 'Boiled meat with wide noodles.', 'bishbarmak.png');
INSERT INTO Food VALUES (2, 'Chak-chak', 'Fried dough with honey.', 'chakchak.png');

CREATE TABLE Walking_Routes (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT);
INSERT INTO Walking_Routes VALUES (1, 'Old Town Walk', 'From the monument to the art museum.', 'route.png');

CREATE TABLE ld_word (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT);
INSERT INTO ld_word VALUES (1, 'Hello', 'Greeting', 'hello.png');
INSERT INTO ld_word VALUES (2, 'Thank you', 'Thanks', 'thanks.png');
