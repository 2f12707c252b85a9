/*
 * Holds one combined search result: the matching laws, cases and books, a TypeItem list of filter
 * options for each category, and two result counts. Every field is set and read through plain
 * accessors with no checks or copying, so a getter returns the same list its setter stored, and
 * any list that was never set stays null.
 */
package zenmemex.phonelawyer.allbean.serch;

import java.util.List;

import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.TypeItem;

public class SearchAllBean extends BaseBean {
    private List<TypeItem> courtCode;// 法院类型
    private List<TypeItem> judgementDate;// 时间
    private List<LawBean> laws;
    private List<TypeItem> docTypeCode;// 文书类型code
    private List<TypeItem> procedureCode;// 审判程序
    private List<Book> books;
    private List<TypeItem> referenceLevelCode;// 参照级别
    private List<TypeItem> causeOfActionCode;// 案由
    private List<CaseBean> cases;
    /**
     * Court level filter options, the only list here without an inline label; like the others it
     * stays null until its setter runs.
     */
    private List<TypeItem> courtLevelCode;

    public List<Book> getBooks() {
        return books;
    }

    public List<CaseBean> getCases() {
        return cases;
    }

    public List<TypeItem> getCauseOfActionCode() {
        return causeOfActionCode;
    }

    public List<TypeItem> getCourtCode() {
        return courtCode;
    }

    public List<TypeItem> getCourtLevelCode() {
        return courtLevelCode;
    }

    public List<TypeItem> getDocTypeCode() {
        return docTypeCode;
    }

    public List<TypeItem> getJudgementDate() {
        return judgementDate;
    }

    /**
     * Reads a field declared further down; both counts are primitive longs, so they read 0 rather
     * than null until set.
     */
    public long getLawTotal() {
        return lawTotal;
    }

    public List<LawBean> getLaws() {
        return laws;
    }

    public List<TypeItem> getProcedureCode() {
        return procedureCode;
    }

    public List<TypeItem> getReferenceLevelCode() {
        return referenceLevelCode;
    }

    public long getTotal() {
        return total;
    }

    private long lawTotal;
    private long total;

    /**
     * Setters keep the caller's list reference, so later changes the caller makes to that list
     * show through the matching getter.
     */
    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public void setCases(List<CaseBean> cases) {
        this.cases = cases;
    }

    public void setCauseOfActionCode(List<TypeItem> causeOfActionCode) {
        this.causeOfActionCode = causeOfActionCode;
    }

    public void setCourtCode(List<TypeItem> courtCode) {
        this.courtCode = courtCode;
    }

    public void setCourtLevelCode(List<TypeItem> courtLevelCode) {
        this.courtLevelCode = courtLevelCode;
    }

    public void setDocTypeCode(List<TypeItem> docTypeCode) {
        this.docTypeCode = docTypeCode;
    }

    public void setJudgementDate(List<TypeItem> judgementDate) {
        this.judgementDate = judgementDate;
    }

    /**
     * Accepts any long, including negative values; nothing ties it to the size of the laws list.
     */
    public void setLawTotal(long lawTotal) {
        this.lawTotal = lawTotal;
    }

    public void setLaws(List<LawBean> laws) {
        this.laws = laws;
    }

    public void setProcedureCode(List<TypeItem> procedureCode) {
        this.procedureCode = procedureCode;
    }

    public void setReferenceLevelCode(List<TypeItem> referenceLevelCode) {
        this.referenceLevelCode = referenceLevelCode;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
