/*
 * Robolectric tests for ColorStateListInflater that inflate colour resources and check the colours
 * picked for given state sets. They cover item order and alpha precedence, L* retoning that keeps
 * hue and alpha, and the rejection of a wrong root or of a parser with no start tag left. Expected
 * L* values come from the lstar helper, not ColorMath.
 */
package color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.R.attr;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import com.printflow.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListInflaterTest {

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    private ColorStateList inflate(int id) throws Exception {
        return ColorStateListInflater.inflate(resources, resources.getXml(id), null);
    }

    /** CIE L* of an sRGB colour, computed here apart from the app's colour math. */
    private static double lstar(int argb) {
        double y = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(argb), Color.green(argb), Color.blue(argb)};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            y += weights[i] * (c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        // Below the threshold 216/24389, L* is linear in Y (factor 24389/27, about 903.3); above
        // it, a cube root. For example Y = 0.18 gives 116*0.5646-16, about 49.5.
        return y <= 216.0 / 24389 ? y * 24389 / 27 : 116 * Math.cbrt(y) - 16;
    }

    @Test
    public void statesAlphaAndNestedColoursInOrder() throws Exception {
        ColorStateList list = inflate(R.color.test_states);
        // ColorStateList returns the first item whose states all match, so this checks that the
        // file's item order is kept.
        assertEquals(0xFF0000FF, list.getColorForState(new int[]{attr.state_pressed, attr.state_checked}, 0));
        // android:alpha wins over the app's alpha; 255 * 0.5 rounds to 128.
        assertEquals(0x8000FF00, list.getColorForState(new int[]{attr.state_checked}, 0));
        // state_checked="false" is stored negated, so it matches an unchecked state.
        assertEquals(0x4000FF00, list.getColorForState(new int[]{attr.state_enabled}, 0));
        // A nested colour state list gives its default colour.
        assertEquals(0xFF336699, list.getColorForState(new int[]{attr.state_enabled, attr.state_checked}, 0));
    }

    @Test
    public void lstarRetonesKeepingHueAndAlpha() throws Exception {
        ColorStateList list = inflate(R.color.test_lstar);

        int grey = list.getDefaultColor();
        assertEquals(30, lstar(grey), 0.5);

        int red = list.getColorForState(new int[]{attr.state_pressed}, 0);
        // Retoning keeps the alpha of 0x80 and changes only the colour channels.
        assertEquals(0x80, Color.alpha(red));
        assertEquals(40, lstar(red), 0.5);
        // Hue is compared in CAM16 with 2 degrees of slack, and in HSV within 5 degrees of red's
        // 0.
        assertEquals(CamColor.fromColor(0xFFFF0000).hue, CamColor.fromColor(red).hue, 2.0);
        float[] hsv = new float[3];
        Color.colorToHSV(red, hsv);
        assertEquals(0, hsv[0], 5.0);
    }

    @Test
    public void rejectsAnotherRootAndADocumentWithoutStartTag() throws Exception {
        assertThrows(XmlPullParserException.class, () -> inflate(R.xml.test_not_selector));

        // Reading the parser to END_DOCUMENT first leaves no start tag for inflate to find.
        XmlResourceParser ended = resources.getXml(R.color.test_nested);
        while (ended.next() != XmlPullParser.END_DOCUMENT) {
        }
        XmlPullParserException e = assertThrows(XmlPullParserException.class,
                () -> ColorStateListInflater.inflate(resources, ended, null));
        assertEquals("No start tag found", e.getMessage());
    }

}
