/*
 * Carries a title, case number, issuing number and the issuing and judgement dates as strings,
 * plus a nested ShareAModel under data. The same class can therefore act as a wrapper whose data
 * is another ShareAModel.
 */
package zenmemex.phonelawyer.allbean;

public class ShareAModel extends BaseBean{
    /**
     * These five fields have package access rather than private, so other classes in this package
     * can read and write them without the accessors.
     */
    String issuingNumber;
    String title;
    String issuingDate;
    String judgementDate;
    String caseNumber;
    private ShareAModel data;

    public String getCaseNumber() {
        return caseNumber;
    }

    public ShareAModel getData() {
        return data;
    }

    public String getIssuingDate() {
        return issuingDate;
    }

    public String getIssuingNumber() {
        return issuingNumber;
    }

    public String getJudgementDate() {
        return judgementDate;
    }

    public String getTitle() {
        return title;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public void setData(ShareAModel data) {
        this.data = data;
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

    public void setTitle(String title) {
        this.title = title;
    }
}
