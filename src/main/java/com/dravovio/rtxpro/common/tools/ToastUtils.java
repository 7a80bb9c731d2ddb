/*
 * Shows short on-screen messages in two ways. Most methods pass the text to the shared DrawerToast
 * returned by getInstance, differing only in what they set on it before show is called. The
 * animated variant builds an entry AnimationSet and an exit AnimationSet and hands both to
 * DrawerToast. show instead builds a standard Android Toast from the mytoast layout.
 */
package com.dravovio.rtxpro.common.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.ui.myview.DrawerToast;

public class ToastUtils {
	public static void showDefaultToast(Context context, String msg ){
		DrawerToast.getInstance(context).show(msg);
	}
	
	public static void showDefaultToastWithTime(Context context ,String msg ,long time){
		DrawerToast.getInstance(context).show(msg, time);
	}
	public static void showAnimToast(Context context,String msg ){
		DrawerToast toast = DrawerToast.getInstance(context);
		
		// 设置进入动画
		RotateAnimation rAnim = new RotateAnimation(0, 720,
				   Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		rAnim.setDuration(500);
		rAnim.setFillAfter(true);
		
		ScaleAnimation sAnim = new ScaleAnimation(0f, 1f,
				0f, 1f, 
				  Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		sAnim.setDuration(500);
		sAnim.setFillAfter(true);
		AlphaAnimation aAnim = new AlphaAnimation(0,1);
		aAnim.setDuration(500);
		aAnim.setFillAfter(true);
		
		// Passing false lets each child keep its own interpolator. All three children start
		// together and run for 500 ms, so the text spins two full turns about its centre while it
		// grows from nothing and fades in.
		AnimationSet startAnim = new AnimationSet(false);
		startAnim.addAnimation(rAnim);
		startAnim.addAnimation(aAnim);
		startAnim.addAnimation(sAnim);
		
		// 设置退出动画
		TranslateAnimation animTrans = 
				new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0,
				   Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.0f);
		
		// A Y delta of 1.0 relative to self moves the view down by its own height. Over the same
		// 500 ms, the paired fade takes it from opaque to invisible.
		animTrans.setDuration(500);
		animTrans.setFillAfter(true);
		AlphaAnimation aAnim1 = new AlphaAnimation(1,0);
		aAnim1.setDuration(500);
		aAnim1.setFillAfter(true);
		AnimationSet endAnim = new AnimationSet(false);
		endAnim.addAnimation(animTrans);
		endAnim.addAnimation(aAnim1);
        
        toast.show(msg, null,startAnim, endAnim);
		
	}
	public static void showBackgroundToast(Context context,String msg ,int resid, int color){
		DrawerToast toast = DrawerToast.getInstance(context);
		// Both values are set on the instance from getInstance before show, so they are already in
		// place when this message appears.
		toast.setDefaultBackgroundResource(resid);
        toast.setDefaultTextColor(color);
        toast.show(msg);
	}
	
	public static void show(Context context,String msg){
		// Unlike the methods above, each call makes a new Toast with a freshly inflated mytoast
		// view, and the text goes into tv_toast_msg.
		Toast toast = new Toast(context);	
		View view = View.inflate(context,R.layout.mytoast, null);
		TextView tv_toast_msg = (TextView)view.findViewById(R.id.tv_toast_msg);
		tv_toast_msg.setText(msg);
		toast.setView(view);
		toast.setDuration(1000);
		toast.show();
	}

}
