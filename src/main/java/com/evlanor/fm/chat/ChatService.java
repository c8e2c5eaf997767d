/*
 * Carries out chat reads and writes through BaseService query keys in the com.evlanor.fm.chat
 * namespace, and pushes chat events to browsers. Room and message ids come from one static counter
 * shared by all instances. The insert methods write the derived fields into the caller's map, so
 * the controller can return that map. Each push runs on its own thread, which opens a separate
 * Vert.x instance, connects by websocket to the event bus and publishes one frame per address.
 */
package com.evlanor.fm.chat;

import com.evlanor.fm.common.BaseService;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.WebSocket;
import io.vertx.core.json.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Service;

@Service
public class ChatService extends BaseService {

	@Override
	protected void addCommonParam(Map param) {
		super.addCommonParam(param);
		// Epoch milliseconds; the insert methods copy it into CRE_TMS.
		param.put("_NOW_", System.currentTimeMillis());
	}

	private static final AtomicLong lastId = new AtomicLong();

	// ids follow the clock, one more than the last one when it has not moved on, so two made in
	// the same millisecond differ
	private static long nextId() {
		// If lastId is 1000 and the clock reads 1000, the result is 1001; if the clock then reads
		// 1500, the result is 1500; updateAndGet retries on contention, so concurrent callers get
		// distinct ids.
		return lastId.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
	}

	protected long getRoomId() {
		return nextId();
	}

	protected long getMsgId() {
		return nextId();
	}

	public void insertRoom(Map selRow) throws Exception {
		// addMember runs twice, first with the MEM_ID the request carried and then with MEM_ID
		// replaced by the current user, so both end up in the room.
		selRow.put("ROOM_ID", getRoomId());
		super.insertByQueryKey("makeRoom", selRow);
		super.insertByQueryKey("addMember", selRow);
		selRow.put("MEM_ID", selRow.get("_USER_ID_"));
		selRow.put("CRE_TMS", selRow.get("_NOW_"));
		super.insertByQueryKey("addMember", selRow);
	}

	public void insertMsg(Map selRow) throws Exception {
		selRow.put("MSG_ID", getMsgId());
		super.insertByQueryKey("addMsg", selRow);
		// All three queries share one MSG_ID; MEM_ID, CRE_TMS and MEM_NM are set only after they
		// run, to describe the sender in the reply and the pushed copy.
		super.updateByQueryKey("plusNotReadCnt", selRow);
		super.updateByQueryKey("updateLastMsgId", selRow);
		selRow.put("MEM_ID", selRow.get("_USER_ID_"));
		selRow.put("CRE_TMS", selRow.get("_NOW_"));
		selRow.put("MEM_NM", getUserVO().getUserName());
	}

	public class SendThread extends Thread {
		Map msg;
		String[] addressList;

		public SendThread(Map msg, String[] addressList) {
			this.msg = msg;
			this.addressList = addressList;
		}

		@Override
		public void run() {
			// Every pushed copy is tagged MSG_TYPE chat, enter events included.
			msg.put("MSG_TYPE", "chat");
			sendMsg(msg, addressList);
		}

		public void sendMsg(Map msg, String[] addressList) {
			// Each exit path closes this instance: after all frames are written, on connection
			// failure, and on a synchronous exception such as a missing WebPushPort.
			Vertx vertx = Vertx.factory.vertx();
			try {

				vertx.eventBus();
				HttpClient client = vertx.createHttpClient();
				client.websocket(
						Integer.parseInt(System.getProperty("WebPushPort")),
						System.getProperty("WebPushHost"),
						"/eventbus/websocket", new Handler<WebSocket>() {
							@Override
							public void handle(final WebSocket websocket) {
								// The same body is published once to each address.
								for (String address : addressList) {

									publish(websocket, msg, address);
								}
								websocket.close();
								// one Vertx per send: close it, or its threads stay
								vertx.close();

							}
						}, new Handler<Throwable>() {
							@Override
							public void handle(Throwable t) {
								// no connection: close it as well
								t.printStackTrace();
								vertx.close();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				vertx.close();
			}
		}

		private void sendChnl(WebSocket websocket, Map data) {
			JsonObject body = new JsonObject(data);
			JsonObject frame = new JsonObject().put("type", "send")
					.put("address", "chnl").put("body", body);

			websocket.writeFinalTextFrame(frame.encode());
		}

		private void publish(WebSocket websocket, Map data, String address) {
			JsonObject body = new JsonObject(data);
			JsonObject frame = new JsonObject().put("type", "publish")
					.put("address", address).put("body", body);
			
			// Bridge frame: type publish, target address and the message as body.
			websocket.writeTextMessage(frame.encode());
		}
	}

	public void sendMsg(Map selRow, String[] address) {
		// The copy lets the thread add MSG_TYPE without touching the caller's map;
		// javax.faces.ViewState is dropped from what is pushed.
		Map msg = new HashMap(selRow);
		msg.remove("javax.faces.ViewState");
		SendThread t = new SendThread(msg, address);
		t.start();
	}

	public List getRoomList(Map selRow) throws Exception {

		return super.selectListByQueryKey("getRoomList", selRow);
	}

	public void updateRead(Map selRow) throws Exception {
		super.updateByQueryKey("enterMember", selRow);
	}

	public List getMsgList(Map selRow) throws Exception {

		// Only a first load, without START_TMS, records the user's entry through enterMember.
		if (selRow.get("START_TMS") == null
				|| "".equals(selRow.get("START_TMS"))) {

			super.updateByQueryKey("enterMember", selRow);
		}

		return super.selectListByQueryKey("getMsgList", selRow);
	}

	public Map findRoomByMemId(Map selRow) throws Exception {
		return super.selectOneByQueryKey("findRoomByMemId", selRow);

	}

	protected String getNameSpace() {		
		return "com.evlanor.fm.chat";
	}

	public List getMemberList(Map selRow) throws Exception {
		
		return super.selectListByQueryKey("getMemberList", selRow);
	}

	public List findPeople(Map paramMap) throws Exception {
		return super.selectListByQueryKey("findPeople", paramMap);
	}
}
