/*
 * Cuts a protocol's encoded body into packets of at most maxPacket bytes. Each packet gets its own
 * header and foot, and all packets from one call share one session id.
 */
package com.dravovio.rtxpro.common.protocol;

import com.dravovio.rtxpro.common.tools.ByteHelper;

import java.util.ArrayList;
import java.util.List;

public class SplitPacketHandler {
	static int maxPacket = 1024;
	

	public List<BytePacket> splitPacket(Protocol p) {
		List<BytePacket> list = new ArrayList<BytePacket>();
		// A null protocol gives an empty list.
		if (p != null) {
			byte[] bodyData = p.encode();
			
			
			// This is a ceiling division. A 2500-byte body gives 2500/1024 = 2, then 2048 < 2500
			// raises it to 3 packets, and the last one holds 2500 - 2*1024 = 452 bytes.
			int blockSize = bodyData.length / maxPacket;
			if ((maxPacket * blockSize) < bodyData.length) {
				blockSize++;
			}
			// An empty body still yields one packet, with dataLength 0.
			if (bodyData.length==0) {
				blockSize=1;
			}

			// 所有分包共用同一个会话id
			ByteHeader staticHeader = p.createByteHeader();
			
			for (int i = 0; i < blockSize; i++) {
				BytePacket packet = new BytePacket();
				
				// Each createByteHeader call also draws a new session id, so that id is
				// overwritten with the one from staticHeader.
				ByteHeader header = p.createByteHeader(); 
				header.msgCount=(short) blockSize;
				header.msgIndex=(short) i;
				header.sessionId=staticHeader.sessionId;
				short bodyLen = (short) maxPacket;
				if (i==(blockSize-1)) {
					bodyLen = (short) (bodyData.length - i * maxPacket);	
				}
				header.dataLength = bodyLen;
				
				packet.header=header;
				
				packet.packetBody=ByteHelper.subBytes(bodyData, i * maxPacket, bodyLen);
				packet.foot = p.createByteFoot();
				
				list.add(packet);
			}
		}

		return list;

	}
}
