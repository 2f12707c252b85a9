// Stand-in for the FBReader e-book engine (ZLTextModel): the paragraphs of a book and the search marks found in them.
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ZLTextModel {
    private final List<String> paragraphs;
    private ArrayList<ZLTextMark> marks = new ArrayList<>();
    private List<ZLTextMark> tempMarks = new ArrayList<>();
    private List<ZLTextMark> searchMarks = new ArrayList<>();
    private final Set<Integer> sectionStarts = new HashSet<>();

    public ZLTextModel(List<String> paragraphs) {
        this.paragraphs = paragraphs;
    }

    public int getParagraphsNumber() {
        return paragraphs.size();
    }

    /** A section (a chapter of the table of contents) starts at the paragraph: it begins a new page. */
    public void startSection(int paragraph) {
        sectionStarts.add(paragraph);
    }

    public boolean startsSection(int paragraph) {
        return sectionStarts.contains(paragraph);
    }

    public String getParagraphText(int index) {
        return index >= 0 && index < paragraphs.size() ? paragraphs.get(index) : "";
    }

    /** Finds every match of text; each mark carries its paragraph as Text. */
    public List<ZLTextMark> find(String text, boolean ignoreCase) {
        List<ZLTextMark> found = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return found;
        }
        String needle = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        for (int i = 0; i < paragraphs.size(); i++) {
            String paragraph = paragraphs.get(i);
            String haystack = ignoreCase ? paragraph.toLowerCase(Locale.ROOT) : paragraph;
            for (int at = haystack.indexOf(needle); at >= 0; at = haystack.indexOf(needle, at + needle.length())) {
                ZLTextMark mark = new ZLTextMark(i, at, text.length(), false);
                mark.Text = paragraph;
                found.add(mark);
            }
        }
        return found;
    }

    public ArrayList<ZLTextMark> getMarks() {
        return marks;
    }

    public void setMarks(ArrayList<ZLTextMark> marks) {
        this.marks = marks == null ? new ArrayList<ZLTextMark>() : marks;
    }

    public List<ZLTextMark> getTempMarks() {
        return tempMarks;
    }

    public List<ZLTextMark> getSearchMarks() {
        return searchMarks;
    }

    void setSearchResults(List<ZLTextMark> temp, List<ZLTextMark> search) {
        tempMarks = temp;
        searchMarks = search;
    }

    public void search(String text, boolean ignoreCase) {
        marks = new ArrayList<>(find(text, ignoreCase));
    }

    public void searchNew(String text, boolean ignoreCase) {
        setSearchResults(find(text, ignoreCase), find(text, ignoreCase));
    }
}
