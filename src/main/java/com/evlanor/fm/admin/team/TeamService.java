/*
 * Data service for the Team mapper namespace, with insert, delete and select calls going through
 * DefaultService. Its private helpers read the stored TEAM_OWNER through the FM_USER_OWNER query
 * and compare it with the TEAM_OWNER in the caller's map. One helper also records the previous
 * owner back into that map.
 */
package com.evlanor.fm.admin.team;

import com.evlanor.fm.common.DefaultService;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class TeamService extends DefaultService {

	 protected String getNameSpace() {
    	 return "com.evlanor.fm.admin.team.Team";
     }
	
     private static String TeamOwner="TEAM_OWNER";
     private static String RoleId="ROLE_ID";
     
     
     /**
      * retrun 1 == 일치
      * retrun 2 == 셋팅값이 있지만 입력받은 값과 일치하지 않음 (소유자가 넘어갔을때)
      * retrun 3 == 셋팅값이 없음.
      */
     private int getTeamOwner(Map param) throws Exception{
    	 
    	// The result is 3 when there is no row or the stored owner is null. The comparison is a
    	// String equals against the parameter, so a null parameter owner gives 2. For example,
    	// stored "A" and parameter "B" return 2 and put "A" in BEFORE_TEAM_OWNER.
    	Map map = selectInfo("FM_USER_OWNER",param);
    	if(map != null && map.get(TeamOwner) != null){
    		
    		// 일치
    		 if(((String)map.get(TeamOwner)).equals(param.get(TeamOwner))){
    			 return 1;
    		 }else{
    			 param.put("BEFORE_TEAM_OWNER", map.get(TeamOwner));
    			 return 2;
    		 }
    	}else{
    		return 3;
    	}
     }
     
     /**
      * retrun false == TeamOwener 값이 Null 임
      */
     private boolean getTeamOwnerNullCheck(Map param) throws Exception{
    	 
    	Map map = selectInfo("FM_USER_OWNER",param);
    	// Gives false only when a row exists and its owner is null or empty. When no row is found
    	// it gives true.
    	if(map != null && (map.get(TeamOwner) == null || "".equals(map.get(TeamOwner)) )){
    		return false;
    	}else{
    		return true;
    	}
     }
     
     
     /**
      * Calls the base insert directly with table name FM_USER_PRGM and the caller's map.
      */
     private int setSewUserPgm(Map param)throws Exception{
    	return super.insertDBTable("FM_USER_PRGM",param);
     }
     private int deleteSewUserRole(Map param) throws Exception{
    	 return super.deleteDBTable("FM_USER_ROLE",param);
     }
     
     /**
      * retrun false == paramTeamOwener 값이 Null
      */
     private boolean paramTeamOwnerNullCheck(Map param) throws Exception{
    	 // Treats both null and the empty string as a missing owner.
    	 if(param.get(TeamOwner) == null || "".equals(param.get(TeamOwner))){
    		return false;
    	 }else{
    		 return true;
    	 }
     }
}
