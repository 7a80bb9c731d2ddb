/*
 * Turns emoticon shortcuts in text into inline images. The shortcut-to-file map is read from an
 * XML raw resource, and a regex of all shortcuts is built from it. replace and replaceWithGif load
 * the map and then the pattern on first use, and the map must exist before the pattern is built.
 * replace inserts scaled drawable resources, while replaceWithGif inserts animated GIF assets that
 * redraw a TextView. All state is static and shared by every caller.
 */
package com.dravovio.rtxpro.common.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.dravovio.rtxpro.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SmileyParser {
	/**
	 * Display density, set when the map is loaded.
	 */
	public static float density;
	public static Pattern mPattern;
	/**
	 * Shortcuts in document order, appended by each GetSmileyList call.
	 */
	public static List<String> keyList=new ArrayList<String>();
	public  static  HashMap<String, String> smileyMap;

	private SmileyParser() {
	}

	/**
	 * Must run after smileyMap is set, because buildPattern iterates it.
	 */
	public static void init() {
		mPattern = buildPattern();
	}

	/**
	 * Builds "(k1|k2|...)" from quoted keys and swaps the trailing '|' for ')'. An empty map
	 * gives "(?!)", which matches nothing.
	 */
	private static Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder();
		patternString.append('(');
		for (String s : smileyMap.keySet()) {
			// quote keeps characters such as '<' and '>' literal in the regex.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		if (smileyMap.isEmpty())
			return Pattern.compile("(?!)");
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}

	public static void initSmileyMap(Context context) {
		try {
			// An empty map is set first, so a failed read leaves an empty map rather than null,
			// and replace will not try to load it again.
			smileyMap = new HashMap<String, String>();
			InputStream input = context.getResources().openRawResource(R.raw.default_smiley);

			BufferedReader read = new BufferedReader(new InputStreamReader(input));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = read.readLine()) != null) {
				// Lines are joined with no separator.
				sb.append(line);

			}
			read.close();

			smileyMap = GetSmileyList(sb.toString());

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			density = dm.density;
		} catch (Exception ex) {

		}
	}

	public static HashMap<String, String> GetSmileyList(String xml) {
		HashMap<String, String> smileyMap = new HashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			Document document = builder.parse(is);

			Element root = document.getDocumentElement();
			// FACE elements are read from the children of the root's first child node, not from
			// the root itself.
			NodeList list = root.getChildNodes().item(0).getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node n = list.item(i);

				if (n.getNodeName().equals("FACE")) {
					// A shortcut attribute value x becomes the key <x>, and the text of the
					// element's first child is the mapped file name.
					String shortcut = n.getAttributes().getNamedItem("shortcut").getNodeValue();
					shortcut = "<" + shortcut + ">";
					String val = n.getChildNodes().item(0).getTextContent();
					keyList.add(shortcut);
					
					smileyMap.put(shortcut, val);

				}
			}

		} catch (Exception ex) {

		}
		return smileyMap;
	}

	public static CharSequence replace(Context mContext, CharSequence text,int screenPixels) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		if (smileyMap == null) {
			initSmileyMap(mContext);
		}

		if (mPattern == null) {
			init();
		}

		Matcher matcher = mPattern.matcher(text);

		while (matcher.find()) {

			// A failure on one match leaves that shortcut as plain text and moves on to the next
			// match.
			try {
				String fileName = smileyMap.get(matcher.group());
				
				// The drawable name is "face" plus the file name without its extension; for
				// example, 12.png gives face12.
				String sname="face"+fileName;
				
				int k = sname.lastIndexOf(".");
	    		if(k!=-1){
	    			sname=sname.substring(0,k);
	    		};
	    		
				// Resolves the drawable id by name and loads it through an android.resource URI.
				Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/"
						+ mContext.getResources().getIdentifier(sname, "drawable",
								mContext.getApplicationInfo().packageName));
	           
				
				ImageSpan im = new ImageSpan(mContext, uri);
	            BitmapDrawable bd = (BitmapDrawable) im.getDrawable();  
	            Bitmap bitmap = bd.getBitmap();
	            
	            ScreenTools st = ScreenTools.instance(mContext);
        		// The target size is 8% of screenPixels in dip. For example, 1000 gives 80 dip,
        		// which is then converted to pixels.
        		int px = st.dip2px((int)(screenPixels * 0.08F));

        		bitmap=ImageUtil.scaleBitmap(bitmap, px);
        		builder.setSpan(new ImageSpan(bitmap), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
			} 
		}

		return builder;
	}
	
	/**
	 * Reads the stream in 1024-byte chunks until the end, then closes both streams.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        while ((len = inStream.read(buffer)) != -1) {  
            outStream.write(buffer, 0, len);  
        }  
        byte[] data = outStream.toByteArray();  
        outStream.close();  
        inStream.close();  
          
        return data;  
          
    }
	
	public static Bitmap CharImage(Context mContext,Bitmap bitmap){
		ScreenTools st = ScreenTools.instance(mContext);  
		// Scales the bitmap to 100 dip.
		int px = st.dip2px(100);  
		return ImageUtil.scaleBitmap(bitmap, px);
	}
	
	
	public static CharSequence replaceWithGif(Context mContext, CharSequence text,TextView gifTextView) {

		 SpannableStringBuilder builder = new SpannableStringBuilder(text);
		 
		 
		if (smileyMap == null) {
			 initSmileyMap(mContext);
		 }
		  
		 
		if (mPattern == null) {
			 init();
		 }
		  		  
		 Matcher matcher = mPattern.matcher(text);

		 while (matcher.find()) {
		 try {
		 String fileName = smileyMap.get(matcher.group());
		  		  
		 String sname="face"+fileName;
		 int k = sname.lastIndexOf(".");
		 	if(k!=-1){
		 		sname=sname.substring(0,k);
		 	}
		  		  
		 // Uses the same naming rule as replace but loads from assets, for example
		 // face/gif/face12.gif.
		 String gif = "face/gif/" + sname + ".gif";
		 InputStream is = mContext.getAssets().open(gif);
		 AnimatedGifDrawable drawable = new AnimatedGifDrawable(is,
		 new AnimatedGifDrawable.UpdateListener() {
		  		            @Override
		  		            public void update() {
		  		            	// Each frame update asks the TextView to redraw; postInvalidate
		  		            	// may be called off the UI thread.
		  		            	gifTextView.postInvalidate();
		  		            }
		  		        },mContext);
		 
		  		      
		   		        builder.setSpan(new AnimatedImageSpan(drawable), matcher.start(), matcher.end(),
		   						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		   		        
		   		       // The stream is closed after the span is set. If opening or decoding fails,
		   		       // the match stays plain text.
		   		       is.close();
		   		    } catch (Exception e) {
		   		    } 
		   		}

		   		return builder;
	}}
