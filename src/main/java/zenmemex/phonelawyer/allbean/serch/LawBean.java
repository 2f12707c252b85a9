/*
 * Holds one law search result. Setters store raw values, and the getters shape them on read.
 * title, issuingDate, issuingNumber, effectStatusName, judgementDate and empty content come back
 * as "". Content is HTML-unescaped through MyUtil, docId falls back to resId, and titleCn falls
 * back to the raw title. The highlight getters take the first entry of the lists in hl. showAiEdit
 * derives a flag from editorId, which has no getter of its own.
 */
package zenmemex.phonelawyer.allbean.serch;

import android.text.TextUtils;

import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.HLModel;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.utils.MyUtil;

public class LawBean extends BaseBean {
    /**
     * A null hl, or a null or empty highlight list, makes the matching highlight getter return
     * null.
     */
    private HLModel hl;

    /////法律/////////
    private String docId;//doc_id
    private String content;//content
    private String issuingAuthorityName;
    private String issuingNumber;
    private String title;//title
    private String titleCn;
    private String issuingDate;
    private String categoryName;
    private String effectStatusName;

    private String urlParam;//url_param
    private String brief;

    ////通用
    private String resId;//res_id
    private String provenance;// 法宝引证
    private String style;//style
    ////法律新增
    private String versionFlag;// version_flag

    ////法条
    private String headName;
    /**
     * head and headName are stored independently, so setting one does not update the other.
     */
    private TypeItem head;
    private String judgementDate;
    /**
     * editorId is read only by showAiEdit.
     */
    private String editorId;

    public String getBrief() {
        return brief;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        // Null or empty content returns "" before MyUtil.unescapeHtmlEntities is called, so the
        // unescape step only sees non-empty text.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return MyUtil.unescapeHtmlEntities(content);
    }

    public String getDocId() {
        // When docId is not MyUtil.isNotEmpty, resId is used instead. For example, docId "" and
        // resId "r9" gives "r9".
        return MyUtil.isNotEmpty(docId) ? docId : resId;
    }

    public String getEffectStatusName() {
        return MyUtil.isEmptyValue(effectStatusName) ? "" : effectStatusName;
    }

    public TypeItem getHead() {
        return head;
    }

    public String getHeadName() {
        return headName;
    }

    public String getHighLightContent() {
        HLModel hl = getHl();
        if (hl == null) {
            return null;
        }
        // A null list and an empty list both give null, so get(0) runs only when there is at least
        // one entry.
        if (hl.getContent() == null || hl.getContent().isEmpty()) {
            return null;
        }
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

    public String getIssuingAuthorityName() {
        return issuingAuthorityName;
    }

    public String getIssuingDate() {
        // Only null is mapped to "" here, while getIssuingNumber uses TextUtils.isEmpty, so there
        // both null and "" become "".
        return issuingDate == null ? "" : issuingDate;
    }

    public String getIssuingNumber() {
        return TextUtils.isEmpty(issuingNumber) ? "" : issuingNumber;
    }

    public String getJudgementDate() {
        // Anything MyUtil.isNotEmpty rejects becomes "", so this getter does not return null.
        return MyUtil.isNotEmpty(judgementDate) ? judgementDate : "";
    }

    public String getProvenance() {
        return provenance;
    }

    public String getStyle() {
        return style;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getTitleCn() {
        // The fallback is the raw title, so this can return null where getTitle would give "".
        return MyUtil.isNotEmpty(titleCn) ? titleCn : title;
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

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public void setEffectStatusName(String effectStatusName) {
        this.effectStatusName = effectStatusName;
    }

    public void setHead(TypeItem head) {
        this.head = head;
    }

    public void setHeadName(String headName) {
        this.headName = headName;
    }

    public void setHl(HLModel hl) {
        this.hl = hl;
    }

    public void setIssuingAuthorityName(String issuingAuthorityName) {
        this.issuingAuthorityName = issuingAuthorityName;
    }

    public void setIssuingDate(String issuingDate) {
        this.issuingDate = issuingDate;
    }

    public void setIssuingNumber(String issuingNumber) {
        this.issuingNumber = issuingNumber;
    }

    public void setJudgementDate(String judgementDate) {
        this.judgementDate = judgementDate;
    }

    public void setProvenance(String provenance) {
        this.provenance = provenance;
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

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public void setVersionFlag(String versionFlag) {
        this.versionFlag = versionFlag;
    }

    /***
     * 是否显示AI编辑标志（editorId 为 "0" 时）
     */
    public boolean showAiEdit() {
        // The TextUtils.isEmpty check keeps equals from running on null. Only the exact text "0"
        // gives true: "0" gives true, while "00", "" and null give false.
        return !TextUtils.isEmpty(editorId) && editorId.equals("0");
    }

    @Override
    public String toString() {
        // The output carries the label CaseBean and prints the raw fields, so log lines from this
        // class and CaseBean share that prefix.
        return "CaseBean{" +
                "id='" + docId + '\'' +
                ", issuingAuthorityName='" + issuingAuthorityName + '\'' +
                ", content='" + content + '\'' +
                ", issuingNumber='" + issuingNumber + '\'' +
                ", title='" + title + '\'' +
                ", issuingDate='" + issuingDate + '\'' +
                '}';
    }
}
