/*
 * Serves the chat HTTP endpoints by copying request parameters into a flat map with toParamMap,
 * passing it to ChatService and putting the result under DATA before returning the json view.
 * Every exception is caught and its message is stored under error, so all endpoints answer through
 * that one view. The msgList, read and addMsg handlers also push an event through
 * ChatService.sendMsg to member addresses, taken either from the member list or from the
 * comma-separated MEM_ID_LIST parameter.
 */
package com.evlanor.fm.chat;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class ChatController {
	@Autowired
	ChatService service;

	@RequestMapping("/findPeople")
	public String findPeople(HttpServletRequest request,
			HttpServletResponse response, Model model) {

		try {
			Map map = new HashMap();
			List list = service.findPeople(toParamMap(request));
			// total is the size of the same list, so the client need not count records.
			map.put("total", list.size());
			map.put("records", list);

			model.addAttribute("DATA", map);

		} catch (Exception e) {
			model.addAttribute("error", e.getMessage());
			e.printStackTrace();
		}

		return "json";
	}

	@RequestMapping("/roomList")
	public String roomList(HttpServletRequest request,
			HttpServletResponse response, Model model) {

		try {
			Map map = new HashMap();
			map.put("LIST", service.getRoomList(toParamMap(request)));

			model.addAttribute("DATA", map);
		} catch (Exception e) {
			model.addAttribute("error", e.getMessage());
			e.printStackTrace();
		}

		return "json";
	}

	@RequestMapping("/msgList")
	public String msgList(HttpServletRequest request,
			HttpServletResponse response, Model model) {
		try {
			Map map = new HashMap();
			Map selRow = toParamMap(request);
			map.put("LIST", service.getMsgList(selRow));
			// An absent or empty START_TMS marks the first load of a room rather than a fetch of
			// older messages, so only then are members loaded and an enter event sent; getMsgList
			// applies the same test.
			if (selRow.get("START_TMS") == null
					|| "".equals(selRow.get("START_TMS"))) {

				List<Map> memList = service.getMemberList(selRow);
				map.put("MEM_LIST", memList);
				map.put("_NOW_", selRow.get("_NOW_"));
				// The array is sized to the member count, so i never runs past it; each member's
				// address column becomes one push target.
				String[] address = new String[memList.size()];
				int i = 0;
				for (Map member : memList) {					
					address[i++] = (String) member.get("address");
				}
				enterRoomNotify(selRow, address);
			}

			model.addAttribute("DATA", map);
		} catch (Exception e) {
			model.addAttribute("error", e.getMessage());
			e.printStackTrace();
		}

		return "json";

	}

	/**
	 * Builds a fresh map rather than copying selRow, so only the event kind, room, user and time
	 * are pushed.
	 */
	private void enterRoomNotify(Map selRow, String[] address) {
		Map msg = new HashMap();
		msg.put("kubun", "enter");
		msg.put("ROOM_ID", selRow.get("ROOM_ID"));
		msg.put("MEM_ID", selRow.get("_USER_ID_"));
		msg.put("NOW", selRow.get("_NOW_"));

		service.sendMsg(msg, address);
	}

	@RequestMapping("/read")
	public String read(HttpServletRequest request,
			HttpServletResponse response, Model model) {
		try {
			Map selRow = toParamMap(request);
			service.updateRead(selRow);
			// If MEM_ID_LIST is missing, split throws on the null, and the catch runs after
			// updateRead has already been applied.
			String address[] = ((String) selRow.remove("MEM_ID_LIST"))
					.split(",");
			enterRoomNotify(selRow, address);
		} catch (Exception e) {
			model.addAttribute("error", e.getMessage());
			e.printStackTrace();
		}

		return "json";
	}

	@RequestMapping("/addMsg")
	public String addMsg(HttpServletRequest request,
			HttpServletResponse response, Model model) {
		try {
			Map selRow = toParamMap(request);
			service.insertMsg(selRow);
			// Removing MEM_ID_LIST first keeps it out of the map that sendMsg copies and out of
			// the DATA reply; for example a,b gives two addresses.
			String address[] = ((String) selRow.remove("MEM_ID_LIST"))
					.split(",");
			service.sendMsg(selRow, address);
			selRow.put("CRE_TMS", selRow.get("_NOW_"));
			model.addAttribute("DATA", selRow);
		} catch (Exception e) {
			model.addAttribute("error", e.getMessage());
			e.printStackTrace();
		}

		return "json";
	}

	@RequestMapping("/getRoom")
	public String getRoom(HttpServletRequest request,
			HttpServletResponse response, Model model) {
		try {
			Map selRow = toParamMap(request);
			Map roomInfo = service.findRoomByMemId(selRow);
			// With no row or an empty row a room is created, and the request map, now carrying the
			// new ROOM_ID and _NEW_ set to Y, is returned in its place.
			if (roomInfo == null || roomInfo.size() == 0) {
				selRow.put("_NEW_", "Y");
				service.insertRoom(selRow);
				roomInfo = selRow;
			}
			model.addAttribute("DATA", roomInfo);

		} catch (Exception e) {
			model.addAttribute("error", e.getMessage());
			e.printStackTrace();
		}

		return "json";
	}

	/**
	 * getParameter gives only the first value of a repeated name, so later values are dropped.
	 */
	private Map toParamMap(HttpServletRequest request) {
		Enumeration<String> names = request.getParameterNames();
		Map map = new HashMap();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			map.put(name, request.getParameter(name));
		}
		return map;
	}
}
