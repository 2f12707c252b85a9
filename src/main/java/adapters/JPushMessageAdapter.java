/*
 * Renders push messages in a list: setMessages stores the list and refreshes it, and getView fills
 * each row with the message's title, body, minute-precision time and an unread dot. Rows are
 * recycled through MessageViewHolder, kept as each view's tag, so child views are looked up only
 * once per inflated row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.JPushMessageBean;
import zenmemex.phonelawyer.utils.MyUtil;

import org.jetbrains.annotations.NotNull;

public class JPushMessageAdapter extends BaseAdapter {
    public List<JPushMessageBean> messages;
    public Context context;

    public JPushMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list reference and redraws all rows.
     */
    public void setMessages(@NotNull List<JPushMessageBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports zero rows until setMessages is first called, since messages starts null.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the position, not the message, when the
        // list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MessageViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jpush_message_item, null);
            viewHolder = new MessageViewHolder();

            viewHolder.iconView = convertView.findViewById(R.id.icon);
            MessageViewHolder.setTitleView(viewHolder, (TextView) convertView.findViewById(R.id.title));
            MessageViewHolder.setContentView(viewHolder, (TextView) convertView.findViewById(R.id.content));
            viewHolder.timeView = convertView.findViewById(R.id.time);
            viewHolder.readDotView = convertView.findViewById(R.id.read_dot);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }

        // get item data
        final JPushMessageBean bean = messages.get(i);
        // A null entry returns the row without binding any data to it.
        if (bean == null) return convertView;

        // render view
        JPushMessageBean.MessageContent contentObj = bean.getContent();
        // Title and body come from the nested content object; when it is null those two views are
        // not written.
        if (contentObj != null) {
            MyUtil.setTextSafe(MessageViewHolder.getTitleView(viewHolder), contentObj.getTitle());
            MyUtil.setTextSafe(MessageViewHolder.getContentView(viewHolder), contentObj.getBody());
        }
        // The raw time is formatted by MyUtil.formatDateToMinute before display.
        MyUtil.setTextSafe(viewHolder.timeView, MyUtil.formatDateToMinute(bean.getTime()));
        // A flag of 0 shows the dot; any other value hides it.
        MyUtil.setVisibilityIfChanged(viewHolder.readDotView, bean.getFlag() == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Holds one row's views; title and content go through static accessors that read or write the
     * given holder's field, each setter returning the view it stored.
     */
    public static class MessageViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public View readDotView;

        public static TextView getTitleView(MessageViewHolder mViewHolder) {
            return mViewHolder.titleView;
        }

        public static TextView setTitleView(MessageViewHolder mViewHolder, TextView titleView) {
            mViewHolder.titleView = titleView;
            return titleView;
        }

        public static TextView getContentView(MessageViewHolder mViewHolder) {
            return mViewHolder.contentView;
        }

        public static TextView setContentView(MessageViewHolder mViewHolder, TextView contentView) {
            mViewHolder.contentView = contentView;
            return contentView;
        }
    }
}
