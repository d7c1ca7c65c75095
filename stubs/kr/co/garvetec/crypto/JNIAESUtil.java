/*
 * Stand-in for JNIAESUtil of the native AES library the program was written against, which cannot be
 * had. encrypt is AES in plain Java: "AES/ECB/PKCS5Padding", the key being the bytes (UTF-8) of the
 * setting aes.key (16, 24 or 32 bytes long), the text read as EUC-KR, the result in Base64.
 */
package kr.co.garvetec.crypto;

import com.garvetec.core.config.AppConfig;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class JNIAESUtil {

	private static JNIAESUtil instance = new JNIAESUtil();

	private JNIAESUtil() {
	}

	public static JNIAESUtil getInstance() {
		return instance;
	}

	public String encrypt(String plain) throws Exception {
		byte[] key = AppConfig.getInstance().getProperty("aes.key").getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes("EUC-KR")));
	}
}
