/*
 * Lists materials as numbered article rows whose look and tap action depend on mode. In mode 5 the
 * first row is a preview that opens for a result, and in mode 2 rows open after a login check. In
 * every other case, including the default 0 before setMode is called, rows are drawn grey with a
 * lock and a tap only records the click. setMaterials and setMode both trigger a redraw, so rows
 * always match the current list and mode.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.jetbrains.annotations.NotNull;

public class MaterialAdapter extends BaseAdapter {

    public Activity activity;
    public List<Material> materials = new ArrayList<>();
    /**
     * Stays 0 until setMode is called; only 2, and 5 for the first row, change how rows look or
     * act.
     */
    public int mode;
    public final static int MODE_SINGLE = 1;
    public final static int MODE_COLUMN = 2;

    public MaterialAdapter(Context context, List<Material> materials)
    {
        this.activity = (Activity) context;
        this.materials = materials;
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws.
     */
    public void setMaterials(@NotNull ArrayList<Material> materials){
        this.materials = materials;
        notifyDataSetChanged();
    }

    public void setMode(int mode){
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return materials == null ? 0 : materials.size();
    }

    @Override
    public Object getItem(int position)
    {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.column_article_item, null);
            holder = new ViewHolder();
            holder.tryReadLabel = convertView.findViewById(R.id.try_read_lable);
            holder.lockImage  = convertView.findViewById(R.id.colum_article_lock);
            holder.numberView =  convertView.findViewById(R.id.numberId);
            holder.titleView = convertView.findViewById(R.id.colum_article_title);
            holder.summaryView = convertView.findViewById(R.id.discribId);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        Material material = materials.get(position);
        if(material == null){
            return convertView;
        }

        MyUtil.setTextSafe(holder.titleView, material.getTitleCn());
        MyUtil.setTextSafe(holder.summaryView, material.getSummary());
        // Numbers are 1-based: position 0 shows "1" and position 9 shows "10".
        MyUtil.setTextSafe(holder.numberView, position + 1 + "");

        // Every branch sets all three text colors and both icons, because a recycled row keeps
        // whatever its previous use set.
        if (mode == 5 && position == 0){
            holder.numberView.setTextColor(ContextCompat.getColor(activity, R.color.color_33));
            holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_33));
            holder.summaryView.setTextColor(ContextCompat.getColor(activity, R.color.colo_6666));
            MyUtil.setVisibilityIfChanged(holder.tryReadLabel, View.VISIBLE);
            MyUtil.setVisibilityIfChanged(holder.lockImage, View.INVISIBLE);

        }else if (mode == 2){
            holder.numberView.setTextColor(ContextCompat.getColor(activity, R.color.color_33));
            holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_33));
            holder.summaryView.setTextColor(ContextCompat.getColor(activity, R.color.colo_6666));
            MyUtil.setVisibilityIfChanged(holder.tryReadLabel, View.GONE);
            MyUtil.setVisibilityIfChanged(holder.lockImage, View.GONE);


        }else {
            // Default branch, reached for mode 2 never set, for any other mode, and for rows after
            // the first in mode 5: grey text, no label and a visible lock.
            holder.numberView.setTextColor(ContextCompat.getColor(activity, R.color.color_9999));
            holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.color_9999));
            holder.summaryView.setTextColor(ContextCompat.getColor(activity, R.color.color_9999));
            MyUtil.setVisibilityIfChanged(holder.tryReadLabel, View.GONE);
            MyUtil.setVisibilityIfChanged(holder.lockImage, View.VISIBLE);
        }

        convertView.setOnClickListener((View v)->{
            if (mode == 5 && position == 0){
                // The html field is filled with the URL built from the id just before launch, so
                // ActInfoDetail receives it inside the model. Request code 303 marks the result in
                // the activity's onActivityResult.
                material.setHtml(MyUtil.buildUrl(material.getId(), null));
                activity.startActivityForResult(new Intent(activity, ActInfoDetail.class).putExtra("model", material)
                                .putExtra("id", material != null ? material.getId() : null)
                                .putExtra("isTryRead", true)
                        , 303);
            }
            else if (mode == 2){
                // When requireLogin returns false the tap ends here, after the click is recorded,
                // so tracking still runs once.
                if (!MyUtil.requireLogin(activity)){
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return ;
                }
                // The server's login state is checked as well. The detail opens only if the
                // callback reports isLogin true; otherwise nothing happens.
                HttpUtil.checkLoginState(activity, new HttpCallback(){
                    @Override
                    public void onSuccess(boolean isLogin) {
                        super.onSuccess(isLogin);
                        if (isLogin){
                            material.setHtml(MyUtil.buildUrl(material.getId(),null));
                            activity.startActivity(new Intent(activity, ActInfoDetail.class).putExtra("model", material)
                                    .putExtra("id", material != null ? material.getId() : null)
                                    .putExtra("isColumn", true));
                        }
                    }
                });

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        return convertView;
    }

    public static class ViewHolder{
        public TextView numberView;
        public TextView titleView;
        public ImageView lockImage;
        public ImageView tryReadLabel;
        public TextView summaryView;
    }
}
