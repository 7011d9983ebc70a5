package com.evrania.sdk.acct;

/**
 * Constants for Account Dialog
 */

public class AcctConstants {
    /**
     * 第三方账户类型
     */
    // 匿名访客
    public static final String ACCOUNT_TYPE_GUEST = "5";
    // 会员登录方式，相当于r2uid登录
    public static final String ACCOUNT_TYPE_MEMBER = "111";
    // Facebook
    public static final String ACCOUNT_TYPE_FACEBOOK = "2";
    // Twitter
    public static final String ACCOUNT_TYPE_TWITTER = "6";
    // Google Games
    public static final String ACCOUNT_TYPE_GOOGLE_GAMES = "3";
    // Google
    public static final String ACCOUNT_TYPE_GOOGLE = "8";
    // 选择切换成进来的账号
    public static final String ACCOUNT_MANAGEMENT_SOURCE_IN = "in";
    // 选择切换出去的账号
    public static final String ACCOUNT_MANAGEMENT_SOURCE_OUT = "out";

    /**
     * 账号管理操作的响应状态
     */
    // 操作已取消或返回
    public static final int OP_CANCELLED = -1;
    // 正常响应
    public static final int RESPONSE_OK = 200;
    // 成功绑定
    public static final int BOUND_SUCCESS = 1;
    // 选择切换至新账号
    public static final int SWITCH_TO_NEW_ACCOUNT = 2;
    // 选择切换至历史列表中的账号
    public static final int SWITCH_TO_OLD_ACCOUNT = 3;
    // 注销
    public static final int OP_LOG_OUT = 100;
}
