/*
 * Collects the server addresses that the app's HTTP calls use. Most entries append a script path
 * to ALL_URL, or to ALL_URL_DVR, which inserts a DVR/ segment, so one base address moves nearly
 * every request. The manual, rule, privacy and agreement pages are fixed per language instead.
 * ALL_URL is read from a system property when the class initializes, so every derived string is
 * fixed from then on.
 */
package com.evsanex.neekindvr.http;

public class Http_URLs {
    //主url
    // The web server; the system property dvr.web points it elsewhere.
    public final static String ALL_URL = System.getProperty("dvr.web", "http://api.vendor.example/");
    /**
     * Joined with no separator, so a dvr.web value needs its own trailing slash: a base of host/
     * gives host/DVR/ here and host/login.php for LOGIN.
     */
    public final static String ALL_URL_DVR = ALL_URL + "DVR/";


    /**
     * The manual, rule, privacy and agreement pages use fixed hosts, one for Chinese and one for
     * English, so dvr.web does not move them.
     */
    public final static String APPS_MANUAL_LIST_CN = "http://www.vendor.example/apps_manual_list.php";
    public final static String APPS_MANUAL_LIST_EN = "http://global.vendor.example/apps_manual_list.php";


    public final static String APPS_RULE_CN = "http://www.vendor.example/apps_rule.php";
    public final static String APPS_RULE_EN = "http://global.vendor.example/apps_rule.php";

    public final static String APPS_PRIVACY_CN = "http://www.vendor.example/apps_privacy.php";
    public final static String APPS_PRIVACY_EN = "http://global.vendor.example/apps_privacy.php";

    public final static String APPS_AGREEMENT_CN = "http://www.vendor.example/apps_agreement.php";
    public final static String APPS_AGREEMENT_EN = "http://global.vendor.example/apps_agreement.php";


    public final static String WEB_GETVIDEO = ALL_URL_DVR + "getVideo.php";
    /**
     * Uses the same forgetPassWord.php script as the next line. Adding action=getcode asks for a
     * verification code, while CN_FORGETPSW_SET_PASSWORD leaves it out for the step that sets the
     * new password.
     */
    public final static String CN_FORGETPSW = ALL_URL + "forgetPassWord.php?type=phone&action=getcode";
    public final static String CN_FORGETPSW_SET_PASSWORD = ALL_URL + "forgetPassWord.php?type=phone";
    public final static String EDITPW = ALL_URL + "editPassWord.php";

    /**
     * Email counterparts of the phone pair above: type=email replaces type=phone, and the getcode
     * step again comes before the set-password step.
     */
    public final static String FORGETPSW = ALL_URL + "forgetPassWord.php?type=email&action=getcode";    //获取验证码
    public final static String FORGETPSW_SET_PASSWORD = ALL_URL + "forgetPassWord.php?type=email";    //设置登录密码
    public final static String GETFAVORITE = ALL_URL_DVR + "getFavorite.php";
    public final static String GETFIRMWARE = ALL_URL_DVR + "getFirmware.php";
    public final static String UPDATEFIRMWARE = ALL_URL_DVR + "updateFirmware.php";
    /**
     * The Chinese and English focus lists share one script and differ only in the language query
     * value.
     */
    public final static String GETFOCUS_CN = ALL_URL_DVR + "getFocus.php?language=cn";
    public final static String GETFOCUS_EN = ALL_URL_DVR + "getFocus.php?language=en";
    public final static String GETMySHARE = ALL_URL_DVR + "getMyPost.php";
    public final static String GETPOST = ALL_URL_DVR + "getPost.php";
    public final static String GETPOSTNEW = ALL_URL_DVR + "getPostNew.php";
    public final static String GETPOSTNEWSTATUS = ALL_URL_DVR + "getPostNewStatus.php";
    public final static String GETPOSTPART = ALL_URL_DVR + "getPostPart.php";
    public final static String GETPOSTPARTSTATUS = ALL_URL_DVR + "getPostPartStatus.php";
    public final static String GETPOSTREPLY = ALL_URL_DVR + "getPostReply.php";
    public final static String GETPOSTSTATUS = ALL_URL_DVR + "getPostStatus.php";
    public final static String GETRECOMMEND = ALL_URL_DVR + "getPopular.php";
    public final static String GETSIGNIN = ALL_URL + "getSignin.php";//点亮的几天
    public final static String GETSYSTEMINFO = ALL_URL_DVR + "getSystemInfo.php";
    public final static String GETUSERINFO = ALL_URL + "getUserInfo.php";
    public final static String changeStatus = ALL_URL_DVR + "changeStatus.php";
    public final static String checkVersion = ALL_URL_DVR + "checkVersion.php";
    public final static String delPost = ALL_URL_DVR + "delPost.php";
    public final static String delSystemMsg = ALL_URL_DVR + "delMessage.php";//删除系统消息
    public final static String FAVORITE = ALL_URL_DVR + "favorite.php";
    public final static String LIKE = ALL_URL_DVR + "like.php";
    public final static String LOGIN = ALL_URL + "login.php";
    public final static String SYNAVISE_FEEDBACK = ALL_URL_DVR + "synAdvise.php";
    /**
     * reg.php serves several steps chosen by the query: action=register here, and the getcode and
     * codeRegister variants further down.
     */
    public final static String REGISTER = ALL_URL + "reg.php?action=register";
    public final static String SHARE = ALL_URL_DVR + "share.php";
    /**
     * SIGNIN lives under DVR/ while SIGNIN_KB hits signin.php at the base root, so with base B
     * they resolve to B + DVR/signin.php and B + signin.php.
     */
    public final static String SIGNIN = ALL_URL_DVR + "signin.php";
    public final static String SIGNIN_KB = ALL_URL + "signin.php";//签到
    public final static String SYNPOST = ALL_URL_DVR + "synPostPhoto.php";
    public final static String SYNPOSTREPLY = ALL_URL_DVR + "synPostReply.php";
    public final static String SYNUSERINFO = ALL_URL_DVR + "synUserinfo.php";
    public final static String VIEWS = ALL_URL_DVR + "views.php";
    public final static String synVideo = ALL_URL_DVR + "synPostVideo.php";
    public final static String systemMsgContent = ALL_URL_DVR + "getMessage.php";//消息通知
    public final static String systemMsgList = ALL_URL_DVR + "getMessageList.php";//消息通知


    public final static String getPostAuthor = ALL_URL_DVR + "getPostAuthor.php";//获取用户信息

    /**
     * 注册接口
     */
    public final static String cn_reg_getcode = ALL_URL + "reg.php?type=phone&action=getcode";//手机获取验证码
    public final static String cn_reg_register = ALL_URL + "reg.php?action=codeRegister";//验证码注册
    public final static String en_reg_getcode = ALL_URL + "reg.php?type=email&action=getcode";//邮箱获取验证码
    /**
     * Uses the same login.php as LOGIN, with type=3 selecting the quick-login code request.
     */
    public final static String fast_login_getcode = ALL_URL + "login.php?type=3";//快速登录获取验证码
    /*
     * 车辆认证相关URL
     */
    public final static String getCar = ALL_URL_DVR + "getCert.php";
    public final static String postCar = ALL_URL_DVR + "synCert.php";//提交车辆牌号以及所在地

	/**
	 * Built on the base root under an OBD/ folder, not under DVR/.
	 */
	public final static String QUERY_HOST=ALL_URL + "OBD/getPeccancy--.php";
    /**
     * Points at an mp4 file under the base's video/ folder rather than at a PHP script.
     */
    public final static String TEST_VIDEO = ALL_URL + "video/fVobI0704-mobile.mp4";//测试页的视频
}
