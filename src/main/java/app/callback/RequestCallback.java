package app.callback;

/**
 * Listener of a ContextRequest.
 */
public interface RequestCallback<T> {
}
