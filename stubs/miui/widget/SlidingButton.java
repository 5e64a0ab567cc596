// Stand-in for the host system's miui.widget.SlidingButton, its on/off switch: a plain CheckBox.
package miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SlidingButton extends CheckBox {

    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
