/*
 * Holds one search result item. The group comments mark judgment fields, fields common to all
 * results, law additions and article fields. Setters store raw values, while most getters fill
 * gaps from a paired field: docId and resId fall back to each other, as do style and
 * judgementDate. caseNumber falls back to the brief, provenance to the raw brief, and titleCn to
 * the raw title. The highlight getters take the first entry of the matching list in hl, or null
 * when there is none.
 */
package zenmemex.phonelawyer.allbean.serch;

import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.HLModel;
import zenmemex.phonelawyer.utils.MyUtil;

public class CaseBean extends BaseBean {
    private int type;
    /**
     * hl is the source of getHighLightContent and getHighLightTitle; a null hl makes both return
     * null.
     */
    private HLModel hl;
    /////判决书/////////
    private String docId;//doc_id
    private String content;//content
    private String courtName;//court_name
    private String caseNumber;//case_number
    private String title;//title
    private String titleCn;
    private String judgementDate;//judgement_date
    private String urlParam;//url_param
    private String brief;

    ////通用
    private String resId;//res_id
    private String provenance;// 法宝引证
    private String style;//style
    ////法律新增
    private String versionFlag;// version_flag

    ////法条
    private String categoryName;
    private String headName;

    public String getBrief() {
        // This getter never returns null: anything MyUtil.isNotEmpty rejects becomes "".
        return MyUtil.isNotEmpty(brief) ? brief : "";
    }

    public String getCaseNumber() {
        // If caseNumber is empty by MyUtil.isEmptyValue, the text comes from getBrief. For
        // example, caseNumber null and brief "summary" gives "summary", and both missing gives "".
        return MyUtil.isEmptyValue(caseNumber) ? getBrief() : caseNumber;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        // content is passed straight to MyUtil.unescapeHtmlEntities, with no empty check first.
        return MyUtil.unescapeHtmlEntities(content);
    }

    public String getCourtName() {
        return MyUtil.isEmptyValue(courtName) ? "" : courtName;
    }

    public String getDocId() {
        // With getResId this forms a two-way fallback, so setting either id makes both getters
        // return it. For example, docId null and resId "r1" gives "r1" from both. If both are
        // empty, the raw resId is returned.
        return MyUtil.isNotEmpty(docId) ? docId : resId;
    }

    public String getHeadName() {
        return headName == null ? "" : headName;
    }

    public String getHighLightContent() {
        HLModel hl = getHl();
        if (hl == null) {
            return null;
        }
        // A null list and an empty list both give null, so get(0) is reached only when there is at
        // least one entry.
        if (hl.getContent() == null || hl.getContent().isEmpty()) {
            return null;
        }
        // The ternary yields the first entry either way, so a null first entry is returned as
        // null.
        return hl.getContent().get(0) == null ? null : hl.getContent().get(0);
    }

    public String getHighLightTitle() {
        HLModel hl = getHl();
        if (hl == null) {
            return null;
        }
        if (hl.getTitle() == null || hl.getTitle().isEmpty()) {
            return null;
        }
        return hl.getTitle().get(0) == null ? null : hl.getTitle().get(0);
    }

    public HLModel getHl() {
        return hl;
    }

    public String getJudgementDate() {
        // judgementDate and style fall back to each other, so a record that has only one of them
        // shows it from both getters.
        return MyUtil.isNotEmpty(judgementDate) ? judgementDate : getStyle();
    }

    public String getProvenance() {
        // Unlike getBrief, this falls back to the raw brief field, so it can return null.
        return MyUtil.isNotEmpty(provenance) ? provenance : brief;
    }

    public String getResId() {
        return MyUtil.isNotEmpty(resId) ? resId : docId;
    }

    public String getStyle() {
        return MyUtil.isNotEmpty(style) ? style : judgementDate;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getTitleCn() {
        // The fallback is the raw title, not getTitle, so this can return null where getTitle
        // would give "".
        return MyUtil.isNotEmpty(titleCn) ? titleCn : title;
    }

    public int getType() {
        return type;
    }

    public String getUrlParam() {
        return urlParam;
    }

    public String getVersionFlag() {
        return versionFlag;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public void setHl(HLModel hl) {
        this.hl = hl;
    }

    public void setJudgementDate(String judgementDate) {
        this.judgementDate = judgementDate;
    }

    public void setProvenance(String provenance) {
        this.provenance = provenance;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleCn(String titleCn) {
        this.titleCn = titleCn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public void setVersionFlag(String versionFlag) {
        this.versionFlag = versionFlag;
    }

    @Override
    public String toString() {
        // docId is printed under the label id, and all values are the raw fields, not the fallback
        // results of the getters.
        return "CaseBean{" +
                "id='" + docId + '\'' +
                ", courtName='" + courtName + '\'' +
                ", content='" + content + '\'' +
                ", caseNumber='" + caseNumber + '\'' +
                ", title='" + title + '\'' +
                ", judgementDate='" + judgementDate + '\'' +
                '}';
    }
}
