/*
 * Service for the FM_TABLE and related metadata tables. Inserting an FM_TABLE row does not store
 * the map directly. Instead it reads the named table's structure through MetaFromDB over a JDBC
 * connection borrowed from a fresh MyBatis session. Updates, deletes and collections each end with
 * TableHelper.deleteTableInfo for the affected table. It can also write the GenAllMessage output
 * as a zip to a caller's stream.
 */
package com.evlanor.fm.admin.table;

import com.evlanor.fm.admin.plugin.PluginService;
import com.evlanor.fw.admin.db.MetaFromDB;
import com.evlanor.fw.admin.tmpl.GenAllMessage;
import com.evlanor.fw.admin.tmpl.TableHelper;

import java.io.OutputStream;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TableService extends PluginService{
	
	@Autowired
	SqlSessionFactory sqlSessionFactory;

	protected String getNameSpace() {
		return "com.evlanor.fm.admin.table.Table";
	}

	
	protected int insertDBTable(String table, Map param) throws Exception{
		// Only FM_TABLE is intercepted. It reports 1 row no matter what the collection inserted,
		// and every other table goes to the base insert.
		if(table.equals("FM_TABLE")){
			
			
			
			metaCollect((String) param.get("TABLE_NM"), param);

			return 1;
		}
		
		return super.insertDBTable(table, param);
	}
	
	protected int updateDBTable(String table, Map param) throws Exception{
			
		// The base update runs first. deleteTableInfo runs only if the update did not throw, and
		// it receives TABLE_NM and PAR_TABLE_NM from the same map.
		int row = super.updateDBTable(table, param);		
		TableHelper.getInstance(this.getDAO()).deleteTableInfo((String) param.get("TABLE_NM"), (String) param.get("PAR_TABLE_NM"));		
		return row;
		
	}
	
	protected int deleteDBTable(String table, Map param) throws Exception{

		int row = super.deleteDBTable(table, param);		
		TableHelper.getInstance(this.getDAO()).deleteTableInfo((String) param.get("TABLE_NM"), (String) param.get("PAR_TABLE_NM"));
		return row;
		
	}	
	
	public void recollect(Map param) throws Exception{
		metaCollect((String) param.get("TABLE_NM"), param);
	}
	
	protected void metaCollect(String tableNm, Map otherInfo) throws Exception{
		// A separate session supplies the connection MetaFromDB works on. The finally block closes
		// it even when insertDB throws.
		SqlSession ss = sqlSessionFactory.openSession();
		
		Connection conn = ss.getConnection();

		try{
                MetaFromDB db = new MetaFromDB(getDAO(), conn, null);
    		db.insertDB(tableNm, otherInfo, false);
		}
		finally{
		   ss.close();
		}
		
		// Sits outside the finally block, so it runs only after insertDB succeeds.
		TableHelper.getInstance(this.getDAO()).deleteTableInfo((String) otherInfo.get("TABLE_NM"), (String) otherInfo.get("PAR_TABLE_NM") );
	}
	
	
	
	
	
	public void generate(OutputStream out) throws Exception{
		
		GenAllMessage gen = new GenAllMessage();
		gen.generateToZip(getDAO(), out);
	}
	
	/**
	 * 쿼리문에서 필드정보 가져오는 로직 실행
	 * 
	 * @param tableNm
	 * @param query
	 */
	public List<Long> metaFieldCollectFromQuery(String tableNm, String query) throws Exception{

		List<Long> result;
		SqlSession ss = sqlSessionFactory.openSession();
		
		Connection conn = ss.getConnection();

		try{
                MetaFromDB db = new MetaFromDB(getDAO(), conn, null);
                // The list of Long values comes straight from insertDBFromQuery and is returned
                // unchanged.
                result = db.insertDBFromQuery(tableNm, query);

		}
		finally{
			// Runs even when insertDBFromQuery fails, with a null parent table name, and runs
			// before the session is closed.
			TableHelper.getInstance(this.getDAO()).deleteTableInfo(tableNm, null);
		   ss.close();
		}
		
		return result;
	}
}
