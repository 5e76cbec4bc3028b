/*
 * Reads and writes 16-bit values low byte first and copies byte ranges between arrays, with no
 * bounds checks of its own.
 */
package com.galrero.commutils.strbuf;

/**
 * 字节缓冲读写 (little-endian shorts).
 */
public class PbByteBuffer {
	public static short getShort(byte[] buf, int off) {
		// Example: bytes {0x34, 0x12} give 0x1234; masking keeps the low byte from being
		// sign-extended.
		return (short) ((buf[off] & 0xff) | (buf[off + 1] << 8));
	}

	public static void putShort(byte[] buf, int off, short v) {
		buf[off] = (byte) v;
		buf[off + 1] = (byte) (v >> 8);
	}

	public static void getBytes(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	public static void putBytes(byte[] dst, int dstOff, byte[] src, int srcOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}
}
