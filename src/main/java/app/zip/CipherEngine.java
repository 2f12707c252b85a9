package app.zip;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The block cipher under BlockCipher: AES on single 16-byte blocks, keyed with the first
 * keyBits / 8 bytes of the given key.
 */
public class CipherEngine {
	private Cipher encryptor;
	private Cipher decryptor;

	public void init(byte[] key, int keyBits) throws Exception {
		// A key shorter than keyBits / 8 is filled out with zero bytes, and a longer one is cut.
		// AES accepts only 128, 192 or 256 bits here.
		byte[] raw = new byte[keyBits / 8];
		System.arraycopy(key, 0, raw, 0, Math.min(key.length, raw.length));
		SecretKeySpec spec = new SecretKeySpec(raw, "AES");
		encryptor = Cipher.getInstance("AES/ECB/NoPadding");
		encryptor.init(Cipher.ENCRYPT_MODE, spec);
		decryptor = Cipher.getInstance("AES/ECB/NoPadding");
		decryptor.init(Cipher.DECRYPT_MODE, spec);
	}

	public void encryptBlock(byte[] in, byte[] out) {
		run(encryptor, in, out);
	}

	public void decryptBlock(byte[] in, byte[] out) {
		run(decryptor, in, out);
	}

	private static void run(Cipher cipher, byte[] in, byte[] out) {
		try {
			// With NoPadding, in must be a whole number of 16-byte blocks and out must be at least
			// as long. Otherwise the call throws IllegalStateException.
			cipher.doFinal(in, 0, in.length, out, 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
