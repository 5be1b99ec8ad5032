-- Schema of the database schnapsencmsms (MariaDB): the CMS front-end users and their sessions,
-- the bummerl and games that net/DbHandler records, and the rankings and settings of hp/db.
-- Re-runnable; load it into an existing database: mysql -h127.0.0.1 -uroot schnapsencmsms < schnapsencmsms.sql

CREATE TABLE IF NOT EXISTS cms_module_feusers_users (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	username VARCHAR(80) NOT NULL UNIQUE
) DEFAULT CHARSET=utf8mb4;

-- one row per logged-in session of a user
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

-- status: 0 open, 1 complete, 2 aborted, 3 conceded; dealer: 0 web, 1 AI
CREATE TABLE IF NOT EXISTS drs_bummerl (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	dealer TINYINT NOT NULL,
	aiid INT NOT NULL,
	rulesid INT NOT NULL,
	optionsid INT NOT NULL,
	sessionid VARCHAR(64) NOT NULL,
	userid INT NOT NULL,
	playedvia VARCHAR(64) NOT NULL,
	status TINYINT NOT NULL DEFAULT 0,
	startdate DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	enddate DATETIME NULL DEFAULT NULL,
	KEY (userid, startdate)
) DEFAULT CHARSET=utf8mb4;

-- one row per finished game; the points count down from 7
CREATE TABLE IF NOT EXISTS drs_game (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	bummerlid INT NOT NULL,
	webpoints TINYINT NOT NULL,
	aipoints TINYINT NOT NULL,
	result TINYINT NOT NULL,
	dealer TINYINT NOT NULL,
	completed TINYINT NOT NULL DEFAULT 1,
	enddate DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
	KEY (bummerlid, enddate)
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

-- userid -10 holds the total of all users ("Menschheit")
CREATE TABLE IF NOT EXISTS drs_user_ranking (
	userid INT NOT NULL PRIMARY KEY,
	won DOUBLE NOT NULL DEFAULT 0,
	played DOUBLE NOT NULL DEFAULT 0,
	lowerbound99 DOUBLE NULL,
	upperbound99 DOUBLE NULL,
	ageing_lowerbound DOUBLE NULL,
	ageing_upperbound DOUBLE NULL,
	lastupdate DATETIME NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS drs_daily_ranking (
	userid INT NOT NULL,
	date DATE NOT NULL,
	won DOUBLE NOT NULL,
	played DOUBLE NOT NULL,
	lowerbound DOUBLE NOT NULL,
	upperbound DOUBLE NOT NULL,
	PRIMARY KEY (userid, date)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS drs_user_settings (
	userid INT NOT NULL PRIMARY KEY,
	lang VARCHAR(16) NOT NULL,
	cardfaces VARCHAR(16) NOT NULL,
	colorscheme VARCHAR(16) NOT NULL,
	animspeed INT NOT NULL,
	framerate INT NOT NULL
) DEFAULT CHARSET=utf8mb4;
