/*
 * Search constants: 12 results per page, a history cap of 5, and -1 for no selection. Each enum
 * constant carries an integer code, read through getVaue.
 */
package zenmemex.phonelawyer.constant;

/**
 * 查询条件
 */
public class SearchFilter {
    public static final int PAGE_SIZE = 12;
    public static final int MAX_HISTORY = 5;
    public static final int NO_SELECTION = -1;


    public enum MODE {
        LIST(1), KEYWORD(2), COMBINE(3);

        private final int vaue;

        MODE(int i) {
            this.vaue = i;
        }

        public int getVaue() {
            return vaue;
        }
    }

    public enum PROGRESS {
        /**
         * ALL uses -1, the same value as NO_SELECTION.
         */
        ALL(-1), NOTSTART(0), READING(1), FINISH(2);

        private final int vaue;

        PROGRESS(int i) {
            this.vaue = i;
        }

        public int getVaue() {
            return vaue;
        }
    }

}
