/*
 * Provides Triple DES (DESede) encryption and decryption of bytes, plus conversions between bytes,
 * hex strings and text. encrypt and decrypt build a fresh Cipher on each call and report any
 * failure as a null return, so callers must check for null. runSelfTest chains them together: it
 * encrypts a sample JSON message, logs the result as raw text, as Base64 and as hex, and then
 * decrypts a fixed hex value converted by hexToBytes.
 */
package app.util2;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class DesUtil {
    public static final String ALGORITHM = "DESede";

    public static String ZERO_STRING = "00000000";

    public static String bytesToHex(byte[] bArray) {
        String strHex = "";
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" instead of "ffffffff".
            // A one-digit value such as 10 ("a") is padded to "0a".
            String sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() == 1) {
                strHex += "0" + sTemp;
            } else {
                strHex += sTemp;
            }
        }
        return strHex.toUpperCase();
    }

    public static String bytesToHexFormatted(byte[] hashBytes) {
        // For a byte argument, %X prints negative values as unsigned, so -1 becomes "FF" and the
        // output matches bytesToHex.
        StringBuilder sb = new StringBuilder();
        for (byte b : hashBytes) {
            sb.append(String.format("%02X", b)); // %02X 表示两位十六进制大写字母
        }

        return sb.toString();
    }

    /**
     * 对数据进行解密，失败时返回 null
     */
    public static byte[] decrypt(byte[] key, byte[] datasource) {
        try {
            // If DESede rejects the key length, init throws; if the input has bad padding or the
            // wrong length, doFinal throws. Both land in the last catch, and the method returns
            // null.
            SecretKeySpec spec = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, spec);
            return cipher.doFinal(datasource);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            KJLoger.log("debug", e.getMessage());
        }
        return null;
    }

    /**
     * 对字符串进行加密，失败时返回 null
     */
    public static byte[] encrypt(byte[] key, String content) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, spec);
            // The text is encoded with the platform default charset, so the decrypted bytes must
            // be decoded with that same charset.
            byte[] result = cipher.doFinal(content.getBytes());
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将hexString转换成字符串
     *
     * @param hexString 大写的16进制字符串
     */
    public static String hexToString(String hexString) {
        char[] hexChars = hexString.toCharArray();
        byte[] bytes = new byte[hexString.length() / 2];
        int m = 0;
        for (int i = 0; i < bytes.length; i++) {
            m = i * 2 + 1;
            // Each character pair is looked up in the uppercase digit table, so "4A" gives 4 * 16
            // + 10 = 74. An odd final character is ignored because the array has only length / 2
            // entries.
            int iVal = "0123456789ABCDEF".indexOf(hexChars[i * 2]) * 16 + "0123456789ABCDEF".indexOf(hexChars[m]);
            bytes[i] = (byte) (iVal & 0xff);
        }
        return new String(bytes);
    }


    /**
     * 将hexString转换byte[]
     *
     * @param hexString 16进制字符串
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int idx = i * 2;
            // Each pair is parsed in base 16, so "FF" gives 255, which is stored as byte -1. A
            // non-hex pair throws NumberFormatException to the caller.
            result[i] = (byte) Integer.parseInt(hexString.substring(idx, idx + 2), 16);
        }
        return result;
    }

    /**
     * 将16进制字符串转成utf8字符串
     *
     * @param input 16进制的字符串，可含空格
     */
    public static String hexToUtf8String(String input) {
        if (input == null || input.equals("")) {
            return null;
        }

        input = input.replace(" ", "");
        byte[] baKeyword = new byte[input.length() / 2];

        for (int i = 0; i < baKeyword.length; i++) {
            try {
                // A pair that fails to parse is logged and its byte stays 0, so decoding carries
                // on with the remaining pairs.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(input.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            input = new String(baKeyword, "UTF-8");
            new String();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If UTF-8 decoding threw, the space-stripped hex string is returned unchanged.
        return input;
    }


    /**
     * 采用DES算法对字符串进行加密后，进行base64转码
     */
    public static void runSelfTest() {

        byte[] myKey = "DESEDE_KEY_PLACEHOLDER00".getBytes();

        String input = "{\"code\":5002,\"success\":false,\"msg\":\"很抱歉，您无权访问该接口，请确保已经登录!\",\"data\":null}";
        KJLoger.log("debug", "加密前的字符串:" + input);


        try {
            byte[] encryptResult = encrypt(myKey, input);
            // Base64.DEFAULT adds line breaks and a trailing newline. If encrypt returned null,
            // this call throws, and the outer catch swallows the exception.
            byte[] base64Res = Base64.encode(encryptResult, Base64.DEFAULT);
            String encode0Str = new String(encryptResult);
            KJLoger.log("debug", "加密后的字符串0:" + encode0Str);

            String encode1Str = new String(base64Res);
            KJLoger.log("debug", "加密后的字符串1:" + encode1Str);

            String hexCodeStr = bytesToHex(encryptResult);

            KJLoger.log("debug", "加密后的字符串2:" + hexCodeStr);

            // 解密结果为空时使用空字符串
            byte[] decryptResult = decrypt(myKey, hexToBytes("EF787AE428676B36"));
            String decodeStr = MyUtil.isEmptyValue(decryptResult) ? "" : new String(decryptResult);

            KJLoger.log("debug", "解密后的字符串:" + decodeStr);
        } catch (Exception e) {
            e.hashCode();
        }
    }

}
