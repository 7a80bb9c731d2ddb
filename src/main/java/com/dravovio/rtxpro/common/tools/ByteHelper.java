/*
 * Stateless byte helpers for a binary protocol: joining arrays, converting between UUID text and
 * 16 bytes, rendering hex or decimal text, and little-endian encoding of shorts and ints.
 * GetByteHeader splits a 16-byte header into fields with getShort and byteToInt2, so every
 * multi-byte header field is read low byte first.
 */
package com.dravovio.rtxpro.common.tools;

import com.dravovio.rtxpro.common.protocol.ByteFoot;
import com.dravovio.rtxpro.common.protocol.ByteHeader;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class ByteHelper {
	
	/**
	 * Returns a new array with byte1's bytes followed by byte2's; neither input is changed.
	 */
	public static byte[] appendBytes(byte[] byte1,byte[] byte2)
	{
		int i, j;
		j = 0;
		byte[] b = new byte[byte1.length + byte2.length];
		for (i = 0; i < byte1.length; i++) {
			b[j] = byte1[i];
			j += 1;
		}

		for (i = 0; i < byte2.length; i++) {
			b[j] = byte2[i];
			j += 1;
		}
		return b;
	}
	
	public static byte[] appendBytes(byte[] byte1,byte byte2)
	{
		int i, j;
		j = 0;
		byte[] b = new byte[byte1.length + 1];
		for (i = 0; i < byte1.length; i++) {
			b[j] = byte1[i];
			j += 1;
		}

		b[j] = byte2;

		return b;
	}

	/**
	 * new String replaces malformed UTF-8 sequences rather than throwing, so odd input still
	 * yields text.
	 */
	public static String BytesToUTF8String(byte[] byteSource) {
		String cont = "";
		try {
			cont = new String(byteSource, "utf-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return cont;
	}

	/**
	 * Joins unsigned decimal values with no separator, e.g. {1, 255} gives "1255", so the result
	 * cannot be split back into bytes.
	 */
	public static String ByteToString(byte[] b) {
		StringBuilder strBuilder = new StringBuilder();
		for (byte b1 : b) {
			strBuilder.append(unsignedByteToInt(b1));
		}
		return strBuilder.toString();
	}

	public static byte[] uuid2Bytes(String paramUUID) {
		if (paramUUID == null) {
			throw new NullPointerException("uuid is null");
		}
		UUID uuid;
		// A 32-character hex string without dashes is regrouped 8-4-4-4-12 so that UUID.fromString
		// accepts it.
		if (paramUUID.length() == 32) {
			StringBuilder sb = new StringBuilder();
			sb.append(paramUUID.substring(0, 8)).append("-");
			sb.append(paramUUID.substring(8, 12)).append("-");
			sb.append(paramUUID.substring(12, 16)).append("-");
			sb.append(paramUUID.substring(16, 20)).append("-");
			sb.append(paramUUID.substring(20));
			paramUUID = sb.toString();
		}
		uuid = UUID.fromString(paramUUID);
		long lsb = uuid.getLeastSignificantBits();
		long msb = uuid.getMostSignificantBits();
		byte[] bys = new byte[16];
		int k = 8;
		int j = 0;
		// Writes each half big-endian: msb fills bytes 0–7 and lsb bytes 8–15, highest byte first.
		for (int i = 0; i < 8; i++) {
			bys[j] = (byte) ((msb >>> (7 - i) * 8) & 0xFF);
			bys[k] = (byte) ((lsb >>> (7 - i) * 8) & 0xFF);
			j++;
			k++;
		}
		return bys;
	}

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String bytes2UUID(byte[] paramArray) {
		String guid = null;
		if (paramArray == null) {
			return guid;
		}
		if (paramArray.length == 0) {
			return "";
		}
		char[] chs = new char[paramArray.length << 1];
		for (int index = 0, i = 0; i < paramArray.length; i++) {
			chs[index++] = HEX[(paramArray[i] & 0xf0) >> 4];
			chs[index++] = HEX[paramArray[i] & 0xf];
		}
		guid = new String(chs);
		// Only 16-byte input (32 hex chars) gets dashes, reversing uuid2Bytes; other lengths
		// return plain lowercase hex, and empty input returns "" while null returns null.
		if (guid.length() == 32) {
			StringBuilder sb = new StringBuilder();
			sb.append(guid.substring(0, 8)).append("-");
			sb.append(guid.substring(8, 12)).append("-");
			sb.append(guid.substring(12, 16)).append("-");
			sb.append(guid.substring(16, 20)).append("-");
			sb.append(guid.substring(20));

			guid = sb.toString();
		}
		return guid;
	}

	/**
	 * Pads each byte to two lowercase digits, e.g. 0x0A gives "0a".
	 */
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = Integer.toHexString(b[n] & 0XFF);
			if (stmp.length() == 1) {
				hs = hs + "0" + stmp;
			} else {
				hs = hs + stmp;
			}
		}
		return hs;
	}

	/**
	 * Needs at least 16 bytes: a fixed byte, a 2-byte cmd, a 4-byte byteId, an ack byte, then four
	 * 2-byte values, all little-endian. Shorter input throws ArrayIndexOutOfBoundsException.
	 */
	public static ByteHeader GetByteHeader(byte[] headerByte) {
		ByteHeader header = new ByteHeader();
		header.fixByte = headerByte[0];
		header.cmd = getShort(new byte[] { headerByte[1], headerByte[2], });
		header.byteId = byteToInt2(new byte[] { headerByte[3], headerByte[4],
				headerByte[5], headerByte[6] });
		header.ack = headerByte[7];
		header.sessionId = getShort(new byte[] { headerByte[8], headerByte[9] });
		header.msgCount = getShort(new byte[] { headerByte[10],
				headerByte[11] });
		header.msgIndex = getShort(new byte[] { headerByte[12],
				headerByte[13] });
		header.dataLength = getShort(new byte[] { headerByte[14],
				headerByte[15] });
		return header;
	}
	
	public static byte[] subBytes(byte[] src, int begin, int count) {  
        byte[] bs = new byte[count];  
        for (int i = begin; i < begin + count; i++) bs[i-begin] = src[i];  
        return bs;  
    }

	public static ByteFoot GetByteFoot(byte[] footByte) {
		ByteFoot foot = new ByteFoot();
		foot.footByte = footByte[0];
		return foot;
	}

	/**
	 * Little-endian: buf[0] is the low byte, e.g. 0x1234 gives {0x34, 0x12}.
	 */
	public static byte[] putShort(short b) {
		byte[] buf = new byte[2];
		buf[1] = (byte) (b >> 8);
		buf[0] = (byte) (b >> 0);
		return buf;
	}

	public static short getShort(byte[] bytes) {
		// Only bytes[0] is masked, so its sign cannot spread into the high byte; bytes[1] supplies
		// the sign of the result, e.g. {0x34, 0x12} gives 0x1234.
		return (short) (((bytes[1] << 8)) | bytes[0] & 0xff);
	}

	public static int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;

	}

	public static String byteToHex(byte b) {
		return Integer.toHexString(b & 0xFF);
	}

	/**
	 * Four bytes in little-endian order, matching byteToInt2; e.g. 0x01020304 gives {4, 3, 2, 1}.
	 */
	public static byte[] int2byte(int res) {
		byte[] targets = new byte[4];
		targets[0] = (byte) (res & 0xff);// 最低位
		targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
		targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
		targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
		return targets;
	}

	// 小端字节序
	public static int byteToInt2(byte[] b) {
		int mask = 0xff;
		int temp = 0;
		int n = 0;
		// Each byte is masked to 0–255 and added at 8 bits per index, so {4, 3, 2, 1} gives
		// 0x01020304.
		for (int i = 0; i < b.length; i++) {
			temp = b[i] & mask;
			n += temp << (i * 8);
		}
		return n;
	}

}
