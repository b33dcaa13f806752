/*
 * Holds a user's profile: account and identity details, a delivery contact, linked accounts,
 * address, school placement, activity counts, totals, balances and VIP status. Every field is
 * private and moved in and out by a plain getter and setter with no validation, so the class keeps
 * no rules linking fields, such as a balance to its totals.
 */
package com.qt49.android.qt49.vo;

import java.io.Serializable;

/**
 * @description：用户详细信息
 */
public class UserInfo implements Serializable {
    /**
     * Explicit version id, so Java serialization of this class is checked against this value
     * rather than one computed from its fields.
     */
    private static final long serialVersionUID = 1L;
    private String user_level_name;// 级别
    private String mobile;// 手机号
    private String username;// 用户名
    /**
     * Identity number and real name are stored exactly as set, and the getters return them
     * unchanged.
     */
    private String idcard;// 身份证
    private String realname;// 真实姓名
    /**
     * Stored as a path String; this class does not load or check it.
     */
    private String photopath;// 头像
    private String sex;// 性别
    private String location;// 地点
    /**
     * The to_ fields form a delivery contact separate from mobile and address; each is set on its
     * own, so any one may be null while others are filled.
     */
    private String to_address;// 收件地址
    private String to_name;// 收件人名称
    private String to_mobile;// 收件人手机号
    /**
     * to_remark and the later remark field are separate fields with the same description; changing
     * one does not affect the other.
     */
    private String to_remark;// 备注
    private String personal_sign;// 个人签名
    private String qrcode_path;// 二维码路径
    /**
     * The bind_ fields are Strings holding whatever was set for each linked account; this class
     * gives an unbound account no special marker.
     */
    private String bind_qq;// 绑定Qq
    private String bind_email;// 绑定邮箱
    private String bind_weibo;// 绑定微博
    /**
     * province, city, area and address are separate parts; nothing here joins them into one
     * address.
     */
    private String province;// 省
    private String city;// 市
    private String area;// 区
    private String address;// 地址
    private String remark;// 备注
    /**
     * The accessors follow the field name exactly, as getMy_colledge and setMy_colledge, so
     * renaming the field means renaming both.
     */
    private String my_colledge;// 我的院校
    private String my_major;// 我的专业
    private String my_class;// 我的班级
    /**
     * The two counts are boxed Integer, so they are null until set and must be checked before
     * unboxing.
     */
    private Integer produce_crowds_counts;// 发起次数
    private Integer support_crowds_counts;//支持次数
    /**
     * Boxed Long points value, null until set; it is separate from score_balance, which is a
     * Double.
     */
    private Long score_for_level;// 积分
    /**
     * Amount totals and both balances are Double, so sums carry binary floating-point rounding;
     * for example, 0.1 + 0.2 gives 0.30000000000000004, so round before display.
     */
    private Double total_produced_crowds;// 发起金额
    private Double total_support_crowds;// 支持金额
    private Double score_balance;// 积分余额
    private Double money_balance;// 金额余额
    /**
     * A String code compared as text, for example with "1".equals(...); the field itself starts as
     * null in this class until setIs_vip is called.
     */
    private String is_vip;// 是否vip用户。1是，2否。默认2
    /**
     * vip_id is a separate String from is_vip, and the class does not keep the two consistent.
     */
    private String vip_id;// vip等级
    /**
     * The getters and setters follow in an order different from the fields, and each touches only
     * its own field.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }

    public Long getScore_for_level() {
        return score_for_level;
    }

    public void setScore_for_level(Long score_for_level) {
        this.score_for_level = score_for_level;
    }

    public Double getScore_balance() {
        return score_balance;
    }

    public void setScore_balance(Double score_balance) {
        this.score_balance = score_balance;
    }

    public Double getMoney_balance() {
        return money_balance;
    }

    public void setMoney_balance(Double money_balance) {
        this.money_balance = money_balance;
    }

    public String getTo_address() {
        return to_address;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getTo_mobile() {
        return to_mobile;
    }

    public void setTo_mobile(String to_mobile) {
        this.to_mobile = to_mobile;
    }

    public String getTo_remark() {
        return to_remark;
    }

    public void setTo_remark(String to_remark) {
        this.to_remark = to_remark;
    }

    public String getPersonal_sign() {
        return personal_sign;
    }

    public void setPersonal_sign(String personal_sign) {
        this.personal_sign = personal_sign;
    }

    public String getQrcode_path() {
        return qrcode_path;
    }

    public void setQrcode_path(String qrcode_path) {
        this.qrcode_path = qrcode_path;
    }

    public String getBind_qq() {
        return bind_qq;
    }

    public void setBind_qq(String bind_qq) {
        this.bind_qq = bind_qq;
    }

    public String getBind_email() {
        return bind_email;
    }

    public void setBind_email(String bind_email) {
        this.bind_email = bind_email;
    }

    public String getBind_weibo() {
        return bind_weibo;
    }

    public void setBind_weibo(String bind_weibo) {
        this.bind_weibo = bind_weibo;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getProduce_crowds_counts() {
        return produce_crowds_counts;
    }

    public void setProduce_crowds_counts(Integer produce_crowds_counts) {
        this.produce_crowds_counts = produce_crowds_counts;
    }

    public Integer getSupport_crowds_counts() {
        return support_crowds_counts;
    }

    public void setSupport_crowds_counts(Integer support_crowds_counts) {
        this.support_crowds_counts = support_crowds_counts;
    }

    public Double getTotal_produced_crowds() {
        return total_produced_crowds;
    }

    public void setTotal_produced_crowds(Double total_produced_crowds) {
        this.total_produced_crowds = total_produced_crowds;
    }

    public Double getTotal_support_crowds() {
        return total_support_crowds;
    }

    public void setTotal_support_crowds(Double total_support_crowds) {
        this.total_support_crowds = total_support_crowds;
    }

    public String getMy_colledge() {
        return my_colledge;
    }

    public void setMy_colledge(String my_colledge) {
        this.my_colledge = my_colledge;
    }

    public String getMy_major() {
        return my_major;
    }

    public void setMy_major(String my_major) {
        this.my_major = my_major;
    }

    public String getMy_class() {
        return my_class;
    }

    public void setMy_class(String my_class) {
        this.my_class = my_class;
    }

    public String getUser_level_name() {
        return user_level_name;
    }

    public void setUser_level_name(String user_level_name) {
        this.user_level_name = user_level_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public String getVip_id() {
        return vip_id;
    }

    public void setVip_id(String vip_id) {
        this.vip_id = vip_id;
    }
}
