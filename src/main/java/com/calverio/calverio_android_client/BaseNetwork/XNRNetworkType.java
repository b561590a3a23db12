package com.calverio.calverio_android_client.BaseNetwork;

/**
 * Tags each request so a shared XNRNetworkListener can tell responses apart. ALTERPASSWORD and
 * EDITEPWD both change the password but remain separate tags.
 */
public enum XNRNetworkType {
    MESSAGE,////获取短信
    LOGIN,//登录
    REGISTER,//注册
    PERSONINFO,//个人信息
    ALTERNIKE,//修改昵称
    ALTERPASSWORD,//修改密码
    ALTERBIRTH,//修改生日
    EDITEPWD,//修改密码
    QUICKLOGIN,//快速登录
    FINDVIEWPAGE,//轮播图
    TYPEINFO,//钟点
    GETALLCART,//购物车
    FINDADDRESS,//查询我的地址列表
    ADDADDRESS,//添加地址
    SETDEFULT,//设置默认地址
    DELETEADDRESS,
    EDITEADDRESS,
    GETMALL,//购物商城
    BUYVIP,//购买支付宝vip卡
    GETMYCARD,//我的vip卡
    ADDCARD,//绑定实体卡
    BINDADD,//绑定方式修改
    GETCOUPON,//优惠券
    FEEDBACK,//意见反馈
    GETMYCOUPON,//获取用户的优惠卷

    ADDCOUPON,//添加优惠券到用户
    GETPSFEE,//获取配送费
    RIGHTNOWORDER,//预约单,下单，
    GETPARENT,
    DELETEORDER,
    GETCHILDORDER,
    CONFIRMFINISHED,//确认完成订单
    GETCHILDLOG,
    EDITESTAR,
    GETCITY,
    GETVIPCOUPONCOUNT,//获取vip,优惠卷
    GETNEARBYMASTER,//获取附近大师傅
    CAN_WEIXIN //判断可否使用微信
}
