-- The guide's content, shipped as assets/country_guide.zip (country_guide/country_guide.db).
CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT, table_name TEXT, view_type TEXT, image TEXT, display_order INTEGER);
CREATE TABLE language (id INTEGER PRIMARY KEY, code TEXT, value TEXT);
CREATE TABLE language_pack (id INTEGER PRIMARY KEY, code TEXT, value TEXT, version INTEGER);
CREATE TABLE initial_list (name TEXT);
CREATE TABLE database_list (name TEXT);

INSERT INTO category VALUES (1, 'Places to Visit', 'Places_To_Visit', 'map_view', 'places.png', 1);
INSERT INTO category VALUES (2, 'Famous People', 'Celebrity_Cells', 'list_view', 'people.png', 2);
INSERT INTO category VALUES (3, 'Food', 'Food', 'food_view', 'food.png', 3);
INSERT INTO category VALUES (4, 'Walking Routes', 'Walking_Routes', 'route_view', 'routes.png', 4);
INSERT INTO category VALUES (5, 'Phrasebook', 'ld_word', 'language_view', 'phrasebook.png', 5);
INSERT INTO category VALUES (6, 'Parks', 'Parks', 'map_view', 'parks.png', 6);

INSERT INTO language VALUES (1, 'en', 'English');
INSERT INTO language VALUES (2, 'ru', 'Russian');
INSERT INTO language VALUES (3, 'ba', 'Bashkir');
INSERT INTO language_pack VALUES (1, 'ba', 'Bashkir', 1);

INSERT INTO initial_list VALUES ('Places_To_Visit');
INSERT INTO initial_list VALUES ('Food');
INSERT INTO database_list VALUES ('country_guide');

CREATE TABLE Places_To_Visit (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT, latitude REAL, longitude REAL);
INSERT INTO Places_To_Visit VALUES (101, 'Salavat Yulaev Monument', 'Equestrian statue above the Belaya river.', 'monument.png', 54.7190, 55.9270);
INSERT INTO Places_To_Visit VALUES (102, 'Lala Tulpan Mosque', 'Mosque with two minarets shaped like tulip buds.', 'mosque.png', 54.8120, 56.0570);
INSERT INTO Places_To_Visit VALUES (103, 'Nesterov Art Museum', 'Museum of Russian and Bashkir art.', 'museum.png', 54.7260, 55.9450);

CREATE TABLE Celebrity_Cells (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT);
INSERT INTO Celebrity_Cells VALUES (201, 'Salavat Yulaev', 'Bashkir national hero and poet.', 'salavat.png');
INSERT INTO Celebrity_Cells VALUES (202, 'Rudolf Nureyev', 'Ballet dancer who grew up in the city.', 'nureyev.png');

CREATE TABLE Food (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT);
INSERT INTO Food VALUES (301, 'Bishbarmak', 'Boiled meat with wide noodles.', 'bishbarmak.png');
INSERT INTO Food VALUES (302, 'Chak-chak', 'Fried dough with honey.', 'chakchak.png');

CREATE TABLE Walking_Routes (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT);
INSERT INTO Walking_Routes VALUES (401, 'Old Town Walk', 'From the monument to the art museum.', 'route.png');

-- Phrasebook: word categories (name in English, localized names per base language), words with
-- their Russian rendering, phonetics, audio file (in the audio pack, under audios/) and free flag,
-- and each word in the base languages.
CREATE TABLE ld_category (id INTEGER PRIMARY KEY, name TEXT, image TEXT, display_order INTEGER);
INSERT INTO ld_category VALUES (1, 'greetings', 'greetings.png', 1);
INSERT INTO ld_category VALUES (2, 'numbers', 'numbers.png', 2);
INSERT INTO ld_category VALUES (3, 'food', 'food_words.png', 3);
CREATE TABLE ld_category_name (category_id INTEGER, language TEXT, name TEXT);
INSERT INTO ld_category_name VALUES (1, 'english', 'greetings');
INSERT INTO ld_category_name VALUES (2, 'english', 'numbers');
INSERT INTO ld_category_name VALUES (3, 'english', 'food');
INSERT INTO ld_category_name VALUES (1, 'bashkir', 'сәләмләшеү');
INSERT INTO ld_category_name VALUES (2, 'bashkir', 'һандар');
INSERT INTO ld_category_name VALUES (3, 'bashkir', 'ризыҡ');
CREATE TABLE ld_word (id INTEGER PRIMARY KEY, name TEXT, image TEXT, category_id INTEGER, rendering TEXT, phonetic TEXT, audio TEXT, free INTEGER);
INSERT INTO ld_word VALUES (501, 'Hello', 'hello.png', 1, 'Здравствуйте', 'zdrastvuyte', 'hello.wav', 1);
INSERT INTO ld_word VALUES (502, 'Thank you', 'thanks.png', 1, 'Спасибо', 'spasibo', 'thanks.wav', 1);
INSERT INTO ld_word VALUES (503, 'Goodbye', 'goodbye.png', 1, 'До свидания', 'da svidaniya', 'goodbye.wav', 0);
INSERT INTO ld_word VALUES (504, 'One', 'one.png', 2, 'Один', 'adin', 'one.wav', 1);
INSERT INTO ld_word VALUES (505, 'Two', 'two.png', 2, 'Два', 'dva', 'two.wav', 0);
INSERT INTO ld_word VALUES (506, 'Bread', 'bread.png', 3, 'Хлеб', 'khleb', 'bread.wav', 1);
CREATE TABLE ld_word_name (word_id INTEGER, language TEXT, word TEXT);
INSERT INTO ld_word_name VALUES (501, 'bashkir', 'Сәләм');
INSERT INTO ld_word_name VALUES (502, 'bashkir', 'Рәхмәт');
INSERT INTO ld_word_name VALUES (503, 'bashkir', 'Һау булығыҙ');
INSERT INTO ld_word_name VALUES (504, 'bashkir', 'Бер');
INSERT INTO ld_word_name VALUES (505, 'bashkir', 'Ике');
INSERT INTO ld_word_name VALUES (506, 'bashkir', 'Икмәк');
-- Screen texts in the base languages (key msg_*_lang); a key missing here uses the app's text.
CREATE TABLE ld_message (key TEXT, language TEXT, value TEXT);
INSERT INTO ld_message VALUES ('msg_locked_lang', 'bashkir', 'Ябыҡ');
INSERT INTO ld_message VALUES ('msg_word_lang', 'bashkir', 'Һүҙ');
INSERT INTO ld_message VALUES ('msg_contribute_lang', 'bashkir', 'Өҫтәргә');
-- Downloadable packs: type image (pictures, under images/), audio or free; a pack is served as
-- db_name + ".zip".
CREATE TABLE in_app_package (id INTEGER PRIMARY KEY, name TEXT, db_name TEXT, type TEXT, size_mb REAL, description TEXT);
INSERT INTO in_app_package VALUES (1, 'Get Offline Landmarks Pack', 'images_landmarks', 'image', 0.1, 'Pictures of the places to visit');
INSERT INTO in_app_package VALUES (2, 'Get Offline Phrasebook Pack', 'images_phrasebook', 'image', 0.1, 'Pictures of the phrasebook words');
INSERT INTO in_app_package VALUES (3, 'Starter Pack', 'images_starter', 'free', 0.1, 'Comes with the app');

-- Recipes of the food section (ids are those of the Food rows), their steps and ingredients;
-- nutrient values are per 100 g of a base ingredient, dri is the daily reference intake.
CREATE TABLE recipe (id INTEGER PRIMARY KEY, name TEXT, image TEXT, servings INTEGER, taste TEXT, cooking_type TEXT, cooking_time TEXT);
INSERT INTO recipe VALUES (301, 'Bishbarmak', 'bishbarmak.png', 4, 'Savoury', 'Boiled', '2 h');
INSERT INTO recipe VALUES (302, 'Chak-chak', 'chakchak.png', 6, 'Sweet', 'Fried', '1 h');
CREATE TABLE recipe_step (recipe_id INTEGER, step_no INTEGER, description TEXT);
INSERT INTO recipe_step VALUES (301, 1, 'Boil the meat for 90 minutes.');
INSERT INTO recipe_step VALUES (301, 2, 'Cook the noodles in the broth.');
INSERT INTO recipe_step VALUES (301, 3, 'Serve the meat on the noodles with onion.');
INSERT INTO recipe_step VALUES (302, 1, 'Knead a dough of flour and eggs.');
INSERT INTO recipe_step VALUES (302, 2, 'Fry small pieces of dough.');
INSERT INTO recipe_step VALUES (302, 3, 'Pour hot honey over them.');
CREATE TABLE ingredient (id INTEGER PRIMARY KEY, name TEXT, image TEXT);
INSERT INTO ingredient VALUES (1, 'beef', 'beef.png');
INSERT INTO ingredient VALUES (2, 'flour', 'flour.png');
INSERT INTO ingredient VALUES (3, 'onion', 'onion.png');
INSERT INTO ingredient VALUES (4, 'honey', 'honey.png');
INSERT INTO ingredient VALUES (5, 'egg', 'egg.png');
CREATE TABLE recipe_ingredient (recipe_id INTEGER, ingredient_id INTEGER, quantity TEXT, unit TEXT, gram_quantity REAL);
INSERT INTO recipe_ingredient VALUES (301, 1, '1', 'kg', 1000);
INSERT INTO recipe_ingredient VALUES (301, 2, '300', 'g', 300);
INSERT INTO recipe_ingredient VALUES (301, 3, '2', 'piece', 0);
INSERT INTO recipe_ingredient VALUES (302, 2, '400', 'g', 400);
INSERT INTO recipe_ingredient VALUES (302, 5, '4', 'piece', 200);
INSERT INTO recipe_ingredient VALUES (302, 4, '200', 'g', 200);
CREATE TABLE nutrient (ingredient_id INTEGER, name TEXT, value REAL, unit TEXT, dri REAL);
INSERT INTO nutrient VALUES (1, 'Energy', 250, 'kcal', 2000);
INSERT INTO nutrient VALUES (1, 'Protein', 26, 'g', 50);
INSERT INTO nutrient VALUES (1, 'Iron', 2.6, 'mg', 18);
INSERT INTO nutrient VALUES (2, 'Energy', 364, 'kcal', 2000);
INSERT INTO nutrient VALUES (2, 'Protein', 10, 'g', 50);
INSERT INTO nutrient VALUES (2, 'Fibre', NULL, 'g', 25);
INSERT INTO nutrient VALUES (4, 'Energy', 304, 'kcal', 2000);
INSERT INTO nutrient VALUES (5, 'Energy', 155, 'kcal', 2000);
INSERT INTO nutrient VALUES (5, 'Protein', 13, 'g', 50);
CREATE TABLE unit (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO unit VALUES (1, 'g');
INSERT INTO unit VALUES (2, 'kg');
INSERT INTO unit VALUES (3, 'ml');
INSERT INTO unit VALUES (4, 'cup');
INSERT INTO unit VALUES (5, 'tbsp');
INSERT INTO unit VALUES (6, 'piece');

-- Places section: sub-categories of a category (click_data groups them for the home cards),
-- cities of a country, the entry columns that the grids filter and sort by (sub_category,
-- country, click_data, popularity, is_new, unlocked = free), list-entry fields.
CREATE TABLE sub_category (id INTEGER PRIMARY KEY, table_name TEXT, name TEXT, image TEXT, click_data TEXT, is_new INTEGER DEFAULT 0);
INSERT INTO sub_category VALUES (1, 'Places_To_Visit', 'Monuments', 'monument.png', 'sights', 0);
INSERT INTO sub_category VALUES (2, 'Places_To_Visit', 'Religious Sites', 'mosque.png', 'sights', 1);
INSERT INTO sub_category VALUES (3, 'Places_To_Visit', 'Museums', 'museum.png', 'culture', 0);
INSERT INTO sub_category VALUES (4, 'Celebrity_Cells', 'Heroes', 'salavat.png', '', 0);
INSERT INTO sub_category VALUES (5, 'Celebrity_Cells', 'Artists', 'nureyev.png', '', 0);
CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT, country TEXT, table_name TEXT, image TEXT, click_data TEXT);
INSERT INTO city VALUES (1, 'Ufa', 'Bashkortostan', 'Places_To_Visit', 'city_ufa.png', 'sights');
INSERT INTO city VALUES (2, 'Sterlitamak', 'Bashkortostan', 'Places_To_Visit', 'city_sterlitamak.png', 'sights');
ALTER TABLE Places_To_Visit ADD COLUMN sub_category TEXT;
ALTER TABLE Places_To_Visit ADD COLUMN country TEXT DEFAULT 'Bashkortostan';
ALTER TABLE Places_To_Visit ADD COLUMN click_data TEXT;
ALTER TABLE Places_To_Visit ADD COLUMN popularity INTEGER DEFAULT 0;
ALTER TABLE Places_To_Visit ADD COLUMN is_new INTEGER DEFAULT 0;
ALTER TABLE Places_To_Visit ADD COLUMN unlocked INTEGER DEFAULT 1;
UPDATE Places_To_Visit SET sub_category = 'Monuments', click_data = 'sights', popularity = 90 WHERE id = 101;
UPDATE Places_To_Visit SET sub_category = 'Religious Sites', click_data = 'sights', popularity = 80, is_new = 1 WHERE id = 102;
UPDATE Places_To_Visit SET sub_category = 'Museums', click_data = 'culture', popularity = 70 WHERE id = 103;
INSERT INTO Places_To_Visit (id, name, description, image, latitude, longitude, sub_category, click_data, popularity, is_new, unlocked) VALUES (104, 'Friendship Monument', 'Column on the river bank marking the union with Russia.', 'friendship.png', 54.7330, 55.9640, 'Monuments', 'sights', 60, 1, 1);
INSERT INTO Places_To_Visit (id, name, description, image, latitude, longitude, sub_category, click_data, popularity, is_new, unlocked) VALUES (105, 'Bashkir Theatre', 'Drama theatre in the city centre.', 'theatre.png', 54.7240, 55.9440, 'Monuments', 'sights', 95, 0, 0);
ALTER TABLE Celebrity_Cells ADD COLUMN born TEXT;
ALTER TABLE Celebrity_Cells ADD COLUMN profession TEXT;
ALTER TABLE Celebrity_Cells ADD COLUMN sub_category TEXT;
ALTER TABLE Celebrity_Cells ADD COLUMN country TEXT DEFAULT 'Bashkortostan';
ALTER TABLE Celebrity_Cells ADD COLUMN click_data TEXT;
ALTER TABLE Celebrity_Cells ADD COLUMN popularity INTEGER DEFAULT 0;
ALTER TABLE Celebrity_Cells ADD COLUMN is_new INTEGER DEFAULT 0;
ALTER TABLE Celebrity_Cells ADD COLUMN unlocked INTEGER DEFAULT 1;
UPDATE Celebrity_Cells SET born = '1754', profession = 'Poet and leader of the 1773 uprising', sub_category = 'Heroes', popularity = 90 WHERE id = 201;
UPDATE Celebrity_Cells SET born = '1938', profession = 'Ballet dancer', sub_category = 'Artists', popularity = 80 WHERE id = 202;
ALTER TABLE Food ADD COLUMN sub_category TEXT DEFAULT 'Dishes';
ALTER TABLE Food ADD COLUMN country TEXT DEFAULT 'Bashkortostan';
ALTER TABLE Food ADD COLUMN click_data TEXT;
ALTER TABLE Food ADD COLUMN popularity INTEGER DEFAULT 0;
ALTER TABLE Food ADD COLUMN is_new INTEGER DEFAULT 0;
ALTER TABLE Food ADD COLUMN unlocked INTEGER DEFAULT 1;
INSERT INTO sub_category VALUES (6, 'Food', 'Dishes', 'bishbarmak.png', '', 0);
ALTER TABLE Walking_Routes ADD COLUMN sub_category TEXT DEFAULT 'Walks';
ALTER TABLE Walking_Routes ADD COLUMN country TEXT DEFAULT 'Bashkortostan';
ALTER TABLE Walking_Routes ADD COLUMN click_data TEXT;
ALTER TABLE Walking_Routes ADD COLUMN popularity INTEGER DEFAULT 0;
ALTER TABLE Walking_Routes ADD COLUMN is_new INTEGER DEFAULT 0;
ALTER TABLE Walking_Routes ADD COLUMN unlocked INTEGER DEFAULT 1;
INSERT INTO sub_category VALUES (7, 'Walking_Routes', 'Walks', 'route.png', '', 0);
-- The near-by map's second category; two of its places share one position (one marker, several places).
CREATE TABLE Parks (id INTEGER PRIMARY KEY, name TEXT, description TEXT, image TEXT, latitude REAL, longitude REAL, sub_category TEXT DEFAULT 'City Parks', country TEXT DEFAULT 'Bashkortostan', click_data TEXT, popularity INTEGER DEFAULT 0, is_new INTEGER DEFAULT 0, unlocked INTEGER DEFAULT 1);
INSERT INTO Parks (id, name, description, image, latitude, longitude) VALUES (601, 'Gafuri Park', 'Central park of culture and leisure above the Belaya.', 'park_gafuri.png', 54.7595, 56.0020);
INSERT INTO Parks (id, name, description, image, latitude, longitude) VALUES (602, 'Ferris Wheel', 'Big wheel in Gafuri Park with a view over the river.', 'ferris_wheel.png', 54.7595, 56.0020);
INSERT INTO Parks (id, name, description, image, latitude, longitude) VALUES (603, 'Yakutov Park', 'Shady park with a pond, named after a war hero.', 'park_yakutov.png', 54.7365, 55.9570);
INSERT INTO sub_category VALUES (8, 'Parks', 'City Parks', 'park_gafuri.png', '', 0);
CREATE TABLE outlook_tab (id INTEGER PRIMARY KEY, title TEXT, display_order INTEGER);
INSERT INTO outlook_tab VALUES (1, 'Geography', 1), (2, 'Society', 2);
CREATE TABLE outlook_item (id INTEGER PRIMARY KEY, tab_id INTEGER, title TEXT, description TEXT, color TEXT);
INSERT INTO outlook_item VALUES (1, 1, 'Rivers', 'The city lies where the Ufa river meets the Belaya.', '#E3F2FD'), (2, 1, 'Climate', 'Cold winters and warm, short summers.', '#E8F5E9'), (3, 2, 'Population', 'About 1.1 million people live in the city.', '#FFF3E0'), (4, 2, 'Languages', 'Russian and Bashkir are both official.', '#F3E5F5');

-- Points of a walking route (route_name is the Walking_Routes name), in walking order.
CREATE TABLE route_poi (id INTEGER PRIMARY KEY, route_name TEXT, name TEXT, short_description TEXT, long_description TEXT, latitude REAL, longitude REAL, display_order INTEGER);
INSERT INTO route_poi VALUES (1, 'Old Town Walk', 'Salavat Yulaev Monument', 'Equestrian statue', 'The statue of the national hero stands on the cliff above the Belaya river<<>>' || char(10) || 'it is the city''s best-known view', 54.7190, 55.9270, 1);
INSERT INTO route_poi VALUES (2, 'Old Town Walk', 'Bashkir Theatre', 'Drama theatre', 'The drama theatre plays in Bashkir and Russian.', 54.7240, 55.9440, 2);
INSERT INTO route_poi VALUES (3, 'Old Town Walk', 'Nesterov Art Museum', 'Art museum', 'Russian and Bashkir painting in a merchant''s house.', 54.7260, 55.9450, 3);
CREATE TABLE flyer (id INTEGER PRIMARY KEY, text TEXT, display_order INTEGER);
INSERT INTO flyer VALUES (1, 'Swipe the cards to explore places, people, food, routes and the phrasebook.', 1), (2, 'Open the menu for search, places near you, news and your favourites.', 2);
CREATE TABLE historical_event (id INTEGER PRIMARY KEY, era TEXT, title TEXT, detail TEXT, display_order INTEGER);
INSERT INTO historical_event VALUES (1, 'Founding', '1574', 'A fortress is built on the hill above the Belaya river.', 1), (2, 'Founding', '1586', 'Ufa receives the status of a town.', 2), (3, 'Modern', '1922', 'Ufa becomes the capital of the Bashkir republic.', 3), (4, 'Modern', '2015', 'The city hosts the BRICS and SCO summits.', 4);
CREATE TABLE cross_promo_app (id INTEGER PRIMARY KEY, group_name TEXT, name TEXT, package_name TEXT, image TEXT, display_order INTEGER);
INSERT INTO cross_promo_app VALUES (1, 'Guides', 'Kazan Guide', 'com.seltavik.cg.kazan', 'kazan.png', 1), (2, 'Guides', 'Moscow Guide', 'com.seltavik.cg.moscow', 'moscow.png', 2), (3, 'Phrasebooks', 'Bashkir Phrasebook', 'com.seltavik.pb.bashkir', 'bashkir.png', 3);
