/*
 * Passes a login reply on as a broadcast with action Protocol0003. The whole Protocol0003 object
 * travels as the Protocol extra, which works because Protocol is Serializable.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.content.Context;
import android.content.Intent;

import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0003;

public class Business0003 extends Business {

	@Override
	public void BusinessHandler(Protocol protocol, Context context) {
		Protocol0003 protocol0003 = (Protocol0003) protocol;
		
		byte loginResult = protocol0003.loginResult;
		
		Intent intent = new Intent("Protocol0003");
		intent.putExtra("Protocol", protocol0003);
		context.sendBroadcast(intent);
		
		
	}

}
