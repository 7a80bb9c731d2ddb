/*
 * Process-wide holder of login, network and notification settings, loaded from two preference
 * files. One is the system file named Constant.editSysName; the other is a per-user file named
 * after the saved user name. onCreate reads the system file and then calls initUserSetting, so the
 * user file follows whatever userName was loaded. The setEdit methods and setUserNameAndPwd write
 * to the system file and commit at once, while the plain setters only change memory. It also keeps
 * the live connection thread and the once flag used by the splash screen.
 */
package com.dravovio.rtxpro.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dravovio.rtxpro.common.net.ClientThread;
import com.dravovio.rtxpro.common.sqlite.DataBaseManager;

/**
 * Editors are kept as fields and committed later, which is why the lint check for uncommitted
 * edits is suppressed.
 */
@SuppressLint("CommitPrefEdits")
public class RtxApplication extends Application {
	/**
	 * Null until setConnection is called. exit() calls close on it and so needs it set.
	 */
	private ClientThread connection; //连接线程
	private boolean isConn;// 是否加载数据
	
	private String userName;// 用户名
	private String pwd;// 密码
	private String fileIp;// 文件服务器Ip
	private int filePort;// 文件服务端口
	private String wip;// WIP
	private String nip;// NIP
	private String ipnow;// 当前IP
	private int port;// 端口
	/**
	 * true selects wip and false selects nip when the four-argument setNetworkSwitch derives
	 * ipnow.
	 */
	private boolean networkSwitch;// 网络切换，/* true wip,false nip */
	private boolean rememberPassword;// 记住密码
	
	private DataBaseManager dataManager; //数据库
	private int screenPixels;// 工作区宽度
	private String activityName = "";// 记录当前Activity
	private boolean isLogin = false;//上次是否登陆
	
	private SharedPreferences sp;//系统基础配置
	private SharedPreferences.Editor editorSys;//系统基础配置编辑
	private SharedPreferences.Editor editorUser;//用户配置编辑
	private SharedPreferences usp;//用户配置
	
	private int mainNumber;//当前用户的主号
	
	private boolean receiveimg; // 是否接收图片
	private boolean GroupIsVoice; // 是否有声音
	private boolean GroupIsVibration; // 是否有振动
	
	private boolean IsVoice;//是否声音
	private boolean IsVibration;//是否振动
	
	private int IsImgUploadPrecision;//上传图片精度
	
	private int Isfontsize; // 字体大小
	
	private int prompt = 0;//  提示方式：0-全不提示，1-声音提示，2-振动提示，3-声音且振动提示
	
	/**
	 * Set by the splash screen after its delay. It is never persisted, so it starts false in each
	 * new process.
	 */
	public boolean once = false;
	
	@Override
	public void onCreate() {
		//默认Activity
		activityName = "MsgListActivity"; 
		//链接状态
		isConn = false;
		
		//app基础设置
		sp = getSharedPreferences(Constant.editSysName, Context.MODE_PRIVATE);
		// One editor serves the life of the application, and every setEdit method commits through
		// it.
		editorSys = sp.edit();
		//上次登陆用户名
		userName = sp.getString(Constant.SP_USER_NAME, "");
		//密码
		pwd = sp.getString(Constant.SP_PASSWORD, "");
		//上次用户是否登陆
		isLogin = sp.getBoolean(Constant.SP_IS_LOGIN, false);
		
		//端口号
		port = sp.getInt(Constant.SP_PORT, 0);
		// Keys never saved come back as an empty string or 0.
		fileIp = sp.getString(Constant.SP_FILEIP, "");
		filePort = sp.getInt(Constant.SP_FILEPORT, 0);
		wip = sp.getString(Constant.SP_WIP, "");
		nip = sp.getString(Constant.SP_NIP, "");
		//网络切换
		networkSwitch = sp.getBoolean(Constant.SP_NETWORK_SWITCH, true);
		//声音
		IsVoice = sp.getBoolean(Constant.SP_IS_VOICE, true);
		//振动
		IsVibration = sp.getBoolean(Constant.SP_IS_VIBRATION, true);
		//是否记住密码
		rememberPassword = sp.getBoolean(Constant.SP_REMEMBER_PASSWORD, false);
		// ipnow is loaded as saved rather than recomputed from networkSwitch, so it keeps the
		// value last written by setNetworkSwitch.
		ipnow = sp.getString(Constant.SP_NOW_IP, "");
		//屏幕分辨率
		screenPixels = sp.getInt(Constant.SP_WIDTH_PIXELS, 0);
		//获取用户主号
		mainNumber = sp.getInt(Constant.SP_MAIN_NUMBER, 0);
		
		activityName = "MsgListActivity";
		//得到数据库
		dataManager = DataBaseManager.getInstance(this);
		
		//初始化用户配置
		initUserSetting();
		
		// super.onCreate runs only after all fields are loaded.
		super.onCreate();
	}
	
	/**
	 * 初始化用户配置
	 */
	public void initUserSetting(){
		//用户基础设置
		usp = getSharedPreferences(userName, Context.MODE_PRIVATE);
		// The file name is userName, so calling this after the user name changes rebinds usp and
		// editorUser to that user's settings.
		editorUser = usp.edit();
		//是否接收图片
		receiveimg = usp.getBoolean(Constant.SP_RECEIVEIMG, true);
		//群组消息声音
		GroupIsVoice = usp.getBoolean(Constant.SP_GROUP_IS_VOICE, true);
		//群组消息振动
		GroupIsVibration = usp.getBoolean(Constant.SP_GROUP_IS_VIBRATION,true);
		//上传图片精度
		IsImgUploadPrecision = usp.getInt(Constant.SP_ISIMG_UPLOAD_PRECISION, 1);
		//字体大小
		Isfontsize = usp.getInt(Constant.SP_IS_FONTSIZE, 1);
		//提示方式
		prompt = usp.getInt(Constant.SP_PROMPT, 0);
	}

	/**
	 * 用户名、密码异动
	 * 
	 * @param userName
	 * @param pwd
	 */
	public void setUserNameAndPwd(String userName, String pwd) {
		// Storing credentials always sets isLogin to true and commits; pwd is kept on disk only
		// while rememberPassword is on.
		this.userName = userName;
		this.pwd = pwd;
		isLogin = true;
		
		editorSys.putString(Constant.SP_USER_NAME, userName);
		editorSys.putBoolean(Constant.SP_IS_LOGIN, isLogin);
		editorSys.putString(Constant.SP_PASSWORD, rememberPassword ? pwd : "");
		editorSys.commit();
	}

	/**
	 * 编辑文件IP
	 * 
	 * @param fileIp
	 * @param filePort
	 */
	public void setEditFileIp(String fileIp, int filePort) {
		// Both fields are saved together in one commit.
		this.fileIp = fileIp;
		this.filePort = filePort;
		editorSys.putString(Constant.SP_FILEIP, fileIp);
		editorSys.putInt(Constant.SP_FILEPORT, filePort);

		editorSys.commit();
	}

	/**
	 * 编辑网络设置
	 * 
	 * @param networkSwitch
	 * @param wip
	 * @param nip
	 * @param port
	 */
	public void setNetworkSwitch(boolean networkSwitch, String wip, String nip,
			int port) {
		this.networkSwitch = networkSwitch;
		this.wip = wip;
		this.nip = nip;
		this.port = port;
		editorSys.putString(Constant.SP_WIP, wip);
		editorSys.putString(Constant.SP_NIP, nip);
		editorSys.putInt(Constant.SP_PORT, port);

		editorSys.putBoolean(Constant.SP_NETWORK_SWITCH, networkSwitch);
		// For example, with networkSwitch true, ipnow becomes wip and is saved under SP_NOW_IP;
		// with false it becomes nip.
		if (networkSwitch) {
			ipnow = wip;
		} else {
			ipnow = nip;
		}
		editorSys.putString(Constant.SP_NOW_IP, ipnow);

		editorSys.commit();
	}
	
	/**
	 * 编辑声音
	 * 
	 * @param voice
	 */
	public void setEditVoice(Boolean voice) {
		// The Boolean argument is unboxed, so passing null throws a NullPointerException before
		// anything is saved.
		IsVoice = voice;
		editorSys.putBoolean(Constant.SP_IS_VOICE, voice);
		editorSys.commit();
	}

	/**
	 * 编辑振动
	 * 
	 * @param Vibration
	 */
	public void setEditVibration(Boolean Vibration) {
		IsVibration = Vibration;
		editorSys.putBoolean(Constant.SP_IS_VIBRATION, Vibration);
		editorSys.commit();
	}

	/**
	 * 编辑记住密码
	 * 
	 * @param RememberPassword
	 */
	public void setEditRememberPassword(Boolean RememberPassword) {
		rememberPassword = RememberPassword;
		editorSys.putBoolean(Constant.SP_REMEMBER_PASSWORD, RememberPassword);
		// Turning the option off wipes the stored password at once. Turning it on saves the
		// current in-memory pwd.
		editorSys.putString(Constant.SP_PASSWORD, RememberPassword ? pwd : "");
		editorSys.commit();
	}

	/**
	 * 编辑主号
	 * 
	 * @param mainNumber
	 */
	public void setEditMainNumber(int mainNumber) {
		this.mainNumber = mainNumber;
		editorSys.putInt(Constant.SP_MAIN_NUMBER, mainNumber);
		editorSys.commit();
	}

	/**
	 * 退出
	 */
	public void exit() {
		// Clears the login flag in memory and on disk, then closes and drops the connection.
		isLogin = false;
		isConn = false;
		connection.close();
		connection = null;
		editorSys.putBoolean(Constant.SP_IS_LOGIN, isLogin);
		editorSys.commit();
		
		// setMainNumber changes memory only, so SP_MAIN_NUMBER keeps its old value on disk until
		// setEditMainNumber is called.
		setMainNumber(0);
	}
	
	public ClientThread getConnection() {
		return connection;
	}

	public void setConnection(ClientThread connection) {
		this.connection = connection;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Unlike setUserNameAndPwd, this neither saves the name nor rebinds the per-user file.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getNip() {
		return nip;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	public String getWip() {
		return wip;
	}

	public void setWip(String wip) {
		this.wip = wip;
	}

	public String getIpnow() {
		return ipnow;
	}

	public void setIpnow(String ipnow) {
		this.ipnow = ipnow;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isNetworkSwitch() {
		return networkSwitch;
	}

	/**
	 * This overload only sets the flag; it does not recompute ipnow or save anything.
	 */
	public void setNetworkSwitch(boolean networkSwitch) {
		this.networkSwitch = networkSwitch;
	}

	public boolean isRememberPassword() {
		return rememberPassword;
	}

	public void setRememberPassword(boolean rememberPassword) {
		this.rememberPassword = rememberPassword;
	}

	public int getScreenPixels() {
		return screenPixels;
	}

	/**
	 * Memory only; onCreate reads SP_WIDTH_PIXELS, which this setter does not write.
	 */
	public void setScreenPixels(int screenPixels) {
		this.screenPixels = screenPixels;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public void setSp(SharedPreferences sp) {
		this.sp = sp;
	}

	public SharedPreferences.Editor getEditorSys() {
		return editorSys;
	}

	public void setEditorSys(SharedPreferences.Editor editorSys) {
		this.editorSys = editorSys;
	}

	public SharedPreferences getUsp() {
		return usp;
	}

	public void setUsp(SharedPreferences usp) {
		this.usp = usp;
	}

	public SharedPreferences.Editor getEditorUser() {
		return editorUser;
	}

	public void setEditorUser(SharedPreferences.Editor editorUser) {
		this.editorUser = editorUser;
	}

	public int getMainNumber() {
		return mainNumber;
	}

	public void setMainNumber(int mainNumber) {
		this.mainNumber = mainNumber;
	}

	public DataBaseManager getDataManager() {
		return dataManager;
	}

	public void setDataManager(DataBaseManager dataManager) {
		this.dataManager = dataManager;
	}

	public boolean isReceiveimg() {
		return receiveimg;
	}

	public void setReceiveimg(boolean receiveimg) {
		this.receiveimg = receiveimg;
	}

	public boolean isGroupIsVoice() {
		return GroupIsVoice;
	}

	public void setGroupIsVoice(boolean groupIsVoice) {
		GroupIsVoice = groupIsVoice;
	}

	public boolean isGroupIsVibration() {
		return GroupIsVibration;
	}

	public void setGroupIsVibration(boolean groupIsVibration) {
		GroupIsVibration = groupIsVibration;
	}

	public boolean isIsVoice() {
		return IsVoice;
	}

	public void setIsVoice(boolean isVoice) {
		IsVoice = isVoice;
	}

	public boolean isIsVibration() {
		return IsVibration;
	}

	public void setIsVibration(boolean isVibration) {
		IsVibration = isVibration;
	}

	public int getIsImgUploadPrecision() {
		return IsImgUploadPrecision;
	}

	public void setIsImgUploadPrecision(int isImgUploadPrecision) {
		IsImgUploadPrecision = isImgUploadPrecision;
	}

	public int getIsfontsize() {
		return Isfontsize;
	}

	public void setIsfontsize(int isfontsize) {
		Isfontsize = isfontsize;
	}

	public int getPrompt() {
		return prompt;
	}

	public void setPrompt(int prompt) {
		this.prompt = prompt;
	}

	public boolean isConn() {
		return isConn;
	}

	public void setConn(boolean isConn) {
		this.isConn = isConn;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getFileIp() {
		return fileIp;
	}

	public void setFileIp(String fileIp) {
		this.fileIp = fileIp;
	}

	public int getFilePort() {
		return filePort;
	}

	public void setFilePort(int filePort) {
		this.filePort = filePort;
	}
	
	//群消息状态
	public void setGroupMsgState(String groupId ,String groupMsgState){
		// The group id itself is the key in the per-user file, and the value is committed at once.
		editorUser.putString(groupId,groupMsgState);
		editorUser.commit();
	}
	public String getGroupMsgState(String groupId){
		// A group that was never set reports Constant.MsgAccPro.
		return usp.getString(groupId, Constant.MsgAccPro);
	}
}
