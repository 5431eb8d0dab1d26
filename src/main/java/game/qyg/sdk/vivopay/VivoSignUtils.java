/*
 * Signs a parameter map for vivo orders. getVivoSign filters the entries and orders them by name,
 * and the private md5 helper hashes both the app key and the joined string.
 */
package game.qyg.sdk.vivopay;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class VivoSignUtils {

	/**
	 * vivo订单签名：去掉空值和signature、signMethod，按参数名排序拼成name=value&...，
	 * 再拼上&和appKey的MD5，整体取MD5（小写十六进制）
	 */
	public static String getVivoSign(Map<String, String> params, String appKey) {
		// TreeMap sorts keys with String.compareTo by UTF-16 code unit, so "B" comes before "a".
		Map<String, String> sorted = new TreeMap<>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String name = entry.getKey();
			if (!TextUtils.isEmpty(entry.getValue()) && !name.equals("signature") && !name.equals("signMethod"))
				sorted.put(name, entry.getValue());
		}
		StringBuilder sb = new StringBuilder();
		// Each pair ends with '&', so {b=2, a=1} gives "a=1&b=2&" before the key's hash is
		// appended.
		for (Map.Entry<String, String> entry : sorted.entrySet())
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		sb.append(md5(appKey));
		return md5(sb.toString());
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this wraps a checked exception that should
			// not occur.
			throw new IllegalStateException(e);
		}
	}
}
