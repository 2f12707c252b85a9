package zenmemex.phonelawyer.allbean;

/**
 * Holds string keys whose values spell out their own constant names exactly, so the key text and
 * the Java identifier stay in step. issuingDate is the only key without the Code suffix.
 */
public class LawOptionKey {
    public static final String lawDivisionCode = "lawDivisionCode";
    public static final String categoryCode = "categoryCode";
    public static final String subjectCode = "subjectCode";
    public static final String industryCode = "industryCode";
    public static final String issuingAuthorityCode = "issuingAuthorityCode";
    public static final String issuingDate = "issuingDate";
    public static final String effectStatusCode = "effectStatusCode";
    public static final String effectLevelCode = "effectLevelCode";//法律法规效力层级代码
    public static final String regionCode = "regionCode";//法律法规地域代码
}
