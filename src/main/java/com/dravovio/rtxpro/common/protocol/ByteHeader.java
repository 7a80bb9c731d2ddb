/*
 * Holds the fields of a packet header and encodes them into one byte array in the order they are
 * declared. The reader thread in ClientThread treats that header as 16 bytes and reads dataLength
 * from bytes 14 and 15, so the order and widths used here must stay in step with it.
 */
package com.dravovio.rtxpro.common.protocol;

import com.dravovio.rtxpro.common.tools.ByteHelper;

public class ByteHeader {

	public byte fixByte;
	/*
	 * 协议命令字
	 */
	public short cmd;
	/**
	 * 协议自增id
	 */
	public int byteId;
	/**
	 *协议ACK应答标志，0或1，发送方恒为0
	 */
	public byte ack;
	/**
	 *协议数据包会话id,接收端可用此id判断多个连续协议数据包是否属于同一回话
	 */
	public short sessionId;
	/**
	 *协议数据包总数
	 */
	public short msgCount;
	/**
	 *协议数据包索引，如共4个数据包，则索引分别为：0,1,2,3
	 */
	public short msgIndex;
	/**
	 协议长度
	 */
	public short dataLength;

	public ByteHeader() {

	}

	public byte[] encode() {
		byte[] b = new byte[0];
		b = ByteHelper.appendBytes(b, this.fixByte);
		b = ByteHelper.appendBytes(b, ByteHelper.putShort(this.cmd));
		b = ByteHelper.appendBytes(b, ByteHelper.int2byte(this.byteId));
		b = ByteHelper.appendBytes(b, this.ack);
		b = ByteHelper.appendBytes(b, ByteHelper.putShort(this.sessionId));
		b = ByteHelper.appendBytes(b, ByteHelper.putShort(this.msgCount));
		b = ByteHelper.appendBytes(b, ByteHelper.putShort(this.msgIndex));
		b = ByteHelper.appendBytes(b, ByteHelper.putShort(this.dataLength));
		return b;

	}
}
