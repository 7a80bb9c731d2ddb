/*
 * Keeps the chat socket alive as an Android service. onCreate opens a ClientThread to the
 * application's host and port, stores it in Constant.client_pool and on the application, starts an
 * 8-second timer task and registers serviceReceiver. Socket events come back through revHandler,
 * which tracks connection state, acknowledges packets and merges multi-part bodies. It then uses
 * reflection to find a receive ProtocolXXXX decoder and a business BusinessXXXX handler by hex
 * command code. The timer rebuilds the connection while the application reports it as down;
 * otherwise it sends heartbeats. Outgoing work is posted to the connection's revHandler as what 1
 * with a Protocol object or what 0 with raw bytes.
 */
package com.dravovio.rtxpro.common.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.net.ClientThread;
import com.dravovio.rtxpro.common.protocol.ByteFoot;
import com.dravovio.rtxpro.common.protocol.ByteHeader;
import com.dravovio.rtxpro.common.protocol.BytePacket;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.cache.MergePacketHandler;
import com.dravovio.rtxpro.common.protocol.cache.ReceiveCache;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0003;
import com.dravovio.rtxpro.common.protocol.receive.Protocol1003;
import com.dravovio.rtxpro.common.protocol.receive.ProtocolE001;
import com.dravovio.rtxpro.common.protocol.send.Protocol0008;
import com.dravovio.rtxpro.common.protocol.send.Protocol1000;
import com.dravovio.rtxpro.common.protocol.send.Protocol1002;
import com.dravovio.rtxpro.common.sqlite.DataBaseManager;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;
import com.dravovio.rtxpro.common.sqlite.Entity.group_list;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.common.tools.FileDownload;
import com.dravovio.rtxpro.common.tools.FileUtils;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.common.tools.PromptManager;
import com.dravovio.rtxpro.ui.FrameActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 即时聊天服务
 * 函数式编程调用协议文件
 *
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class IMChatService extends Service {
    
	/** 日志 */
	private static final String LOGTAG = LogUtil.makeLogTag(IMChatService.class);
	
	private RtxApplication application;
	private DataBaseManager dataManager;
	NotificationManager nm;
	// True while the last reported state is connected, and it starts true. The error toast and
	// "unconn" broadcast therefore fire once per outage, and "conn" is broadcast only on a
	// reconnect, not on the first connect.
	private Boolean isConnMsg = true;
	public Timer timer;
	boolean isOnce = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.e(LOGTAG,"IMChatService服务初始化");
		application = (RtxApplication) getApplication();
		dataManager = application.getDataManager();
		ClientThread connection;
		// The old connection is cleared before the new ClientThread is created, started, pooled
		// and stored back on the application.
		application.setConnection(null);
		Log.e(LOGTAG,"初始化对象");
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		/*
		 * 在此处需要多一判断，当网络发生变化的时候，服务器地址怎么变？？？？
		 */
		String ipnow =application.getIpnow();
		int port=application.getPort();
		connection = new ClientThread(revHandler,ipnow,port);
		new Thread(connection).start();
		Constant.client_pool.add(connection);
		application.setConnection(connection);
		
		// 心跳处理
		Log.e(LOGTAG,"开始重连");
		timer = new Timer();
		// The first run comes 8 s after start and repeats every 8 s, so a dropped socket waits up
		// to 8 s for a new ClientThread.
		timer.schedule(task, 8 * 1000, 8 * 1000); // 8s，首次连接已在上面建立
		
		// 注册函数调用监听
		IntentFilter serviceFilter = new IntentFilter();
		serviceFilter.addAction("Protocol1003");
		serviceFilter.addAction("Protocol0003");
		serviceFilter.addAction("Protocol0109");
		serviceFilter.addAction("ProtocolA109");//新单聊
		serviceFilter.addAction("FileDownload");
		serviceFilter.addAction("exit");
		serviceFilter.addAction("ProtocolE001");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
			registerReceiver(serviceReceiver, serviceFilter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(serviceReceiver,serviceFilter);
		
		super.onCreate();
	}
	
	/**
	 * 消息监听处理
	 */
	Handler revHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The msg.what values come from the ClientThread built with this handler. dataResult
			// carries the raw bytes of one packet; the other cases update the connection flags or
			// show msg.obj as a toast.
			switch (msg.what) {
			// Socket连接成功
			case Constant.conn:
				if (!isConnMsg) {
					sendBroadcast(new Intent("conn"));
				}
				Toast.makeText(IMChatService.this, "服务器连接成功！", Toast.LENGTH_SHORT)
						.show();
				if (PromptManager.dialog != null && PromptManager.dialog.isShowing()) {
					PromptManager.closeProgressDialog();
				}
				application.setConn(true);
				isConnMsg = true;
				// After a reconnect the login flag is still set, so Protocol1002 is posted again
				// as what 1 with the protocol object.
				if (application.isLogin()) {
					try {
						//如果已经登录则再次发送登录请求
						Protocol1002 p1002 = new Protocol1002();
						p1002.userName = application.getUserName();
						Message msg1 = new Message();
						msg1.what = 1;
						msg1.obj = p1002;
						application.getConnection().revHandler.sendMessage(msg1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			// Socket读取异常，销毁连接对象重建
			case Constant.error:
				// Only the first failure after a connected state shows a toast and broadcasts;
				// isConnMsg then stays false until the next conn message.
				if (isConnMsg) {
					Toast.makeText(IMChatService.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					
					// 发送广播
					sendBroadcast(new Intent("unconn"));
				}
				application.setConn(false);
				isConnMsg = false;
				break;
			// 消息数据解析
			case Constant.dataResult:
				try {
					byte[] readData = (byte[]) msg.obj;
					//解析为数据包
					BytePacket packet = new BytePacket();
					packet = packet.decode(readData);
					
					short cmd = packet.header.cmd;
					// %04x formats the short as unsigned 16-bit hex, so (short) 0xA109 gives
					// "a109" and 0x1001 gives "1001".
					String protocolCode = String.format("%04x",cmd);
					
					// Any packet other than 1001 opens an 8-second window in which the timer skips
					// its heartbeat. Only the packet that opens the window schedules the reset, so
					// later packets do not extend it.
					if(!"1001".equals(protocolCode) && !receivedRecently){
						receivedRecently = true;
						if(receivedRecently){
							postDelayed(new Runnable() {
								@Override
								public void run() {
									//8秒后重置receivedRecently
									receivedRecently =false;
								}
							}, 8000);
						}
					}
					
					//是否需要应答
					if (packet.header.ack == -1) {
						releaseSendPacket(packet.header, packet.foot);
					}
					
					//将包体数据归并
					cmd = packet.header.cmd;
					Boolean receiveFinished = false;
					byte[] fullPacketBody = new byte[0];
					// A single-part body is used as is. Otherwise parts wait in the shared
					// ReceiveCache, keyed by sessionId, until hasFinish reports all msgCount
					// parts, and are then merged into one body.
					if (packet.header.msgCount == 1) {
						fullPacketBody = packet.packetBody;
						receiveFinished = true;
					} else {
						ReceiveCache receiveCache = ReceiveCache.globalReceiveCache();
						receiveCache.addReceiveCache(packet);
						if (receiveCache.hasFinish(packet.header.sessionId,packet.header.msgCount)) {
							fullPacketBody = new MergePacketHandler().toFullReceivePacketBody(packet.header.sessionId);
							receiveFinished = true;
							Log.e(LOGTAG,protocolCode+"收包完成开始组包");
						}
					}
					
					//根据上面解析得到的协议code进行解析数据
					if(receiveFinished && fullPacketBody != null) {  
							// Class names use uppercase hex, so "a109" must become "A109" to load
							// ProtocolA109.
							protocolCode = protocolCode.toUpperCase();// 转成大写
							// A code with no receive class throws ClassNotFoundException, which
							// the catch below handles by dropping the packet.
							Class<?> cls = Class.forName("com.dravovio.rtxpro.common.protocol.receive.Protocol" + protocolCode);  
							Object obj = cls.newInstance();  
							Method mtd = obj.getClass().getMethod("decode",byte[].class);  
							Object resObj= mtd.invoke(obj,(Object) fullPacketBody);  
							
							//反射业务处理函数
							if(resObj != null){
								Class<?> bcls = Class.forName("com.dravovio.rtxpro.common.protocol.business.Business" + protocolCode);
								Object bobj =  bcls.newInstance();
								Method bmtd = bobj.getClass().getMethod("BusinessHandler", Protocol.class,Context.class);
								bmtd.invoke(bobj, (Protocol) resObj, IMChatService.this);
							} 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Socket连接失败
			case Constant.connError:
				// A failed connect follows the same rule as a read error: one toast and one
				// broadcast, then the connection is marked down.
				if (isConnMsg) {
					Toast.makeText(IMChatService.this, (String) msg.obj,Toast.LENGTH_SHORT).show();
					
					// 发送广播
					sendBroadcast(new Intent("unconn"));
				}
				application.setConn(false);
				isConnMsg = false;
				break;
			case Constant.sendError:
				// A send failure only shows the message; the connection flags are left as they
				// are.
				Toast.makeText(IMChatService.this, (String) msg.obj,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 状态应答
	 */
	private void releaseSendPacket(ByteHeader header, ByteFoot foot) {
		
		// 组装应答包
		BytePacket packet = new BytePacket();
		// The acknowledgment repeats byteId, sessionId, msgCount and msgIndex from the received
		// header. It sets cmd, ack, fixByte and dataLength to 0 and reuses the received foot, so
		// it carries no body.
		packet.header =  new ByteHeader();
		packet.header.fixByte = 0;
		packet.header.cmd = 0;
		packet.header.ack = 0;
		packet.header.byteId = header.byteId;
		packet.header.sessionId = header.sessionId;
		packet.header.msgCount = header.msgCount;  
		packet.header.msgIndex = header.msgIndex;  
		packet.header.dataLength = 0;
		packet.foot = foot;
		
		byte[] data = packet.encode();

		// 检测网络连接是否已经断开，防止服务心跳正在发送，系统已经释放资源导致崩溃
		if (application.isConn()) {
			Message msg = new Message();
			// Raw encoded bytes go out as what 0, while protocol objects are posted as what 1.
			msg.what = 0;
			msg.obj = data;
			application.getConnection().revHandler.sendMessage(msg);
		}
	}
	
	
	
	// Written by revHandler and read by the timer task, it holds back heartbeats while other
	// traffic is arriving.
	boolean receivedRecently =false;
	/**
	 * 重连
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Nothing happens until a connection object exists on the application.
			if (application.getConnection() != null) {
				if (!application.isConn()) {// 服务断开重新连接
					// 清空连接池，防止内存泄漏
					for (ClientThread ct : Constant.client_pool) {
						ct.close();
					}
					Constant.client_pool.clear();
					
					/*
					 * 在此处需要多一判断，当网络发生变化的时候，服务器地址怎么变？？？？
					 */
					String ipnow =application.getIpnow();
					int port=application.getPort();
					//创建客户端
					ClientThread connection = new ClientThread(revHandler,ipnow,port);
					// The new connection is stored before its thread starts, so later posts reach
					// its handler.
					application.setConnection(connection);
					new Thread(connection).start();
					Constant.client_pool.add(connection);
				} else { // 服务连接成功后
					// The Protocol1000 heartbeat is sent only when logged in and when no packet
					// other than 1001 arrived in the current 8-second window.
					if (application.isLogin() && !receivedRecently) {
						try {
							//如果已经登录则发送心跳包
							Protocol1000 p1000 = new Protocol1000();
							p1000.userName = application.getUserName();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = p1000;
							application.getConnection().revHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
	

	// 变更的消息提醒
	BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// stopSelf leads to onDestroy, which cancels the timer, closes pooled connections and
			// unregisters this receiver.
			if (intent.getAction().equals("exit")) { // 退出
				application.exit();
				IMChatService.this.stopSelf();
				stopForeground(true);
			
			}else if (intent.getAction().equals("ProtocolE001")) { // 退出
				ProtocolE001 pE001 = (ProtocolE001)intent.getExtras().getSerializable("Protocol");
				// Clearing the login flag stops both heartbeats and the re-login that follows a
				// reconnect.
				if(pE001.isExit == 1){
					application.setLogin(false);
				}
					
			}else if (intent.getAction().equals("Protocol0003")) { // 登录
				Protocol0003 p0003 = (Protocol0003)intent.getExtras().getSerializable("Protocol");
				// A login result of -1 moves the service to the foreground through
				// ShowNotification; the registration branch below does the same for a result of
				// -1.
				if(p0003.loginResult == -1){
					ShowNotification();
				}
				
			}else if (intent.getAction().equals("Protocol1003")) { // 注册
				Protocol1003 p1003 = (Protocol1003)intent.getExtras().getSerializable("Protocol");
				if(p1003.regResult == -1){
					ShowNotification();
				}
						

			}else if (intent.getAction().equals("Protocol0109")|| intent.getAction().equals("ProtocolA109")){// 单聊或组聊消息
				Chart_Msg chartMsg = (Chart_Msg) intent.getParcelableExtra("Chart_Msg");
				// No notification is shown while the application reports "Chat" as the current
				// activity.
				if(!application.getActivityName().equals("Chat")){
					try{									
						AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						String title="";
						// mVoice feeds setDefaults, where 0 turns off the default sound. An empty
						// vibrate pattern turns off vibration.
						int mVoice =Notification.DEFAULT_SOUND;//1:声音默认  0:静音
						long [] mVibrate={1000, 1000, 1000, 1000, 1000};
						if(!application.isIsVoice()){//如果系统设置是不要声音则
							mVoice=0;
						}
						if(!application.isIsVibration()){//如果系统设置是不要震动则
							mVibrate=new long [0];
						}
						
						// For groups, MsgNeverPro ends without a notification. Otherwise the title
						// is the group name from group_list, or the sender if the group is
						// unknown, and MsgShowCount still ends before notifying.
						if(chartMsg.getMsgSource().equals("chatGroup")){
							if(application.getGroupMsgState(chartMsg.getReceiving()).equals("MsgNeverPro")){
								return;
							}else{
								String sql = "select * from group_list where groupid = ?";
								List<Object> glist = application.getDataManager().queryData2Object(sql, new String[] { chartMsg.getReceiving() },new group_list());
								if(glist.size()>0){
									group_list group =(group_list)glist.get(0);
									title =group.getName();
								}else{
									title =chartMsg.getSend();
								}
							}
							if(application.getGroupMsgState(chartMsg.getReceiving()).equals("MsgShowCount")){
								return;//不用提醒
							}
						}else if(chartMsg.getMsgSource().equals("chatPersonal")){
							// For a personal message the title is the user's name, or the username
							// when the name is empty. An unknown sender becomes the title, and a
							// Protocol0008 request for that user is posted.
							String sql = "select * from sys_user where username = ?" ;
							List<Object> ulist = application.getDataManager().queryData2Object(sql, new String[] { chartMsg.getSend() },new sys_user());
							if(ulist.size()>0){
								sys_user user = (sys_user)ulist.get(0);
								String name = user.getName();
								if(StringUtils.isEmpty(name))
									name = user.getUsername();
								title =name;
							}else{
								//查找该用户是否存在
								title=chartMsg.getSend();
								Protocol0008 p0008 = new Protocol0008();
								p0008.userName = chartMsg.getSend();
								Message msg = new Message();
								msg.what = 1;
								msg.obj = p0008;
								application.getConnection().revHandler.sendMessage(msg);
							}
						}
						application.setMainNumber(0);
					    PendingIntent contentIntent = PendingIntent.getActivity(IMChatService.this,0, new Intent(IMChatService.this, FrameActivity.class), 0);
					    // 可以是通知栏上待显示的信息
					    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(IMChatService.this);
					    mBuilder.setContentTitle(title)
					    .setContentText(chartMsg.getContent())
					    .setContentIntent(contentIntent)
					    .setTicker(title + "发来的消息")
					    .setWhen(System.currentTimeMillis())
					    .setAutoCancel(true)
					    .setOngoing(false)
					    .setDefaults(mVoice)
					    .setVibrate(mVibrate)
					    .setSmallIcon(R.drawable.rtx);
					    
					    // The fixed id 1 makes each new chat notification replace the previous
					    // one.
					    nm.notify(1, mBuilder.build());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else if (intent.getAction().equals("FileDownload")){// 文件下载
				Chart_Msg chartMsg = (Chart_Msg) intent.getParcelableExtra("Chart_Msg");
				// Only messages whose type is not "0" start a download.
				if(!chartMsg.getType().equals("0")){
					new fileDownload(chartMsg).execute();
				}
			}
		}
	};
	
	// 文件下载
    private class fileDownload extends AsyncTask<Void, Void, String>{
		/**
		 * Its fileId builds the download URL and its guid selects the row updated afterwards.
		 */
		Chart_Msg msg;
		/**
		 * Passed to FileDownload.download; it is true unless the lookup below finds an existing
		 * file.
		 */
		boolean isDown;
		public fileDownload(Chart_Msg msg){
			this.msg = msg;
		}
		@Override
		protected String doInBackground(Void... params) {
			String filePath ="";
			try {
				String fileIp = application.getIpnow();
				if(StringUtils.isEmpty(fileIp))
					fileIp =application.getIpnow();
				String url ="http://"+fileIp+":"+ application.getFilePort() +"?fileid="+msg.getFileId();
				try{
					//查找数据库是否存在下载完成的文件
					String sql = "select * from Chart_Msg where FileId=?";
					List<Object> queryData2Object = application.getDataManager().queryData2Object(sql, new String[] { msg.getFileId() }, new Chart_Msg());
					// Only a result with more than one row checks the first row's file path. Fewer
					// rows, a missing file or a query exception all set isDown to true.
					if(queryData2Object.size()>1){// 有数据
						Chart_Msg cmsg = (Chart_Msg) queryData2Object.get(0);
						File file = new File(cmsg.getFilePath());
						if(!file.exists()){// 文件不存在
							isDown =true;
						}else{
							isDown =false;
						}
					}else{// 没有数据
						isDown =true;
					}
				}catch(Exception e){
					e.printStackTrace();
					isDown =true;
				}
				
				filePath =  FileDownload.download(url,msg.getFileName(), msg.getType() , isDown);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			// An exception from the download leaves filePath empty, which onPostExecute treats as
			// failure.
			return filePath;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the row matching this guid, with the current user as Access, is set to
			// ImgSend "1" with the new path and file name. The in-memory message is updated to
			// match and sent in a "FileDownloadSuccess" broadcast.
			if (!StringUtils.isEmpty(result)) {
					ContentValues values = new ContentValues();
					values.put("ImgSend", "1");
					values.put("FilePath", result);
					values.put("FileName", FileUtils.getFileName(result));
					String where = "guid=? and Access=?";
					String[] whereArgs = { msg.getGuid(),application.getUserName() };
					application.getDataManager().updateData("Chart_Msg", values, where,whereArgs);
					msg.setFilePath(result);
					msg.setImgSend("1");
					msg.setFileName(FileUtils.getFileName(result));
					
					Intent intent = new Intent("FileDownloadSuccess");
		        	Bundle bundle = new Bundle();
		        	bundle.putParcelable("Chart_Msg", msg);
		        	intent.putExtras(bundle); 
					sendBroadcast(intent);
			}else{// 下载不成功
				// On failure the same row gets ImgSend "4" and the empty result as FilePath, and
				// no broadcast is sent.
				ContentValues values = new ContentValues();
				values.put("ImgSend", "4");
				values.put("FilePath", result);
				String where = "guid=? and Access=?";
				String[] whereArgs = { msg.getGuid(),application.getUserName() };
				application.getDataManager().updateData("Chart_Msg", values, where,whereArgs);
			}
		}
		
	}
	
    /**
	 * 常驻服务Notifaction
	 */
	public void ShowNotification(){
		// Tapping the notification opens FrameActivity in a new task and clears activities above
		// it.
		Intent intent1 = new Intent(this, FrameActivity.class);  
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		PendingIntent pi = PendingIntent.getActivity(this, 97789, intent1, 0); 
		 String appName = getResources().getString(R.string.app_name);
		Notification myNotification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.rtx)
				.setWhen(System.currentTimeMillis()).setContentTitle(appName)
				.setContentText(appName + "正在运行").setContentIntent(pi).build();
		// Foreground id 97788 differs from the chat notification id 1, so neither replaces the
		// other.
		startForeground(97788, myNotification);
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled first so the task cannot build a new connection after the pool is
		// cleared.
		timer.cancel();
		for (ClientThread ct : Constant.client_pool) {
			ct.close();
		}
		Constant.client_pool.clear();
		stopForeground(true);
		unregisterReceiver(serviceReceiver);
		Log.e(LOGTAG,"IMChatService onDestroy ");
		super.onDestroy();
	}

}
