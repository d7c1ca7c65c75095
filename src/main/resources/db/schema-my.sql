-- Database MY (MySQL, run on MariaDB): the tables the program reads there. Run once on an empty database.

CREATE TABLE sns_board_mst (
	rawid          INT NOT NULL PRIMARY KEY,
	academy_rawid  INT,
	board_name     VARCHAR(200),
	sns_order      INT,
	sns_service_cd VARCHAR(10)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE sns_board_aut_mst (
	sns_board_rawid INT NOT NULL,
	user_type_cd    VARCHAR(10) NOT NULL,
	user_right_cd   VARCHAR(10)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE sns_board_trx (
	rawid           INT NOT NULL PRIMARY KEY,
	sns_board_rawid INT,
	user_id         VARCHAR(100),
	user_name       VARCHAR(100),
	title           VARCHAR(500),
	content         TEXT,
	file_name       VARCHAR(500),
	file_path       VARCHAR(500),
	create_dt       DATETIME
) DEFAULT CHARSET = utf8mb4;
