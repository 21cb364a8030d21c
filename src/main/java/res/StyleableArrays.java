package res;

import com.printflow.app.R;

public abstract class StyleableArrays {

    /**
     * The attributes of a colour state list item, in ascending id order: android:color,
     * android:alpha, android:lStar, then the app's alpha and lStar.
     */
    public static final int[] COLOR_STATE_LIST_ITEM = {
            android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.alpha, R.attr.lStar
    };

}
