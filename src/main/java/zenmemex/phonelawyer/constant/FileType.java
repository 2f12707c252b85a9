package zenmemex.phonelawyer.constant;

/**
 * Kinds of stored media files; getType() is the file name extension.
 */
public enum FileType {
    MP3(".mp3"),
    M4A(".m4a"),
    THREEGP(".3gp"),
    MP4(".mp4"),
    EPUB(".epub"),
    PDF(".pdf"),
    /**
     * Has no extension; getType() returns an empty string.
     */
    NONE("");

    private final String type;

    FileType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
