/*
 * Holds three float rebate values, one each for columns, articles and books, with plain accessors
 * and no logic.
 */
package zenmemex.phonelawyer.allbean;

public class RebateEntity extends BaseBean {

    /**
     * All three read as 0 until set, and as floats they cannot hold every decimal amount exactly.
     */
    private float columnsRebate;
    private float articleRebate;
    private float bookRebate;

    public float getArticleRebate() {
        return articleRebate;
    }

    public float getBookRebate() {
        return bookRebate;
    }

    public float getColumnsRebate() {
        return columnsRebate;
    }

    public void setArticleRebate(float articleRebate) {
        this.articleRebate = articleRebate;
    }

    public void setBookRebate(float bookRebate) {
        this.bookRebate = bookRebate;
    }

    public void setColumnsRebate(float columnsRebate) {
        this.columnsRebate = columnsRebate;
    }
}
