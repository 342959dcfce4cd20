/*
 * A shared singleton over one SecureRandom that picks integers in an inclusive range.
 */
package cn.alrotor.jni;

import java.security.SecureRandom;

/**
 * 随机数工具
 */
public class RandomGeneratorUtils {

    private static final RandomGeneratorUtils INSTANCE = new RandomGeneratorUtils();

    private final SecureRandom random = new SecureRandom();

    public static RandomGeneratorUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 返回 [min, max] 内的随机整数，两端都包含
     */
    public int generateRandomNumberMaxInRange(int min, int max) {
        // nextInt(n) gives 0..n-1, so min 1, max 6 becomes nextInt(6) + 1, which is 1..6; if max
        // is below min the bound is not positive and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }
}
