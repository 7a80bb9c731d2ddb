/*
 * Robolectric's paused main looper lets idleFor step virtual time, so the test can watch each
 * toast slide in, stay for its time, then slide out and be cancelled. It also checks that the
 * spinning toast carries a three-part animation set and that a new toast cancels the one showing.
 * Background and text colour set once apply to later default toasts as well, so the order of these
 * calls matters. The last check is the plain toast built from its own layout.
 */
package com.dravovio.rtxpro.common.tools;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** ToastUtils' toasts, shown through DrawerToast at the top of the window. */
@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {
	/**
	 * The application context that every toast in this test is shown with.
	 */
	Context c = RuntimeEnvironment.getApplication();
	/**
	 * idleFor on this shadow advances the virtual clock and runs the delayed posts that fall due,
	 * with no real waiting.
	 */
	ShadowLooper main = shadowOf(getMainLooper());

	@Test
	public void toastsSlideInStayTheirTimeSlideOutAndTakeTheSetColours() throws Exception {
		ToastUtils.showDefaultToast(c, "已保存");
		Toast t = ShadowToast.getLatestToast();
		assertEquals("已保存", Host.text(t));
		assertEquals(Gravity.TOP | Gravity.FILL_HORIZONTAL, t.getGravity());
		TextView view = (TextView) t.getView();
		Animation in = view.getAnimation();
		assertTrue(in instanceof TranslateAnimation);
		// At 1990 ms, just short of the default 2 s, the slide-in animation is still attached and
		// the toast is not yet cancelled.
		main.idleFor(Duration.ofMillis(1990));
		assertSame(in, view.getAnimation());
		assertFalse(shadowOf(t).isCancelled());
		main.idleFor(Duration.ofMillis(400)); // after 2 s it slides out, then goes
		// A different animation object on the view means the slide-out has started; by 2390 ms the
		// toast has also been cancelled.
		assertNotSame(in, view.getAnimation());
		assertTrue(shadowOf(t).isCancelled());

		// With a 5000 ms time, the same two checks move to 4990 ms and 5390 ms.
		ToastUtils.showDefaultToastWithTime(c, "久", 5000);
		t = ShadowToast.getLatestToast();
		main.idleFor(Duration.ofMillis(4990));
		assertFalse(shadowOf(t).isCancelled());
		main.idleFor(Duration.ofMillis(400));
		assertTrue(shadowOf(t).isCancelled());

		ToastUtils.showAnimToast(c, "转");
		Toast spun = ShadowToast.getLatestToast();
		assertEquals("转", Host.text(spun));
		// The spinning toast's animation is a set of three animations.
		assertEquals(3, ((AnimationSet) spun.getView().getAnimation()).getAnimations().size());

		// a new one replaces the one showing; background and text colour stay for the next ones
		ToastUtils.showBackgroundToast(c, "红", R.drawable.ck_no, Color.RED);
		// Showing the background toast cancels the spinning one still on screen.
		assertTrue(shadowOf(spun).isCancelled());
		ToastUtils.showDefaultToast(c, "仍红");
		view = (TextView) ShadowToast.getLatestToast().getView();
		assertEquals("仍红", view.getText().toString());
		// No colour was passed for this toast, yet the red from the previous call remains.
		assertEquals(Color.RED, view.getCurrentTextColor());
		// getCreatedFromResId ties the background drawable back to the resource it was inflated
		// from.
		assertEquals(R.drawable.ck_no, shadowOf(view.getBackground()).getCreatedFromResId());

		ToastUtils.show(c, "普通"); // the plain one, from the mytoast layout
		// This toast's text sits in tv_toast_msg inside the inflated layout rather than in the
		// toast's root view.
		assertEquals("普通", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText()
				.toString());
	}
}
