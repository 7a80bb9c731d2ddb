package com.dravovio.rtxpro.common.tools;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovio.rtxpro.ui.myview.MyTextview;
import com.dravovio.rtxpro.ui.myview.RoundProgressBar;

/**
 * Holds direct references to the child views of one chat row, so they are looked up with
 * findViewById only once. ChatAdapter fills it, stores it as the row's tag, and then switches the
 * text, image, file or voice group on or off by message type.
 */
public class ViewHolder {
	// 时间
	public TextView timeTv;
	// 发送者图标
	public ImageView senderIcon;
	// 发送者名字（个人）
	public TextView sender;
	// 发送群消息的用户
	public TextView gsender;
	// 文本聊天内容
	public MyTextview mcontent;
	// 图片消息图片
	public ImageView conv_msg_img;
	// 文件类型图标
	public ImageView conv_msg_file_icon;
	// 文件名，文件大小，文件状态
	public TextView filename, filesize, filestate;
	// 语音时间，地图描述
	public TextView voicetime, address_text;
	// 语音图标
	public ImageView conv_msg_voice;
	// 地图图标
	public ImageView conv_Location_img;
	// 语音整体布局
	public LinearLayout voice;
	// 文件整体
	public RelativeLayout file;
	// 图片整体
	public RelativeLayout img;
	// 地图整体
	public RelativeLayout Location;
	public RoundProgressBar img_probar;
	public FrameLayout frameLayout;

}
