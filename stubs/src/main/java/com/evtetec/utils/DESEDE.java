/* Stand-in for the platform's field encryption com.evtetec.utils.DESEDE (the platform is not here).
 * Triple-DES (DESede/ECB/PKCS5Padding) with the setting des.key (UTF-8, cut or zero-padded to 24 bytes); Base64 text. */
package com.evtetec.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.evtetec.profile.AppConfig;

public class DESEDE {

	public static String encryptIt(String text) {
		return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decryptIt(String text) {
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	private static byte[] crypt(int mode, byte[] input) {
		byte[] key = Arrays.copyOf(AppConfig.get("horizon", "des.key").getBytes(StandardCharsets.UTF_8), 24);
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DESede failed", e);
		}
	}
}
