/*
 * Shared names and process-wide state. It holds string keys for the preference files, broadcast
 * actions, intent extra names, small int status codes, and static collections that live as long as
 * the process. The SP_ keys are read and written by RtxApplication. exit is the broadcast action
 * sent by BaseFragment. absolutePath is filled in by BaseActivity on each create.
 */
package com.dravovio.rtxpro.base;

import android.view.View;

import com.dravovio.rtxpro.common.net.ClientThread;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constant {
	/**
	 * 系统网络连接状态
	 */
	public static final String CONN = "conn";
	/**
	 * CONN and UNCONN are strings, separate from the int status codes further down.
	 */
	public static final String UNCONN = "unconn";

	public static final String MsgCont = "MsgCont";//点对点
	public static final String MsgShowCount = "MsgShowCount";//外观设置未读消息条数
	public static final String MsgAutoPop = "MsgAutoPop";//有消息自动弹出

	public static final String MsgTempShield = "MsgTempShield";//系统临时屏蔽
	public static final String MsgNeverPro = "MsgNeverPro";//系统永久屏蔽

	public static final String MsgAccPro = "MsgAccPro";//系统接受处理

	public static final String MediaPlayer = "MediaPlayer";
	public static final String Protocol = "Protocol";//本地登录协议
	public static final String Protocol0003 = "Protocol0003";
	public static final String Protocol0109 = "Protocol0109";
	public static final String Protocol0007 = "Protocol0007";//加为好友
	public static final String Protocol0009 = "Protocol0009";//从好友中删除
	public static final String Protocol000B = "Protocol000B";//添加群
	public static final String Protocol1003 = "Protocol1003";
	public static final String Protocol0017 = "Protocol0017";
	public static final String ProtocolA001 = "ProtocolA001";
	public static final String ProtocolA109 = "ProtocolA109";
	public static final String ProtocolA003 = "ProtocolA003";
	public static final String ProtocolE001 = "ProtocolE001";
	public static final String ProtocolC001 = "ProtocolC001";

	public static final String Result = "Result";//小结
	public static final String Opinion = "Opinion";

	public static final String chatMany = "chatMany";//多人
	public static final String chatGroup = "chatGroup";//群
	public static final String chatType = "chatType";
	public static final String chatPersonal = "chatPersonal";//一个人

	/**
	 * Name of the system preference file that RtxApplication opens. The per-user file is instead
	 * named after the user name.
	 */
	public static final String editSysName = "rtxpro";
	/**
	 * Each SP_ literal is the stored key. Changing one orphans any value already saved under the
	 * old text.
	 */
	public static final String SP_REMEMBER_PASSWORD = "rememberPassword";
	public static final String SP_USER_NAME = "lastloginusername";
	public static final String SP_PASSWORD = "pwd";
	public static final String SP_MAIN_NUMBER = "mainMunber";
	public static final String SP_IS_LOGIN = "islogin";
	public static final String SP_WIP = "wip";
	public static final String SP_NIP = "nip";
	public static final String SP_NOW_IP = "nowip";
	public static final String SP_PORT = "port";
	public static final String SP_NETWORK_SWITCH = "networkSwitch";
	public static final String SP_WIDTH_PIXELS = "widthPixels";
	public static final String SP_IS_EXIT_DESKTOP = "IsExitDesktop";
	public static final String SP_FILEPORT = "fileport";
	public static final String SP_FILEIP = "fileip";

	public static final String SP_ISIMG_UPLOAD_PRECISION = "IsImgUploadPrecision";

	public static final String SP_IS_VOICE = "IsVoice";
	public static final String SP_IS_VIBRATION = "IsVibration";

	/**
	 * SP_RECEIVEIMG, the group sound and vibration keys, SP_ISIMG_UPLOAD_PRECISION, SP_IS_FONTSIZE
	 * and SP_PROMPT are read from the per-user file, not the system file.
	 */
	public static final String SP_RECEIVEIMG = "receiveimg";

	public static final String SP_GROUP_IS_VOICE = "GroupIsVoice";
	public static final String SP_GROUP_IS_VIBRATION = "GroupIsVibration";

	public static final String SP_IS_FONTSIZE = "Isfontsize";

	public static final String SP_IS_SHOW_OFFICE = "isShowOffice";

	public static final String SP_PROMPT = "prompt";
	/**
	 * 退出标记
	 */
	public static final String exit = "exit";
	/**
	 * 换肤标记
	 */
	public static final String mysetting = "mysetting";

	public static final String Group_SEARCH = "GroupSEARCH";//群查询
	public static final String Org_SEARCH = "OrgSEARCH";//组织查询

	public static final String serviceName = "com.rtxpro.chat.server";

	public static final String refresh = "refresh";

	public static final String FileDownload = "FileDownload";
	public static final String FileDownloadSuccess = "FileDownloadSuccess";
	public static final String VoiceFileDown = "VoiceFileDown";

	/**
	 * The stored text is the literal, not the field name, so any saved page sits under that exact
	 * string.
	 */
	public static final String Smiley_Page = "Simley_Page";//存储表情当前页

	// 链接状态
	public static final int conn = 0;
	// 链接错误状态
	public static final int error = 1;
	/**
	 * Status codes 0 to 4 are distinct ints, so they can be used together as message or switch
	 * values.
	 */
	public static final int dataResult = 2;
	public static final int connError = 3;
	public static final int sendError = 4;

	/**
	 * These static maps live for the whole process, so cached views stay until they are removed
	 * explicitly.
	 */
	public static Map<String, View> chatViewItem = new HashMap<String, View>();// 聊天条目
	public static Map<String, View> orgViewItem = new HashMap<String, View>();// 组织条目
	// 消息池
	public static List<Chart_Msg> message_pool = new ArrayList<Chart_Msg>();
	// 消息缓存 -- 已下载，进行更正（未下载同聊天消息）
	public static Map<String, String> message_fileMsg = new HashMap<String, String>();
	// 链接池
	public static ArrayList<ClientThread> client_pool = new ArrayList<ClientThread>();
	/**
	 * Empty until BaseActivity.onCreate runs; code that reads it earlier sees the initial value.
	 */
	public static String absolutePath = "";
}
