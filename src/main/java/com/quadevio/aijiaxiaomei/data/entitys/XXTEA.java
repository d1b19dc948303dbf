/*
 * Block cipher over byte arrays that runs XXTEA rounds on 32-bit words. The public methods pack
 * bytes into little-endian ints, run the int-array rounds in place, and unpack the result. encrypt
 * appends the plaintext length as an extra word, and decrypt reads that word back to trim the
 * padding. Keys are treated as four words: shorter keys are zero-padded, and bytes past the
 * sixteenth are never indexed.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

public final class XXTEA {

	private XXTEA() {}
	
	final private static int delta = 0x9e3779b9;
	
	// 转换方法
	private static int mix(int sum, int y, int z, int p, int e, int[] k){
		return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y)
				+ (k[p & 3 ^ e] ^ z);
	}
	/**
	 * XXTEA加密
	 * *
	 * @param data
	 *            明文（byte-array）
	 * @param key
	 *            密钥（byte-array）
	 * @return 返回byte-array
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		if (data.length == 0) {
			return data;
		}
		// The output has four bytes per word: 5 input bytes become 2 data words plus a length
		// word, giving 12 bytes.
		return toByteArray(encrypt(toIntArray(data, true), toIntArray(key, false)), false);
	}
	/**
	 * XXTEA解密
	 * @param data
	 *            密文（byte-array）
	 * @param key
	 *            密钥（byte-array）
	 * @return 返回byte-array
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		if (data.length == 0) {
			return data;
		}
		// Returns null when the recovered length word exceeds the bytes available.
		return toByteArray(decrypt(toIntArray(data, false), toIntArray(
				key, false)), true);
	}
	/**
	 *  
	 * @param v int-array
	 * @param k int-array
	 * @return 返回int-array
	 */
	private static int[] encrypt(int[] v, int[] k) {
		int n = v.length - 1;
		// An array with fewer than two words is returned unchanged.
		if (n < 1) {
			return v;
		}
		if (k.length < 4) {
			int[] key = new int[4];
			System.arraycopy(k, 0, key, 0, k.length);
			k = key;
		}
		// The round count falls as the array grows: 3 words give n=2 and 6+52/3=23 rounds.
		int z = v[n], sum = 0, p, q = 6 + 52 / (n + 1), y, e;
		
		while (q-- > 0) {
			sum += delta;
			e = sum >>> 2 & 3;
			for (p = 0; p < n; p++) {
				y = v[p + 1];
				z = v[p] += mix(sum, y, z, p, e, k);
			}
			y = v[0];
			z = v[n] += mix(sum, y, z, p, e, k);
		}
		return v;
	}
	/**
	 *  
	 * @param v int-array
	 * @param k int-array
	 * @return 返回int-array
	 */
	private static int[] decrypt(int[] v, int[] k) {
		int n = v.length - 1;
		if (n < 1) {
			return v;
		}
		if (k.length < 4) {
			int[] key = new int[4];
			System.arraycopy(k, 0, key, 0, k.length);
			k = key;
		}
		// sum starts at the round count times delta and drops by delta each round, undoing
		// encrypt's rounds in reverse until sum wraps back to 0.
		int z = v[n], y = v[0], sum = 6 + 52 / (n + 1), e, p;
		
		sum *= delta;
		while (sum != 0) {
			e = sum >>> 2 & 3;
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mix(sum, y, z, p, e, k);
			}
			z = v[n];
			y = v[0] -= mix(sum, y, z, p, e, k);
			sum -= delta;
		}
		return v;
	}
	/**
	 * byte转换成int
	 * 
	 * @param data byte-array
	 */
	private static int[] toIntArray(byte[] data, boolean includeLength) {
		// The word count is the byte length divided by four, rounded up: 5 bytes give 2 words.
		int n = (((data.length & 3) == 0) ? (data.length >>> 2) : ((data.length >>> 2) + 1));
		int[] result;
		
		if (includeLength) {
			result = new int[n + 1];
			result[n] = data.length;
		}
		else {
			result = new int[n];
		}
		n = data.length;
		for (int i = 0; i < n; i++) {
			result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
		}
		return result;
	}
	/**
	 * int转换成byte
	 * 
	 * @param data int-array
	 */
	private static byte[] toByteArray(int[] data, boolean includeLength) {
		int n = data.length << 2;
		if (includeLength) {
			int m = data[data.length - 1];
			if (m > n) {
				return null;
			}
			else {
				n = m;
			}
		}
		byte[] result = new byte[n];
		
		for (int i = 0; i < n; i++) {
			result[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
		}
		return result;
	}
}
