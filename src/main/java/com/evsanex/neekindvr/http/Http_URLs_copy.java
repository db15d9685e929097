/*
 * Holds a second endpoint table of fully written absolute addresses, with no shared base and no
 * system property, spread across several hosts. Many names match Http_URLs fields, but the values
 * often differ in host or script, so the class a caller imports decides where a request goes.
 * Every field is a static final string that stays read-only once the class loads.
 */
package com.evsanex.neekindvr.http;

public class Http_URLs_copy {

    /**
     * Gives the same host and path that Http_URLs.GETUSERINFO resolves to when dvr.web is unset.
     * LOGIN, REGISTER and en_reg_getcode below match their Http_URLs namesakes the same way, while
     * most other entries use a different host.
     */
    public final static String GETUSERINFO = "http://api.vendor.example/getUserInfo.php";


    /**
     * Differs from Http_URLs.EDITPW in both host and script name (editPw.php against
     * editPassWord.php).
     */
    public final static String EDITPW = "http://apien.vendor.example/editPw.php";//修改密码
    public final static String REGISTER = "http://api.vendor.example/reg.php?action=register";//注册
    public final static String SHARE = "http://apien.vendor.example/share.php";//分享
    public final static String LOGIN = "http://api.vendor.example/login.php";//登录
    /**
     * Phone registration goes through a separate cn_reg.php script here, and the action query
     * chooses between a code request and code registration.
     */
    public final static String cn_reg_getcode = "http://apien.vendor.example/cn_reg.php?action=getcode";//获取验证码
    public final static String cn_reg_register = "http://apien.vendor.example/cn_reg.php?action=codeRegister";//验证码注册

    public final static String en_reg_getcode = "http://api.vendor.example/reg.php?type=email&action=getcode";//邮箱获取验证码
    public final static String fast_login_getcode = "http://apien.vendor.example/login.php?type=3";//快速登录获取验证码

    /**
     * Unlike the Http_URLs versions, the forget-password entries carry no query string; email and
     * phone are split into forgetPW.php and cn_forgetPW.php.
     */
    public final static String FORGETPSW = "http://apien.vendor.example/forgetPW.php";

    public final static String CN_FORGETPSW = "http://apien.vendor.example/cn_forgetPW.php";

    public final static String GETRECOMMEND = "http://apien.vendor.example/getPopular.php";//拉取推荐
    /**
     * The Chinese and English focus lists use two scripts here instead of one script with a
     * language parameter.
     */
    public final static String GETFOCUS_CN = "http://apien.vendor.example/cn_getFocus.php";//关注
    public final static String GETFOCUS_EN = "http://apien.vendor.example/getFocus.php";//关注
    public final static String GETMySHARE = "http://apien.vendor.example/getMyPost.php";//我的分享，是自己发布的

    public final static String GETPOST = "http://apien.vendor.example/getPost.php";//图片拉取
    public final static String GETPOSTSTATUS = "http://apien.vendor.example/getPostStatus.php";//拉取图片并且status=1
    public final static String GETPOSTNEW = "http://apien.vendor.example/getPostNew.php";//新版拉取帖子
    public final static String GETPOSTNEWSTATUS = "http://apien.vendor.example/getPostNewStatus.php";//新版拉取帖子,并且status=1
    public final static String GETPOSTPART = "http://apien.vendor.example/getPostPart.php";//从收藏拉取帖子
    public final static String GETPOSTPARTSTATUS = "http://apien.vendor.example/getPostPartStatus.php";//从收藏拉取帖子,并且status=1

    public final static String GETPOSTREPLY = "http://apien.vendor.example/getPostReply.php";//帖子下评论

    public final static String GETFAVORITE = "http://apien.vendor.example/getFavorite.php";//获取收藏


    /**
     * No field of this name exists in Http_URLs.
     */
    public final static String GETSHARE = "http://apien.vendor.example/getShare.php";//获取分享
    public final static String GETSYSTEMINFO = "http://apien.vendor.example/getSystemInfo.php";//获取系统信息

    public final static String VIEWS = "http://apien.vendor.example/views.php";//浏览+1接口

    public final static String LIKE = "http://apien.vendor.example/like.php";//点赞接口
    public final static String FAVORITE = "http://apien.vendor.example/favorite.php";//收藏接口
    /**
     * Unlike its neighbours, SYNPOST targets the test host under a DVR/ folder.
     */
    public final static String SYNPOST = "http://test.vendor.example/DVR/synPostPhoto.php";//同步新帖
    public final static String SYNPOSTREPLY = "http://apien.vendor.example/synPostReply.php";//同步帖子评论
    public final static String SYNUSERINFO = "http://apien.vendor.example/synUserinfo.php";//同步用户信息，修改头像昵称等
    public final static String SIGNIN = "http://apien.vendor.example/signin.php";//签到
    public final static String synVideo = "http://apien.vendor.example/synPostVideo.php";//同步视频帖
    public final static String changeStatus = "http://apien.vendor.example/changeStatus.php";//修改帖子状态，显示或隐藏

    public final static String delPost = "http://apien.vendor.example/delPost.php";//删除分享


    public final static String feedBackEmail = "http://test.vendor.example/feedBackEmail.php";//反馈意见接口



    public final static String getPostAuthor = "http://apien.vendor.example/getPostAuthor.php";//获取用户信息


    public final static String checkVersion = "http://apien.vendor.example/checkVersion.php";//检查版本更新




    /**
     * 系统消息需要的接口
     */
    public final static String systemMsgContent = "http://apien.vendor.example/getMessage.php";//消息通知

    public final static String systemMsgList = "http://apien.vendor.example/getMessageList.php";//消息通知

    public final static String delSystemMsg = "http://apien.vendor.example/delMessage.php";//删除系统消息

}
