/*
 * Holds a parsed VIP response: the BaseBean fields, a nested VipInfo under data, and the member
 * and product lists that the VIP screens read.
 */
package zenmemex.phonelawyer.vip.entity;

import java.util.List;

import zenmemex.phonelawyer.allbean.BaseBean;

import app.member.MemberInfo;

public class VipInfo extends BaseBean {

    private VipInfo data;
    private List<MemberInfo> member;
    private List<ProductEntity> product;

    public VipInfo getData() {
        return data;
    }

    public void setData(VipInfo data) {
        this.data = data;
    }

    public List<MemberInfo> getMember() {
        return member;
    }

    public void setMember(List<MemberInfo> member) {
        this.member = member;
    }

    public List<ProductEntity> getProduct() {
        return product;
    }

    public void setProduct(List<ProductEntity> product) {
        this.product = product;
    }

}
