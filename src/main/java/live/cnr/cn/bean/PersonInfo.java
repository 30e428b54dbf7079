package live.cnr.cn.bean;

/**
 * Holds a user profile and reply status. The constructor takes all ten fields in declaration
 * order. Getters expose message, name, userid, code, authorization, companyId and groupId, while
 * phone, sex and email are stored but never read back.
 */
public class PersonInfo {
	String message;
	String phone;
	String sex;
	String email;
	String name;
	String userid;
	String code;
	String authorization;
	String companyId;
	String groupId;

	public PersonInfo(String message, String phone, String sex, String email,
			String name, String userid, String code, String authorization,
			String companyId, String groupId) {
		super();
		this.message = message;
		this.phone = phone;
		this.sex = sex;
		this.email = email;
		this.name = name;
		this.userid = userid;
		this.code = code;
		this.authorization = authorization;
		this.companyId = companyId;
		this.groupId = groupId;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public String getUserid() {
		return userid;
	}

	public String getCode() {
		return code;
	}

	public String getAuthorization() {
		return authorization;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getGroupId() {
		return groupId;
	}
}
