/*
 * Maintains FM_NOTICE_TRG rows that link a notice ID to target codes, keyed by ID plus TRG_ID. It
 * shares NoticeService's namespace, and insertAll replaces a notice's targets as a whole.
 */
package com.evlanor.fm.admin.service;

import com.evlanor.fm.mvc.DefaultService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class NoticeTrgService extends DefaultService {

	protected String getNameSpace() {
		return "com.evlanor.fm.admin.notice.Notice";
	}

	protected String getTableName() {
		return "FM_NOTICE_TRG";
	}

	@Override
	public String[] getPks() {
		return new String[] { "ID", "TRG_ID" };
	}

	protected Map<String, String> getCodeConfig() {
		return new HashMap();
	}

	/**
	 * For example, id N1 with codes A, "", B deletes by N1, then inserts (N1,A) and (N1,B);
	 * teamCds must be non-null.
	 */
	public void insertAll(String id, String[] teamCds) throws Exception {

		Map param = new HashMap();
		param.put("ID", id);
		// This runs before TRG_ID enters the map, so the delete matches on ID alone.
		delete(param);

		for (String teamCd : teamCds) {
			if (teamCd != null && !"".equals(teamCd)) {
				// The one map is reused, so each pass overwrites the previous TRG_ID.
				param.put("TRG_ID", teamCd);

				insert(param);
			}
		}

	}

}
