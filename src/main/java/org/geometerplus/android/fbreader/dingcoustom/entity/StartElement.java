/*
 * Holds the span of a piece of book text: its first paragraph and element indices, its last
 * paragraph and element indices, and the text itself. The setters store values without any range
 * checks.
 */
package org.geometerplus.android.fbreader.dingcoustom.entity;

public class StartElement {
    private int paragraphIndex;
    private int lastParagraphIndex;
    private int elementIndex;
    private int laseElementIndex;
    private String content;

    public String getContent() {
        return content;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public int getLaseElementIndex() {
        return laseElementIndex;
    }

    public int getLastParagraphIndex() {
        return lastParagraphIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public void setLaseElementIndex(int laseElementIndex) {
        this.laseElementIndex = laseElementIndex;
    }

    public void setLastParagraphIndex(int lastParagraphIndex) {
        this.lastParagraphIndex = lastParagraphIndex;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    @Override
    public String toString() {
        // The labels differ from the field names: elementIndex prints as startElementIndex,
        // paragraphIndex as startParagraphIndex and laseElementIndex as lastElementIndex.
        return "StartElement{" +
                "startElementIndex=" + elementIndex +
                ", startParagraphIndex=" + paragraphIndex +
                ", lastParagraphIndex=" + lastParagraphIndex +
                ", lastElementIndex=" + laseElementIndex +
                ", content='" + content + '\'' +
                '}';
    }
}
