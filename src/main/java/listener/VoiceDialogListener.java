package listener;

/**
 * Events of the voice search dialog.
 */
public interface VoiceDialogListener {

    /**
     * There are no defaults, so an implementer must handle all six events.
     */
    void onShow();

    void onHide();

    void onCancelSearch();

    void onReleaseToCancel();

    void onTooShort();

    void onVolumeChanged(int level);
}
