/*
 * View-scoped JSF bean backing two features: a team name-to-code map for selection lists and a
 * check on whether a value already exists in a table column. getTeamList loads the team list, lets
 * selectChildrenList recursively append every descendant through one shared parameter map, then
 * flattens the rows into an insertion-ordered map. duplicationCheck reads the dupTName, dupKey and
 * dupValue properties, which must be set first. It fills defaults and records the outcome in
 * duplicated plus a FacesMessage.
 */
package com.evlanor.fm.composite;

import com.evlanor.fm.common.DefaultView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class CompositeView extends DefaultView implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public CompositeView(){
		
	}

	@Autowired
	transient CompositeService service;
	public CompositeService getService() {
		return this.service;
	}
	
	public void setService(CompositeService service) {
		this.service = service;
	}

    @PostConstruct
    protected void init() {
    	super.init();
    }

    public Map getTeamList() throws Exception{
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	List<Map> teamList = service.selectListByQueryKey("selectTeamList", paramMap);
    	
    	// Appends descendants to teamList in place, so the map below includes them after the
    	// first-level rows.
    	selectChildrenList(teamList, paramMap);
    	
    	Map teamMap = new LinkedHashMap();
    	for(Map team : teamList){
    		// Keys are team names, so two teams with the same name keep only the last code
    		// inserted; toString throws if either column is null.
    		teamMap.put(team.get("TEAM_NM").toString(), team.get("TEAM_CD").toString());
    	}
    	return teamMap;
    }
    
    
    private void selectChildrenList(List parentList, Map searchParam) throws Exception{
		// Descendants are collected separately and appended after the loop, since adding to
		// parentList while iterating it would throw ConcurrentModificationException.
		List returnList = new ArrayList();
		for (Object obj : parentList) {
			Map parent = (Map) obj;
			// PARENT_CD is overwritten in the shared map on each pass, including inside recursive
			// calls.
			searchParam.put("PARENT_CD", parent.get("TEAM_CD"));	
			List children = service.selectListByQueryKey("selectChildrenList", searchParam);
			if(children != null){
				if(children.size() > 0){
				// Recursion appends grandchildren to children before it joins returnList; for a
				// chain A to B to C, teamList [A] becomes [A, B, C].
				selectChildrenList(children, searchParam);
				}
				returnList.addAll(children);
			}
		}
		parentList.addAll(returnList);
	}
    
    /**
     * Duplication check
     */
    private String dupTName;
    private String dupKey;
    private String dupValue;
    private boolean duplicated;
    
	public String getDupTName() {
		return dupTName;
	}
	public void setDupTName(String dupTName) {
		this.dupTName = dupTName;
	}
	public String getDupKey() {
		return dupKey;
	}
	public void setDupKey(String dupKey) {
		this.dupKey = dupKey;
	}
	public String getDupValue() {
		return dupValue;
	}
	public void setDupValue(String dupValue) {
		this.dupValue = dupValue;
	}
	
	public boolean isDuplicated() {
		return duplicated;
	}
	public void setDuplicated(boolean duplicated) {
		this.duplicated = duplicated;
	}
	
	public void duplicationCheck() throws Exception{
		// Null, empty and a lone @ after trimming skip the query and only add a warning message.
		if(this.dupValue != null && !"".equals(this.dupValue) && !this.dupValue.trim().equals("@")){
			Map paramMap = new HashMap();
			
			if(this.dupTName == null || "".equals(this.dupTName)){
				// Defaults are written back into the fields, so they persist for later checks in
				// the same view.
				this.dupTName = "FM_USER";
			}
			paramMap.put("TNAME", this.dupTName);
			
			if(this.dupKey == null || "".equals(this.dupKey)){
				this.dupKey = "EMAIL";
			}
			paramMap.put("KEY",this.dupKey);
			paramMap.put("VALUE", this.dupValue);
			
			// Table and column names travel as parameters to the duplicationCheck query; any count
			// above zero marks the value as taken.
			int count = service.selectCountByQueryKey("duplicationCheck", paramMap);
			setDuplicated(count > 0);
			if(isDuplicated())
				FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, "Error", "Duplicatied."));
			else FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "Success", "Available Value."));
		}else{
			FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_WARN, "Wranning", "Input the value."));
		}
	}
}
