/*
 * Base for handlers that act on one received protocol within an Android Context.
 */
package com.dravovio.rtxpro.common.protocol;

import android.content.Context;

public abstract class Business {
	public abstract void BusinessHandler(Protocol protocol, Context context);
	
}
