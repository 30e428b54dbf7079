/*
 * Mutable holder for six string values, filled all at once by the constructor or one by one
 * through setters. Its toString prints every field as name='value' for logging.
 */
package live.cnr.cn.bean;

public class Content_Show {
	String live_uid;
	String p_uid;
	String live_name;
	String p_name;
	String live_content;
	String code;

	/**
	 * Nothing is validated, so any field may be null, and toString then prints null inside the
	 * quotes.
	 */
	public Content_Show(String live_uid, String p_uid, String live_name,
			String p_name, String live_content, String code) {
		super();
		this.live_uid = live_uid;
		this.p_uid = p_uid;
		this.live_name = live_name;
		this.p_name = p_name;
		this.live_content = live_content;
		this.code = code;
	}

	public String getLive_uid() {
		return live_uid;
	}

	public void setLive_uid(String live_uid) {
		this.live_uid = live_uid;
	}

	public String getP_uid() {
		return p_uid;
	}

	public void setP_uid(String p_uid) {
		this.p_uid = p_uid;
	}

	public String getLive_name() {
		return live_name;
	}

	public void setLive_name(String live_name) {
		this.live_name = live_name;
	}

	public String getP_name() {
		return p_name;
	}

	public void setP_name(String p_name) {
		this.p_name = p_name;
	}

	public String getLive_content() {
		return live_content;
	}

	public void setLive_content(String live_content) {
		this.live_content = live_content;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "Content_Show{" +
				"live_uid='" + live_uid + '\'' +
				", p_uid='" + p_uid + '\'' +
				", live_name='" + live_name + '\'' +
				", p_name='" + p_name + '\'' +
				", live_content='" + live_content + '\'' +
				", code='" + code + '\'' +
				'}';
	}
}
