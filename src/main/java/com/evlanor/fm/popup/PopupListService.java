/*
 * Runs the popup list query chosen by popup id, first adding encrypted copies of selected search
 * fields to the parameter map.
 */
package com.evlanor.fm.popup;

import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.security.util.ICrypt;
import com.evlanor.fw.runtime.util.JSFReq;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PopupListService extends DefaultService {

	protected String getNameSpace() {
		return "popup";
	}

	@Autowired
	ICrypt crypt;
	
	public List getList(String popupId, Map searchParam) throws Exception {
		processEncrypt(searchParam);
		// The query key is list_popup_ plus the id, so popup ABC runs list_popup_ABC.
		return this.selectListByQueryKey("list_popup_" + popupId, searchParam);
	}
	
	private void processEncrypt(Map searchParam) throws Exception{
		// The parameter holds comma-separated field names; each non-empty value gets an encrypted
		// copy under a parallel key, e.g. phone yields phone_encrypt, while the plain value stays
		// in the map.
		String enField = JSFReq.getParameterLike("encrypt_field");
		if(enField != null){
		String[] fields = enField.split(",");
			for(String field : fields){
				String value = (String)searchParam.get(field);
				if(value != null && !value.equals("")){
					searchParam.put(field+"_encrypt",crypt.encrypt(value));
				}
			}
		}
	}
}
