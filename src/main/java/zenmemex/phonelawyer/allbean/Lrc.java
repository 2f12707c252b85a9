package zenmemex.phonelawyer.allbean;

/**
 * One line of the text shown with an audio.
 */
public class Lrc {

    /**
     * Final and set only in the constructor, so a line cannot change once made.
     */
    private final String text;

    public Lrc(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
