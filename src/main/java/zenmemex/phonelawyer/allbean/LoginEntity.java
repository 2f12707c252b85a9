package zenmemex.phonelawyer.allbean;

public class LoginEntity extends BaseBean {
    private String id;
    private LoginEntity data;

    public String getId() {
        return id;
    }

    public LoginEntity getData() {
        return data;
    }
}
