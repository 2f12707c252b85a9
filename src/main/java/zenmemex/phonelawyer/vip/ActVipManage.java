/*
 * Builds a screen with a white header title on a color_3535 background, a pay_way entry that opens
 * ActVipPayManege, and a grid of five fixed privilege tiles. initData stores the activity in
 * context. initWidget styles the header, registers the pay_way click and calls bindPrivileges,
 * which wraps the list from buildPrivileges in a VipPrivilegeGridAdapter. On Android O and later
 * the theme is switched before super.onCreate.
 */
package zenmemex.phonelawyer.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.SecondBaseSwipBackActivity;
import zenmemex.phonelawyer.utils.MyUtil;

import vipui.VipPrivilegeGridAdapter;
import vipui.VipPrivilegeItem;

import org.kymjs.kjframe.ui.BindView;

/**
 * Description: 管理自动续费
 */
public class ActVipManage extends SecondBaseSwipBackActivity{

    @BindView(id = R.id.head_back_imgId)
    public ImageView backIcon;

    @BindView(id = R.id.auto_pay_privilege)
    public GridView privilegeGrid;

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_vip_manage);
    }

    @Override
    public void initData() {
        super.initData();
        context = this;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("\u7ba1\u7406\u81ea\u52a8\u7eed\u8d39", R.color.white);
        MyUtil.setViewBackgroundColor(this,  findViewById(R.id.head_title_parentLayId), R.color.color_3535);

        if (backIcon != null) {
            backIcon.setImageResource(R.mipmap.ic_detail_back);
        }

        // Only pay_way gets this listener, which matches the single case in widgetClick. A new
        // clickable view needs both a listener here and a case there.
        findViewById(R.id.pay_way).setOnClickListener(this);

        bindPrivileges();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.pay_way://支付方式
                startActivity(new Intent(this, ActVipPayManege.class));
                break;
        }
    }

    /**
     * 绑定特权列表
     */
    public final void bindPrivileges() {
        // The grid adapter is created fresh on each call, with a new list from buildPrivileges.
        VipPrivilegeGridAdapter adapter = new VipPrivilegeGridAdapter(this, buildPrivileges());
        privilegeGrid.setAdapter(adapter);
        privilegeGrid.setFocusable(false);
    }

    /**
     * 构建特权列表
     */
    public final List<VipPrivilegeItem> buildPrivileges() {
        // Returns five fixed items in the order they are added, which is the order the grid shows
        // them. Each item takes an icon resource and two strings.
        List<VipPrivilegeItem> list = new ArrayList<>();
        list.add(new VipPrivilegeItem(R.mipmap.vip_auto_privilege_savetime, "\u7701\u65f6\u7701\u529b", "\u5230\u671f\u81ea\u52a8\u7eed\u8d39"));
        list.add(new VipPrivilegeItem(R.mipmap.vip_auto_privilege_morediscount, "\u66f4\u591a\u4f18\u60e0", "\u7eed\u8d39\u66f4\u4f4e\u4ef7\u683c"));
        list.add(new VipPrivilegeItem(R.mipmap.vip_auto_privilege_cancel, "\u968f\u65f6\u53d6\u6d88", "\u670d\u52a1\u968f\u65f6\u53d6\u6d88"));
        list.add(new VipPrivilegeItem(R.mipmap.vip_auto_privilege_service, "\u670d\u52a1\u900f\u660e", "\u7eed\u8d39\u63d0\u9192"));
        list.add(new VipPrivilegeItem(R.mipmap.vip_auto_privilege_safe, "\u5b89\u5168\u65e0\u5fe7", "\u4f1a\u5458\u5230\u671f\u6263\u8d39"));
        return list;
    }
}
