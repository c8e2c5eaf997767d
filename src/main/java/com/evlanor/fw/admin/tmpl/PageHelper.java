package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Program의 fragment(FM_PAGE_FRAG) 생성/수정/복사
 */
public class PageHelper {
	private static final String NS = "com.evlanor.fm.admin.prgm.Prgm.";

	private final BaseDAO dao;

	public PageHelper(BaseDAO dao) {
		this.dao = dao;
	}

	/** program(PRGM_ID, TMPL_ID)에 template의 fragment 중 아직 없는 것을 만든다. */
	public void insertFrags(Map prgm) throws Exception {
		dao.insert(NS + "insertFragsFromTmpl", prgm);
	}

	/** fragment를 수정한다. 테이블이 바뀌면 그 fragment의 form / grid / query 행을 먼저 지운다. */
	public void updateFrag(Map frag) throws Exception {
		Map old = dao.selectOne(NS + "selectByPrimaryKey_FM_PAGE_FRAG", frag);
		if (old != null && frag.get("TABLE_NM") != null && !str(old.get("TABLE_NM")).equals(str(frag.get("TABLE_NM")))) {
			dao.delete(NS + "delete_FM_PAGE_FRAG_FORM_byPageFragId", frag);
			dao.delete(NS + "delete_FM_PAGE_FRAG_GRID_byPageFragId", frag);
			dao.delete(NS + "delete_FM_PAGE_FRAG_QUERY_byPageFragId", frag);
		}
		dao.update(NS + "update_FM_PAGE_FRAG", frag);
	}

	/** program을 수정한다. template이 바뀌면 fragment를 모두 지우고 새 template으로 만들고, 아니면 빠진 fragment만 채운다. */
	public void updatePrgm(Map prgm) throws Exception {
		Map old = dao.selectOne(NS + "selectByPrimaryKey_FM_PRGM", prgm);
		dao.update(NS + "update_FM_PRGM", prgm);
		if (old != null && !str(old.get("TMPL_ID")).equals(str(prgm.get("TMPL_ID")))) {
			dao.delete(NS + "delete_FM_PAGE_FRAG_FORM_BY_PRGM_ID", prgm);
			dao.delete(NS + "delete_FM_PAGE_FRAG_QUERY_BY_PRGM_ID", prgm);
			dao.delete(NS + "delete_FM_PAGE_FRAG_GRID_BY_PRGM_ID", prgm);
			dao.delete(NS + "delete_FM_PAGE_FRAG_BY_PRGM_ID", prgm);
		}
		insertFrags(prgm);
	}

	/** fromPrgmId의 fragment를 form / grid / query 행과 함께 toPrgmId로 복사한다. */
	public void copyFrags(Map prgm, Object fromPrgmId, Object toPrgmId) throws Exception {
		Map p = new HashMap();
		p.put("PRGM_ID", fromPrgmId);
		List<Map> frags = dao.selectList(NS + "list_FM_PAGE_FRAG", p);
		for (Map f : frags) {
			Map c = new HashMap();
			c.put("PRGM_ID", toPrgmId);
			c.put("OLD_PAGE_FRAG_ID", f.get("PAGE_FRAG_ID"));
			c.put("_USER_ID_", prgm.get("_USER_ID_"));
			dao.insert(NS + "copy_FM_PAGE_FRAG", c);
			dao.insert(NS + "copy_FM_PAGE_FRAG_FORM", c);
			dao.insert(NS + "copy_FM_PAGE_FRAG_GRID", c);
			dao.insert(NS + "copy_FM_PAGE_FRAG_QUERY", c);
		}
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString().trim();
	}
}
