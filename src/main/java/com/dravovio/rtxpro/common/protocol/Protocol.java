package com.dravovio.rtxpro.common.protocol;

import java.io.Serializable;

/**
 * 服务器与客户端通信的数据协议的父类
 *
 */
public abstract class Protocol implements Serializable {

	public short cmd;
	public byte ack;
	
	/**
	 * These counters are shared by all protocols. syncRoot is declared, but the increments below
	 * do not use it.
	 */
	static short staticSessionId = 0;
	static short staticByteId = 0;
	static final Object syncRoot = new Object();
	
	public abstract byte[] encode();
	public abstract Protocol decode(byte[] data);
	
	/**
	 * The defaults describe a single frame. SplitPacketHandler overrides count, index, session and
	 * length for multi-frame messages.
	 */
	public ByteHeader createByteHeader(){
		ByteHeader header = new ByteHeader();
		header.fixByte=0;
		header.cmd=this.cmd;
		header.ack=this.ack;
		header.byteId=newByteId();
		header.sessionId=newSessionId();
		header.msgCount=1;
		header.msgIndex=0;
		header.dataLength=0;
		return header;

	}
	
	public ByteFoot createByteFoot(){
		ByteFoot foot = new ByteFoot();
		foot.footByte=-1;
		return foot;

	}
	
	/**
	 * ++ wraps from 32767 to -32768, so ids repeat after 65536 calls.
	 */
	static short newSessionId(){
		return ++staticSessionId ;	
	}
	/**
	 * byteId is declared as an int, but this value is a short, so it wraps like the session
	 * id.
	 */
	static short newByteId(){
		return ++staticByteId;			
	}
	
	
	
}
