/*
 * Builds three small activities on their own, with no server. OpinionActivity must stay open when
 * send is tapped and close on its back button, and DiscussList only has to start. ShowImage must
 * load a PNG from the ImgPath extra, show it no wider than the screen width set on the app, and
 * close on the back key.
 */
package com.dravovio.rtxpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.RtxApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens with little of their own: feedback, the discussion list and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Holds the PNG written for ShowImage; JUnit deletes the folder after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void opinionGoesBackOnlyByItsBackButtonAndDiscussListOpens() {
		OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
		// Tapping send must not close the screen; only opinion_back does.
		opinion.findViewById(R.id.opinion_send).performClick();
		assertFalse(opinion.isFinishing());
		opinion.findViewById(R.id.opinion_back).performClick();
		assertTrue(opinion.isFinishing());

		DiscussList discuss = Robolectric.buildActivity(DiscussList.class).setup().get();
		assertFalse(discuss.isFinishing());
	}

	@Test
	public void showImageShowsTheGivenFileNoWiderThanTheScreenAndBackCloses() throws Exception {
		File png = tmp.newFile("p.png");
		FileOutputStream out = new FileOutputStream(png);
		// With the screen set to 480 px, this 600x300 image must come out at 300x150. That is half
		// size with its 2:1 shape kept, and no wider than 480.
		Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		((RtxApplication) RuntimeEnvironment.getApplication()).setScreenPixels(480);

		ShowImage show = Robolectric.buildActivity(ShowImage.class,
				new Intent().putExtra("ImgPath", png.getPath())).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.iv)).getDrawable()).getBitmap();
		assertEquals(300, shown.getWidth());
		assertEquals(150, shown.getHeight());
		// A back key down event alone is enough to finish the viewer.
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(show.isFinishing());
	}
}
