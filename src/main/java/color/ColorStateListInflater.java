/*
 * Builds a ColorStateList from a <selector> XML resource by reading each direct <item> child into
 * a state spec and a color. inflate moves to the root tag and hands off to createFromXmlInner.
 * That method walks the items and resolves each color, following a referenced nested selector to
 * its default color. It then applies an optional alpha multiplier and an optional L* target, and
 * collects the results in growable parallel arrays. An L* target runs a nested binary search over
 * chroma and tone using CamColor and ColorMath. All calls share one TypedValue per thread,
 * including recursive calls.
 */
package color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import com.printflow.app.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import res.StyleableArrays;

public abstract class ColorStateListInflater {
    /**
     * One TypedValue per thread, created on first need and reused for every later resource lookup
     * on that thread, so a recursive inflate overwrites the same object.
     */
    public static final ThreadLocal<TypedValue> TYPED_VALUE_CACHE = new ThreadLocal<>();

    /**
     * Events before the first start tag, such as the document start or whitespace, are skipped,
     * and a document with no start tag throws. The parser is left on the root tag for
     * createFromXmlInner.
     */
    public static ColorStateList inflate(Resources resources, final XmlResourceParser parser, final Resources.Theme theme) throws IOException, XmlPullParserException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        while (true) {
            final int type = parser.next();
            if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    return createFromXmlInner(resources, parser, attrs, theme);
                }
                throw new XmlPullParserException("No start tag found");
            }
        }
    }

    public static ColorStateList createFromXmlInner(final Resources r, final XmlResourceParser parser, final AttributeSet attrs, final Resources.Theme theme) throws IOException, XmlPullParserException {
        final String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Items are the tags one level below the selector. Deeper tags are skipped, and an END_TAG
        // shallower than this level is the selector's own close, which ends the loop.
        final int innerDepth = parser.getDepth() + 1;
        // The parallel arrays start with room for 20 items and are trimmed to listSize at the end.
        int listStateSize = 20;
        int[][] stateSpecList = new int[listStateSize][];
        int[] colorList = new int[listStateSize];
        int listSize = 0;
        while (true) {
            final int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            final int depth = parser.getDepth();
            if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                break;
            }
            if (type != XmlPullParser.START_TAG || depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }
            int idx = 0;
            final TypedArray a;
            // Without a theme, plain Resources reads the attributes and theme references cannot
            // resolve; with a theme, the theme resolves them.
            if (theme == null) {
                a = r.obtainAttributes(attrs, StyleableArrays.COLOR_STATE_LIST_ITEM);
            } else {
                a = theme.obtainStyledAttributes(attrs, StyleableArrays.COLOR_STATE_LIST_ITEM, 0, 0);
            }
            int baseColor;
            // Index 0 holds the color, and a resource id here may point at a plain color or at
            // another color state list file.
            final int baseColorColorStateListId = a.getResourceId(idx, -1);
            if (baseColorColorStateListId != -1) {
                final TypedValue value = TYPED_VALUE_CACHE.get();
                final TypedValue value2 = (value != null) ? value : new TypedValue();
                if (value == null) {
                    TYPED_VALUE_CACHE.set(value2);
                }
                r.getValue(baseColorColorStateListId, value2, true);
                // A plain color value is read directly; anything else may be a nested color state list
                if (value2.type < TypedValue.TYPE_FIRST_COLOR_INT || value2.type > TypedValue.TYPE_LAST_COLOR_INT) {
                    // value2.type is read before the recursive inflate, which may overwrite the
                    // same cached TypedValue. The nested list gives only its default color. If
                    // opening or parsing it throws anything, getColor is used with magenta as the
                    // default.
                    try (final XmlResourceParser parser2 = r.getXml(baseColorColorStateListId)) {
                        final ColorStateList delegate = inflate(r, parser2, theme);
                        baseColor = delegate.getDefaultColor();
                    } catch (Exception e) {
                        baseColor = a.getColor(idx, Color.MAGENTA);
                    }
                } else {
                    baseColor = a.getColor(idx, Color.MAGENTA);
                }
            } else {
                baseColor = a.getColor(idx, Color.MAGENTA);
            }
            float baseAlpha = 1.0f;
            // The alpha multiplier comes from index 1 first, then index 3; with neither, 1.0
            // leaves alpha unchanged.
            if (a.hasValue(1)) {
                baseAlpha = a.getFloat(1, 1.0f);
            } else if (a.hasValue(3)) {
                baseAlpha = a.getFloat(3, 1.0f);
            }
            final float lStar;
            // L* is read from index 2 only on Android 12 (S) and later, otherwise from index 4;
            // the -1 default marks no request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && a.hasValue(2)) {
                lStar = a.getFloat(2, -1.0f);
            } else {
                lStar = a.getFloat(4, -1.0f);
            }
            // Recycled only after all five indices are read, since a recycled TypedArray must not
            // be used again.
            a.recycle();
            // Every other attribute on the item becomes a state: its resource id if true, the
            // negated id if false. For example, state_pressed="true" state_enabled="false" gives
            // {pressed, -enabled}. Color, alpha and lStar are left out, and an item with nothing
            // left gets an empty spec.
            int numAttrs = attrs.getAttributeCount();
            int[] stateSpec = new int[numAttrs];
            idx = 0;
            for (int i = 0; i < numAttrs; ++i) {
                final int stateResId = attrs.getAttributeNameResource(i);
                if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha && stateResId != R.attr.alpha && stateResId != R.attr.lStar) {
                    stateSpec[idx++] = attrs.getAttributeBooleanValue(i, false) ? stateResId : (-stateResId);
                }
            }
            // Shrinks the array to the idx states actually written.
            stateSpec = StateSet.trimStateSet(stateSpec, idx);
            // Only an L* from 0 to 100 inclusive counts, so the -1 default is rejected.
            final boolean hasLstarValue = lStar >= 0.0f && lStar <= 100.0f;
            if (Float.compare(baseAlpha, 1.0f) != 0 || hasLstarValue) {
                int alpha = Color.alpha(baseColor);
                if (baseAlpha != 1.0f) {
                    // Scales and rounds the existing alpha, clamped to 0..255: alpha 255 with
                    // baseAlpha 0.5 gives (int)(127.5 + 0.5) = 128.
                    alpha = Math.max(0, Math.min(255, (int) (alpha * baseAlpha + 0.5f)));
                }
                if (hasLstarValue) {

                    final CamColor baseCam = CamColor.fromColor(baseColor);

                    float chroma = baseCam.chroma;

                    // Colors with chroma under 1, and an L* that rounds to 0 or 100, skip the
                    // search and take ColorMath's color for that L* alone.
                    if (chroma < 1.0 || Math.round(lStar) <= 0.0 || Math.round(lStar) >= 100.0) {

                        baseColor = ColorMath.argbFromLstar(lStar);
                    } else {

                        CamColor answer = null;

                        float hue = baseCam.hue;
                        // Hue is clamped to 0..360 once and then reused for every candidate.
                        if (hue < 0.0f) {
                            hue = 0.0f;
                        } else {
                            hue = Math.min(360.0f, hue);
                        }

                        // Binary search over chroma; for each chroma a binary search over tone
                        // looks for a color with the requested L*
                        float low = 0.0f;
                        float high = chroma;
                        boolean firstLoop = true;

                        // Runs until the chroma range is under 0.4. With chroma 40, the first pass
                        // tests 40 and stops at once on a match; otherwise chroma becomes 20. A
                        // match at 20 is saved and sets low=20, so the next chroma is 30; no match
                        // sets high=20, so the next is 10. The highest matching chroma found is
                        // kept.
                        while (Math.abs(low - high) >= 0.4f) {
                            float bestDeltaE = 1_000f;
                            float bestLstarDelta = 1_000f;
                            float toneLow = 0.0f;
                            float toneHigh = 100.0f;
                            CamColor possibleAnswer = null;
                            // Tone runs from 0 to 100 and halves toward the side where the
                            // candidate's L* is below or above the target, stopping at a width of
                            // 0.01.
                            while (Math.abs(toneLow - toneHigh) > 0.01f) {
                                float mid = (toneHigh - toneLow) / 2.0f + toneLow;
                                int argb = CamColor.fromJch(mid, chroma, hue).toColor(ViewConditions.DEFAULT);
                                float red = ColorMath.linearized(Color.red(argb));
                                float green = ColorMath.linearized(Color.green(argb));
                                float blue = ColorMath.linearized(Color.blue(argb));
                                float[] yRow = ColorMath.SRGB_TO_XYZ[1];
                                // Y comes from linearized sRGB and the Y row of the sRGB-to-XYZ
                                // matrix, divided by 100. The branches below are the CIE L*
                                // formula, with its linear segment near black.
                                float y = (blue * yRow[2] + (green * yRow[1] + red * yRow[0])) / 100.0f;
                                float argbLstar;
                                if (y <= 0.008856452f) {
                                    argbLstar = y * 903.2963f;
                                } else {
                                    argbLstar = (float) Math.cbrt(y) * 116.0f - 16.0f;
                                }
                                float lstarDelta = Math.abs(lStar - argbLstar);
                                // A candidate within 0.2 of the target L* is rebuilt at the
                                // requested hue from its own lightness and chroma. It is kept when
                                // 1.41 times the J*a*b* distance raised to 0.63 is at most 1, and
                                // a later acceptable tone replaces an earlier one.
                                if (lstarDelta < 0.2f) {

                                    final CamColor inViewingConditions = CamColor.fromColor(argb);
                                    final CamColor viewed = CamColor.fromJch(inViewingConditions.lightness, inViewingConditions.chroma, hue);
                                    final float jDelta = inViewingConditions.jStar - viewed.jStar;
                                    final float aDelta = inViewingConditions.aStar - viewed.aStar;
                                    final float bDelta = inViewingConditions.bStar - viewed.bStar;
                                    final float deltaE = (float) (Math.pow(Math.sqrt(bDelta * bDelta + (aDelta * aDelta + jDelta * jDelta)), 0.63) * 1.41);
                                    if (deltaE <= 1.0f) {
                                        bestDeltaE = deltaE;
                                        possibleAnswer = inViewingConditions;
                                        bestLstarDelta = lstarDelta;
                                    }
                                }
                                // Leaves early only when both L* and the difference are exactly
                                // zero.
                                if (bestLstarDelta == 0.0f && bestDeltaE == 0.0f) {
                                    break;
                                }
                                if (argbLstar < lStar) {
                                    toneLow = mid;
                                } else {
                                    toneHigh = mid;
                                }
                            }
                            // possibleAnswer is null when no tone at this chroma was close enough
                            // in both L* and difference.
                            if (firstLoop) {
                                if (possibleAnswer != null) {
                                    answer = possibleAnswer;
                                    break;
                                }
                                chroma = (high - low) / 2.0f + low;
                                firstLoop = false;
                            } else {
                                if (possibleAnswer == null) {
                                    high = chroma;
                                } else {
                                    answer = possibleAnswer;
                                    low = chroma;
                                }
                                chroma = (high - low) / 2.0f + low;
                            }
                        }

                        // If no chroma matched, the color falls back to ColorMath's color for the
                        // L* alone.
                        if (answer != null) {
                            baseColor = answer.toColor(ViewConditions.DEFAULT);
                        } else {
                            baseColor = ColorMath.argbFromLstar(lStar);
                        }
                    }
                }
                // Keeps the new RGB and puts back the alpha computed from the original color, so
                // an L* change never alters opacity.
                baseColor = baseColor & 0xFFFFFF | (alpha << 24);
            }

            // Grows to 8 while listSize is 4 or less, otherwise doubles. With 20 starting slots,
            // the 21st item grows the array to 40.
            if (listSize + 1 > colorList.length) {
                final int listNewCapacity = listSize <= 4 ? 8 : listSize * 2;
                final int[] oldList = colorList;
                colorList = new int[listNewCapacity];
                System.arraycopy(oldList, 0, colorList, 0, listSize);
            }

            colorList[listSize] = baseColor;

            // The state array grows by the same rule, so both arrays stay at least listSize + 1
            // long.
            if (listSize + 1 > stateSpecList.length) {
                final int stateNewCapacity = listSize <= 4 ? 8 : listSize * 2;
                final int[][] oldState = stateSpecList;
                stateSpecList = new int[stateNewCapacity][];
                System.arraycopy(oldState, 0, stateSpecList, 0, listSize);
            }

            stateSpecList[listSize] = stateSpec;
            listSize++;
        }

        // Copies into exact-length arrays and keeps XML order, because ColorStateList uses the
        // first spec that matches a state.
        final int[] colors = new int[listSize];
        final int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
        return new ColorStateList(stateSpecs, colors);
    }

}
