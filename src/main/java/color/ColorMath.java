package color;

/**
 * sRGB, CIE XYZ and CIE L* conversions. Linear RGB and XYZ use a 0..100 scale; white is D65.
 */
public abstract class ColorMath {

    /**
     * Linear sRGB to XYZ; rows X, Y, Z. The Y row gives relative luminance.
     */
    public static final float[][] SRGB_TO_XYZ = {
            {0.41233895f, 0.35762064f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.95034478f}
    };

    public static final float[][] XYZ_TO_SRGB = {
            {3.2413774792f, -1.5376652403f, -0.4988536685f},
            {-0.9691452513f, 1.8758853451f, 0.0415658562f},
            {0.0556209369f, -0.2039552456f, 1.0571799111f}
    };

    /**
     * The D65 white point: the row sums of SRGB_TO_XYZ times 100.
     */
    public static final float[] WHITE_POINT_D65 = {95.047f, 100.0f, 108.883f};

    /**
     * An sRGB channel (0..255) to linear RGB (0..100).
     */
    public static float linearized(int rgbComponent) {
        float normalized = rgbComponent / 255.0f;
        if (normalized <= 0.04045f) {
            return normalized / 12.92f * 100.0f;
        }
        return (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4f) * 100.0f;
    }

    /**
     * Linear RGB (0..100) to an sRGB channel, rounded and clamped to 0..255.
     */
    public static int delinearized(float rgbComponent) {
        float normalized = rgbComponent / 100.0f;
        float delinearized = normalized <= 0.0031308f
                ? normalized * 12.92f
                : 1.055f * (float) Math.pow(normalized, 1.0 / 2.4) - 0.055f;
        return Math.max(0, Math.min(255, Math.round(delinearized * 255.0f)));
    }

    /**
     * CIE L* (0..100) to relative luminance Y (0..100): cubic above L* 8, linear below.
     */
    public static float yFromLstar(float lstar) {
        if (lstar > 8.0f) {
            return (float) Math.pow((lstar + 16.0) / 116.0, 3.0) * 100.0f;
        }
        return lstar / 903.2963f * 100.0f;
    }

    /**
     * The opaque grey of that L*.
     */
    public static int argbFromLstar(float lstar) {
        // A grey has equal linear channels, each equal to its Y.
        return 0xFF000000 | delinearized(yFromLstar(lstar)) * 0x010101;
    }

    public static int argbFromXyz(float x, float y, float z) {
        int argb = 0xFF000000;
        for (int i = 0; i < 3; i++) {
            float[] row = XYZ_TO_SRGB[i];
            argb |= delinearized(row[0] * x + row[1] * y + row[2] * z) << (16 - 8 * i);
        }
        return argb;
    }

}
