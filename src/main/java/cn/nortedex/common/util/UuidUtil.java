/*
 * Builds an 8-character id from a random UUID. Its 32 hex digits are split into eight groups of
 * four, and each group's value modulo 62 picks one of the 62 letters and digits.
 */
package cn.nortedex.common.util;

import java.util.UUID;

/**
 * 类描述：生成8位短uuid
 */
public class UuidUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static String generateShortUuid() {
        StringBuilder shortBuffer = new StringBuilder();
        String uuid = UUID.randomUUID().toString().replace("-", "");
        for (int i = 0; i < 8; i++) {
            String str = uuid.substring(i * 4, i * 4 + 4);
            int x = Integer.parseInt(str, 16);
            // For example, group "ffff" is 65535, and 65535 % 62 = 1, which gives 'b'.
            shortBuffer.append(CHARS.charAt(x % 62));
        }
        return shortBuffer.toString();
    }
}
