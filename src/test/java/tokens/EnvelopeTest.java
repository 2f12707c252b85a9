/*
 * Round-trips an envelope through its bytes and checks the head, body and tail it splits back out,
 * including the shortest valid input and one that is too short.
 */
package tokens;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * An envelope's bytes: a 2-char head, the body and a 5-char tail, one byte a char.
 */
public class EnvelopeTest {

    @Test
    public void splitsBytesIntoHeadBodyAndTail() throws Exception {
        Envelope e = new DefaultEnvelope("V1", "body\u00e9", "CHECK");
        Envelope back = new Envelope(e.toBytes());
        // 2 bytes of head, 5 of body (the é counts as one) and 5 of tail make 12 bytes.
        assertEquals(12, e.toBytes().length);
        assertEquals("V1", back.getHead());
        assertEquals("body\u00e9", back.getBody());
        assertEquals("CHECK", back.getTail());
        // Seven bytes hold only a head and a tail, so the body is empty.
        assertEquals("", new Envelope("1234567".getBytes("ISO-8859-1")).getBody());
        try {
            // Six bytes cannot hold both a head and a tail, and the split throws
            // StringIndexOutOfBoundsException.
            new Envelope("123456".getBytes("ISO-8859-1"));
            fail("fewer than 7 bytes throw");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }
}
