/*
 * Computes the MD5 digest of a string as 32 lowercase hex characters, in two variants that differ
 * in how characters become bytes.
 */
package com.cyrivia.otc.util;

import java.security.MessageDigest;

public class MD5Utils {
	public static String md5(String strSource) {
		if (strSource == null) {
			return null;
		}
		String strMd5 = null;
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(strSource.toString().getBytes("utf-8"));
			byte b[] = md5.digest();

			int i;
			for (int n = 0; n < b.length; n++) {
				i = b[n];
				// Adds 256 to negative bytes, so -1 becomes 255 and prints as "ff".
				if (i < 0)
					i += 256;
				String s = Integer.toHexString(i);
				// Pads one-digit values, so 10 prints "0a" and the length stays fixed.
				if (s.length() == 1)
					sb.append('0');
				sb.append(s);
			}
			strMd5 = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strMd5;
	}


	public static String getMD5(String s) {
		MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // A null s throws here. Each char keeps only its low 8 bits, so a non-ASCII "é" hashes
        // differently than in md5, which uses UTF-8.
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        byte[] hashes = digest.digest(bytes);
        StringBuffer md5 = new StringBuffer();
        for (int i = 0; i < hashes.length; i++) {
            if ((hashes[i] & 0xff) < 0x10) {
                md5.append("0");
            }
            md5.append(Integer.toHexString(0xFF & hashes[i]));
        }
        return md5.toString();
    }
}
