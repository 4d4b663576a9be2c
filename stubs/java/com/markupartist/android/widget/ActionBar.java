// Stand-in for the android-actionbar widget's ActionBar (not served): a plain view written from this
// app's callers (setTitle, addAction, setHomeLogo, setHomeAction, Action, IntentAction).
package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal bar builds a home button, hidden until setHomeLogo or setHomeAction shows it, a
 * title that takes the spare width, and a row of action buttons. Each Action's drawable becomes a
 * button's image, and a click runs its performAction; IntentAction starts its intent from the
 * context it was given.
 */
public class ActionBar extends LinearLayout {

	/** Something the bar shows as a button and runs when it is clicked. */
	public interface Action {
		int getDrawable();
		void performAction(View view);
	}

	/** Starts its intent when clicked. */
	public static class IntentAction implements Action {
		private final Context context;
		private final Intent intent;
		private final int drawable;

		public IntentAction(Context context, Intent intent, int drawable) {
			this.context = context;
			this.intent = intent;
			this.drawable = drawable;
		}

		public int getDrawable() {
			return drawable;
		}

		public void performAction(View view) {
			context.startActivity(intent);
		}
	}

	private final ImageButton home;
	private final TextView title;
	private final LinearLayout actions;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));

		home = new ImageButton(context);
		home.setVisibility(GONE);
		addView(home, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setPadding(12, 0, 12, 0);
		addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		actions = new LinearLayout(context);
		addView(actions, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setHomeLogo(int drawable) {
		home.setImageResource(drawable);
		home.setVisibility(VISIBLE);
	}

	public void setHomeAction(final Action action) {
		home.setImageResource(action.getDrawable());
		home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		home.setVisibility(VISIBLE);
	}

	public void addAction(final Action action) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(action.getDrawable());
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		actions.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	// For tests: what the bar shows.

	public CharSequence getTitle() {
		return title.getText();
	}

	public View getHomeButton() {
		return home;
	}

	public int getActionCount() {
		return actions.getChildCount();
	}

	public View getActionButton(int index) {
		return actions.getChildAt(index);
	}
}
