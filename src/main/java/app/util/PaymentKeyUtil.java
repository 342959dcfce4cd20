/*
 * Creates and checks 48-character payment keys. A base key is derived by chained MD5 hashing,
 * either of the device ID with a salt or of the payment time plus device ID with a salt. encodeKey
 * mixes a random 16-digit pad into the MD5 of base key plus pad, and checkKey splits a stored key
 * back into hash and pad, recomputes the hash from the base key and compares. A key therefore
 * verifies only where the same device ID, and for time keys the same payment time, are used.
 * isPaid checks a key from preferences against the device key; verifyPaymentKey checks one against
 * the time key.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class PaymentKeyUtil {
    private static final String SALT = "YOUR_SALT";
    /**
     * Passed to hashRepeated, which applies rounds + 1 MD5 passes, so 3 gives four.
     */
    private static final int KEY_HASH_ROUNDS = 3;
    /**
     * Exclusive bound for each random pad number, so each has at most eight digits and two
     * together fit the 16-character pad.
     */
    private static final int MAX_NUMBER = 99999999;

    public static boolean isPaid() {
        String keyStr = PrefsUtil.getString2("paid_key", "");
        // Any stored value whose length is not exactly 48 is rejected before any hashing.
        if (StringUtils.isNotBlank(keyStr) && 48 == keyStr.length()) {
            String key = deriveDeviceKey();
            if (StringUtils.isNotBlank(key) && checkKey(key, keyStr)) {
                return true;
            }
        }
        return false;
    }

    public static boolean verifyPaymentKey(long paidTime, String keyStr) {
        if (StringUtils.isBlank(keyStr) || 48 != keyStr.length()) {
            return false;
        }
        String key = deriveTimeKey(paidTime);
        return StringUtils.isNotBlank(key) && checkKey(key, keyStr);
    }

    public static String deriveDeviceKey() {
        String deviceId = DeviceInfo.getDeviceId();
        // Without a device ID only the salt is hashed, so every device lacking an ID derives the
        // same key.
        String data = StringUtils.isNotBlank(deviceId) ? deviceId + SALT : SALT;

        // Three stages: a salted MD5 of data that already ends with the salt, four plain MD5
        // passes, then another salted MD5, each giving 32 lowercase hex characters.
        String key = md5Salted(data, SALT);
        key = hashRepeated(key, KEY_HASH_ROUNDS); // 3
        return md5Salted(key, SALT);
    }

    public static String createPaymentKey(long paidTime) {
        String key = deriveTimeKey(paidTime);
        return encodeKey(key);
    }

    public static String encodeKey(String key) {
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder(16);
        // Both numbers are written as decimal digits, e.g. 123 and 45678 give "12345678", which
        // the loop pads with eight zeros to "1234567800000000".
        stringBuilder.append(random.nextInt(MAX_NUMBER));
        stringBuilder.append(random.nextInt(MAX_NUMBER));
        int len = stringBuilder.length();
        if (len < 16) {
            for (int i = 0; i < 16 - len; i++) {
                stringBuilder.append("0");
            }
        }

        String pad = stringBuilder.toString();
        String s0 = md5Of(key + pad);
        if (StringUtils.isNotBlank(s0)) {
            char[] chars = new char[48];
            // Group n of three characters holds hash digit 2n, pad digit n, then hash digit 2n+1,
            // so the 32 hash and 16 pad characters fill exactly 48 slots.
            for (int i = 0; i < chars.length; i += 3) {
                int idx = i / 3;
                chars[i] = s0.charAt(idx * 2);
                chars[i + 1] = pad.charAt(idx);
                chars[i + 2] = s0.charAt(idx * 2 + 1);
            }

            return new String(chars);
        }

        // Empty when the hash could not be computed.
        return "";
    }

    public static String deriveTimeKey(long paidTime) {
        String deviceId = DeviceInfo.getDeviceId();
        // The time is written in decimal before the device ID, so a key made for one millisecond
        // value fails for any other.
        String data = StringUtils.isNotBlank(deviceId)
                ? paidTime + deviceId + SALT
                : paidTime + SALT;

        // Same three-stage hashing as deriveDeviceKey, applied to the time-bearing data.
        String key = md5Salted(data, SALT);
        key = hashRepeated(key, KEY_HASH_ROUNDS); // 3
        return md5Salted(key, SALT);
    }

    public static byte[] digest2(byte[] data, String algo) {
        // Null comes back for null or empty data and for an algorithm name the platform does not
        // provide.
        if (data == null || data.length <= 0) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance(algo);
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String md5Hex(String str) {
        if (StringUtils.isBlank(str)) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so hashes depend on it for non-ASCII
            // text.
            byte[] bytes = md.digest(str.getBytes());
            StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
            for (byte b : bytes) {
                // Masking with 255 turns the signed byte into 0–255, and single-digit results get
                // a leading zero so each byte is exactly two hex characters.
                String s = Integer.toHexString(b & 255);
                if (s.length() == 1) {
                    stringBuilder.append("0");
                    stringBuilder.append(s);
                } else {
                    stringBuilder.append(s);
                }
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String hashRepeated(String str, int rounds) {
        if (StringUtils.isBlank(str)) {
            return "";
        }

        String hash = md5Hex(str);
        // The loop runs rounds - 1 times between the first and final hash, giving rounds + 1
        // passes; rounds of 0 or less still give two.
        for (int i = 0; i < rounds - 1; i++) {
            hash = md5Hex(hash);
        }

        return md5Hex(hash);
    }

    public static String md5Salted(String str, String salt) {
        if (StringUtils.isBlank(str)) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The salt is appended before hashing; blank text returns "" without hashing the salt
            // alone.
            byte[] bytes = md.digest((str + salt).getBytes());
            StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
            for (byte b : bytes) {
                String s = Integer.toHexString(b & 255);
                if (s.length() == 1) {
                    stringBuilder.append("0");
                    stringBuilder.append(s);
                } else {
                    stringBuilder.append(s);
                }
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Generate MD5
     *
     * @param input original string
     * @return MD5 string
     */
    public static String md5Of(String input) {
        // Unlike md5Hex there is no blank check, so an empty string is hashed too; a null input
        // ends in the catch and yields "".
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(input.getBytes());
            StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
            for (byte b : bytes) {
                String s = Integer.toHexString(b & 255);
                if (s.length() == 1) {
                    stringBuilder.append("0");
                    stringBuilder.append(s);
                } else {
                    stringBuilder.append(s);
                }
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void clearPaidKey() {
        PrefsUtil.remove2("paid_key");
    }

    /**
     * 校验 key
     *
     * @param key  根据机器码生成的 key
     * @param key0 输入到软件中的 key
     */
    public static boolean checkKey(String key, String key0) {
        if (StringUtils.isBlank(key0) || 48 != key0.length()) {
            return false;
        }

        // chars0 takes positions 0 and 2 of each triple (the hash) and chars1 position 1 (the
        // pad), undoing encodeKey's layout.
        char[] chars0 = new char[32];
        char[] chars1 = new char[16];
        for (int i = 0; i < 48; i += 3) {
            int idx = i / 3;
            chars0[idx * 2] = key0.charAt(i);
            chars0[idx * 2 + 1] = key0.charAt(i + 2);
            chars1[idx] = key0.charAt(i + 1);
        }

        String s2 = md5Of(key + new String(chars1));
        if (StringUtils.isNotBlank(s2)) {
            // The recomputed hash must equal the extracted 32 characters exactly, including case.
            return s2.equals(new String(chars0));
        }

        return false;
    }
}
