/*
 * Builds request URLs for the app's common API endpoint and passes each one, with a map of string
 * parameters, to NoHttpManage.stringRequest. A lazily created singleton holds the ACTION query
 * template, which carries the app version and slots for dvid and token; addDvid and addToken write
 * values into those slots, so every later request carries them. The static SERVER base is chosen
 * by updateVersion from the IS_DEBUG setting. Each request method joins SERVER, ACTION and an
 * action name, then adds its own parameters. Callers get the instance through getInstance and can
 * set dvid and token before calling the http methods; requests sent earlier carry those slots
 * empty.
 */
package com.cyrofen.ruifu.utils;

import android.util.Log;

import com.cyrofen.ruifu.applicatoin.MyApplication;
import com.cyrofen.ruifu.http.NoHttpManage;
import com.yolanda.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

    /**
     * The one shared instance, created on the first getInstance call, so any dvid or token added
     * by one caller appears in every other caller's URLs.
     */
    private static HttpUtil mhttpUtil;

    /**
     * Base address placed in front of every URL. It has no initial value and is read fresh by each
     * request method, so it stays null until updateVersion runs; the first getInstance call runs
     * it.
     */
    public static String SERVER;
    /**
     * Query template built once per instance from the application's versionName, so
     * MyApplication.getInstance() must already return the application when the singleton is
     * created. It ends in action=, so each method only appends an action name; the dvid and token
     * slots start empty and are filled in place by addDvid and addToken.
     */
    private String ACTION = "/api/common.ashx?version="+ MyApplication.getInstance().versionName +"&dvid=&token=&action=";

    /**
     * Creates the instance only when none exists, and runs updateVersion just before, so SERVER is
     * set before any URL is built. Later calls return the same object and do not read IS_DEBUG
     * again.
     */
    public static HttpUtil getInstance() {
        if (mhttpUtil == null) {
            updateVersion();
            mhttpUtil = new HttpUtil();
        }
        return mhttpUtil;
    }

    /**
     * Replaces whatever lies between dvid= and the next & with divid and keeps the rest. Example:
     * for ...&dvid=&token=&action= and divid abc, the prefix ends just after dvid= and the suffix
     * starts at &token=, giving ...&dvid=abc&token=&action=. A second call with xyz replaces abc,
     * because the suffix again starts at the & after dvid=. A null divid is joined in as the text
     * null.
     */
    public void addDvid(String divid){
        this.ACTION = this.ACTION.substring(0,this.ACTION.indexOf("dvid=")+5)+divid+
                this.ACTION.substring(this.ACTION.indexOf("&",this.ACTION.indexOf("dvid=")),this.ACTION.length());
    }

    /**
     * Same splice as addDvid, for the token slot: the prefix runs six characters past the start of
     * token=, and the suffix begins at the next &, the one before action=. An old token is
     * therefore overwritten rather than extended.
     */
    public void addToken(String token){
        this.ACTION = this.ACTION.substring(0,this.ACTION.indexOf("token=")+6)+token+
                this.ACTION.substring(this.ACTION.indexOf("&",this.ACTION.indexOf("token=")),this.ACTION.length());
    }

    /**
     * Reads the boolean IS_DEBUG setting, treating a missing value as false and so choosing the
     * non-debug server. It can be called again after the setting changes; every method reads
     * SERVER at call time, so the switch applies to the next request without a new instance.
     */
    public static void updateVersion() {
        boolean is_debug = AppConfig.getInstance().getBoolean("IS_DEBUG", false);
        if (!is_debug) {
            SERVER = "http://api.service.example";//正式服务器
        } else {
            SERVER = "http://172.16.1.111:85";//内网服务器
        }
        // Logs the chosen base under the tag TAG, so the active server shows in logcat.
        Log.i("TAG",SERVER);
    }


    /**
     * 企业code信息
     * @param noHttpManage
     * @param uid
     * @param what
     */
    public void httpCommonUrl(NoHttpManage noHttpManage,String uid,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        // The launch action is sent as GET, with uid as the only entry in the parameter map.
        noHttpManage.stringRequest(SERVER + ACTION+"launch", RequestMethod.GET,map,null, what);
    }

    /**
     * 登录
     * @param noHttpManage
     * @param loginName
     * @param loginPassword
     * @param what
     */
    public void httpUserLogin(NoHttpManage noHttpManage, String loginName, String loginPassword,  int what){
        Map<String, String> map = new HashMap<>();
        map.put("loginName",loginName);
        map.put("loginPassword",loginPassword);
        // The login name and password go in the POST parameter map, next to the shared ACTION
        // query.
        noHttpManage.stringRequest(SERVER + ACTION+"login", RequestMethod.POST,map,null, what);
    }

    /**
     * 注册
     * @param noHttpManage
     * @param idcardno
     * @param loginName
     * @param loginPassword
     * @param mcode
     * @param what
     */
    public void httpUserRegister(NoHttpManage noHttpManage,String idcardno,String loginName,String loginPassword, String mcode,int what){
        Map<String, String> map = new HashMap<>();
        map.put("idcardno",idcardno);
        map.put("mcode",mcode);
        map.put("loginName",loginName);
        map.put("loginPassword",loginPassword);
        // Sends four fields; mcode is the same key that the password methods fill from their
        // authcode argument.
        noHttpManage.stringRequest(SERVER + ACTION+"register", RequestMethod.POST,map,null, what);
    }


    /**
     * 获取验证码
     * @param noHttpManage
     * @param mobile
     * @param type
     * @param what
     */
    public void httpGetAuthCode(NoHttpManage noHttpManage,String mobile,String type,int what){
        Map<String, String> map = new HashMap<>();
        map.put("type",type);
        map.put("mobile",mobile);
        // type and mobile are passed through as given; this class checks neither value.
        noHttpManage.stringRequest(SERVER + ACTION+"getMcode", RequestMethod.POST,map,null, what);
    }


    /**
     * 更新密码(忘记密码)
     * @param noHttpManage
     * @param loginName
     * @param newPassword
     * @param authcode
     * @param what
     */
    public void httpUpdatePassword(NoHttpManage noHttpManage,String loginName, String newPassword,String authcode, int what){
        Map<String, String> map = new HashMap<>();
        // The authcode argument is sent under the key mcode, not authcode.
        map.put("mcode", authcode);
        map.put("loginName",loginName);
        map.put("newPassword", newPassword);
        noHttpManage.stringRequest(SERVER + ACTION+"forgotLoginPassword", RequestMethod.POST,map,null, what);
    }

    /**
     * 更新密码(修改、找回密码)
     * @param noHttpManage
     * @param loginName
     * @param newPassword
     * @param authcode
     * @param what
     */
    public void httpUpdatePassword02(NoHttpManage noHttpManage,String loginName, String newPassword,String authcode, int what){
        Map<String, String> map = new HashMap<>();
        map.put("mcode", authcode);
        map.put("loginName",loginName);
        map.put("newPassword", newPassword);
        // Same three fields as httpUpdatePassword; only the action name differs,
        // modifyLoginPassword instead of forgotLoginPassword.
        noHttpManage.stringRequest(SERVER + ACTION+"modifyLoginPassword", RequestMethod.POST,map,null, what);
    }


    /**
     * 设置邮箱
     * @param noHttpManage
     * @param AccountEmail
     * @param what
     */
    public void httpSettingEmail(NoHttpManage noHttpManage,String uid, String AccountEmail, int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("AccountEmail", AccountEmail);
        // The email and nickname updates share the modifyProfile action; each sends uid plus one
        // profile field.
        noHttpManage.stringRequest(SERVER + ACTION+"modifyProfile", RequestMethod.POST,map,null, what);
    }

    /**
     * 修改昵称
     * @param noHttpManage
     * @param nickName
     * @param what
     */
    public void httpSettingNick(NoHttpManage noHttpManage,String uid, String nickName, int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("nickName", nickName);
        // Same modifyProfile action as httpSettingEmail, with nickName as the single profile
        // field.
        noHttpManage.stringRequest(SERVER + ACTION+"modifyProfile", RequestMethod.POST,map,null, what);
    }

    /**
     * 换绑电话
     * @param noHttpManage
     * @param newMcode
     * @param newMobile
     * @param oldMcode
     * @param oldMobile
     * @param what
     */
    public void httpSettingPhone(NoHttpManage noHttpManage,String uid, String newMcode, String newMobile, String oldMcode, String oldMobile, int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("newMcode", newMcode);
        map.put("newMobile", newMobile);
        map.put("oldMcode", oldMcode);
        map.put("oldMobile", oldMobile);
        // Sends both the old and the new mobile, each with its own code, in one POST to
        // modifyLoginMobile.
        noHttpManage.stringRequest(SERVER + ACTION+"modifyLoginMobile", RequestMethod.POST,map,null, what);
    }

    /**
     * 上传头像
     * @param noHttpManage
     * @param uid
     * @param photoString
     * @param what
     */
    public void httpUploadPhoto(NoHttpManage noHttpManage,String uid, String photoString, int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("photoString", photoString);
        // The photo travels as a string value named photoString inside the parameter map.
        noHttpManage.stringRequest(SERVER + ACTION+"uploadAccountPhoto", RequestMethod.POST,map,null, what);
    }


    /**
     * 上传新建图签拍照图片
     * @param noHttpManage
     * @param uid
     * @param pSignRecordID
     * @param photoString
     * @param what
     */
    public void httpSubmitPsignImage(NoHttpManage noHttpManage,String uid, String pSignRecordID,String photoString, int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("photoString", photoString);
        map.put("pSignRecordID", pSignRecordID);
        // Uses the same photoString field as httpUploadPhoto and ties it to a record through
        // pSignRecordID.
        noHttpManage.stringRequest(SERVER + ACTION+"submitPsignImage", RequestMethod.POST,map,null, what);
    }


    /**
     * 上传照片门店
     * @param noHttpManage
     * @param uid
     * @param SigninAddress
     * @param xCoord
     * @param yCoord
     * @param psigntimepointid
     * @param what
     */
    public void httpPsignRecord(NoHttpManage noHttpManage,String uid, String psigntimepointid,
                                String xCoord,String yCoord, String SigninAddress,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("xCoord", xCoord);
        map.put("yCoord", yCoord);
        map.put("SigninAddress", SigninAddress);
        // The psigntimepointid argument is sent under the key PsignTimePointID.
        map.put("PsignTimePointID", psigntimepointid);
        noHttpManage.stringRequest(SERVER + ACTION+"submitPsignRecord", RequestMethod.POST,map,null, what);
    }

    /**
     * 创建图签项目门店
     * @param noHttpManage
     * @param uid
     * @param page
     * @param what
     */
    public void httpPsignProject(NoHttpManage noHttpManage, String uid,int page,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // Paged list requests put their paging flags in the URL itself: the page argument becomes
        // _pageSize, and _pageIndex is fixed at 1. Example: page 20 gives
        // ...action=getPsignProjectData&_isDoPaging=1&_pageSize=20&_pageIndex=1.
        noHttpManage.stringRequest(SERVER + ACTION + "getPsignProjectData&_isDoPaging=1&_pageSize="+page+"&_pageIndex=1", RequestMethod.GET,map,null, what);
    }


    /**
     * 图签记录列表
     * @param noHttpManage
     * @param uid
     * @param page
     * @param what
     */
    public void httpPsignRecordList(NoHttpManage noHttpManage, String uid,int page,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // Same paging scheme as httpPsignProject, for getPsignRecordData.
        noHttpManage.stringRequest(SERVER + ACTION + "getPsignRecordData&_isDoPaging=1&_pageSize="+page+"&_pageIndex=1", RequestMethod.GET,map,null, what);
    }

    /**
     * 我的问卷名称及任务时间列表数据
     */
    public void httpMyQuestProject(NoHttpManage noHttpManage,String uid,int page,int what) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // Same paging scheme, for getQuestProjectData.
        noHttpManage.stringRequest(SERVER + ACTION + "getQuestProjectData&_isDoPaging=1&_pageSize=" + page + "&_pageIndex=1", RequestMethod.GET, map, null, what);
    }


    /**
     * 获取文档分类
     * @param noHttpManage
     * @param uid
     * @param page
     * @param what
     */
    public void httpDocCategory(NoHttpManage noHttpManage,String uid,int page,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // Same paging scheme, for getHstudyProjectData.
        noHttpManage.stringRequest(SERVER + ACTION + "getHstudyProjectData&_isDoPaging=1&_pageSize=" + page+ "&_pageIndex=1", RequestMethod.GET, map, null, what);
    }


    /**
     * 获取人事政策分类
     * @param noHttpManage
     * @param uid
     * @param page
     * @param what
     */
    public void httpPersonnelPolicieData(NoHttpManage noHttpManage,String uid,int page,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // Same paging scheme, for getHpolicyData.
        noHttpManage.stringRequest(SERVER + ACTION + "getHpolicyData&_isDoPaging=1&_pageSize=" + page+ "&_pageIndex=1", RequestMethod.GET, map, null, what);
    }

    /**
     * 获取文档内容
     * @param noHttpManage
     * @param uid
     * @param docCategoryID
     * @param what
     */
    public void httpDocContentData(NoHttpManage noHttpManage,String uid,String docCategoryID,int page,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("docCategoryID",docCategoryID);
        // docCategoryID goes in the parameter map, while paging stays in the URL under the same
        // page-to-_pageSize rule.
        noHttpManage.stringRequest(SERVER + ACTION + "getHstudyArticleData&_isDoPaging=1&_pageSize=" + page+ "&_pageIndex=1", RequestMethod.GET, map, null, what);
    }


    /**
     * 工资列表数据
     * @param noHttpManage
     * @param uid
     * @param what
     */
    public void httpUserSalayList(NoHttpManage noHttpManage,String uid,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // No paging here; uid is the only parameter.
        noHttpManage.stringRequest(SERVER + ACTION + "getUserSalayList", RequestMethod.GET, map, null, what);
    }


    /**
     * 社保列表数据
     * @param noHttpManage
     * @param uid
     * @param what
     */
    public void httpUserSocialList(NoHttpManage noHttpManage,String uid,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // Same shape as httpUserSalayList, for getUserSocialList.
        noHttpManage.stringRequest(SERVER + ACTION + "getUserSocialList", RequestMethod.GET, map, null, what);
    }

    /**
     * 获取人员工资项数据
     * @param noHttpManage
     * @param uid
     * @param id
     * @param what
     */
    public void httpUserSalay(NoHttpManage noHttpManage,String uid,String id,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("id", id);
        // id is sent next to uid in the map for getUserSalaryData.
        noHttpManage.stringRequest(SERVER + ACTION + "getUserSalaryData", RequestMethod.GET, map, null, what);
    }


    /**
     * 获取人员社保项数据
     * @param noHttpManage
     * @param uid
     * @param id
     * @param what
     */
    public void httpUserSocial(NoHttpManage noHttpManage,String uid,String id,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("id", id);
        // Same shape as httpUserSalay, for getUserSocialData.
        noHttpManage.stringRequest(SERVER + ACTION + "getUserSocialData", RequestMethod.GET, map, null, what);
    }

    /**
     * 意见反馈
     * @param noHttpManage
     * @param uid
     * @param content
     * @param what
     */
    public void httpFeedbackSuggest(NoHttpManage noHttpManage,String uid,String content,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid",uid);
        map.put("content",content);
        // The feedback text is posted as content; this method applies no length or empty check.
        noHttpManage.stringRequest(SERVER + ACTION + "submitFeedbackSuggest", RequestMethod.POST, map, null, what);
    }


    /**
     * 我的自助服务申请列表数据
     * @param noHttpManage
     * @param uid
     * @param SelfservicesProjectID
     * @param page
     * @param what
     */
    public void httpMyWorkProve(NoHttpManage noHttpManage, String uid, String SelfservicesProjectID, int page, int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // SelfservicesProjectID is appended to the URL after the paging flags instead of going
        // into the map, so a null value is written as the text null.
        noHttpManage.stringRequest(SERVER + ACTION + "getMySelfServicesData&_isDoPaging=1&_pageSize="+page+"&_pageIndex=1&SelfservicesProjectID="+SelfservicesProjectID, RequestMethod.GET,map,null, what);
    }

    /**
     * 获取用户的消息列表
     * @param noHttpManage
     * @param uid
     * @param page
     * @param what
     */
    public void httpUserMessage(NoHttpManage noHttpManage, String uid,int page,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // Same paging scheme, for getUserMessageData.
        noHttpManage.stringRequest(SERVER + ACTION + "getUserMessageData&_isDoPaging=1&_pageSize="+page+"&_pageIndex=1", RequestMethod.GET,map,null, what);
    }


    /**
     * 获取证明申请项目数据
     * @param noHttpManage
     * @param uid
     * @param what
     */
    public void httpGetSelfservicesProjectData(NoHttpManage noHttpManage, String uid,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // Plain GET with uid only and no paging flags.
        noHttpManage.stringRequest(SERVER + ACTION + "getSelfservicesProjectData", RequestMethod.GET,map,null, what);
    }


    /**
     * 退出登录
     * @param noHttpManage
     * @param uid
     * @param what
     */
    public void httpLogOut(NoHttpManage noHttpManage, String uid,int what){
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // Logout is a POST carrying uid. It does not clear the dvid or token stored in ACTION, so
        // they stay in later URLs until they are overwritten.
        noHttpManage.stringRequest(SERVER + ACTION + "logout", RequestMethod.POST,map,null, what);
    }



    /**
     * Builds and returns a page address from SERVER and uid without sending anything, so it
     * follows whichever server updateVersion last chose. The uid is appended unencoded after
     * ?&uid=.
     */
    public String httpUserCode(String uid){
        return SERVER + "/modules/userinfo/detail.html?&uid=" + uid;
    }


}
