-- Schema of the database schnapsenwp (MariaDB) for net/middleware/WpDbHandler: the web users and
-- their settings, the CMS front-end users and sessions, the bummerl, games and game logs, and the
-- live scores of running bummerl.
-- Re-runnable; load it into an existing database: mysql -h127.0.0.1 -uroot schnapsenwp < schnapsenwp.sql

CREATE TABLE IF NOT EXISTS wp_users (
	ID BIGINT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
	display_name VARCHAR(250) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

-- usage_type, lang, cardfaces, colorscheme: the constant names of the enums in UserSettings;
-- usage_type 'NONE' means the user has no web settings
CREATE TABLE IF NOT EXISTS drs_web_users (
	userid BIGINT UNSIGNED NOT NULL PRIMARY KEY,
	passhash VARCHAR(255) NULL,
	usage_type VARCHAR(16) NOT NULL DEFAULT 'WEB',
	lang VARCHAR(16) NOT NULL DEFAULT 'de_AT',
	cardfaces VARCHAR(16) NOT NULL DEFAULT 'cardfranzoesisch',
	colorscheme VARCHAR(16) NOT NULL DEFAULT 'colorhicontrast',
	cardspeed INT NOT NULL DEFAULT 4,
	actiondelay INT NOT NULL DEFAULT 4,
	framerate INT NOT NULL DEFAULT 24
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cms_module_feusers_users (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	username VARCHAR(80) NOT NULL UNIQUE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cms_module_feusers_loggedin (
	sessionid VARCHAR(64) NOT NULL PRIMARY KEY,
	userid INT NOT NULL,
	KEY (userid)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cms_module_feusers_groups (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	groupname VARCHAR(80) NOT NULL UNIQUE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cms_module_feusers_belongs (
	userid INT NOT NULL,
	groupid INT NOT NULL,
	PRIMARY KEY (userid, groupid)
) DEFAULT CHARSET=utf8mb4;

-- status: WpDbHandler.STATUS_* (0 open, 1 completed, 2 aborted, 3 conceded)
CREATE TABLE IF NOT EXISTS drs_bummerl (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	dealer TINYINT NOT NULL,
	aiid INT NOT NULL,
	rulesid INT NOT NULL,
	optionsid INT NOT NULL,
	sessionid VARCHAR(64) NULL,
	userid INT NULL,
	playedvia VARCHAR(64) NOT NULL,
	status TINYINT NOT NULL DEFAULT 0,
	startdate DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	enddate DATETIME NULL DEFAULT NULL,
	KEY (userid, enddate)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS drs_game (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	bummerlid INT NOT NULL,
	webpoints TINYINT NOT NULL,
	aipoints TINYINT NOT NULL,
	result TINYINT NOT NULL,
	dealer TINYINT NOT NULL,
	KEY (bummerlid)
) DEFAULT CHARSET=utf8mb4;

-- one row per line of a bummerl's game log (util/glg); category is the line's one-letter category
CREATE TABLE IF NOT EXISTS drs_bummerl_log (
	bummerlid INT NOT NULL,
	number INT NOT NULL,
	category CHAR(1) NOT NULL,
	line TEXT NOT NULL,
	PRIMARY KEY (bummerlid, number)
) DEFAULT CHARSET=utf8mb4;

-- the live scores of running bummerl; status: the text of LiveScores.Status
CREATE TABLE IF NOT EXISTS drs_active (
	bummerlid INT NOT NULL PRIMARY KEY,
	userid INT NOT NULL,
	started DATETIME NOT NULL,
	status VARCHAR(16) NOT NULL,
	webpoints INT NOT NULL,
	aipoints INT NOT NULL,
	webtrickpoints INT NOT NULL,
	aitrickpoints INT NOT NULL,
	lastlogline INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS drs_bummerl_options (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	webtricks BOOLEAN NOT NULL,
	webpoints BOOLEAN NOT NULL,
	aitricks BOOLEAN NOT NULL,
	aipoints BOOLEAN NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS drs_bummerl_rules (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	extjwithzero BOOLEAN NOT NULL,
	extjonlast BOOLEAN NOT NULL,
	closeonlast BOOLEAN NOT NULL,
	marriagewithzero BOOLEAN NOT NULL,
	marriageplayingqueen BOOLEAN NOT NULL,
	pointstype INT NOT NULL,
	pointscountafterclose BOOLEAN NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS drs_bummerl_aiplayer (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	type VARCHAR(64) NOT NULL,
	host VARCHAR(255) NOT NULL,
	time INT NOT NULL,
	parameters VARCHAR(255) NOT NULL,
	hardware VARCHAR(255) NOT NULL
) DEFAULT CHARSET=utf8mb4;
