-- notice board seed (UserNoticeView): a top notice of the admin and a notice of the plain user
INSERT INTO FM_NOTICE (ID, TITLE, CONTENTS, TOP_YN, IS_USER, READ_CNT, INS_ID) VALUES
 (1, '시스템 점검 안내', '매주 일요일 02:00-04:00 시스템 점검이 있습니다.', 'Y', 'Y', 0, '1'),
 (2, '개발팀 회의', '금요일 오후 3시 개발팀 회의가 있습니다.', 'N', 'Y', 0, '2');

-- plain users (ROLE_USER) may change their own account and write notices: the update / insert / delete buttons of those pages
INSERT INTO FM_ROLE_PRGM (ROLE_ID, PRGM_ID) VALUES (2, 202), (2, 203);
