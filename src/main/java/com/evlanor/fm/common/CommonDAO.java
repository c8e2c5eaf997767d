package com.evlanor.fm.common;

import com.evlanor.fw.runtime.dao.BaseDAO;

/**
 * 업무 공통 DAO (ProcedureCommonDAO의 상위)
 */
public abstract class CommonDAO extends BaseDAO {
}
