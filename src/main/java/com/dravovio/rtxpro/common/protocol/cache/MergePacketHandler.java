/*
 * Joins the bodies of all cached packets for one session, in ascending msgIndex order, into a
 * single array, then clears that session from the shared ReceiveCache.
 */
package com.dravovio.rtxpro.common.protocol.cache;

import com.dravovio.rtxpro.common.protocol.BytePacket;
import com.dravovio.rtxpro.common.tools.ByteHelper;

public class MergePacketHandler {
	

	/// 将接受到的原始数据，合并整理成字节数组
	/// 
	/// <param name="sessionID">会话编号</param>
	/// <returns>字节包</returns>
	public byte[] toFullReceivePacketBody(short sessionID)
	{
		ReceiveCache cacheHelper = ReceiveCache.globalReceiveCache();
		byte[] full = new byte[0];
		for (BytePacket packet : cacheHelper.getReceiveObject(sessionID))
		{
			full = ByteHelper.appendBytes(full, packet.packetBody);
		}
		// A second call for the same session therefore returns an empty array.
		cacheHelper.removeReceiveObject(sessionID);
		return full;
	}
}
