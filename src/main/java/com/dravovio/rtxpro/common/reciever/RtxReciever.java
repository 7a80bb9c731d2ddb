/*
 * Compares each broadcast's action with "exit", but that branch does nothing.
 */
package com.dravovio.rtxpro.common.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RtxReciever extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals("exit")){
			
		}
		
	}

}
