/*
 * Hashes a string with MD5 into 32 lowercase hex digits.
 */
package taldedex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 字符串的MD5值（32位小写十六进制）
	 */
	public static String MD5StrEncodeToStr(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] b = md.digest(str.getBytes());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Setting bit 0x100 forces three hex digits so substring(1) keeps a leading zero: byte
			// 0x0a gives "10a", then "0a".
			sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}
}
