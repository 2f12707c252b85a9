/*
 * Holds the details of one case or rule record. The data field has this class's own type, so one
 * instance can wrap another. Such a wrapper's details are reached as getData().getInfo(), because
 * each level has its own info field. Info is an inner class whose fields are strings plus one
 * list. The fields prefixed case and the fields prefixed rule are two separate groups, with
 * timeliness beside them. Every getter returns the raw stored value, with no defaults or
 * fallbacks.
 */
package zenmemex.phonelawyer.allbean.serch;

import java.util.List;

import zenmemex.phonelawyer.allbean.BaseBean;

public class CaseLawInfo extends BaseBean {
    /**
     * Each level is null until set, so a caller walking getData() must check for null at every
     * step.
     */
    private CaseLawInfo data;
    private Info info;
    /**
     * The field is named isHouse but its accessors are isHouse() and setHouse(boolean). Property
     * names taken from the accessors therefore give "house", not the field name.
     */
    private boolean isHouse;

    public CaseLawInfo getData() {
        return data;
    }

    public Info getInfo() {
        return info;
    }

    public boolean isHouse() {
        return isHouse;
    }

    public void setData(CaseLawInfo data) {
        this.data = data;
    }

    public void setHouse(boolean house) {
        isHouse = house;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * Info is a non-static inner class, so every Info holds a reference to an enclosing
     * CaseLawInfo and must be built through an instance, as outer.new Info().
     */
    public class Info {
        /**
         * All String fields start as null, and their getters return null until set.
         */
        private String caseDocProperty;
        private String caseName;
        private String caseProcedure;
        private String caseReason;
        private String caseRefLevel;
        private String caseRegion;
        private String caseTime;
        private String courtLevel;
        private String ruleEffectLevel;
        private String ruleName;
        private String rulePostDate;
        private String rulePostOrg;
        private String ruleRegion;
        /**
         * ruleSubjectClass is the only list field; its getter hands back the stored list itself,
         * so changes made through it affect this Info.
         */
        private List<String> ruleSubjectClass;
        /**
         * timeliness belongs to neither the case nor the rule prefix group and is stored as plain
         * text.
         */
        private String timeliness;

        public String getCaseDocProperty() {
            return caseDocProperty;
        }

        public String getCaseName() {
            return caseName;
        }

        public String getCaseProcedure() {
            return caseProcedure;
        }

        public String getCaseReason() {
            return caseReason;
        }

        public String getCaseRefLevel() {
            return caseRefLevel;
        }

        public String getCaseRegion() {
            return caseRegion;
        }

        public String getCaseTime() {
            return caseTime;
        }

        public String getCourtLevel() {
            return courtLevel;
        }

        public String getRuleEffectLevel() {
            return ruleEffectLevel;
        }

        public String getRuleName() {
            return ruleName;
        }

        public String getRulePostDate() {
            return rulePostDate;
        }

        public String getRulePostOrg() {
            return rulePostOrg;
        }

        public String getRuleRegion() {
            return ruleRegion;
        }

        public List<String> getRuleSubjectClass() {
            return ruleSubjectClass;
        }

        public String getTimeliness() {
            return timeliness;
        }

        public void setCaseDocProperty(String caseDocProperty) {
            this.caseDocProperty = caseDocProperty;
        }

        public void setCaseName(String caseName) {
            this.caseName = caseName;
        }

        public void setCaseProcedure(String caseProcedure) {
            this.caseProcedure = caseProcedure;
        }

        public void setCaseReason(String caseReason) {
            this.caseReason = caseReason;
        }

        public void setCaseRefLevel(String caseRefLevel) {
            this.caseRefLevel = caseRefLevel;
        }

        public void setCaseRegion(String caseRegion) {
            this.caseRegion = caseRegion;
        }

        public void setCaseTime(String caseTime) {
            this.caseTime = caseTime;
        }

        public void setCourtLevel(String courtLevel) {
            this.courtLevel = courtLevel;
        }

        public void setRuleEffectLevel(String ruleEffectLevel) {
            this.ruleEffectLevel = ruleEffectLevel;
        }

        public void setRuleName(String ruleName) {
            this.ruleName = ruleName;
        }

        public void setRulePostDate(String rulePostDate) {
            this.rulePostDate = rulePostDate;
        }

        public void setRulePostOrg(String rulePostOrg) {
            this.rulePostOrg = rulePostOrg;
        }

        public void setRuleRegion(String ruleRegion) {
            this.ruleRegion = ruleRegion;
        }

        public void setRuleSubjectClass(List<String> ruleSubjectClass) {
            this.ruleSubjectClass = ruleSubjectClass;
        }

        public void setTimeliness(String timeliness) {
            this.timeliness = timeliness;
        }
    }
}
