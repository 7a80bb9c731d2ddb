/*
 * Holds the single trailing byte of a packet and encodes it as a one-byte array.
 */
package com.dravovio.rtxpro.common.protocol;

import com.dravovio.rtxpro.common.tools.ByteHelper;

public class ByteFoot {
	
	public byte footByte;
	
	public ByteFoot(){
		
	}	
	
	public byte[] encode(){
		byte[] b = new byte[0];
		b=ByteHelper.appendBytes(b, this.footByte);
		return b;
		
	}	
	
}
