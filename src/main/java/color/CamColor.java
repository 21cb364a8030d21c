/*
 * Converts between packed ARGB colours and CAM16 appearance values. fromColor linearises the sRGB
 * channels and maps them through XYZ into cone responses. It adapts and compresses these under the
 * default viewing conditions and derives hue, lightness J and chroma. fromJch then adds the
 * CAM16-UCS coordinates. toColor runs the model backwards under the given conditions and ends in
 * ColorMath.argbFromXyz, which clamps each channel. ViewConditions also uses compressed and
 * multiply.
 */
package color;

import android.graphics.Color;

/**
 * A colour in CAM16: hue h (degrees), chroma C and lightness J, with its CAM16-UCS coordinates
 * J*, a*, b*. Colours are read and made under ViewConditions.DEFAULT unless given.
 */
public final class CamColor {

    /**
     * XYZ to the CAM16 cone responses (M16), and back.
     */
    public static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };

    /**
     * Inverse of XYZ_TO_CAM16RGB; toColor uses it to go from cone responses back to XYZ.
     */
    public static final float[][] CAM16RGB_TO_XYZ = {
            {1.8620678551f, -1.0112546305f, 0.1491867754f},
            {0.3875265432f, 0.6214474419f, -0.0089739852f},
            {-0.0158414988f, -0.0341229380f, 1.0499644369f}
    };

    public final float hue;
    public final float chroma;
    public final float lightness;
    /**
     * Only fromJch fills jStar, aStar and bStar; toColor reads just hue, chroma and lightness.
     */
    public final float jStar;
    public final float aStar;
    public final float bStar;

    public CamColor(float hue, float chroma, float lightness, float jStar, float aStar, float bStar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.jStar = jStar;
        this.aStar = aStar;
        this.bStar = bStar;
    }

    public static CamColor fromColor(int argb) {
        ViewConditions vc = ViewConditions.DEFAULT;
        float[] linear = {
                ColorMath.linearized(Color.red(argb)),
                ColorMath.linearized(Color.green(argb)),
                ColorMath.linearized(Color.blue(argb))
        };
        float[] rgbC = multiply(XYZ_TO_CAM16RGB, multiply(ColorMath.SRGB_TO_XYZ, linear));
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            // Chromatic adaptation, then the post-adaptation non-linear compression.
            rgbA[i] = compressed(vc.rgbD[i] * rgbC[i], vc.fl);
        }
        // These are the opponent red-green and yellow-blue components a and b, a weighted sum u
        // used for chroma, and the achromatic signal p2 used for lightness.
        float a = (11.0f * rgbA[0] - 12.0f * rgbA[1] + rgbA[2]) / 11.0f;
        float b = (rgbA[0] + rgbA[1] - 2.0f * rgbA[2]) / 9.0f;
        float u = (20.0f * rgbA[0] + 20.0f * rgbA[1] + 21.0f * rgbA[2]) / 20.0f;
        float p2 = (40.0f * rgbA[0] + 20.0f * rgbA[1] + rgbA[2]) / 20.0f;
        // atan2 gives -180..180 degrees, so negatives shift into 0..360; for example -30 becomes
        // 330.
        float hue = (float) Math.toDegrees(Math.atan2(b, a));
        if (hue < 0.0f) {
            hue += 360.0f;
        }
        // J is 100 times the achromatic response relative to the white's aw, raised to c*z. A
        // colour whose p2*nbb equals aw gets J = 100.
        float j = 100.0f * (float) Math.pow(p2 * vc.nbb / vc.aw, vc.c * vc.z);
        float t = 50000.0f / 13.0f * eccentricity(hue) * vc.nc * vc.ncb * (float) Math.hypot(a, b) / (u + 0.305f);
        float alpha = (float) (Math.pow(t, 0.9) * Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73));
        // fromJch derives colourfulness from chroma with DEFAULT's flRoot, the same conditions
        // fromColor used.
        return fromJch(j, alpha * (float) Math.sqrt(j / 100.0), hue);
    }

    public static CamColor fromJch(float j, float c, float h) {
        float m = c * ViewConditions.DEFAULT.flRoot;
        // Maps J onto the UCS lightness scale: J = 100 gives 1.7*100/1.7 = 100, and J = 0 gives 0.
        float jStar = (1.0f + 100.0f * 0.007f) * j / (1.0f + 0.007f * j);
        float mStar = (float) (Math.log1p(0.0228 * m) / 0.0228);
        double hRad = Math.toRadians(h);
        return new CamColor(h, c, j, jStar, mStar * (float) Math.cos(hRad), mStar * (float) Math.sin(hRad));
    }

    public int toColor(ViewConditions vc) {
        // Lightness 0 would divide by sqrt(0), so black and zero chroma both take alpha 0.
        float alpha = (chroma == 0.0f || lightness == 0.0f) ? 0.0f : chroma / (float) Math.sqrt(lightness / 100.0);
        float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73), 1.0 / 0.9);
        double hRad = Math.toRadians(hue);
        float hSin = (float) Math.sin(hRad);
        float hCos = (float) Math.cos(hRad);
        float p1 = eccentricity(hue) * 50000.0f / 13.0f * vc.nc * vc.ncb;
        float p2 = vc.aw * (float) Math.pow(lightness / 100.0, 1.0 / vc.c / vc.z) / vc.nbb;
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        float[] rgbA = {
                (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f,
                (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f,
                (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f
        };
        float[] rgbF = new float[3];
        for (int i = 0; i < 3; i++) {
            // Undoes the compression and the chromatic adaptation.
            float base = Math.max(0.0f, 27.13f * Math.abs(rgbA[i]) / (400.0f - Math.abs(rgbA[i])));
            rgbF[i] = Math.signum(rgbA[i]) * 100.0f / vc.fl * (float) Math.pow(base, 1.0 / 0.42) / vc.rgbD[i];
        }
        float[] xyz = multiply(CAM16RGB_TO_XYZ, rgbF);
        return ColorMath.argbFromXyz(xyz[0], xyz[1], xyz[2]);
    }

    /**
     * The post-adaptation non-linear compression of an adapted cone response.
     */
    static float compressed(float adapted, float fl) {
        // abs and signum keep negative responses symmetric about zero, since pow of a negative
        // base with exponent 0.42 gives NaN.
        float factor = (float) Math.pow(fl * Math.abs(adapted) / 100.0, 0.42);
        return Math.signum(adapted) * 400.0f * factor / (factor + 27.13f);
    }

    /**
     * The eccentricity factor e_t of a hue in degrees.
     */
    static float eccentricity(float hue) {
        // Adds 2 radians to the hue before the cosine, so e_t ranges over 0.25*(3.8±1), that is
        // 0.7 to 1.2.
        return 0.25f * ((float) Math.cos(Math.toRadians(hue) + 2.0) + 3.8f);
    }

    static float[] multiply(float[][] matrix, float[] vector) {
        float[] result = new float[3];
        for (int i = 0; i < 3; i++) {
            result[i] = matrix[i][0] * vector[0] + matrix[i][1] * vector[1] + matrix[i][2] * vector[2];
        }
        return result;
    }

}
