/*
 * Application subclass that holds app-wide constants and process-wide flags but does no startup
 * work. Each endpoint URL is a path concatenated onto one of three base strings, so every URL is
 * fixed once the class has loaded. The flags mIsUiShow, mInitSuccessful and mIsNetConnect are
 * public and static, so any code can read or overwrite them and all share one value per process.
 * Preference keys and id strings live here so that the code writing a value and the code reading
 * it use the same string.
 */
package com.mx.torvazo;

import android.app.Application;

public class StudyApplication extends Application {

	public static final int PORT = 5222;  //服务器端口

	/**
	 * HOST is a bare host name without a scheme. HTTP_HOST carries the scheme and is the base for
	 * the message API URLs below.
	 */
	public static final String HOST = "msg.portal.example";  //服务器地址
 	public static final String HTTP_HOST = "http://msg.portal.example";  //http主机地址


	/**
	 * Base for most of the .action endpoints in this class.
	 */
	public static final String HTTP_HOST_BS = "http://web.portal.example";  //http主机地址

	/**
	 * Starts false and stays false until other code sets it.
	 */
	public static boolean mIsUiShow=false;  //app显示在前台

	public static boolean mInitSuccessful =false;  //app初始化成功

	/**
	 * Starts true, so the app treats the network as present until some other code writes false.
	 */
	public static boolean mIsNetConnect=true;		//网络是否存在


	public static final String GET_ROUSTER_STRING=HTTP_HOST_BS+"/user_friends.action";			//获取通讯录
	
	public static final String GET_ORGMEMBER_STRING=HTTP_HOST_BS+"/user_friends_picc.action";	//获取组织机构人员信息

	public static final String PUBLIC_USER_STRING=HTTP_HOST_BS+"/get_pubsub.action";				//公共用户

	public static final String SEARCH_USER_STRING=HTTP_HOST_BS+"/search_user.action";			//搜索联系人

	public static final String ADD_USER_STRING=HTTP_HOST_BS+"/add_user_friends.action";			//添加好友

	public static final String GET_ORGANIZATION_STRING=HTTP_HOST_BS+"/getLevelPhoneList.action";		//获取网络通讯录

	public static final String GET_PUBLIC_STRING=HTTP_HOST_BS+"/get_public_roster.action";			//获取公共账号列表

	public static final String CANCEL_FOCUS_USER=HTTP_HOST_BS+"/cancelFocusByUser.action";			//取消关注用户

	/**
	 * The message API URLs add port 5236 and a q query parameter to HTTP_HOST, and q selects the
	 * operation: get, add, getpa, addpa or addfile. Because a query string is already present, any
	 * extra parameter must be appended with "&".
	 */
	public static final String GET_IM_MESSAGE_STRING=HTTP_HOST+":5236/api/message?q=get";  //获取单个消息

	public static final String POST_IM_MESSAGE_STRING=HTTP_HOST+":5236/api/message?q=add";  //发送单个消息

	public static final String GET_GROUP_MESSAGE_STRING=HTTP_HOST+":5236/api/message?q=getpa";

	public static final String POST_GROUP_MESSAGE_STRING=HTTP_HOST+":5236/api/message?q=addpa";

	public static final String UPLOAD_FILE_STRING=HTTP_HOST+":5236/api/message?q=addfile";  //上传文件


	/**
	 * Keys for storing login state and credentials; the reading and writing code must use these
	 * same constants.
	 */
	public static final String ACCOUNT_LOGIN_KEY="account_login";
	public static final String ACCOUNT_PASSWORD_KEY="account_password";
	public static final String ACCOUNT_USERNAME_KEY="account_username";


	public static final String ROUSTER_ID="wdhy";	//我的好友信号

	public static final String CAMPUS_BUSINESS_KEY="campus_business"; //校务公开键值

	public static final String CAMPUS_AGRICULTURE_KEY="agriculture_business"; //三农政策键值

	/**
	 * testUrl is static but not final, unlike the other bases. The forum, info and mail URLs below
	 * are computed from it when the class initialises, so reassigning it later does not change
	 * them.
	 */
	public static String testUrl = "http://web.portal.example";

	/**
	 * The forum, info-publish and mail groups share the same seven operations and differ only in
	 * the path segment and the suffix _d, _i or _m. For example, Mail_LIST is testUrl +
	 * "/client/mail/problemList_m.action".
	 */
	public static final String STUDYFORUM_SAVE =testUrl +"/client/discuss/saveProblem_d.action";  //研学论坛
	public static final String STUDYFORUM_LIST =testUrl +"/client/discuss/problemList_d.action";
	public static final String STUDYFORUM_REPLAYSAVE =testUrl +"/client/discuss/replyProblem_d.action";
	public static final String STUDYFORUM_REPLAYLIST =testUrl +"/client/discuss/problemReplayList_d.action";
	public static final String STUDYFORUM_DELETE =testUrl +"/client/discuss/delProblem_d.action";
	public static final String STUDYFORUM_SEARCH =testUrl +"/client/discuss/problemSearchList_d.action";
	public static final String STUDYFORUM_UP =testUrl +"/client/discuss/upProblem_d.action";

	public static final String Publish_SAVE =testUrl +"/client/info/saveProblem_i.action";         //信息发布
	public static final String Publish_LIST =testUrl +"/client/info/problemList_i.action";
	public static final String Publish_REPLAYSAVE =testUrl +"/client/info/replyProblem_i.action";
	public static final String Publish_REPLAYLIST =testUrl +"/client/info/problemReplayList_i.action";
	public static final String Publish_DELETE =testUrl +"/client/info/delProblem_i.action";
	public static final String Publish_SEARCH =testUrl +"/client/info/problemSearchList_i.action";
	public static final String Publish_UP =testUrl +"/client/info/upProblem_i.action";

	public static final String Mail_SAVE =testUrl +"/client/mail/saveProblem_m.action";         //信件
	public static final String Mail_LIST =testUrl +"/client/mail/problemList_m.action";
	public static final String Mail_REPLAYSAVE =testUrl +"/client/mail/replyProblem_m.action";
	public static final String Mail_REPLAYLIST =testUrl +"/client/mail/problemReplayList_m.action";
	public static final String Mail_DELETE =testUrl +"/client/mail/delProblem_m.action";
	public static final String Mail_SEARCH =testUrl +"/client/mail/problemSearchList_m.action";
	public static final String Mail_UP =testUrl +"/client/mail/upProblem_m.action";

	/**
	 * This group is built on HTTP_HOST_BS with no segment or suffix, and it has no UP operation.
	 */
	public static final String PHOTOGRAPH_SAVE = HTTP_HOST_BS+"/saveProblem.action";  //随手拍
	public static final String PHOTOGRAPH_LIST = HTTP_HOST_BS+"/problemList.action";
	public static final String PHOTOGRAPH_REPLAYSAVE = HTTP_HOST_BS+"/replyProblem.action";
	public static final String PHOTOGRAPH_REPLAYLIST =HTTP_HOST_BS+ "/problemReplayList.action";
	public static final String PHOTOGRAPH_DELETE = HTTP_HOST_BS+"/delProblem.action";
	public static final String PHOTOGRAPH_SEARCH = HTTP_HOST_BS+"/problemSearchList.action";


	public static final String RESERVATION_EXPERT_LIST=HTTP_HOST_BS+"/appointList.action";  //获取专家列表
	public static final String APPOINT_SAVE=HTTP_HOST_BS+"/saveAppoint.action";				//上传预约信息
	public static final String APPOINT_SEARCH=HTTP_HOST_BS+"/appointSearchList.action";		//查询
	public static final String APPOINT_DELETE= HTTP_HOST_BS+"/delAppoint.action";			//删除我的预约

	public static final String FOCUS_USER=HTTP_HOST_BS+"/focusByUser.action";			//关注用户

	public static final String GET_USER_INFO=HTTP_HOST_BS+"/get_userinfo.action";			//获取个人信息

	public static final String MODIFY_PERSON_STRING = HTTP_HOST_BS+"/modify_userinfo.action";	  //更新个人信息

	public static final String GET_PUSUB_STRING = HTTP_HOST_BS+"/get_new_pubsub.action";

	public static final String MODIFY_PUBSUB_STRING = HTTP_HOST_BS+"/modify_pubsubinfo.action";

	/**
	 * SUB_PIC is a bare path, not a full URL, so callers must add a base in front of it.
	 */
	public static final String SUB_PIC = "/dj_bagui/subpic";

	public static final String GET_PUBSUB_INFO = HTTP_HOST_BS+"/get_pubsubinfo.action";  //获取公共号发布信息

	public static final String GET_PUBSUB_MEMBER = HTTP_HOST_BS+"/get_new_pubsub_member.action";  //获取公共号好友

	public static final String CODE_CHECK = HTTP_HOST_BS+"/checkvcode.action";  //验证码校验

	public static final String EMAIL_CODE = HTTP_HOST_BS+"/sendvcode.action";

	public static final String FORGET_PASSWORD = HTTP_HOST_BS+"/findPassword.action"; //找回密码

	/**
	 * An id string like ROUSTER_ID, not an endpoint.
	 */
	public static final String PUBSUB_ID = "psub";   //公共号

	/**
	 * Unlike the other endpoints, this path has an extra /web segment.
	 */
	public static final String CHAGE_PASSWORD = HTTP_HOST_BS+"/web/getPassword.action";	//修改密码

	public static final String GET_NOTIFY_URL = HTTP_HOST_BS+"/get_messageadd.action";  	//获取公告

	public static final String GET_NEWS_PIC = HTTP_HOST_BS+"/main.action";


	public static final String DELETE_USER_STRING = HTTP_HOST_BS+"/del_user_friends.action";	//删除好友(公众号)

	public static final String UPDATE_BROWSING_TIME = HTTP_HOST_BS+"/updateBrowsingTime.action";

	public static final String UPLOAD_PLAY_LOG = HTTP_HOST_BS+"/savePlayLog.action";	//上传学习记录(tbPlayLog)


	/**
	 * Only calls super, so this class never sets mInitSuccessful or any other flag.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
