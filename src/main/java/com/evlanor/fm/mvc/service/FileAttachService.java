package com.evlanor.fm.mvc.service;

import com.evlanor.fm.mvc.DefaultService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 첨부화일 (FM_FILE_ATTACH)<br>
 * 한 행 = 어느 table(TABLE_NM)의 어느 행(ID)에 붙은 SEQ번째 화일; 내용(FILE_CONTENT)은 DB에 저장한다.<br>
 * list / getInfo / delete 는 TABLE_NM, ID(, SEQ)로 DefaultService의 것을 그대로 쓴다.
 */
@Service
public class FileAttachService extends DefaultService {

	protected String getNameSpace() {
		return "com.evlanor.fm.fileAttach.FileAttach";
	}

	protected String getTableName() {
		return "FM_FILE_ATTACH";
	}

	@Override
	public String[] getPks() {
		return new String[] { "TABLE_NM", "ID", "SEQ" };
	}

	/**
	 * One row per file; the insert statement numbers SEQ within TABLE_NM and ID.
	 */
	public void insert(String tableNm, Object id, List<MultipartFile> files) throws Exception {
		for (MultipartFile file : files) {
			Map param = new HashMap();
			param.put("TABLE_NM", tableNm);
			param.put("ID", id);
			param.put("FILE_NM", file.getOriginalFilename());
			param.put("FILE_SIZE", file.getSize());
			param.put("FILE_CONTENT", file.getBytes());
			insert(param);
		}
	}

}
