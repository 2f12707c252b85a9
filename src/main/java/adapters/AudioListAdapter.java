/*
 * Binds a list of Audio items to rows that show a title, an optional duration and up to three tag
 * labels. getView inflates audio_list_item only when no recycled row is passed in. It caches the
 * row's five TextViews in an AudioItemHolder stored as the row's tag, then rebinds every view from
 * the item at that position. selectedIndex marks one row whose title takes a different color, and
 * setSelectedIndex changes it and asks the list to redraw.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.utils.MyUtil;

public class AudioListAdapter extends BaseAdapter {

    public List<Audio> audios = new ArrayList<>();
    public Context context;
    /**
     * Position of the highlighted row; positions start at 0, so a negative value leaves every
     * title in the normal color.
     */
    public int selectedIndex;

    public AudioListAdapter(List<Audio> audios, Context context, int selectedIndex) {
        this.audios = audios;
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows.
        return audios == null ? 0 : audios.size();
    }

    @Override
    public Object getItem(int position) {
        return audios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id follows the slot, not the Audio item, when
        // the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioItemHolder holder;
        // Only a fresh row needs inflating and view lookups; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.audio_list_item,
                    null
            );
            holder = new AudioItemHolder();
            holder.titleView = convertView.findViewById(R.id.audio_list_item_titleId);
            holder.timeView = convertView.findViewById(R.id.audio_list_item_timeId);
            holder.tag1View = convertView.findViewById(R.id.audio_list_tag1);
            holder.tag2View = convertView.findViewById(R.id.audio_list_tag2);
            holder.tag3View = convertView.findViewById(R.id.audio_list_tag3);
            convertView.setTag(holder);
        } else {
            holder = (AudioItemHolder) convertView.getTag();
        }

        Audio audio = audios.get(position);
        // A null entry returns the row without binding any of its views.
        if (audio == null) return convertView;

        // Both branches set the color, so a recycled row that was highlighted loses the highlight
        // when it shows another item.
        if (position == selectedIndex) {
            MyUtil.setTextColorRes(context, holder.titleView, R.color.c28);
        } else {
            MyUtil.setTextColorRes(context, holder.titleView, R.color.title_color);
        }
        holder.titleView.setText(audio.getName());

        // Only items of type 220 with a nonzero length show a duration. The length is split into
        // whole minutes and leftover seconds: 125 gives min 2 and sec 5, shown as 2分5秒. Every
        // other case hides the view.
        if (audio.getType() == 220) {
            long time = audio.getLength();
            if (time != 0) {
                long min = time / 60;
                long sec = time % 60;
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(min + "分" + sec + "秒");
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        // Each tag view gets its visibility set on every bind, so a recycled row never shows a tag
        // left over from its previous item; an absent or empty tag hides its view.
        if (audio.getTag1() == null || audio.getTag1().isEmpty()) {
            holder.tag1View.setVisibility(View.GONE);
            holder.tag2View.setVisibility(View.GONE);
            holder.tag3View.setVisibility(View.GONE);
        } else {
            holder.tag1View.setVisibility(View.VISIBLE);
            holder.tag1View.setText(audio.getTag1());
        }

        if (audio.getTag2() == null || audio.getTag2().isEmpty()) {
            holder.tag2View.setVisibility(View.GONE);
            holder.tag3View.setVisibility(View.GONE);
        } else {
            holder.tag2View.setVisibility(View.VISIBLE);
            holder.tag2View.setText(audio.getTag2());
        }

        if (audio.getTag3() == null || audio.getTag3().isEmpty()) {
            holder.tag3View.setVisibility(View.GONE);
        } else {
            holder.tag3View.setVisibility(View.VISIBLE);
            holder.tag3View.setText(audio.getTag3());
        }

        return convertView;
    }

    /**
     * Caches a row's views so that rebinding skips findViewById.
     */
    public static class AudioItemHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView tag1View;
        public TextView tag2View;
        public TextView tag3View;
    }
}
