/*
 * Holds the results of a law search as a set of filter option lists, each a list of TypeItem, plus
 * the result payload and a total. Each getter returns the stored list itself, and each list is
 * null until set. The laws payload has no fixed type, so callers must convert it before use.
 */
package zenmemex.phonelawyer.allbean.serch;

import java.util.List;

import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.TypeItem;

public class LawData extends BaseBean {
    private List<TypeItem> issuingDate;
    private List<TypeItem> issuingAuthorityCode;
    private List<TypeItem> lawDivisionCode;
    private List<TypeItem> categoryCode;
    private List<TypeItem> subjectCode;
    private List<TypeItem> effectLevelCode;
    private List<TypeItem> effectStatusCode;
    private List<TypeItem> regionCode;
    /**
     * The industry field is reached through getIndustryCode and setIndustryCode, so the property
     * name taken from the accessors, industryCode, differs from the field name.
     */
    private List<TypeItem> industry;
    /**
     * laws is typed Object, so the caller must cast or convert it to whatever structure it
     * expects; nothing here checks its type.
     */
    private Object laws;
    /**
     * total is stored apart from laws, and nothing in this class ties it to the size of the laws
     * payload.
     */
    private int total;

    public List<TypeItem> getCategoryCode() {
        return categoryCode;
    }

    public List<TypeItem> getEffectLevelCode() {
        return effectLevelCode;
    }

    public List<TypeItem> getEffectStatusCode() {
        return effectStatusCode;
    }

    public List<TypeItem> getIndustryCode() {
        return industry;
    }

    public List<TypeItem> getIssuingAuthorityCode() {
        return issuingAuthorityCode;
    }

    public List<TypeItem> getIssuingDate() {
        return issuingDate;
    }

    public List<TypeItem> getLawDivisionCode() {
        return lawDivisionCode;
    }

    public Object getLaws() {
        return laws;
    }

    public List<TypeItem> getRegionCode() {
        return regionCode;
    }

    public List<TypeItem> getSubjectCode() {
        return subjectCode;
    }

    public int getTotal() {
        return total;
    }

    public void setCategoryCode(List<TypeItem> categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setEffectLevelCode(List<TypeItem> effectLevelCode) {
        this.effectLevelCode = effectLevelCode;
    }

    public void setEffectStatusCode(List<TypeItem> effectStatusCode) {
        this.effectStatusCode = effectStatusCode;
    }

    public void setIndustryCode(List<TypeItem> industry) {
        this.industry = industry;
    }

    public void setIssuingAuthorityCode(List<TypeItem> issuingAuthorityCode) {
        this.issuingAuthorityCode = issuingAuthorityCode;
    }

    public void setIssuingDate(List<TypeItem> issuingDate) {
        this.issuingDate = issuingDate;
    }

    public void setLawDivisionCode(List<TypeItem> lawDivisionCode) {
        this.lawDivisionCode = lawDivisionCode;
    }

    public void setLaws(Object laws) {
        this.laws = laws;
    }

    public void setRegionCode(List<TypeItem> regionCode) {
        this.regionCode = regionCode;
    }

    public void setSubjectCode(List<TypeItem> subjectCode) {
        this.subjectCode = subjectCode;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
