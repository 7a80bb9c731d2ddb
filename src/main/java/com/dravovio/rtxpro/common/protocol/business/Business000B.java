/*
 * Turns a decoded 000B packet into an in-app broadcast: the action "Protocol000B" names the
 * packet, and the file id and its state byte travel in a Bundle for the app's own receivers.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.Protocol000B;

public class Business000B extends Business {

	@Override
	public void BusinessHandler(Protocol protocol, Context context) {
		Protocol000B p000B = (Protocol000B) protocol;
		// 广播给出去
		Intent intent = new Intent("Protocol000B");
		intent.setPackage(context.getPackageName());
		Bundle bundle = new Bundle();
		bundle.putString("fileId", p000B.fileId);
		bundle.putByte("state", p000B.state);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

}
