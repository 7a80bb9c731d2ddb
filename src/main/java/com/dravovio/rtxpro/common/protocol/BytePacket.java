/*
 * Joins a header, an optional body and a foot into one frame, and splits a frame back into those
 * three parts.
 */
package com.dravovio.rtxpro.common.protocol;

import com.dravovio.rtxpro.common.tools.ByteHelper;

public class BytePacket {
	
	public ByteHeader header;
	public byte[] packetBody;
	public ByteFoot foot;
	
	public BytePacket(){}
	
	public byte[] encode(){
		byte[] data= new byte[0];
		data = ByteHelper.appendBytes(data, this.header.encode());
		
		// With a null body the frame is just the header followed by the foot.
		if (this.packetBody!=null) {
			data=ByteHelper.appendBytes(data,this.packetBody);
		}
		
		data=ByteHelper.appendBytes(data,this.foot.encode());
		return data;
	}
	
	/**
	 * Builds and returns a new packet without changing this one. With dataLength 5 the body is
	 * bytes 16 to 20 and the foot is read at offset 21; with dataLength 0 packetBody stays null
	 * and the foot is read at offset 16.
	 */
	public BytePacket decode(byte[] data){
		BytePacket packet=new BytePacket();
		packet.header=ByteHelper.GetByteHeader(ByteHelper.subBytes(data, 0, 16));
		if (packet.header.dataLength>0) {
			packet.packetBody = ByteHelper.subBytes(data, 16, packet.header.dataLength);
		}
		packet.foot = ByteHelper.GetByteFoot(ByteHelper.subBytes(data, 16+packet.header.dataLength, 1));
		return packet;
	}
	

}
