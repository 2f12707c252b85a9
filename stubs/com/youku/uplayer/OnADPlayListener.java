// Stand-in for the Youku player SDK (OnADPlayListener): an event of the Youku core that android.media.MediaPlayer does not have, so it never fires.

package com.youku.uplayer;

public interface OnADPlayListener {
}
