package unnamed;

import com.cs.core.AppProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts collected data with AES (CBC, PKCS5 padding) under the Base64 key of the setting
 * data.encryption.key; the encrypted file starts with its 16-byte IV.
 */
public final class CryptoUtil {

	private CryptoUtil() {
	}

	public static void encryptFile(String source, String destination)
			throws IOException, GeneralSecurityException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(
				AppProperties.get("data.encryption.key")), "AES"), new IvParameterSpec(iv));
		try (OutputStream out = Files.newOutputStream(Paths.get(destination))) {
			out.write(iv);
			out.write(cipher.doFinal(Files.readAllBytes(Paths.get(source))));
		}
	}

	/** A reversible, file-name-safe form of the name: URL-safe Base64 without padding. */
	public static String encodeName(String name) {
		return Base64.getUrlEncoder().withoutPadding()
				.encodeToString(name.getBytes(StandardCharsets.UTF_8));
	}
}
