/*
 * Builds a fixed list of audio items from audioUrls when the adapter is created and shows them as
 * list rows. getView reuses each row's ViewHolder through the view tag. It paints a row as playing
 * only when its audio id equals playingAudioId, using playingState, and sets the download icon
 * from a local database lookup. Row and download-icon clicks go to the AudioAdapterListener unless
 * the audio is locked. setPlaying stores a new id and state and calls notifyDataSetChanged, so
 * every visible row repaints.
 */
package zenmemex.phonelawyer.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.util2.ImageLoader;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.MyUtil;
import listener.DownloadListener;
import fg.AudioPlayListener;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 音频列表Adapter
 */
public class AudioAdapter extends BaseAdapter {
    public final String TAG = "--AudioAdapter--";
    public Context context;
    public int state;
    public AudioAdapterListener listener;
    /**
     * Passed unchanged to onItemClick; the adapter's own drawing does not depend on it.
     */
    public boolean multiSelect;
    /**
     * Compact rows get extra padding and a white or grey background, and hide the play icon as
     * INVISIBLE so it keeps its space, instead of GONE.
     */
    public boolean compact;
    public int selectedPosition = 0;
    public DownloadListener downloadListener;
    public AudioPlayListener playListener;
    public List<Audio> audios = new ArrayList<Audio>();
    //播放状态
    public int playingState;
    /**
     * Starts at 0, and loadAudios assigns ids from 1 upward, so no row shows as playing until
     * setPlaying is called.
     */
    public long playingAudioId;

    public boolean autoPlay;
    /**
     * loadAudios builds one Audio per entry, in order, and locks the last one.
     */
    public String[] audioUrls = new String[]{"https://cdn.media.example/audio/20200703151101249.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",
            "https://cdn.media.example/audio/20200706095229836.mp3",};

    /**
     * audios is filled here, so getCount returns audioUrls.length (15) before any other call.
     */
    public AudioAdapter(Context context, boolean multiSelect, boolean compact, String bookName) {
        this.context = context;
        this.multiSelect = multiSelect;
        this.compact = compact;
        loadAudios(bookName);
    }

    /**
     * A state of -1 means the row is not the current audio; 1 and every other value both mark the
     * name and download icon as active and differ only in the play-state icon. A null holder is
     * ignored.
     */
    public final void updateItemView(ViewHolder holder, int state) {
        if (holder == null) {
            return;
        }
        if (state == -1) {//非当前音频
            if (compact) {
                MyUtil.setViewBackgroundColor(context, holder.getParentView(), R.color.white);
            }
            MyUtil.setVisibilityIfChanged(holder.getPlayStateView(), compact ? View.INVISIBLE : View.GONE);
            MyUtil.setTextColorRes(context, holder.getNameView(), R.color.color_33);
            holder.getDownloadView().setImageResource(R.mipmap.audio_download_nomal);

        } else if (state == 1) {
            // Loaded as a GIF so the icon animates while state is 1.
            ImageLoader.with(context)
                    .asGif()
                    .load(R.mipmap.ic_play)
                    .into(holder.getPlayStateView());
            if (compact) {
                MyUtil.setViewBackgroundColor(context, holder.getParentView(), R.color.f4f4f4);
            }
            MyUtil.setVisibilityIfChanged(holder.getPlayStateView(), View.VISIBLE);
            MyUtil.setTextColorRes(context, holder.getNameView(), R.color.ff6012);
            holder.getDownloadView().setImageResource(R.mipmap.audio_download_active);
        } else {
            ImageLoader.with(context)
                    .load(R.mipmap.ic_home_play_active)
                    .into(holder.getPlayStateView());

            if (compact) {
                MyUtil.setViewBackgroundColor(context, holder.getParentView(), R.color.f4f4f4);
            }
            MyUtil.setVisibilityIfChanged(holder.getPlayStateView(), View.VISIBLE);
            MyUtil.setTextColorRes(context, holder.getNameView(), R.color.ff6012);
            holder.getDownloadView().setImageResource(R.mipmap.audio_download_active);
        }
    }

    public List<Audio> getAudios() {
        return audios;
    }


    public long getPlayingAudioId() {
        return playingAudioId;
    }

    public int getPlayingState() {
        return playingState;
    }


    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setPlayListener(AudioPlayListener playListener) {
        this.playListener = playListener;
    }


    @Override
    public int getCount() {
        if (audios == null || audios.size() == 0) {
            return 0;
        }
        return audios.size();
    }

    @Override
    public Object getItem(int position) {
        return audios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the row position, not the Audio's own id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new row is inflated only when there is no recycled view; the holder goes into the
            // tag so later recycled rows skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.audio_item, null);
            holder = new ViewHolder(convertView);
            if (compact) {
                // dip2px turns 15 dp and 12 dp into pixels for the current screen density.
                convertView.setPadding(DensityUtils.dip2px(context, 15.0F), DensityUtils.dip2px(context, 12.0F), DensityUtils.dip2px(context, 15.0F), DensityUtils.dip2px(context, 12.0F));
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (audios != null && audios.size() != 0) {
            final Audio audio = audios.get(position);
            if (audio == null) {
                return convertView;
            }

            // Locked rows get a lock icon and grey text, and their download state is never looked
            // up.
            if (audio.isLock()) {
                MyUtil.setVisibilityIfChanged(holder.getPlayStateView(), compact ? View.INVISIBLE : View.GONE);
                MyUtil.setTextColorRes(context, holder.getNameView(), R.color.color_9999);
                holder.getDownloadView().setImageResource(R.mipmap.audio_lock);
            } else {
                // For example, after setPlaying(1, 3), the row with id 3 gets playState 1 and the
                // animated icon, and every other row gets -1.
                int playState;
                if (getPlayingAudioId() == audio.getId()) {
                    playState = getPlayingState();
                } else {
                    playState = -1;
                }
                if (playState == 1) {
                    updateItemView(holder, playState);
                } else {
                    updateItemView(holder, playState);
                }

                // Runs after updateItemView has already set a download icon; setDownloadIcon gets
                // the same play state together with the downloaded flag.
                bindDownloadState(holder.getDownloadView(), audio, playState);
            }
            // Both click listeners are rebuilt on every bind because they capture this row's
            // position and audio, and a recycled row would otherwise report an earlier item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // A locked item's click is still passed to the analytics tracker but is not
                    // handed to the listener.
                    if (audio.isLock()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (listener != null) {
                        listener.onItemClick(position, audio, multiSelect);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            holder.getDownloadView().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (audio.isLock()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (listener != null) {
                        listener.onDownloadClick(audio);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            MyUtil.setTextSafe(holder.getNameView(), audio.getName());
        }


        return convertView;
    }


    public void setListener(AudioAdapterListener listener) {
        this.listener = listener;
    }


    /**
     * Returns the state it was given; the repaint happens through getView, which reads the two
     * fields.
     */
    public int setPlaying(int state, long audioId) {
        this.playingState = state;
        this.playingAudioId = audioId;
        notifyDataSetChanged();
        return state;
    }

    /**
     * Appends to audios without clearing it, so each call adds audioUrls.length more items with
     * ids 1 to n.
     */
    public final void loadAudios(String bookName) {
        for (int i = 0; i < audioUrls.length; i++) {
            Audio audio = new Audio();
            audio.setFileUrl(audioUrls[i]);
            audio.setId(i + 1);
            // The same type value is carried into the FileInfo used for the download lookup in
            // bindDownloadState.
            audio.setType(236);
            audio.setName("音频" + (i + 1));
            audio.setBookName(bookName);
            // With 15 URLs, i == 14 locks the item with id 15.
            if (i == audioUrls.length - 1) {
                audio.setLock(true);
            }
            audios.add(audio);
        }

    }

    /**
     * Builds a FileInfo keyed by the audio's name and its id as a string, then asks the local
     * database, for the current user, whether that file is downloaded.
     */
    public final void bindDownloadState(ImageView downloadView, Audio audio, int state) {
        FileInfo info = new FileInfo(audio.getName(), audio.getId() + "", audio.getFileUrl(), audio.getLength(), 0, false);
        info.setType(audio.getType());
        LocalDbHelper.queryDownloadStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, info.getFileName(), info.getFileId(), audio.getType());
        MyUtil.setDownloadIcon(downloadView, LocalDbHelper.isFileDownloaded(DbManager.getInstance().getWritableDatabase(),
                info), state);
    }

    /**
     * Called only from getView's click handlers, and never for a locked audio.
     */
    public interface AudioAdapterListener {
        void onItemClick(int position, Audio audio, boolean multiSelect);

        void onDownloadClick(Audio audio);

    }


    /**
     * Stores the value and asks the list to redraw every row.
     */
    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * Finds the row's child views once per inflated row, so a recycled row reuses them without
     * another lookup.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView durationView;
        public ImageView playStateView;
        public ImageView downloadView;
        public View parentView;


        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.audio_name);
            durationView = (TextView) view.findViewById(R.id.audio_time_length);
            playStateView = (ImageView) view.findViewById(R.id.audio_play_state);
            downloadView = (ImageView) view.findViewById(R.id.audio_download);
            parentView = view.findViewById(R.id.parent);
        }

        public ImageView getPlayStateView() {
            return playStateView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public ImageView getDownloadView() {
            return downloadView;
        }

        public View getParentView() {
            return parentView;
        }
    }


}
