// Stand-in for the Youku player SDK (OnSliceUpdateListener): an event of the Youku core that android.media.MediaPlayer does not have, so it never fires.

package com.youku.uplayer;

public interface OnSliceUpdateListener {
}
