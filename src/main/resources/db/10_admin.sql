-- admin screens: LogConfigView shows non-super-admins only the IS_USER rows
ALTER TABLE FM_LOG4J_CONFIG ADD COLUMN IS_USER CHAR(1) DEFAULT 'Y';

INSERT INTO FM_LOG4J_CONFIG (ID, LOGGER_NM, LOGGER_LEVEL, STATUS, IS_USER) VALUES
 (1, 'com.evlanor', 'INFO', 'Y', 'Y'), (2, 'org.springframework', 'WARN', 'Y', 'N');

INSERT INTO FM_DDIC (DD_ID, DD_VALUE, DD_NM) VALUES
 ('USER_TYPE', 'A', '관리자'), ('USER_TYPE', 'U', '사용자');
