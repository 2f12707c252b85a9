/*
 * A member record kept in public fields, with setters and getters for most of them. getDisplayNo
 * turns the member number into a labelled display string.
 */
package app.member;

import android.text.TextUtils;

public class MemberInfo {
    public String memberNo;
    public int status;
    public int kind;
    public String name;
    public String phone;
    public String address;

    /**
     * A new instance's status defaults to 0, which is none of these three codes.
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_PENDING = 2;
    public static final int STATUS_CLOSED = 3;

    public String getDisplayNo() {
        // Returns an empty string when memberNo is null or empty. Otherwise it prefixes the
        // Chinese "member no." label, so "A12" is shown as the label followed by A12.
        return TextUtils.isEmpty(memberNo) ? "" : "会员号：" + memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;

    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public int getKind() {
        return kind;
    }

    public String getName() {
        return name;

    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
