package zenmemex.phonelawyer.allbean;

import zenmemex.phonelawyer.utils.MyUtil;

public class TagEntity extends BaseBean {
    private String name;
    private int type;
    
    public String getName() {
        // Returned through MyUtil.normalizeBrackets, so the text read back can differ from what
        // setName stored.
        return MyUtil.formatParentheses(name);
    }
    
    
    public int getType() {
        return type;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    
    /**
     * Constructors set only the fields they take; type otherwise stays 0 and name stays null.
     */
    public TagEntity() {
    }
    
    public TagEntity(int type) {
        this.type = type;
    }
    
    public TagEntity(int type, String name) {
        this.type = type;
        this.name = name;
    }
    
    public TagEntity(String name) {
        this.name = name;
    }
    
    
}
