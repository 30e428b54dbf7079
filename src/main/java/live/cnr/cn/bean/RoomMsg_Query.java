/*
 * Mutable pair of string values, live_state and code, set together through the constructor or
 * separately through setters. Its toString prints both as name='value' for logging.
 */
package live.cnr.cn.bean;

public class RoomMsg_Query {

	String live_state;
	String code;

	public RoomMsg_Query(String live_state, String code) {
		super();
		this.live_state = live_state;
		this.code = code;
	}

	public String getLive_state() {
		return live_state;
	}

	public void setLive_state(String live_state) {
		this.live_state = live_state;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "RoomMsg_Query{" +
				"live_state='" + live_state + '\'' +
				", code='" + code + '\'' +
				'}';
	}
}
