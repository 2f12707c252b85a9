/*
 * Shows the privilege explanation screen in one of two styles, chosen by the vipType intent extra.
 * onCreate reads vipType before super.onCreate. setRootView then colours the status bar, and
 * initWidget colours the header and top band to match, fills in the tier label, description and
 * badge image, and fills the list from buildPrivileges. Every branch tests only vipType == 1: that
 * value picks the f0d399 style and six items, and any other value picks the ebc6b7 style and nine
 * items.
 */
package zenmemex.phonelawyer.vip;

import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import statusbar.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.SecondBaseSwipBackActivity;
import zenmemex.phonelawyer.utils.MyUtil;

import vipui.VipPrivilegeItem;
import vipui.VipPrivilegeListAdapter;

import org.kymjs.kjframe.ui.BindView;

/**
 * Description: 特权说明界面
 */
public class ActVipPrivilegeExplain extends SecondBaseSwipBackActivity {

    @BindView(id = R.id.head_back_imgId)
    public ImageView backIcon;

    @BindView(id = R.id.listviewId)
    public ListView listView;

    @BindView(id = R.id.vip_img)
    public ImageView vipImage;

    /**
     * Defaults to 1 when the extra is missing, so callers that pass nothing get the ordinary
     * style.
     */
    public int vipType;//1-普通vip；其他-超级vip

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        // Read before super.onCreate, so the field is set before the later setup steps that branch
        // on it.
        vipType = getIntent().getIntExtra("vipType", 1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_vip_privilege_explain);
        // The status bar colour here and the header colour set in initWidget use the same resource
        // for each tier, so change them together.
        if (vipType == 1) {
            //普通vip
            StatusBarHelper.setStatusBarColor(ActVipPrivilegeExplain.this, MyUtil.getColor(this, R.color.f0d399),
                    false);

        } else {
            //超级vip
            StatusBarHelper.setStatusBarColor(ActVipPrivilegeExplain.this, MyUtil.getColor(this, R.color.ebc6b7),
                    false);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("\u7279\u6743\u8bf4\u660e", R.color.white);
        // The header, top band, tier label, description and badge all switch on this one test.
        // Another tier would need a branch here, in setRootView and in buildPrivileges.
        if (vipType == 1) {
            //普通vip
            MyUtil.setViewBackgroundColor(this, findViewById(R.id.head_title_parentLayId), R.color.f0d399);
            MyUtil.setViewBackgroundColor(this, findViewById(R.id.top), R.color.f0d399);
            MyUtil.setTextSafe((TextView) findViewById(R.id.vip_type), "VIP\u5c0a\u4eab\u7279\u6743");
            MyUtil.setTextSafe((TextView) findViewById(R.id.vip_describe), "\u4f18\u4eab\u56fe\u4e66\u6298\u6263");
            vipImage.setImageResource(R.mipmap.vip_privilege_indentity_lable);
        } else {
            //超级vip
            MyUtil.setViewBackgroundColor(this, findViewById(R.id.head_title_parentLayId), R.color.ebc6b7);
            MyUtil.setViewBackgroundColor(this, findViewById(R.id.top), R.color.ebc6b7);
            MyUtil.setTextSafe((TextView) findViewById(R.id.vip_type), "\u8d85\u7ea7VIP\u5c0a\u4eab\u7279\u6743");
            MyUtil.setTextSafe((TextView) findViewById(R.id.vip_describe), "\u4e13\u4eab\u66f4\u4f4e\u6298\u6263 | \u6cd5\u89c4\u6848\u4f8b\u5168\u5e93\u5f00\u653e");
            vipImage.setImageResource(R.mipmap.svip_privilegedescription);
        }

        if (backIcon != null) {
            backIcon.setImageResource(R.mipmap.ic_detail_back);
        }

        // The list uses the same vipType field as the styling above, so the label, colours and
        // items always agree.
        VipPrivilegeListAdapter adapter = new VipPrivilegeListAdapter(this, buildPrivileges(vipType));
        listView.setAdapter(adapter);
        listView.setFocusable(false);
    }

    /**
     * @param vipType 1普通会员，其他为超级会员
     */
    public final List<VipPrivilegeItem> buildPrivileges(int vipType) {
        List<VipPrivilegeItem> list = new ArrayList<>();
        // Items are added in display order, so reordering the lines reorders the list.
        if (vipType == 1) {
            list.add(new VipPrivilegeItem(R.mipmap.vip_newboook, "\u65b0\u4e66\u4f18\u4eab", "\u4f1a\u5458\u4eab\u53d7\u4f18\u5148\u8d2d\u4e70\u540c\u6b65\u51fa\u7248\u53d1\u884c\u7684\u65b0\u4e66"));
            list.add(new VipPrivilegeItem(R.mipmap.vip_download, "\u4e0b\u8f7d\u7279\u6743", "\u6bcf\u65e5\u4eab\u53d750\u6761\u6cd5\u89c4\u6848\u4f8b\u7684\u4e0b\u8f7d"));
            list.add(new VipPrivilegeItem(R.mipmap.vip_bookdiscount, "\u56fe\u4e66\u6298\u6263", "\u4f18\u4eab\u56fe\u4e668\u6298\u4f18\u60e0"));
            list.add(new VipPrivilegeItem(R.mipmap.vip_paperdiscount, "\u8bba\u6587\u6298\u6263", "\u4f18\u4eab\u8bba\u65875\u6298\u4f18\u60e0"));
            list.add(new VipPrivilegeItem(R.mipmap.pri_ico_sta, "\u6cd5\u89c4\u5168\u6587\u67e5", "\u4e0d\u9650\u6548\u529b\u7ea7\u522b\uff0c\u4e13\u4eab\u6cd5\u89c4\u5168\u5e93\u67e5"));
            list.add(new VipPrivilegeItem(R.mipmap.pri_ico_detreg, "\u6cd5\u89c4\u8be6\u5c3d\u67e5", "\u4e0d\u9650\u6548\u529b\u7ea7\u522b\uff0c\u6cd5\u89c4\u8be6\u7ec6\u7248\u9605\u8bfb"));
        } else {
            // This first item uses the same two strings as the first ordinary item but a different
            // icon, svip_newboook instead of vip_newboook.
            list.add(new VipPrivilegeItem(R.mipmap.svip_newboook, "\u65b0\u4e66\u4f18\u4eab", "\u4f1a\u5458\u4eab\u53d7\u4f18\u5148\u8d2d\u4e70\u540c\u6b65\u51fa\u7248\u53d1\u884c\u7684\u65b0\u4e66"));
            list.add(new VipPrivilegeItem(R.mipmap.ic_svip_purchase, "\u56fe\u4e66\u9650\u65f6\u8d2d\u4e70", "\u4e13\u4eab\u70ed\u70b9\u56fe\u4e66\u3001\u4e13\u4e1a\u56fe\u4e66\u9650\u65f6\u8d2d\u4e70"));
            list.add(new VipPrivilegeItem(R.mipmap.ic_svip_freelimit, "\u56fe\u4e66\u3001\u8bba\u6587\u9650\u65f6\u514d\u8d39", "\u4e13\u4eab\u56fe\u4e66\u3001\u8bba\u6587\u9650\u65f6\u514d\u8d39"));
            list.add(new VipPrivilegeItem(R.mipmap.svip_download, "\u4e0b\u8f7d\u7279\u6743", "\u6bcf\u65e5\u4eab\u53d7300\u6761\u6cd5\u89c4\u6848\u4f8b\u7684\u4e0b\u8f7d"));
            list.add(new VipPrivilegeItem(R.mipmap.ic_svip_book_discount, "\u56fe\u4e66\u6298\u6263", "\u4f18\u4eab\u56fe\u4e667\u6298\u4f18\u60e0"));
            list.add(new VipPrivilegeItem(R.mipmap.ic_svip_article_discount, "\u8bba\u6587\u6298\u6263", "\u4f18\u4eab\u8bba\u65874.5\u6298\u4f18\u60e0"));
            list.add(new VipPrivilegeItem(R.mipmap.svip_dataanalysis, "\u6570\u636e\u5206\u6790", "\u591a\u7ef4\u5ea6\u5b9e\u65f6\u751f\u6210\u6cd5\u89c4\u6848\u4f8b\u53ef\u89c6\u5316\u56fe\u8868\uff0c1\u5206\u949f\u4e86\u89e3\u6cd5\u89c4\u6848\u4f8b\u5168\u8c8c \uff08\u4ec5\u9650\u7535\u8111\u7aef\u767b\u5f55\uff09"));
            list.add(new VipPrivilegeItem(R.mipmap.svip_knowledge, "\u77e5\u8bc6\u53d1\u73b0", "\u652f\u6301\u6cd5\u89c4\u3001\u6848\u4f8b\u3001\u56fe\u4e66\u3001\u8bba\u6587\u7b49\u76f8\u5173\u6570\u636e\u5173\u8054\uff0c\u53d1\u73b0\u66f4\u591a\u76f8\u5173\u77e5\u8bc6"));
            list.add(new VipPrivilegeItem(R.mipmap.svip_statute_fulltext, "\u6cd5\u89c4\u5168\u6587\u67e5\u3001\u8be6\u5c3d\u67e5", "\u4e0d\u9650\u6548\u529b\u7ea7\u522b\uff0c\u4e13\u4eab\u6cd5\u89c4\u5168\u5e93\u67e5\u3002\u767b\u5f55\u6709\u7ae0\u7535\u8111\u7aef\uff0c\u4e13\u4eab\u6cd5\u89c4\u8be6\u7ec6\u7248\u9605\u8bfb"));
        }
        return list;
    }
}
