/*
 * Wraps the base DAO so that stored-procedure calls, which hand back output through the parameter
 * map, act like ordinary queries and writes. After each select, insert, update or delete, the
 * "result" list in the map is checked: an error flag throws ProcedureException and returned keys
 * are split into "__PK__". selectList also swaps in the procedure rows and a numeric
 * "result_count". Failed writes are marked through TableIDUInfo before the exception is rethrown.
 */
package com.evlanor.fm.common;

import com.evlanor.fm.log.LogManager;
import com.evlanor.fw.runtime.util.TableIDUInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

public class ProcedureCommonDAO extends CommonDAO {

	private SqlSession sqlSession;

	public SqlSession getSqlSession() {
		return sqlSession;
	}

	public void setSqlSession(SqlSession sqlSession) {
		this.sqlSession = sqlSession;
	}

	public ProcedureCommonDAO() throws Exception {
	}
	public static final String PROCEDURE_RESULT_FIELD = "result";
	public static final String PROCEDURE_RESULT_COUNT_FIELD = "result_count";
	public static final String PROCEDURE_PK_FIELD = "__PK__";
	
	@Override
	public List selectList(String queryKey, Map param) throws Exception {
		List result = super.selectList(queryKey, param);

		if (param != null) {
			// An empty query result together with a "result" entry means the rows came back
			// through the map as a procedure output.
			if (result.size() == 0 && param.get(PROCEDURE_RESULT_FIELD) != null) {

				processProcuedureIDU(param);

				result = (List) param.remove(PROCEDURE_RESULT_FIELD);
				List clist = (List) param.get(PROCEDURE_RESULT_COUNT_FIELD);

				if (clist != null && clist.size() > 0) {
					// Only the first value of the first count row is read; it must be a
					// BigDecimal, and it replaces the list under the same key as an int.
					Object o = ((Map)clist.get(0)).values().iterator().next();
					if(!(o instanceof BigDecimal))
						throw new Exception("count Field is not BigDecimal : " +
								clist.get(0));
					param.put(PROCEDURE_RESULT_COUNT_FIELD,
							((BigDecimal) o).intValue());
				} 
				

			}
		}

		return result;
	}

	protected void processProcuedureIDU(Map param) throws Exception {
		List rlist = (List) param.get(PROCEDURE_RESULT_FIELD);
		if (rlist != null) {
			// Only the first result row carries the status: ERRY equal to "Yes" throws with MSGS
			// as the message.
			Map r = (Map) rlist.get(0);

			if ("Yes".equals(r.get("ERRY")))
				throw new ProcedureException((String) r.get("MSGS"));
			
			String pks = (String)r.get("PKSS");
			if(pks!=null){
				String[] arr = pks.split(",");
				if(arr.length>0){
					// Each key longer than one character loses its first and last character; e.g.
					// "'A1','B2'" gives ["A1","B2"].
					for (int i = 0; i < arr.length; i++) {
						if(arr[i].length()>1)
							arr[i]=arr[i].substring(1,arr[i].length()-1);
					}		
				}
				param.put(PROCEDURE_PK_FIELD, arr);	
			}
			
		}
	}
	
	@Override
	public Map selectOne(String queryKey, Map param) throws Exception {
		Map result = super.selectOne(queryKey, param);
	
		// When the query returns nothing, the first procedure row becomes the result, or an empty
		// map if the list is empty.
		if((result==null || result.size()==0) && param.get(PROCEDURE_RESULT_FIELD)!=null){
			List rows = (List) param.get(PROCEDURE_RESULT_FIELD);
			if(rows==null || rows.size()<=0)
				return new HashMap();
			result=(Map)rows.get(0);
			processProcuedureIDU(param);
		}
		
		return result;
	}

	@Override
	public int insert(String queryKey, Map map) throws Exception {
		try{
			int row = super.insert(queryKey, map);

			processProcuedureIDU(map);
			
			return row;
		}catch(Exception e){
			// TableIDUInfo.setError records the failure on the map, and then the same exception is
			// rethrown.
			TableIDUInfo.setError(map);
			throw e;
		}
	}

	@Override
	public int update(String queryKey, Map map) throws Exception {
		try{
			int row = super.update(queryKey, map);
	
			processProcuedureIDU(map);
			return row;
		}catch(Exception e){
			TableIDUInfo.setError(map);
			throw e;
		}
	}

	@Override
	public int delete(String queryKey, Map map) throws Exception {
		try{
			int row = super.delete(queryKey, map);
	
			processProcuedureIDU(map);
			
			// Each successful delete is logged with the query key, the "_USER_ID_" value and the
			// whole map.
			LogManager.getDeleteDBLogger().info(queryKey+","+map.get("_USER_ID_")+","+map);
			return row;
		}catch(Exception e){
			TableIDUInfo.setError(map);
			throw e;
		}
	}
}
