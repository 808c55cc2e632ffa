/*
 * Holds the fields of a log-in call, each set through its own setter; only the phone can be read
 * back.
 */
package IQTaxiAPI.Models.Login;

public class LoginRequest {

    private String phone;
    private String pass;
    private String prefix;
    /**
     * A primitive, so it is 0 until setSid is called.
     */
    private int sid;
    private String lang;
    private String ver;
    private String pushIdGcm;
    /**
     * Boxed, unlike sid: it stays null until setGid is called, so an unset gid can be told from 0.
     */
    private Integer gid;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setPushIdGcm(String pushIdGcm) {
        this.pushIdGcm = pushIdGcm;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }
}
