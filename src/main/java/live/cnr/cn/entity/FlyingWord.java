package live.cnr.cn.entity;

/**
 * 飞字：内容和发送人。Both start empty, so a word built from a reply without them shows blank.
 */
public class FlyingWord {
    private String msg = "";
    private String sender = "";

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
