/*
 * Handles a decoded ProtocolE001 reply by logging success when isExit equals 1 and failure for any
 * other value, then broadcasting the protocol itself as the "Protocol" extra under action
 * "ProtocolE001", whatever the outcome.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.ProtocolE001;
import com.dravovio.rtxpro.common.tools.LogUtil;

public class BusinessE001 extends Business {
	private static final String LOGTAG = LogUtil.makeLogTag(BusinessE001.class);
	@Override
	public void BusinessHandler(Protocol pt,Context context) {
		ProtocolE001 protocol = (ProtocolE001)pt;
		if(protocol.isExit==1)
		{	
			Log.e(LOGTAG, "退出成功");
			
		}else
		{
			Log.e(LOGTAG, "退出失败");
		}
		Intent intent = new Intent("ProtocolE001");
		intent.putExtra("Protocol",protocol);
		context.sendBroadcast(intent);
	}

}
