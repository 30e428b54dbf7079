package live.cnr.cn.bean;

/**
 * Holds one reply's content, name and code, all fixed at construction; name has no getter.
 */
public class Content_Send {
	String content;
	String name;
	String code;

	public Content_Send(String content, String name, String code) {
		super();
		this.content = content;
		this.name = name;
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public String getCode() {
		return code;
	}
}
