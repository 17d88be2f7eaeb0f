-- The user's own data, shipped empty as assets/user.db and kept on the device.
CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE IF NOT EXISTS language_setting (id INTEGER PRIMARY KEY, code TEXT, value TEXT);
CREATE TABLE IF NOT EXISTS initial_list (name TEXT);
CREATE TABLE IF NOT EXISTS database_list (name TEXT);
CREATE TABLE IF NOT EXISTS favourite (id INTEGER, name TEXT, image TEXT, table_name TEXT, category TEXT, view_type TEXT, is_synced INTEGER DEFAULT 0, PRIMARY KEY (id, table_name));
CREATE TABLE IF NOT EXISTS review (term_id INTEGER, table_name TEXT, view_type TEXT, term_name TEXT, entity_info TEXT, user_id TEXT, user_name TEXT, rating TEXT, review_text TEXT, review_date TEXT, status INTEGER DEFAULT 0, unlocked INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS pending_contribution (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, collection_path TEXT, created INTEGER, data TEXT, image_path TEXT);
