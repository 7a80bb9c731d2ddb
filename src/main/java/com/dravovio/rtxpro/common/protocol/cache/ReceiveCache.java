/*
 * Holds incoming packets in one process-wide list so the fragments of a message can be collected
 * across calls. Packets are added once per sessionId and byteId pair; hasFinish counts a session's
 * packets against the expected total, getReceiveObject returns them sorted by msgIndex, and
 * removeReceiveObject drops them once read. The list is trimmed toward 500 entries, discarding the
 * oldest.
 */
package com.dravovio.rtxpro.common.protocol.cache;

import com.dravovio.rtxpro.common.protocol.BytePacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReceiveCache {
	private static ReceiveCache instance;
	
	/**
	 * Creates the single instance on first call; the constructor is private, so all callers share
	 * one receiveArray.
	 */
	public static ReceiveCache globalReceiveCache(){
		if(instance == null){
			instance = new ReceiveCache();
		}
		
		return instance;
	}
	
	
	private ReceiveCache(){}
	
	public List<ReceiveCacheModel> receiveArray = new ArrayList<ReceiveCacheModel>();

	/**
	 * 缓存接收到的分包（按会话编号存放），重复的包不再加入，
	 * 之后由 MergePacketHandler 按序号组装
	 */
	public void addReceiveCache(BytePacket packet)
	{
		if (hasBytePacket(packet) == false)
		{
			ReceiveCacheModel cacheObject = new ReceiveCacheModel();
			cacheObject.byteId = packet.header.byteId;
			cacheObject.sessionId = packet.header.sessionId;
			cacheObject.packet = packet;
			cacheObject.msgIndex = packet.header.msgIndex;
			// Newest entries go to the front, so trimming from the tail discards the oldest.
			receiveArray.add(0, cacheObject);
		}
	}

	private Boolean hasBytePacket(BytePacket packet)
	{
		Boolean result = false;
		int count = 0;

			for (ReceiveCacheModel item : receiveArray)
			{
				if (item.sessionId == packet.header.sessionId && item.byteId == packet.header.byteId)
				{
					count++;
				}
			}

		if (count > 0)
		{
			result = true;
		}
		else
		{
			// Trimming runs only for a non-duplicate and before it is added: with 502 entries,
			// indices 501 and 500 are removed, then the add leaves 501.
			if (receiveArray.size() > 500)
			{
				try
				{
					
					// Walking backwards keeps the remaining indices valid while removing.
					for (int i = receiveArray.size() - 1; i >= 500; i--)
					{
						receiveArray.remove(i);
					}
					
				}
				catch (Exception ex)
				{
				}
				
			}
		}

		return result;
	}

	public Boolean hasFinish(short sessionID, short msgCount)
	{
		int count = 0;

		for (ReceiveCacheModel item : receiveArray)
		{
			if (item.sessionId == sessionID)
			{
				count++;
			}
		}
		
		// Counts entries only, so msgCount 3 with indexes 0, 1 and 2 cached returns true.
		if (count >= msgCount)
			return true;
		return false;
	}

	public List<BytePacket> getReceiveObject(short sessionID)
	{
		List<BytePacket> packets = new ArrayList<BytePacket>();
		List<ReceiveCacheModel> objs = new ArrayList<ReceiveCacheModel>();
		
		for (int i = 0; i < receiveArray.size(); i++)
		{
			ReceiveCacheModel item = receiveArray.get(i);
			if (item.sessionId == sessionID)
			{
				objs.add(item);
			}
		}
		
		
		Collections.sort(objs, new ComparatorReceiveCache());
		
		
		for (int j = 0; j < objs.size(); j++ )
		{
			packets.add(objs.get(j).packet);
		}

		return packets;
	}

	public void removeReceiveObject(short sessionID)
	{
		// Matches are collected first and removed afterwards, so the list is not changed while it
		// is being indexed.
		List<ReceiveCacheModel> objs = new ArrayList<ReceiveCacheModel>();

		for (int i = 0; i < receiveArray.size(); i++)
		{
			ReceiveCacheModel item = receiveArray.get(i);
			if (item.sessionId == sessionID)
			{
				objs.add(item);
			}
		}
		
		for(ReceiveCacheModel item: objs){
			receiveArray.remove(item);
		}
	}

	
	public class ReceiveCacheModel
	{
		public int byteId;
		public short sessionId;
		public short msgIndex;
        public BytePacket packet;
	}
	

	
	public class ComparatorReceiveCache implements  Comparator<ReceiveCacheModel>{
		@Override
		public int compare(ReceiveCacheModel obj1, ReceiveCacheModel obj2) {
			if(obj1.msgIndex > obj2.msgIndex){
				return 1;
			}else if(obj1.msgIndex == obj2.msgIndex){
				return 0;
			}else{
				return -1;
			}
		}	
	}
}
