/*
 * Backs a view-scoped JSF page with FM_TABLE as the master grid and FM_FIELD as its child grid.
 * Both beans use the enclosing view's TableService. The master bean can re-read the selected
 * table's metadata through the service and stream a generated zip straight into the HTTP response.
 * The field bean fills in default input settings for new rows and checks the rows to be updated
 * before the base update runs.
 */
package com.evlanor.fm.admin.table;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.CommonSubTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fw.runtime.base.CommonException;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class TableView extends DefaultView implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is excluded from serialized view state. Both inner beans return this field.
	 */
	@Autowired
	transient TableService service;
	
	public TableService getService() {
		return service;
	}

	public void setService(TableService service) {
		this.service = service;
	}
	
	@PostConstruct
	protected void init(){
		super.init();
	}
	
	//Service별 변수를 추가하면 된다.
	private FM_TABLE_Bean FM_TABLE = new FM_TABLE_Bean();
	
	public FM_TABLE_Bean getFM_TABLE() {
		return FM_TABLE;
	}
	
	private FM_FIELD_Bean FM_FIELD = new FM_FIELD_Bean();
	
	public FM_FIELD_Bean getFM_FIELD() {
		return FM_FIELD;
	}
	
	public class FM_TABLE_Bean extends CommonMainTableBean {
		
		private static final long serialVersionUID = 1L;
		
		@Override
		protected boolean isGridGetData(){
			return true;
		}
		
		/**
		 * 메시지 생성 결과를 zip 파일로 내려준다.
		 * 
		 * @throws Exception
		 */
		public void downloadZip() throws Exception{
			
			// Content type and headers are set before the output stream is obtained, so they reach
			// the client ahead of the zip bytes.
			HttpServletResponse response = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();
			
			response.setContentType("application/octet-stream");
			response.setCharacterEncoding("utf-8");
			response.setHeader("Content-Disposition", "attachment;filename=message.zip");
			OutputStream out = response.getOutputStream();
			
			// The service writes the whole zip into the response stream, so nothing is buffered in
			// this bean.
			service.generate(out);
			out.flush();
			out.close();
			
			// Tells JSF the response is finished, so it does not render the page into the stream
			// that already holds the zip.
			FacesContext.getCurrentInstance().responseComplete();
		}

        /**
		 * 선택된 테이블의 메타 정보를 다시 수집한다.
		 * 
		 */
		public void recollect(){
			try{
				// Passes the selected row map itself. The service reads its TABLE_NM, and
				// PAR_TABLE_NM for the later deleteTableInfo call.
				service.recollect(selRow);
			}catch(Exception ex){
				// Errors are handed to CommonException.error rather than thrown to the caller.
				CommonException.error(ex);
			}
		}

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			// Table rows are keyed by name, and that name is what recollect and the service use.
			return new String[] {"TABLE_NM"};
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_TABLE";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[] {FM_FIELD};
		}
	}
	
	/**
	 * DB Field에 대한 Set부분
	 * 
	 *
	 */
	public class FM_FIELD_Bean extends CommonSubTableBean {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Searched with Arrays.binarySearch, so the entries must stay in ascending order;
		 * "inputMask" < "selectManyCheckbox" < "selectOneMenu" holds now, and any new entry has to
		 * keep that order.
		 */
		String []propRequiredField = new String[] {"inputMask", "selectManyCheckbox", "selectOneMenu"};
	
		@Override
		protected void onBeforeUpdateRows(Set<Map> u) throws Exception {
			for(Map m: u){
				// Each updated row gets PARAM_ID copied from DB_FIELD_NM before it is validated.
				m.put("PARAM_ID", m.get("DB_FIELD_NM"));
				
				// For example, a row with INPUT_TYPE "selectOneMenu" and INPUT_PROP "" makes the
				// update fail with a message naming TITLE1. The first failing row stops the loop,
				// and the rows before it have already had PARAM_ID set.
				if(Arrays.binarySearch(propRequiredField, ((String) m.get("INPUT_TYPE"))) >= 0){
					if(m.get("INPUT_PROP") == null || "".equals(m.get("INPUT_PROP")))
						throw new Exception(m.get("TITLE1") + "의 입력값 속성을 입력해 주세요.");
				}
			}
			
			// Reached only when every row passes the check.
			super.onBeforeUpdateRows(u);
		}
		
		@Override
		protected Map initSelRow(){
			// New field rows start as Text data, an inputText input, and not required.
			Map m = super.initSelRow();
			m.put("DATA_TYPE","Text");
			m.put("INPUT_TYPE","inputText");
			m.put("REQUIRED_YN","N");
			return m;
		}
		
		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			// Each of these three columns is tied to its own code group.
			config.put("INPUT_TYPE","sys.it");
			config.put("REQUIRED_YN","sys.yn");
			config.put("DATA_TYPE","sys.dt");
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			// Field rows are keyed by FIELD_ID, not by table and field name.
			return new String[] {"FIELD_ID"};
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_FIELD";
		}
		
	}
	
	
}
