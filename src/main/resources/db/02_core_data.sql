-- seed: accounts (admin / admin1234, user / user1234; SHA-256 of "password{loginId}"), roles, teams, menus, programs, codes
INSERT INTO FM_USER (USER_ID, LOGIN_ID, USER_NM, PASSWORD, EMAIL, TEAM_CD, USER_TYPE, PWD_CHG_TMS, EMAIL_AUTH_YN) VALUES
 ('1', 'admin', '관리자', 'd742d5f06e1b41b93a2d248e9b6dfd3ae2de0b26d97f81d6cb8c0705407b78b1', 'admin@localhost', 301001, 'A', CURRENT_TIMESTAMP, 'Y'),
 ('2', 'user', '사용자', '77f7c00963ac04f4002c87f0ec08d7082f2928598098d61908da10786a466f92', 'user@localhost', 301002, 'U', CURRENT_TIMESTAMP, 'Y');

INSERT INTO FM_ROLE (ROLE_ID, ROLE_NM, ROLE_DESC) VALUES (1, 'ROLE_SUPER_ADMIN', '최고 관리자'), (2, 'ROLE_USER', '사용자');
INSERT INTO FM_USER_ROLE (USER_ID, ROLE_ID) VALUES ('1', 1), ('2', 2);

INSERT INTO FM_TEAM (TEAM_CD, TEAM_NM, PARENT_CD, TEAM_OWNER, ODR) VALUES
 (1, '본사', 0, '1', 0), (301001, '경영지원본부', 1, '1', 0), (301002, '개발팀', 301001, '2', 0);

INSERT INTO FM_PRGM (PRGM_ID, PRGM_NM, PRGM_PATH, PKG_NM, COMMON_YN, MOBILE_YN) VALUES
 (201, '홈', '/home/home.xhtml', 'com.evlanor.fm.home', 'Y', 'N'),
 (202, '내 정보', '/user/userEdit.xhtml', 'com.evlanor.fm.security.useredit', 'Y', 'Y'),
 (203, '공지사항', '/usernotice/userNotice.xhtml', 'com.evlanor.fm.usernotice', 'Y', 'Y'),
 (204, '비밀번호 변경', '/login/password.xhtml', 'com.evlanor.fm.security.password', 'Y', 'N'),
 (205, '모바일 홈', '/home/mobile/home.xhtml', 'com.evlanor.fm.home.mobile', 'Y', 'Y');
INSERT INTO FM_PRGM (PRGM_ID, PRGM_NM, PRGM_PATH, PKG_NM) VALUES
 (101, '사용자', '/admin/user/user.xhtml', 'com.evlanor.fm.admin.user'),
 (102, '팀', '/admin/team/team.xhtml', 'com.evlanor.fm.admin.team'),
 (103, '팀 역할', '/admin/teamRole/teamRole.xhtml', 'com.evlanor.fm.admin.teamRole'),
 (104, '팀 사용자', '/admin/teamUser/teamUser.xhtml', 'com.evlanor.fm.admin.teamUser'),
 (105, '사용자 권한', '/admin/teamUserRole/teamUserRole.xhtml', 'com.evlanor.fm.admin.teamUserRole'),
 (106, '역할', '/admin/role/role.xhtml', 'com.evlanor.fm.admin.role'),
 (107, '메뉴', '/admin/menu/menu.xhtml', 'com.evlanor.fm.admin.menu'),
 (108, '마이메뉴 관리', '/admin/myMenu/myMenu.xhtml', 'com.evlanor.fm.admin.myMenu'),
 (109, '코드', '/admin/code/code.xhtml', 'com.evlanor.fm.admin.code'),
 (110, '데이터 사전', '/admin/ddic/ddic.xhtml', 'com.evlanor.fm.admin.ddic'),
 (111, '공지 관리', '/admin/notice/notice.xhtml', 'com.evlanor.fm.admin.notice'),
 (112, '접속 로그', '/admin/log/log.xhtml', 'com.evlanor.fm.admin.log'),
 (113, '프로그램 로그', '/admin/logPrgm/logPrgm.xhtml', 'com.evlanor.fm.admin.logPrgm'),
 (114, '로그 설정', '/admin/logconfig/logconfig.xhtml', 'com.evlanor.fm.admin.logconfig'),
 (115, '테이블', '/admin/table/table.xhtml', 'com.evlanor.fm.admin.table'),
 (116, '팝업', '/admin/popup/popup.xhtml', 'com.evlanor.fm.admin.popup'),
 (117, '프로그램', '/admin/prgm/prgm.xhtml', 'com.evlanor.fm.admin.prgm'),
 (118, '템플릿', '/admin/tmpl/tmpl.xhtml', 'com.evlanor.fm.admin.tmpl'),
 (119, '배치 프로그램', '/admin/batch/batch.xhtml', 'com.evlanor.fm.admin.batch');

INSERT INTO FM_MENU (ID, PARENT_ID, MENU_NM, MENU_NM_EN, MENU_ORDER, PRGM_ID) VALUES
 (1, 0, 'ROOT', 'ROOT', 0, NULL),
 (28, 1, '홈', 'Home', 1, NULL),
 (3, 1, '관리자', 'Admin', 2, NULL),
 (29, 28, '홈', 'Home', 1, 201),
 (30, 28, '내 정보', 'My account', 2, 202),
 (31, 28, '공지사항', 'Notices', 3, 203),
 (32, 28, '비밀번호 변경', 'Change password', 4, 204),
 (33, 28, '모바일 홈', 'Mobile home', 5, 205),
 (40, 3, '사용자/권한', 'Users and rights', 1, NULL),
 (41, 3, '시스템', 'System', 2, NULL),
 (42, 3, '개발', 'Development', 3, NULL),
 (4, 40, '사용자', 'Users', 1, 101),
 (5, 40, '팀', 'Teams', 2, 102),
 (6, 40, '팀 역할', 'Team roles', 3, 103),
 (7, 40, '팀 사용자', 'Team users', 4, 104),
 (8, 40, '사용자 권한', 'User rights', 5, 105),
 (9, 40, '역할', 'Roles', 6, 106),
 (10, 41, '메뉴', 'Menus', 1, 107),
 (11, 41, '마이메뉴 관리', 'My menu admin', 2, 108),
 (12, 41, '코드', 'Codes', 3, 109),
 (13, 41, '데이터 사전', 'Data dictionary', 4, 110),
 (14, 41, '공지 관리', 'Notice admin', 5, 111),
 (15, 41, '접속 로그', 'Connection log', 6, 112),
 (16, 41, '프로그램 로그', 'Program log', 7, 113),
 (17, 41, '로그 설정', 'Log settings', 8, 114),
 (22, 41, '배치 프로그램', 'Batch programs', 9, 119),
 (18, 42, '테이블', 'Tables', 1, 115),
 (19, 42, '팝업', 'Popups', 2, 116),
 (20, 42, '프로그램', 'Programs', 3, 117),
 (21, 42, '템플릿', 'Templates', 4, 118);

INSERT INTO FM_ROLE_PRGM (ROLE_ID, PRGM_ID) SELECT 1, PRGM_ID FROM FM_PRGM;

INSERT INTO FM_CD_GRP (GRP_ID, GRP_NM) VALUES
 ('sys.yn', '예/아니오'), ('sys.lang', '언어'), ('sys.ut', '사용자 유형'), ('sys.it', '입력 유형'), ('sys.dt', '데이터 유형'),
 ('sys.qg', '쿼리 생성 유형'), ('sys.ft', '조각 유형'), ('sys.iu', '입력/수정 구분'), ('sys.system', '시스템'), ('sys.log_level', '로그 레벨');
INSERT INTO FM_CD (GRP_ID, CD_ID, CD_NM, ODR) VALUES
 ('sys.yn', 'Y', '예', 1), ('sys.yn', 'N', '아니오', 2),
 ('sys.lang', 'ko', '한국어', 1), ('sys.lang', 'en', 'English', 2),
 ('sys.ut', 'A', '관리자', 1), ('sys.ut', 'U', '사용자', 2),
 ('sys.it', 'TEXT', '텍스트', 1), ('sys.it', 'TEXTAREA', '여러 줄 텍스트', 2), ('sys.it', 'SELECT', '선택', 3),
 ('sys.it', 'CHECKBOX', '체크박스', 4), ('sys.it', 'RADIO', '라디오', 5), ('sys.it', 'DATE', '날짜', 6),
 ('sys.it', 'POPUP', '팝업', 7), ('sys.it', 'HIDDEN', '숨김', 8),
 ('sys.dt', 'VARCHAR', '문자', 1), ('sys.dt', 'NUMERIC', '숫자', 2), ('sys.dt', 'DATE', '날짜', 3), ('sys.dt', 'TIMESTAMP', '일시', 4),
 ('sys.qg', 'LIST', '목록', 1), ('sys.qg', 'DETAIL', '상세', 2), ('sys.qg', 'INSERT', '입력', 3), ('sys.qg', 'UPDATE', '수정', 4), ('sys.qg', 'DELETE', '삭제', 5),
 ('sys.ft', 'SEARCH', '검색', 1), ('sys.ft', 'GRID', '그리드', 2), ('sys.ft', 'FORM', '폼', 3), ('sys.ft', 'TREE', '트리', 4),
 ('sys.iu', 'I', '입력', 1), ('sys.iu', 'U', '수정', 2), ('sys.iu', 'IU', '입력/수정', 3),
 ('sys.system', 'FM', '공통', 1),
 ('sys.log_level', 'DEBUG', 'DEBUG', 1), ('sys.log_level', 'INFO', 'INFO', 2), ('sys.log_level', 'WARN', 'WARN', 3), ('sys.log_level', 'ERROR', 'ERROR', 4);
INSERT INTO FM_CD_NL (GRP_ID, CD_ID, LANG_TYPE, CD_NM) VALUES
 ('sys.yn', 'Y', 'en', 'Yes'), ('sys.yn', 'N', 'en', 'No'),
 ('sys.ut', 'A', 'en', 'Admin'), ('sys.ut', 'U', 'en', 'User'),
 ('sys.it', 'TEXT', 'en', 'Text'), ('sys.it', 'TEXTAREA', 'en', 'Text area'), ('sys.it', 'SELECT', 'en', 'Select'),
 ('sys.it', 'CHECKBOX', 'en', 'Checkbox'), ('sys.it', 'RADIO', 'en', 'Radio'), ('sys.it', 'DATE', 'en', 'Date'),
 ('sys.it', 'POPUP', 'en', 'Popup'), ('sys.it', 'HIDDEN', 'en', 'Hidden'),
 ('sys.dt', 'VARCHAR', 'en', 'Text'), ('sys.dt', 'NUMERIC', 'en', 'Number'), ('sys.dt', 'DATE', 'en', 'Date'), ('sys.dt', 'TIMESTAMP', 'en', 'Date time'),
 ('sys.qg', 'LIST', 'en', 'List'), ('sys.qg', 'DETAIL', 'en', 'Detail'), ('sys.qg', 'INSERT', 'en', 'Insert'), ('sys.qg', 'UPDATE', 'en', 'Update'), ('sys.qg', 'DELETE', 'en', 'Delete'),
 ('sys.ft', 'SEARCH', 'en', 'Search'), ('sys.ft', 'GRID', 'en', 'Grid'), ('sys.ft', 'FORM', 'en', 'Form'), ('sys.ft', 'TREE', 'en', 'Tree'),
 ('sys.iu', 'I', 'en', 'Insert'), ('sys.iu', 'U', 'en', 'Update'), ('sys.iu', 'IU', 'en', 'Insert/Update'),
 ('sys.system', 'FM', 'en', 'Common');
