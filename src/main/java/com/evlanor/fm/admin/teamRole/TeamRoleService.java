package com.evlanor.fm.admin.teamRole;

import com.evlanor.fm.common.DefaultService;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class TeamRoleService extends DefaultService{

	
	/**
	 * Query namespace that DefaultService uses to look up this service's statements.
	 */
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.teamRole.TeamRole";
	}
	
	@Override
	protected int insertDBTable(String table, Map param) throws Exception {
		
		// Each team member gets an FM_USER_PRGM row before the main insert. The same param map is
		// reused, so USER_ID holds the last member's ID when the main insert runs.
		List<Map> list = getTeamUSER(param); //팀에 소속된 회원 조회하기
		if(list!=null){
			for ( Map map:list) { 
				param.put("USER_ID", map.get("USER_ID")); //사용자 ID 추가
				super.insertDBTable("FM_USER_PRGM", param); //사용자 프로그램에 Insert
			}
		}
		return super.insertDBTable(table, param);
	}
	
	@Override
	protected int deleteDBTable(String table, Map param) throws Exception {
		
		// Team members' FM_USER_ROLE rows are deleted first, one per member, then the main table
		// row.
		List<Map> list = getTeamUSER(param); //팀에 소속된 회원 조회하기
		if(list!=null){
			for ( Map map:list) { 
				param.put("USER_ID", map.get("USER_ID")); //사용자 ID 추가
				super.deleteDBTable("FM_USER_ROLE", param); //팀에 해당하는 사용자롤 삭제
			}
		}
		return super.deleteDBTable(table, param);
	}
	
	//TEAM 관리자 조회
	public Map getTeamOwner(Map param) throws Exception {
		Map map = selectInfo("FM_USER_OWNER", param); //팀에 소속된 관리자 조회하기
		//없으면 Null 리턴
		if("".equals(map.get("TEAM_OWNER")) || map.get("TEAM_OWNER") == null){
			return null;
		}else{
			//아니면 param에 파라미터 더 추가해서 리턴
			param.put("USER_ID", map.get("TEAM_OWNER"));
			return param;
		}
	}
	
	public List<Map> getTeamUSER(Map param) throws Exception {
		return selectList("FM_USER", param);
	}
	
}
