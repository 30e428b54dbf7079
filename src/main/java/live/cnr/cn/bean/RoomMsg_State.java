package live.cnr.cn.bean;

/**
 * Holds task id, room id, live_temp, msg and code, all set at construction; only live_temp, msg
 * and code can be read back.
 */
public class RoomMsg_State {
	String taskid;
	String live_roomid;
	String live_temp;
	String msg;
	String code;

	public RoomMsg_State(String taskid, String live_roomid, String live_temp,
			String msg, String code) {
		super();
		this.taskid = taskid;
		this.live_roomid = live_roomid;
		this.live_temp = live_temp;
		this.msg = msg;
		this.code = code;
	}

	public String getLive_temp() {
		return live_temp;
	}

	public String getMsg() {
		return msg;
	}

	public String getCode() {
		return code;
	}
}
