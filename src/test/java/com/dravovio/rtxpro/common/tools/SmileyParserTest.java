package com.dravovio.rtxpro.common.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Faces: the face table of res/raw, and a face code in a text shown as an image. */
@RunWith(RobolectricTestRunner.class)
public class SmileyParserTest {

	@Test
	public void faceTableFromRawAndFaceCodesBecomeImages() {
		Context context = RuntimeEnvironment.getApplication();
		SmileyParser.initSmileyMap(context);
		// The raw face table holds 8 faces, "<微笑>" first and "<赞>" last.
		assertEquals(8, SmileyParser.smileyMap.size());
		assertEquals("0.gif", SmileyParser.smileyMap.get("<微笑>"));
		assertEquals("7.gif", SmileyParser.smileyMap.get("<赞>"));
		// init comes after initSmileyMap, since replace below needs both.
		SmileyParser.init();

		// "<笑>" is not in the table and stays plain text. The single span covers indexes 1 to 5,
		// the four characters of "<微笑>".
		Spanned text = (Spanned) SmileyParser.replace(context, "好<微笑>呀<笑>", 480);
		assertEquals("好<微笑>呀<笑>", text.toString());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1, text.getSpanStart(spans[0]));
		assertEquals(5, text.getSpanEnd(spans[0]));

		// no faces loaded: texts are shown as they are
		SmileyParser.smileyMap = new HashMap<String, String>();
		SmileyParser.mPattern = null;
		assertEquals("好<微笑>", SmileyParser.replace(context, "好<微笑>", 480).toString());
		// Both are static and outlive this test. Nulling them keeps later callers from seeing the
		// empty table.
		SmileyParser.smileyMap = null; // loaded again by the next caller
		SmileyParser.mPattern = null;
	}
}
