package com.dravovio.rtxpro.common.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.common.protocol.BytePacket;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.SplitPacketHandler;
import com.dravovio.rtxpro.common.tools.ByteHelper;
import com.dravovio.rtxpro.common.tools.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 接受服务器消息， 将其作为Message对象， 发送到主线程中的Handler中
 */
@SuppressLint("HandlerLeak")
public class ClientThread implements Runnable {

	/**
	 * Tag used for the protocol-send log lines in revHandler.
	 */
	private static final String LOGTAG = LogUtil.makeLogTag(ClientThread.class);
	
	// 定义向UI线程发送消息的Handler对象
	private Handler handler;
	
	// 定义接收UI线程的消息的Handler对象
	public Handler revHandler;

	// 定义该线程所处理的Socket所对应的输入流， 输出流
	private DataInputStream is = null;
	private DataOutputStream os = null;
	
	private Socket s;
	
	// 网络服务器地址与端口， 用于连接Socket
	private String ip = "";
	private int port = 9010;

	/**
	 * The handler receives what codes: 0 connected, 1 connect failure or connection lost, 2 inbound
	 * packet bytes, 3 timeout, 4 send failure.
	 */
	public ClientThread(Handler handler,String ip,int port){
		this.handler=handler;
		this.ip=ip;
		this.port=port;
	}
	
	// Set by close(); run closes a connection made after it, before announcing it.
	private volatile boolean closed = false;

	/**
	 * Closing the socket makes the blocked read in the reader thread throw, and the sending
	 * thread's Looper quits, so both threads end. It closes on the sending thread, after what was
	 * handed to revHandler before (the E000 of an exit). Before run has connected there is no
	 * revHandler yet; run then closes the connection once made.
	 */
	public void close(){
		closed = true;
		try {
			revHandler.post(new Runnable() {
				public void run() {
					try {
						s.close();
					} catch (Exception ex) {
					}
					Looper.myLooper().quit();
				}
			});
		}
		catch(Exception ex){
			
		}
	}

	
	/**
	 * Runs on a worker thread. It connects, starts a reader thread, then turns this thread into a
	 * Looper thread so revHandler can write to the socket. revHandler stays null until
	 * Looper.prepare has run and the connected message is sent after it, so callers must not post
	 * to it before the connected message arrives.
	 */
	public void run() {
		try {
			// 客户端
			s = new Socket(ip, port);
			
			// 完成连接后， 实例化所需输入流， 输出流
			is = new DataInputStream(s.getInputStream());
			os = new DataOutputStream(s.getOutputStream());

			// 实例化一个负责读取数据的线程
			new Thread() {
				public void run() {
					// 529 bytes is one read. Reads are joined in pending, so a frame split across
					// reads waits there for its rest, and several frames in one read are taken
					// one by one.
					byte[] buffer = new byte[529];
					byte[] pending = new byte[0];
					int length = 0;
					while (length != -1) {
						synchronized (this) {
							try {
								// After the server closes, read returns -1 and the reader ends.
								length = is.read(buffer, 0, buffer.length);
								if (length != -1) {
									// The bytes are copied because buffer is reused on the next
									// read while the UI thread may still hold msg.obj.
									pending = ByteHelper.appendBytes(pending, ByteHelper.subBytes(buffer, 0, length));
									
									// 只转发以0开头、以-1结尾的完整数据包: each whole frame (16-byte
									// header, dataLength body bytes, foot) in turn
									int frameLength = 0;
									while (pending.length >= 16 && pending.length >= (frameLength = 17 + ((pending[14] & 0xFF) | (pending[15] & 0xFF) << 8))) {
										byte[] readData = ByteHelper.subBytes(pending, 0, frameLength);
										pending = ByteHelper.subBytes(pending, frameLength, pending.length - frameLength);
										byte beginByte = readData[0];
										if (beginByte==0) {
											byte endByte = readData[frameLength - 1];
											if (endByte==-1) {
												Message msg = new Message();
												msg.what = Constant.dataResult;
												msg.obj = readData;
												handler.sendMessage(msg);
											}
										}
									}
									
									
								}	
							} catch (IOException e) {
								// After close() the read throws and the reader ends.
								e.printStackTrace();
								length = -1;
							}

						}

					}
					// The server closed the connection or the network dropped, not close(): the
					// UI hears it as a connection failure and reconnects.
					if (!s.isClosed()) {
						Message msg = new Message();
						msg.what = Constant.error;
						msg.obj = "服务器连接异常，尝试重连中...";
						handler.sendMessage(msg);
					}
				}
			}.start();
			
			// 为当前线程准备消息循环
			Looper.prepare();
			
			// 定义revHandler对象， 该对象负责向服务器发送数据
			revHandler = new Handler() {
				
				public void handleMessage(Message msg) {
					try{
						// what 0 carries raw bytes to write unchanged. Any other what must carry a
						// Protocol, or the cast below throws and the UI receives what 4.
						if (msg.what==0) {
							byte[] contentBytes = (byte[]) msg.obj;
							if (contentBytes != null) {
								synchronized (this) {
									os.write(contentBytes, 0, contentBytes.length);
									this.notify();
								}
							}
						}else{
							Protocol protocol = (Protocol)msg.obj;
							String protocolCode = String.format("%04x", protocol.cmd);
							// Command 0x1000 is left out of the log, as it would otherwise be
							// logged on every send.
							if(!protocolCode.equals("1000")) {
								Log.e(LOGTAG, "发送协议:" + protocolCode + ",ip: " + ip + "," +
										"port: " + port);
							}
							
							// The protocol body is split into 1024-byte frames that share one
							// session id, and each frame is written in order.
							for (BytePacket bytePacket : new SplitPacketHandler().splitPacket(protocol)) {
								synchronized (this) {
									byte[] data = bytePacket.encode();
									os.write(data, 0, data.length);
									this.notify();
								}	
							}
						}
					}catch(IOException e){
						// The UI receives what 3 for any write IOException, not only timeouts.
						e.printStackTrace();
						Message errorMsg = new Message();
						errorMsg.what = Constant.connError;
						errorMsg.obj = "网络连接超时!";
						handler.sendMessage(errorMsg);	
					}catch(Exception e){
						Message errorMsg = new Message();
						errorMsg.what = Constant.sendError;
						errorMsg.obj = "向服务器提交数据失败!";
						handler.sendMessage(errorMsg);
					}
				}
			};
			
			
			// 通知UI线程连接已建立, unless close() came before revHandler existed
			Message connectedMsg = new Message();
			connectedMsg.what = Constant.conn;
			if (closed)
				close();
			else
				handler.sendMessage(connectedMsg);
			
			// 启动Looper
			Looper.loop();
			
		} catch (SocketTimeoutException el) {
			// Connect timeout: what 3, and no reader thread or Looper was started.
			el.printStackTrace();
			Message msg = new Message();
			msg.what = Constant.connError;
			msg.obj = "网络连接超时!";
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Any other connect failure reaches the UI as what 1, for reconnect handling.
			e.printStackTrace();
			
			Message msg = new Message();
			msg.what = Constant.error;
			msg.obj = "服务器连接异常，尝试重连中...";
			handler.sendMessage(msg);
		}
	}
}
