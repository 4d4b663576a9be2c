package altetix.morotto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used by the layouts for their texts; it adds nothing to TextView.
 */
public class TextViewPlus extends TextView {

	/**
	 * The two-argument constructor is the one layout inflation calls.
	 */
	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
