/*
 * Dialog that dismisses itself after a short touch. Dialog.onTouchEvent receives only touches that
 * no view in the window handled, such as taps outside the content.
 */
package com.dravovio.rtxpro.ui.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final boolean mIsLongPressed = isLongPressed(event.getDownTime(),
				event.getEventTime(), 500);
		// decided when the press ends: on its down event no time has passed yet
		if (event.getAction() == MotionEvent.ACTION_UP && !mIsLongPressed) {
			// The event still goes to the superclass after dismissal.
			dismiss();
		}
		return super.onTouchEvent(event);
	}

	private boolean isLongPressed(long lastDownTime, long thisEventTime,
			long longPressTime) {
		// Example: down at 1000 ms and up at 1400 ms gives 400, which is below 500, so this
		// returns false and the dialog is dismissed.
		long intervalTime = thisEventTime - lastDownTime;
		if (intervalTime >= longPressTime) {
			return true;
		}
		return false;
	}
}
