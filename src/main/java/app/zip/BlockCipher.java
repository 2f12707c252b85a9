/*
 * Applies a shared CipherEngine's 16-byte block transform to byte arrays, either into a new array
 * of the same length or in place. The engine and the key are static, so every caller in the
 * process shares them. Each public method first calls ensureInitialized, which builds and keys the
 * engine once. After that, each method copies blocks through scratch arrays one at a time.
 */
package app.zip;

public class BlockCipher {
	private static final int BLOCK_SIZE = 16;
	public static CipherEngine cipher;
	public static boolean initialized = false;
	
	/**
	 * Read only by the first successful ensureInitialized call, so changing it later has no effect
	 * while initialized stays true.
	 */
	public static String key = "ENCRYPTION_KEY_PLACEHOLDER"; // 应用于所有文件的密钥

	/**
	 * Encrypt data in place.
	 * 
	 */
	public static void encryptInPlace(final byte[] data) {
		encryptBlocksInPlace(data, data.length);
	}

	/**
	 * Encrypt all data blocks having size of multiple 16 bytes (modification in place).
	 * 
	 */
	public static void encryptBlocksInPlace(final byte[] data, long length) {
		ensureInitialized();

		byte[] blockIn = new byte[BLOCK_SIZE];
		byte[] blockOut = new byte[BLOCK_SIZE];

		// Encrypt all blocks
		for (int i = 0; i < length; i += BLOCK_SIZE) {
			// Each pass copies a whole block, so data must hold every block the loop reaches. A
			// length of 20 runs two passes and transforms bytes 0 to 31.
			System.arraycopy(data, i, blockIn, 0, BLOCK_SIZE);
			cipher.encryptBlock(blockIn, blockOut);
			System.arraycopy(blockOut, 0, data, i, BLOCK_SIZE);
		}
	}

	public static byte[] encrypt(byte[] data) {
		ensureInitialized();

		// The output matches the input length, and the loop copies full blocks, so an input length
		// that is not a multiple of 16 makes the last copy run past the end.
		byte[] encrypted = new byte[data.length];
		byte[] blockOut = new byte[BLOCK_SIZE];
		byte[] blockIn = new byte[BLOCK_SIZE];

		// Encrypt all blocks
		for (int i = 0; i < data.length; i += BLOCK_SIZE) {
			System.arraycopy(data, i, blockIn, 0, BLOCK_SIZE);
			cipher.encryptBlock(blockIn, blockOut);
			System.arraycopy(blockOut, 0, encrypted, i, BLOCK_SIZE);
		}

		return encrypted;
	}

	public static byte[] decrypt(byte[] data) {
		ensureInitialized();

		byte[] decrypted = new byte[data.length];
		byte[] blockOut = new byte[BLOCK_SIZE];
		byte[] blockIn = new byte[BLOCK_SIZE];

		// Decrypt all blocks
		for (int i = 0; i < data.length; i += BLOCK_SIZE) {
			System.arraycopy(data, i, blockIn, 0, BLOCK_SIZE);
			cipher.decryptBlock(blockIn, blockOut);
			System.arraycopy(blockOut, 0, decrypted, i, BLOCK_SIZE);
		}

		return decrypted;
	}

	/**
	 * Decrypt data in place.
	 * 
	 */
	public static void decryptInPlace(final byte[] data) {
		decryptBlocksInPlace(data, data.length);
	}

	/**
	 * Decrypt all data blocks having size of multiple 16 bytes (modification in place).
	 * 
	 */
	public static void decryptBlocksInPlace(final byte[] data, long length) {
		ensureInitialized();

		byte[] blockIn = new byte[BLOCK_SIZE];
		byte[] blockOut = new byte[BLOCK_SIZE];

		// Decrypt all blocks
		for (int i = 0; i < length; i += BLOCK_SIZE) {
			System.arraycopy(data, i, blockIn, 0, BLOCK_SIZE);
			cipher.decryptBlock(blockIn, blockOut);
			System.arraycopy(blockOut, 0, data, i, BLOCK_SIZE);
		}
	}

	public static void ensureInitialized() {
		if (!initialized) {
			try {
				cipher = new CipherEngine();
				
				// Appending 32 filler characters means init always receives at least 32 bytes,
				// however short the key is.
				String paddedKey = key + "uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu";
				cipher.init(paddedKey.getBytes(), 256);
				// The padded string replaces key, so if initialized were cleared, the next call
				// would pad it a second time.
				key = paddedKey;

				// Set only after init succeeds. On failure the exception is wrapped and
				// initialized stays false, so the next call tries again.
				initialized = true;
			} catch (Exception ex) {
				throw new IllegalStateException("Cipher initialization failed", ex);
			}
		}
	}
}
