package listener;

/**
 * Download listener that AudioAdapter keeps.
 */
public interface DownloadListener {
}
