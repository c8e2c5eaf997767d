package com.evlanor.fm.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.primefaces.event.SelectEvent;

/**
 * 하위 Table 공통 Bean에 선언한다.<br>
 * 이 Class의 하위에 별도 테이블이 있으면, CommonMainTableBean에 선언해서 사용하고<br>
 * Service도 insert, update, changeAll 등을 디자인한다.<br>
 * Bean에서 SubEntity도  iduHelper를 통해 알아서 처리한다.<br>
 *
 */
public abstract class CommonSubTableBean extends BaseTableBean implements Serializable{

	/**
	 * parent가 없는 경우는 조회 안한다.
	 */
	@Override
	protected List getGridListFromDB(Map param) throws Exception {
		// An empty param means no parent condition; the result is null, not an empty list.
		if (param.size() == 0 ) return null;

		return super.getGridListFromDB(param);
	}
	
	/**
	 * subTable에서는 selection 이벤트를 받지 않도록 한다.
	 */
	public void onRowSelect(SelectEvent event)  {
	}
}
