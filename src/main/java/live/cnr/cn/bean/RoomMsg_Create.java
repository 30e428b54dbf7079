package live.cnr.cn.bean;

import java.io.Serializable;

/**
 * Holds task id, room id, live_temp, live_state, message and code, all set by the constructor.
 * Being Serializable, it can travel in an Intent or Bundle; live_temp and live_state have no
 * getter.
 */
public class RoomMsg_Create implements Serializable {
	private static final long serialVersionUID = 1L;

	String taskid;
	String roomid;
	String live_temp;
	int live_state;
	String message;
	String code;

	public RoomMsg_Create(String taskid, String roomid, String live_temp,
			int live_state, String message, String code) {
		super();
		this.taskid = taskid;
		this.roomid = roomid;
		this.live_temp = live_temp;
		this.live_state = live_state;
		this.message = message;
		this.code = code;
	}

	public String getTaskid() {
		return taskid;
	}

	public String getRoomid() {
		return roomid;
	}

	public String getMessage() {
		return message;
	}

	public String getCode() {
		return code;
	}
}
