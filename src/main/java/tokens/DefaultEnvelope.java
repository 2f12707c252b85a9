/*
 * Adds nothing to Envelope and passes either the three parts or the raw bytes straight through.
 */
package tokens;

public class DefaultEnvelope extends Envelope {
    public DefaultEnvelope(String head, String body, String tail) {
        super(head, body, tail);
    }

    public DefaultEnvelope(byte[] bytes) {
        super(bytes);
    }
}
