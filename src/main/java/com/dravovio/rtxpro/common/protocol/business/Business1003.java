/*
 * Relays a 1003 packet to the app's own receivers by broadcasting "Protocol1003" with the whole
 * decoded Protocol1003 object as the "Protocol" extra, so receivers read the registration result
 * from it.
 */
package com.dravovio.rtxpro.common.protocol.business;

import android.content.Context;
import android.content.Intent;

import com.dravovio.rtxpro.common.protocol.Business;
import com.dravovio.rtxpro.common.protocol.Protocol;
import com.dravovio.rtxpro.common.protocol.receive.Protocol1003;

public class Business1003 extends Business {

    @Override
    public void BusinessHandler(Protocol protocol, Context context) {

        Protocol1003 p1003 = (Protocol1003) protocol;
        byte bt = p1003.regResult;
        // 广播给出去
        Intent intent = new Intent("Protocol1003");
        intent.setPackage(context.getPackageName());
        intent.putExtra("Protocol", p1003);
        context.sendBroadcast(intent);
    }

}
