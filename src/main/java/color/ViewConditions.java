package color;

/**
 * CAM16 viewing conditions: the values that the colour appearance model derives from the white
 * point, the adapting luminance, the background and the surround.
 */
public final class ViewConditions {

    /**
     * The standard sRGB set: D65 white, an adapting luminance of 200/pi times a mid-grey (L* 50)
     * background's luminance, that background, and an average surround (F 1.0, c 0.69, Nc 1.0).
     */
    public static final ViewConditions DEFAULT = new ViewConditions(ColorMath.WHITE_POINT_D65,
            (float) (200.0 / Math.PI * ColorMath.yFromLstar(50.0f) / 100.0), 50.0f, 1.0f, 0.69f, 1.0f);

    public final float n;
    public final float aw;
    public final float nbb;
    public final float ncb;
    public final float c;
    public final float nc;
    public final float[] rgbD;
    public final float fl;
    public final float flRoot;
    public final float z;

    public ViewConditions(float[] whitePoint, float adaptingLuminance, float backgroundLstar, float f, float c, float nc) {
        this.c = c;
        this.nc = nc;
        float[] rgbW = CamColor.multiply(CamColor.XYZ_TO_CAM16RGB, whitePoint);
        // Degree of adaptation.
        float d = f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
        d = Math.max(0.0f, Math.min(1.0f, d));
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        flRoot = (float) Math.pow(fl, 0.25);
        n = ColorMath.yFromLstar(backgroundLstar) / whitePoint[1];
        z = 1.48f + (float) Math.sqrt(n);
        nbb = 0.725f / (float) Math.pow(n, 0.2);
        ncb = nbb;
        rgbD = new float[3];
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            rgbD[i] = d * (100.0f / rgbW[i]) + 1.0f - d;
            rgbA[i] = CamColor.compressed(rgbD[i] * rgbW[i], fl);
        }
        aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
    }

}
