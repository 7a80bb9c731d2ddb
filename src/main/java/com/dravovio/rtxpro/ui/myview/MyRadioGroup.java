/*
 * Bottom tab bar built on RadioGroup. The XML constructor inflates main_radiogroup into the group
 * itself before init, so findId can find the three buttons. The context-only constructor does not
 * inflate, so those fields are set only if the group already holds children with those ids. init
 * also gets the application object and decodes title_bg.
 */
package com.dravovio.rtxpro.ui.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.RtxApplication;

/**
 * 主面板下端tab切换栏 RadioGroup
 */
public class MyRadioGroup extends RadioGroup {
	Button button1, button2, button4;

	private RtxApplication application;
	private Context context;
	private Bitmap bitmap;

	public MyRadioGroup(Context context) {
		super(context);

		// context must be assigned before init, which reads it.
		this.context = context;
		init();
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		// attachToRoot is true, so the layout's children become children of this group.
		LayoutInflater.from(context).inflate(R.layout.main_radiogroup, this, true);
		init();
	}

	private void init() {
		// The app's Application class must be RtxApplication, or this cast throws.
		application = (RtxApplication) context.getApplicationContext();
		findId();
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.title_bg);
	}

	private void findId() {
		button1 = (Button) findViewById(R.id.radio_button1);
		button2 = (Button) findViewById(R.id.radio_button2);
		button4 = (Button) findViewById(R.id.radio_button4);
	}
}
