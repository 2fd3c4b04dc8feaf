/*
 * Collects server endpoint addresses as string constants. Most are built by appending an API path
 * to BASE_URL, while some spell out the full address literally. All are compile-time constants and
 * are inlined into the code that uses them, so a change here needs that code recompiled. Several
 * names hold the same endpoint.
 */
package cn.nortedex.broker.constants;

public class UrlConstants {
    /**
     * 基本URL
     */
    public static final String BASE_URL = "https://api.ticketbroker.example:81/broker-api/";


    /**
     * 检查更新
     */

    public static final String UPDATE_APK_URL = BASE_URL + "appClient/checkForUpgrade";

    /**
     * 意见反馈
     */
    public static final String ADVIC_BACK = BASE_URL + "appFeedback/save";
    /**
     * 经纪人信息修改
     */
    public static final String URL_UPLOAD_INFOMATION = BASE_URL + "broker/updateInfo";
    /**
     * 经纪人信息查看
     */
    public static final String GET_USER_INFO = BASE_URL + "broker/viewInfo";
    public static final String SHOW_USER_EVELAUTE = BASE_URL + "orderComments/listByBroker";//查看经纪人评论
    /**
     * 经纪人注册与登录
     */
    //验证手机号
    public static final String URL_VERIFY_CELL_PHONE = BASE_URL + "broker/verifyCellphone";
    //注册手机验证码;
    public static final String URL_VERIFY_FOR_register_CALLPHONE = BASE_URL + "broker/verifyForRegisterCellphone";
    //上传头像
    public static final String URL_UP_AVATAR = BASE_URL + "broker/uploadAvatar";
    //上传身份证照片
    public static final String URL_UP_ID_PIC = BASE_URL + "broker/uploadIdPictureForReg";
    //验证验证码
    public static final String URL_VERIFY_ID_AND_CODE = BASE_URL + "broker/verifyIdCode";
    //发送注册请求
    public static final String URL_REGISTER = BASE_URL + "broker/register";
    /**
     * Differs from URL_REGISTER only by the trailing 2 in the path, so the two are separate
     * endpoints.
     */
    public static final String URL_REGISTER2 = BASE_URL + "broker/register2";

    /**
     * Same endpoint as ACCOUNT_BALANCE, which writes the full address out instead of using
     * BASE_URL.
     */
    public static final String SHOW_REMAING = BASE_URL + "cash/viewBalance";
    //退出登录
    public static final String URL_LOGOUT = BASE_URL + "broker/logout";
    //登录
    public static final String URL_LOGIN = BASE_URL + "broker/login";
    //修改密码
    public static final String URL_RESET_PASSWORD = BASE_URL + "broker/updateNewPwd";
    //获取注册验证码
    public static final String URL_GET_CODE_REGISTER = BASE_URL + "broker/getRegisterVerificationCode";
    //获取忘记密码验证码
    public static final String URL_GET_CODE_FORGET = BASE_URL + "broker/getForgetPwdVerificationCode";
    //验证邀请码
    public static final String URL_VERIFY_INVITE_CODE = BASE_URL + "broker/verifyInvitationCode";


    /**
     * 待抢单列表接口
     */
    //获取待抢单列表
    public static final String URL_GRAB_LIST = BASE_URL + "order/listRequesting";
    //申请邀请码
    public static final String URL_APPLY_INVITE_CODE = BASE_URL + "broker/applyInvitationCode";
    /**
     * 邀请码列表
     */
    public static final String UPLOAD_URL_URL = BASE_URL + "broker/listInvitationCodes";

    /**
     * 处理中订单列表
     */
    public static final String URL_PROCESSING_ORDER = BASE_URL + "order/listProcessingOrder";
    //已处理订单列表
    public static final String URL_PROCESSED_ORDER = BASE_URL + "order/listProcessedOrder";

    public static final String URL_NEW_ORDER = BASE_URL + "order/listNewOrder";//新订单
    public static final String LIST_BY_KEYWORD = BASE_URL + "order/listByKeyword";//搜索接口
    //拉单接口
    public static final String CURRENTGRABASINGLE = BASE_URL + "order/take";
    /**
     * 获取定价
     */
    public static final String QUOTE = BASE_URL + "order/quote";

    /**
     * 待快递订单提交单号
     */
    public static final String URL_EXPRESS = BASE_URL + "order/confirmShipping";
    /**
     * The path differs from URL_EXPRESS only by a trailing 1, so this is a separate endpoint.
     */
    public static final String URL_CONFIRM_SHIPPING1 = BASE_URL + "order/confirmShipping1";
    /**
     * 订单查看
     */
    public static final String ORDER_DETAIL = BASE_URL + "order/view";
    //修改面交地址
    public static final String URL_REMARK = BASE_URL + "order/updateFaceAddress";
    //面交确认
    public static final String URL_FACE = BASE_URL + "order/confirmFaceDelivered";
    /**
     * 退款订单列表
     */
    public static final String DRAW_BACK_ORDER = BASE_URL + "order/listDrawbackOrder";
    /**
     * 确认面交
     */
    public static final String CONFIRM_FACE_TO_FACE = BASE_URL + "order/confirmFaceToFace";
    /**
     * 通知列表
     */
    public static final String URL_NOTIFICATION_LIST = BASE_URL + "notification/list";
    /**
     * 系统消息接口：
     */
    public static final String URL_NEWS_LIST = BASE_URL + "systemMessage/list";//新消息
    /**
     * Written in full rather than built from BASE_URL, so changing BASE_URL does not move it;
     * WITH_DRAW holds the identical address.
     */
    public static final String CASH_LIST = "https://api.ticketbroker.example:81/broker-api/cash/listWithdraw";//提现列表
    /**
     * Identical to CASH_VIEW; both are literal and ignore BASE_URL.
     */
    public static final String CASH_DRAW_DETAIL = "https://api.ticketbroker.example:81/broker-api/cash/view";// 提现记录查看

    public static final String WITH_DRAW = "https://api.ticketbroker.example:81/broker-api/cash/listWithdraw";

    public static final String CASH_VIEW = "https://api.ticketbroker.example:81/broker-api/cash/view";
    public static final String VIEW_WITHDRAW = "https://api.ticketbroker.example:81/broker-api/cash/viewWithdraw";
    /**
     * VIEW_POST_TICKET_ORDERF holds the identical address.
     */
    public static final String VIEW_POST_TICKET_ORDER = "https://api.ticketbroker.example:81/broker-api/order/viewPostTicketOrder";

    public static final String VIEW_POST_TICKET_ORDERF = "https://api.ticketbroker.example:81/broker-api/order/viewPostTicketOrder";

    /**
     * 账户金额
     */
    public static final String ACCOUNT_BALANCE = "https://api.ticketbroker.example:81/broker-api/cash/viewBalance";

    /**
     * 全部资金明细
     */
    public static final String CASH_ALL = "https://api.ticketbroker.example:81/broker-api/cash/listAll";
    /**
     * 经纪人定位
     */
    public static final String BORKER_LOCATE = "https://api.ticketbroker.example:81/broker-api/broker/locate";
    /**
     * 清空消息提示
     */
    public static final String CLEART_MESSAGE = "https://api.ticketbroker.example:81/broker-api/systemMessage/clean";
    /**
     * Identical to CLEART_MESSAGE.
     */
    public static final String URL_CLEAR_NEWS = "https://api.ticketbroker.example:81/broker-api/systemMessage/clean";
    /**
     * 获取订单标记
     */
    public static final String GET_MARKED_FOR_ORDER = BASE_URL + "order/getMarkedForOrder";

    /**
     * 提现
     */
    public static final String CASH_WITHDRAW = "https://api.ticketbroker.example:81/broker-api/cash/withdraw";

    /**
     * 主页统计信息接口
     */
    public static final String URL_GET_STATISTIC = BASE_URL + "broker/viewStatistics";
    /**
     * 收入列表与收入查看
     */

    public static final String LIST_INCOME = BASE_URL + "cash/listIncome";
    public static final String VIEW_INCOME = BASE_URL + "cash/viewIncome";
    /**
     * 同意或拒绝退款
     */
    public static final String AGREE_BACK_REFUND = BASE_URL + "order/agreeDrawback";
    public static final String UNAGREE_BACK_REFUND = BASE_URL + "order/refuseDrawback";
    /**
     * 前往抢购：
     */
    public static final String TAKE_LIVE_TICKET = BASE_URL + "order/takeLiveTicket";
    /**
     * 上票
     */
    public static final String SHOW_POST_TICKET_VIEW = BASE_URL + "show/view";//查看演出信息


    /**
     * Keyword listing under postTicket, separate from LIST_BY_KEYWORD, which searches under order.
     */
    public static final String POST_TICKET = BASE_URL + "postTicket/listByKeyword";
    //订单查看
    public static final String ORDER_VIEW = BASE_URL + "order/view";
    //申请退款中订单列表
    public static final String LISTDRAWBACKAPPLYINGORDER = BASE_URL + "order/listDrawbackApplyingOrder";
    //按照订单的各个状态返回各个状态的数量
    public static final String URL_ORDER_BILL_TODAY = BASE_URL + "order/statToday";
    /**
     * Same order statistics family as URL_ORDER_BILL_TODAY, over 7 and 30 days.
     */
    public static final String URL_ORDER_BILL_SEVEN = BASE_URL + "order/stat7Days";
    public static final String URL_ORDER_BILL_THIRTY = BASE_URL + "order/stat30Days";


    public static final String LIST_OUT_OF_STOCK = BASE_URL + "postTicket/listOutOfStock";
    public static final String POST_TICKET_CREATE = BASE_URL + "postTicket/create";
    public static final String POST_TICKET_VIEW_INFOS = BASE_URL + "postTicket/viewInfos";
    public static final String LIST_INVITATION_CODES = BASE_URL + "broker/listInvitationCodes";
    public static final String LIST_PUBLISHED = BASE_URL + "postTicket/listPublished";
    public static final String LIST_APPLYING = BASE_URL + "postTicket/listApplying";
    public static final String LIST_APPROVED = BASE_URL + "postTicket/listApproved";

    public static final String CONFIRM_DELIVERYING = BASE_URL + "order/confirmDeliverying";
    public static final String POST_TICKET_DELETE = BASE_URL + "postTicket/delete";
    public static final String POST_TICKET_SUBMIT = BASE_URL + "postTicket/submit";
    /**
     * 获取上票信息
     */
    public static final String POST_TICKET_VIEW_VIEW = BASE_URL + "postTicket/viewInfo";
    /**
     * This and POST_TICKET_UPDATE carry the same label but use different paths, updateInfo and
     * update.
     */
    public static final String POST_TICKET_UPDATE_INFO = BASE_URL + "postTicket/updateInfo";//修改上票
    public static final String POST_TICKET_UPDATE = BASE_URL + "postTicket/update";//修改上票
    public static final String URL_POST_TICKET_CLOSE = BASE_URL + "postTicket/close";//关闭上票

    public static final String PUSH_CLIENT = BASE_URL + "pushClient/bind";//消息推送注册
}
