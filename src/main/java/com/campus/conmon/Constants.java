/*
 * Server addresses, all but the first built from HOST when the class initializes, plus one shared
 * list.
 */
package com.campus.conmon;

import java.util.ArrayList;

public class Constants {

	/**
	 * This one is a literal and does not follow HOST.
	 */
	public static final String SAFE_TARIN_HOST="http://service.example/";
	
	public static final String HOST = "service.example";

	public static final String RES_HOST = "http://"+HOST+"/";

	public static final String RES_DIR = "rms/";

	/**
	 * The URL ends in "data=", so callers append the request value directly.
	 */
	public static final String SAFE_TRAIN_URL = "http://"+ HOST + "/HttpIServiceMgr?data=";
	 	
	public static final String SAFE_TRAIN_WEB="http://"+ HOST + "/yuanWebInterface";

	public static final String BUSINESS_URL = "http://" + HOST + "/";

	public static final String SERVICE_URL = "http://" + HOST + "/HttpIServiceMgr";
	
	public static final String FILE_URL = "http://" + HOST + "/rms/servlet/RrmUploadServlet";
	public static final String NONGYEPIC = "upload/nongye/";

	public static final String DEVICES_INFO_URL="http://"+ HOST + "/regphone.action?phone.system=android";
	
	/**
	 * A single static, mutable list shared by the whole process.
	 */
	public static ArrayList<HanHuaData> mListHanHuaDatas = new ArrayList<HanHuaData>();

}
