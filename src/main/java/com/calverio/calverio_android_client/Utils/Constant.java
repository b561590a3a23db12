/*
 * Holds the client's shared fixed values: a debug switch, a countdown length, Chinese UI labels
 * and sentence fragments, server API paths, and string arrays used as index-to-label tables for
 * statuses and types. Nothing here computes anything; every member is public static final and is
 * read directly by other classes. The non-array fields are constant expressions, so javac copies
 * their values into each class that reads them. Editing one therefore needs those classes
 * recompiled, not just this one.
 */
package com.calverio.calverio_android_client.Utils;

public class Constant {

	/**
	 * As a constant false, any if (Constant.DEBUG) block is compiled out entirely, so turning
	 * debug code on needs a rebuild.
	 */
	public static final boolean DEBUG = false;

	/*---------------常量-----------------*/
	public static final int AUTHTIME = 60;//发送短信倒计时时间的默认值
	public static final String OK = "确定";
	public static final String MAN = "先生";
	public static final String WMAN = "女士";
	public static final String WU = "无";
	public static final String ADD_NAME = "请填写";
	public static final String MAINTITLE = "安家帮";
	public static final String MAINMAP = "地图";
	public static final String MYTITLE = "个人中心";

	/*--------------btn title------------*/
	public static final String ADD = "添加";
	public static final String HELP = "帮助";
	public static final String SUBLIMT = "提交";
	public static final String CONFINISHED = "确认完成";
	/**
	 * The " >" suffix is part of the label text, so anything showing this string shows the arrow
	 * too.
	 */
	public static final String CONFORDERSTATUS = "未使用 >";
	public static final String SAVEMONEY = "立省：";
	public static final String QUICKORDER = "快速预约";
	public static final String PRICETITLE = "服务报价";
	public static final String CONFIRMORDER = "提交订单";
	public static final String WAITPRICE = "待定";
	public static final String BINDPHONE = "绑定手机：";
	public static final String EVALUATE = "评价";
	public static final String SELECTCITY = "选择城市";
	public static final String SELECTED = "已选择";
	public static final String NOCHOOSE = "未选择";
	public static final String VIPHELP = "无忧卡帮助";
	public static final String POINTMASTER = "指定师傅：";
	public static final String DEFULTADDRESS = "默认地址";
	public static final String WORKERID = "工号：";
	public static final String COUPON_HELP = "优惠券帮助";
	/**
	 * The trailing spaces are part of the value and pad the gap before whatever text is appended
	 * after it.
	 */
	public static final String TOTALPRICE = "预约总价：   ";
	public static final String SERINFO = "服务详情";
	public static final String PAYSUC = "支付成功";
	public static final String FLOWTITLE = "服务流程";
	/**
	 * The "\n \n" pair leaves a near-empty line between the first sentence and the rest, so the
	 * text carries its own layout.
	 */
	public static final String CONCONTENT = "请在师傅完成服务后，再确认服务！\n \n安家帮师傅不会要求您提前完成确认\n如有问题可致电400-000-0000";
	public static final String HORDERID = "工单号";
	public static final String ALTER_NIKE = "修改昵称";
	public static final String ALTER_NAME = "修改姓名";
	public static final String ALTER_PHONE_TITLE = "修改手机号";
	public static final String ALTER_PWD = "修改密码";
	public static final String ALTER_PHONE = "绑定新手机";
	public static final String COUPON = "我的优惠券";
	public static final String ACCOUNT_SAFE = "账号安全";
	public static final String SETTING = "设置";
	/**
	 * YOURADDRESS, BINDADDRESS and YOURADDRESSAF are fragments of one sentence that reads
	 * correctly only when joined as YOURADDRESS + address + BINDADDRESS + card number +
	 * YOURADDRESSAF. The trailing space here separates the prefix from the address.
	 */
	public static final String YOURADDRESS = "您的地址 ";
	public static final String YOURADDRESSAF = "的无忧卡进行绑定！是否继续";
	public static final String BINDADDRESS = "将与卡号为";
	public static final String ABOUNTXNR = "关于安家帮";
	public static final String PROTOCOL = "安家帮用户协议";
	public static final String ADDRESSTITLE = "地址管理";
	public static final String ADDRESSINFO = "上门地址信息";
	/**
	 * Although it sits among button labels, this is a server path like the other /api/ values.
	 */
	public static final String BUYVIP = "/api/bindvipmall";
	
	/*-------------性别---------------*/
	public static final String[] SEXES = {"男","女"};
	/**
	 * These are the same honorifics as MAN and WMAN but with a leading space, so appending SEX[0]
	 * to a surname leaves a space before 先生.
	 */
	public static final String[] SEX = {" 先生"," 女士"};
	
	/*-------------无忧卡请求的键----------*/
	public static final String MYCARDTITLE="我的无忧卡";
	public static final String CARDMANAGE="卡管理";
	public static final String ADDADDRESS="/api/addaddress";
	/**
	 * ADDRESS_PRE and ADDRESS_AF wrap a value between them, as 限 + X + 使用.
	 */
	public static final String ADDRESS_PRE="限";
	public static final String ADDRESS_AF="使用";
	/**
	 * This reads as a suffix after a count, e.g. 3 + CANUSE gives 3张可用.
	 */
	public static final String CANUSE="张可用";
	public static final String ADDCARD="/api/addvipcard";
	public static final String GETMYCARD="/api/findvipcard";
	public static final String BUY_WORRY_FREE="无忧卡购买";
	/**
	 * Index 0 is not bound and index 1 is bound, so a 0/1 flag maps straight to a label.
	 */
	public static final String[] CARDSTATUS = {"未绑定","已绑定"};
	
	public static final String CNAME="客户姓名：";
	public static final String ADDRESS="地址：";
	public static final String CARDNO="卡号：";
	public static final String BINDADD="/api/bindvipcard";
	public static final String TIMEOUT="有效期至：";
	public static final String BINDADDBTN="绑定";
	public static final String BINDADDBUYBTN="绑定并支付";
	/*-------------我的订单--------------*/
	public static final String ORDERTITLE="我的订单";
	/**
	 * TOTALPRICE1 and PRICE end with the yuan sign, so an amount can follow directly. PRICEF puts
	 * a space after the sign instead.
	 */
	public static final String TOTALPRICE1="商品总价：￥";
	public static final String ORDERID="订单编号：";
	public static final String PRICE="实际总价：￥";

	public static final String BINDADDRESSTITLE="无忧卡绑定地址";
	/**
	 * DES1 and DES2 bracket a count and precede an amount: DES1 + 3 + DES2 + 120 yields
	 * 共计3项预约，实付款：￥120.
	 */
	public static final String DES1="共计";
	public static final String DES2="项预约，实付款：￥";
	public static final String SUBPRICE="优惠减免：￥";
	public static final String PRICEF="￥ ";
	/**
	 * SUBTIMEBF + 5 + SUBTIMEAF yields 还有5天到期.
	 */
	public static final String SUBTIMEBF="还有";
	public static final String SUBTIMEAF="天到期";
	/**
	 * USE holds the not-expired label and UNUSE the expired one.
	 */
	public static final String USE="未过期";
	public static final String UNUSE="已过期";
	/*-------------请求的键------------*/
	public static final String REGISTER="/api/register"; 

	public static final String CHILDTYPE="项目名称：";
	public static final String TOTALMONEY="总价：";
	public static final String NAME="姓名：";
	public static final String PHONE="电话：";
	public static final String PHONENUM="手机：";
	/**
	 * The text opens with a newline and puts blank lines between its three numbered points.
	 */
	public static final String TIP = "\n" +
			"1、工号是确认师傅身份的唯一标示，请不要使用手机号码或其他号码进行预约。\n" +
			"\n" +
			"2、未输入工号或输入工号格式错误的情况，将无法使用本次功能。\n" +
			"\n" +
			"3、请您核对师傅工号后再输入，如发现师傅工号与身份不符合，可致电4000000000咨询详细情况。";

	/*--------------对话框title----------*/
	public static final String ADD_COUPON_PWD="请输入优惠券密码";

	/**
	 * The /api/ values are host-less paths with a leading slash, so a base address must be joined
	 * in front of them.
	 */
	public static final String SENDMSG="/api/sendmsg";
	public static final String LOGIN="/api/findtelpwd";
	public static final String GETNEARBYMASTER="/api/findworkerinfo";
	public static final String PERSONINFO="/api/findinfobytel";
	public static final String RIGHTNOWORDER="/api/placeorder";
	public static final String EDITEPERSONINFO="/api/editcustomer";
	public static final String EDITEPWD="/api/editpwdbytel";
	public static final String TYPEINFO="/api/findapptypedetail";
	public static final String FINDADDRESS="/api/findaddress";
	public static final String SETDEFULT="/api/setdefultaddress";
	public static final String ADDCOUPONTITLE="添加优惠券";
	public static final String ADDCOUPON="/api/addcoupon";
	public static final String GETCOUPON="/api/findcancoupon";
	public static final String GETMYCOUPON="/api/findcoupon";
	public static final String FINDVIEWPAGE="/api/findapppic";
	public static final String GETPARENT="/api/findorder";
	public static final String GETCHILDORDER="/api/findchildorder";
	public static final String CONFIRMFINISHED="/api/orderconfirm";
	public static final String GETMALL="/api/findvipmall";
	public static final String EDITEADDRESS="/api/editaddress";
	public static final String QUICKLOGIN="/api/findtel";
	public static final String EDITESTAR="/api/commentstar";
	public static final String DELETEORDER="/api/delorder";
	public static final String DELETEADDRESS="/api/deladdress";
	public static final String CAN_WEIXIN="/api/findstatus";
	public static final String ADDCart="/api/addshop";
	public static final String GETALLCART="/api/findshop";
	public static final String ORDERTIME="预约时间：";
	public static final String ORDERNAME="项目名称：";
	public static final String ORDERINFO="订单详情";
	public static final String CREATETIME="下单时间：";
	public static final String PAYMODE="支付方式：";
	public static final String PAYMONEY="优惠价：";
	public static final String REMARK="客户备注：";
	public static final String MONEY="原价：";
	public static final String DELETEORDER_INFO="确认删除该订单？";
	public static final String MAINTL="首页";
	public static final String SETDFADDRESS="设为默认地址";
	public static final String MALLTITLE="商城";
	public static final String HELPFEEDBACK="帮助和反馈";
	public static final String GETCHILDLOG="/api/findchildorderlog";
	/**
	 * Each array below is a lookup table read by index, so the entry order is the mapping. For
	 * example, PAYTYPE[1] is 支付宝. Inserting or reordering entries changes what every existing
	 * index shows.
	 */
	public static final String[] PAYTYPE = {"微信支付","支付宝","线下"};
	/**
	 * There are five payment states at indexes 0 to 4; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] PAYSTATUS = {"已退款","退款中","未支付","支付成功","支付失败"};
	public static final String[] ORDERSTATUS = {"待付款","进行中","待评价","已完成","已取消"};
	/**
	 * This array has four entries while ORDERSTATUS has five, and their orders differ, so the two
	 * cannot share an index.
	 */
	public static final String[] CHILDORDERSTATUS = {"进行中","待确认","已完成","已取消"};
	/**
	 * The ratings are ordered from worst at index 0 to best at index 4.
	 */
	public static final String[] REPUTATION = {"差","一般","好","很好","非常好"};
	/**
	 * The entries follow the job's sequence, from 已接单 at 0 to 完成服务 at 3.
	 */
	public static final String[] WORKSTATUS = {"已接单","已出发","开始服务","完成服务"};
	public static final String[] PAYER={"未指定","客户支付","师傅代付"};
	/**
	 * Index 0 is the ordinary user; indexes 1 and 2 are the two card-holder levels.
	 */
	public static final String[] VIP = {"普通用户","无忧用户","居家卡用户"};

	
	/**---------------接口地址-----------**/
	public static final String GETCITY = "/api/findcity";
	public static final String GETPSFEE="/api/findshipment";
	public static final String FEEDBACK="/api/backinfo";

	public static final String GETVIPCOUPONCOUNT="/api/findvipcoupon";

    /*-----------------角色和状态----------*/

    public static final String[] APPSTATUS = {"忙碌","空闲","请假"};

    /**
     * Unlike the /api/ entries, this is a complete scheme-and-host address rather than a path.
     */
    public static final String ADMIN_URL="http://admin.homeservice.example";

}
