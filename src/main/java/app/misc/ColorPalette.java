/*
 * Holds a fixed table of 30 two-color pairs, hands out copies of them by 1-based index, and builds
 * rectangular gradients from top-left to bottom-right. The brightness helpers use a weighted RGB
 * sum to decide whether one color or a pair of colors counts as light.
 */
package app.misc;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class ColorPalette {

    /**
     * Returns null for any index that getPair rejects, so callers must check the result before
     * using it.
     */
    public static GradientDrawable gradientByIndex(int index) {
        int[] pair = getPair(index);
        if (pair == null) return null;
        return createGradient(pair[0], pair[1]);
    }
    private static final int[][] colorPairs = {
            {0xFFFF512F, 0xFFDD2476},{0xFFFF0844, 0xFFFFB199},{0xFFE53935, 0xFFC62828},{0xFFFF6B6B, 0xFFFEC89A},{0xFFC0392B, 0xFF8E44AD},
            {0xFFFF416C, 0xFFFF4B2B},{0xFFF7971E, 0xFFFFD200},{0xFFFF8008, 0xFFFFC837},{0xFFF2994A, 0xFFF2C94C},{0xFFFFE259, 0xFFFFA751},
            {0xFF11998E, 0xFF38EF7D},{0xFF134E5E, 0xFF71B280},{0xFF56AB2F, 0xFFA8E063},{0xFF1D976C, 0xFF93F9B9},{0xFF00B09B, 0xFF96C93D},
            {0xFF2193B0, 0xFF6DD5ED},{0xFF36D1DC, 0xFF5B86E5},{0xFF0083B0, 0xFF00B4DB},{0xFF74EBD5, 0xFFACB6E5},{0xFF43C6AC, 0xFF191654},
            {0xFF1A2980, 0xFF26D0CE},{0xFF8E2DE2, 0xFF4A00E0},{0xFF834D9B, 0xFFD04ED6},{0xFFDA22FF, 0xFF9733EE},{0xFF7F00FF, 0xFFE100FF},
            {0xFFFFC3A0, 0xFFFFAFBD},{0xFFEE9CA7, 0xFFFFDDE1},{0xFFFF6B6B, 0xFF4ECDC4},{0xFF12C2E9, 0xFFC471ED},{0xFF0F2027, 0xFF2C5364}
    };
    private static final String[] colorNames = {
            "日落橙", "玫瑰红", "热情红", "樱花橙", "石榴紫", "火焰红", "芒果黄", "阳光橙", "金色时光", "暖阳",
            "薄荷绿", "森林绿", "春天绿", "翡翠绿", "青草绿", "海洋蓝", "天空蓝", "深海蓝", "冰川蓝", "极光蓝",
            "静谧蓝", "紫罗兰", "薰衣草", "梦幻紫", "神秘紫", "樱花粉", "蜜桃粉", "彩虹渐变", "霓虹灯", "星空"
    };

    public static int[][] getPalette() {
        // Each row is cloned, so callers can edit the returned arrays without changing the shared
        // table.
        int[][] copy = new int[colorPairs.length][];
        for (int i = 0; i < colorPairs.length; i++) {
            copy[i] = colorPairs[i].clone();
        }
        return copy;
    }

    public static int[] getPair(int index) {
        // Indices are 1-based: 1 gives the first pair {0xFFFF512F, 0xFFDD2476} and 30 gives the
        // last; 0, negatives and 31 or more give null.
        if (index <= 0 || index > colorPairs.length) {
            return null;
        }
        return colorPairs[index - 1].clone();
    }

    // Perceived brightness with BT.601 weights
    public static boolean isLightColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Example: pure red gives 255*299/1000 = 76.2, so it is not light; white gives 255, so it
        // is light.
        return (r * 299 + g * 587 + b * 114) / 1000.0 > 128;
    }

    public static boolean isLightPair(int c1, int c2) {
        double l1 = luminance(c1);
        double l2 = luminance(c2);
        double avg = (l1 + l2) / 2;
        // Example: the first pair gives 129.15 and 100.66, which average about 114.9, so the pair
        // counts as dark even though its start color alone is light.
        return avg > 128;
    }

    private static double luminance(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000.0;
    }

    public static GradientDrawable createGradient(int startColor, int endColor) {
        GradientDrawable g = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{startColor, endColor}
        );
        g.setShape(GradientDrawable.RECTANGLE);
        return g;
    }
}
