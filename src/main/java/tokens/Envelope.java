/*
 * Holds a message as head, body and tail strings and converts it to and from bytes with
 * ISO-8859-1, which maps each byte to exactly one char. toBytes joins the three parts. The byte
 * constructor splits the decoded text into a 2-char head, a 5-char tail and the body between them.
 */
package tokens;

import java.io.UnsupportedEncodingException;

public class Envelope {
    public static final String CHARSET = "ISO-8859-1";

    public String head;
    public String body;
    public String tail;

    public Envelope(String head, String body, String tail) {
        this.head = head;
        this.body = body;
        this.tail = tail;
    }

    public String getHead() {
        return head;
    }

    public byte[] toBytes() {
        String bytes = head + body + tail;
        try {
            return bytes.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support ISO-8859-1, so this path is not expected to run.
            throw new IllegalStateException(e.toString());
        }

    }

    public String getBody() {
        return body;
    }

    public String getTail() {
        return tail;
    }

    public Envelope(byte[] bytes) {

        try {
            String bds = new String(bytes, CHARSET);
            // Input needs at least 7 bytes; shorter input makes substring throw
            // StringIndexOutOfBoundsException. With 10 bytes, the head is chars 0-1, the body is
            // chars 2-4 and the tail is chars 5-9.
            head = bds.substring(0, 2);
            body = bds.substring(2, bds.length() - 5);
            tail = bds.substring(bds.length() - 5);

        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
