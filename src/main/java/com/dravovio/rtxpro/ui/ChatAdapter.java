/*
 * Feeds a chat ListView from the static Constant.message_pool list. Each row is inflated from
 * chat_item_right for the logged-in user's own messages and from chat_item_left for everyone
 * else's. The row is cached in Constant.chatViewItem under the message guid, and it is bound only
 * when it has no ViewHolder tag yet. Binding formats the send time, looks up the sender's display
 * name in sys_user, and fills the area that matches the message type. Missing image and voice
 * files, and files the user taps, are requested with a FileDownload broadcast, and playback with a
 * MediaPlayer broadcast.
 */
package com.dravovio.rtxpro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.base.RtxApplication;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.common.tools.FileUtils;
import com.dravovio.rtxpro.common.tools.ImageUtil;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.common.tools.Media;
import com.dravovio.rtxpro.common.tools.ScreenTools;
import com.dravovio.rtxpro.common.tools.SmileyParser;
import com.dravovio.rtxpro.common.tools.ViewHolder;
import com.dravovio.rtxpro.ui.myview.MyTextview;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 类说明: 聊天消息显示类型：0：文字消息，1：图片消息，2：文件消息，3：语音消息
 * 
 */

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class ChatAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context ctx;

	private RtxApplication application;
	// 当前屏幕分辨率
	private int screenPixels;
	// 当前登录用户名
	private String userName;
	// 对方（聊天发送对方）
	private String to;

	private ListView adapterList;

	private int screenWidth;
	// 调试Log
	private static final String LOGTAG = LogUtil.makeLogTag(ChatAdapter.class);

	// ctx must be a Chat activity, because the click listeners cast it to Chat to start
	// activities.
	public ChatAdapter(Context context, ListView adapterList, String to) {
		this.ctx = context;
		this.inflater = LayoutInflater.from(context);
		this.application = (RtxApplication) context.getApplicationContext();
		this.screenPixels = application.getScreenPixels();
		this.userName = application.getUserName();
		this.to = to;
		this.adapterList = adapterList;
		this.screenWidth = ScreenTools.instance(ctx).getScreenWidth();
	}

	@Override
	public int getCount() {
		// Count and items come straight from Constant.message_pool, which this adapter reads but
		// never changes. The item id is just the position.
		return Constant.message_pool.size();
	}

	@Override
	public Object getItem(int position) {
		return Constant.message_pool.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取对应position的Chart_Msg对象
		final Chart_Msg message = Constant.message_pool.get(position);
		// 获取消息guid
		final String guid = message.getGuid();
		// 接收者
		message.getReceiving();
		// 发送者
		final String sender = message.getSend();
		// 文件扩展名
		final String fileType = message.getFileType();
		// 消息类型
		final String type = message.getType();
		// 消息是否阅读过
		message.getAccess();
		// 消息来自（个人，群组）
		final String chatType = message.getMsgSource();
		// 接收群组成员
		message.getReceivings();
		message.getSessionId();
		// 文件大小
		String fileSize = message.getFileSize();
		if (message != null) {
			
			// The cache key is the guid, not the position, so a message keeps its own view
			// wherever it sits, and the recycled convertView is ignored. The left or right side is
			// fixed at the first inflation.
			if (Constant.chatViewItem.containsKey(guid)) {
				convertView = Constant.chatViewItem.get(guid);
			} else {
				if (sender.equals(userName)) {
					convertView = inflater.inflate(R.layout.chat_item_right,
							null);
				} else {
					convertView = inflater
							.inflate(R.layout.chat_item_left, null);
				}
				Constant.chatViewItem.put(guid, convertView);
			}
			// A tagged view was bound on an earlier call and is returned as it is, so later
			// changes to the message do not show while the view stays cached.
			if (convertView.getTag() != null) {
				ViewHolder tag = (ViewHolder) convertView.getTag();
			}else{
				final ViewHolder holder = new ViewHolder();
				
				
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.conv_send_time);
				holder.senderIcon = (ImageView) convertView.findViewById(
						R.id.conv_sender_icon);
				
				// Tapping the sender icon opens ChatUserInfo with the sender's login. Personal
				// chats also pass flag 1.
				if ("chatPersonal".equals(chatType)) {
					holder.senderIcon.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent((Chat)ctx,ChatUserInfo.class);
							intent.putExtra("userInfo", sender);
							intent.putExtra("flag", 1);
							((Chat)ctx).startActivity(intent);
						}
					});
				} else {
					
					holder.senderIcon.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent((Chat)ctx,ChatUserInfo.class);
							intent.putExtra("userInfo", sender);
							((Chat)ctx).startActivity(intent);
						}
					});
				}
				
				
				
				holder.mcontent = (MyTextview) convertView
						.findViewById(R.id.conv_chatmsg_content);
				holder.sender = (TextView) convertView
						.findViewById(R.id.conv_sender);
				
				// The group-sender label stays hidden, and every source shows the name in
				// conv_sender.
				holder.gsender = (TextView) convertView.findViewById(R.id.qun_username);
				holder.gsender.setVisibility(View.GONE);
				holder.sender.setVisibility(View.VISIBLE);
				
				
				holder.img = (RelativeLayout) convertView
						.findViewById(R.id.conv_msg_imgcon);
				holder.conv_msg_img = (ImageView) convertView
						.findViewById(R.id.conv_msg_img);
				holder.file = (RelativeLayout) convertView
						.findViewById(R.id.conv_msg_file);
				holder.conv_msg_file_icon = (ImageView) convertView
						.findViewById(R.id.conv_msg_file_icon);
				holder.filename = (TextView) convertView
						.findViewById(R.id.conv_msg_filename);
				holder.filestate = (TextView) convertView
						.findViewById(R.id.conv_msg_filedown);
				holder.filesize = (TextView) convertView
						.findViewById(R.id.conv_msg_filesize);
				holder.voice = (LinearLayout) convertView
						.findViewById(R.id.conv_msg_voice);
				holder.voicetime = (TextView) convertView
						.findViewById(R.id.conv_msg_voicetime);
				holder.conv_msg_voice = (ImageView) convertView
						.findViewById(R.id.conv_msg_voiceicon);
				convertView.setTag(holder);
				
				// 设置时间显示
				final SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
				final SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date d1 = sdf.parse(message.getAddTime());
					Date d2 = new Date();
					// getYear counts from 1900 and getMonth from 0, so the rebuilt string is today
					// at 00:00:00.
					String date = (d2.getYear() + 1900) + "-"
							+ (d2.getMonth() + 1) + "-" + d2.getDate()
							+ " 00:00:00";
					long diff = sdf.parse(date).getTime() - d1.getTime();
					long days = diff / (1000 * 60 * 60 * 24);
					// diff is today's midnight minus the send time. A send time at or after
					// midnight gives 今天 plus HH:mm. A send time 10 hours before midnight gives
					// 36,000,000 ms and days 0, so 昨天. A send time 30 hours before gives days 1,
					// so the MM月dd日 form.
					if (diff <= 0) {
						holder.timeTv.setText("今天 " + format.format(d1));
					} else if (days < 1) {
						holder.timeTv.setText("昨天");
					} else {
						String dtime = df
								.format(sdf.parse(message.getAddTime()));
						holder.timeTv.setText(dtime);
					}
				} catch (Exception e) {
					// If anything above throws, only the date form is tried. If the add time
					// cannot be parsed at all, timeTv keeps its layout text.
					try {
						String dtime = df
								.format(sdf.parse(message.getAddTime()));
						holder.timeTv.setText(dtime);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
				
				// The name comes from the first sys_user row whose userName matches the sender. No
				// row, an empty name or a query error leaves the login as the name.
				String name = "";
				String sql = "select * from sys_user where userName ";
				// 转义单引号，防止SQL注入
				sql += " = '" + sender.replace("'", "''") + "' ";
				try {
					List<Object> list = application.getDataManager()
							.queryData2Object(sql, null, new sys_user());
					if (list.size() > 0) {
						name = ((sys_user) list.get(0)).getName();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (StringUtils.isEmpty(name))
					name = sender;

				// All three source branches label the user's own messages 我 and everyone else's
				// with the resolved name.
				if ("chatGroup".equals(chatType)) {
					if (sender.equals(userName)) {
						holder.sender.setText("我");
					} else {
						holder.sender.setText(name);
					}
				} else if (chatType.equals("chatMany")){
					if (sender.equals(userName)) {
						holder.sender.setText("我");
					} else {
						holder.sender.setText(name);
					}
				} else {
					if (sender.equals(userName)) {
						holder.sender.setText("我");
					} else {
						holder.sender.setText(name);
					}
				}
				
				// 文本信息
				if (type.equals("0")) {
					
					// 获取聊天信息内容
					final String charmsg = message.getContent();
					// 文本消息直接显示出来
					holder.mcontent.setAutoLinkMask(Linkify.ALL);
					try {
						holder.mcontent.setMovementMethod(LinkMovementMethod
								.getInstance());
					} catch (Exception e) {
					}
					// If smiley parsing fails, the raw content is shown.
					try {
						CharSequence sb = SmileyParser.replaceWithGif(ctx,
								charmsg, holder.mcontent);
						holder.mcontent.setText(sb);
					} catch (Exception e) {
						holder.mcontent.setText(charmsg);
					}
				} else if (type.equals("1")) {// 图片消息
					holder.mcontent.setVisibility(View.GONE);
					holder.img.setVisibility(View.VISIBLE);
					// ImgSend 1 or MsgType 1 means the file is at getFilePath. Otherwise the whole
					// message is broadcast as FileDownload during this binding.
					if(message.getImgSend().equals("1")|| message.getMsgType().equals("1")){
						//显示图片
						try {
							// The image is scaled to 100 dp in pixels. A null result sets no image
							// and no ShowImage click, and any exception is swallowed.
							Bitmap bitmap = ImageUtil.getBitmap(message.getFilePath());
							int px = ScreenTools.instance(ctx).dip2px(100);
							// 缩放至100dp
							bitmap = ImageUtil.scaleBitmap(bitmap, px);
							if(bitmap != null){
								holder.conv_msg_img.setImageBitmap(bitmap);
								holder.conv_msg_img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("ImgPath", message.getFilePath());
										intent.setClass((Chat)ctx, ShowImage.class);
										((Chat)ctx).startActivity(intent);
									}
								});
							}
						} catch (Exception e) {
						}
					}else{
						//下载图片
						Intent intent = new Intent("FileDownload");
						Bundle bundle = new Bundle();
						bundle.putParcelable("Chart_Msg", message);
						intent.putExtras(bundle);
						ctx.sendBroadcast(intent);
					}
				} else if (type.equals("2")) {// 文件消息
					holder.mcontent.setVisibility(View.GONE);
					holder.file.setVisibility(View.VISIBLE);
					holder.filename.setText(message.getFileName());
					// With no stored extension, the icon is chosen from the file name's extension.
					String fileTypeForIcon = fileType;
					if (fileTypeForIcon == null)
						fileTypeForIcon = FileUtils.FileExt(message
								.getFileName());
					holder.conv_msg_file_icon
							.setImageResource(FileUtils
									.getFileTypeImg(fileTypeForIcon));
					// With no stored size, the local file length in bytes is cast to int, and an
					// error falls back to "0". Either way the value is formatted by getFilesize.
					if (fileSize == null) {
						try {
							fileSize = String.valueOf((int) new java.io.File(
									message.getFilePath()).length());
						} catch (Exception e) {
							e.printStackTrace();
							fileSize = "0";
						}
					}
					fileSize = FileUtils.getFilesize(fileSize);
					holder.filesize.setText(fileSize);
					if (message.getImgSend().equals("1")|| message.getMsgType().equals("1")) {
						
						holder.filestate.setText("");
						holder.file.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								String type = FileUtils.getMIMEType(message.getFilePath());
								if (!type.equals("*/*")) {
									intent.setDataAndType(Uri.fromFile(new File(message.getFilePath())),type);
									((Chat)ctx).startActivity(intent);
								} else {
									Toast.makeText(ctx, "无法打开此类型的文件", Toast.LENGTH_SHORT).show();
								}
							}
						});
					} else if ((message.getImgSend().equals("3") || message
							.getImgSend().equals("6") || message.getImgSend()
							.equals("0")) && (message.getMsgType().equals("0"))) {
						// ImgSend 3, 6 or 0 with MsgType 0 means the file is not downloaded yet,
						// so the row offers a download. ImgSend 4 and 5 only show a label and get
						// no click action.
						holder.filestate.setText("点击下载");
						final TextView filestate = holder.filestate;
						
						holder.file.setOnClickListener(new View.OnClickListener() {
							// this row's own: a second tap on it asks for no second download
							boolean isDownLoad = false;

							@Override
							public void onClick(View v) {
								
								if(!isDownLoad){
									isDownLoad = true;
									Intent intent = new Intent("FileDownload");
									Bundle bundle = new Bundle();
									bundle.putParcelable("Chart_Msg", message);
									intent.putExtras(bundle);
									ctx.sendBroadcast(intent);
									filestate.setText("正在下载");
								}
								
							}
						});
					} else if (message.getImgSend().equals("4")) {
						holder.filestate.setText("接收失败");
					} else if (message.getImgSend().equals("5")) {
						holder.filestate.setText("文件已删除");
					}
				} else if (type.equals("3")) {// 语音消息
					holder.mcontent.setVisibility(View.GONE);
					holder.voice.setVisibility(View.VISIBLE);
					if(message.getImgSend().equals("1")|| message.getMsgType().equals("1")){
						try {
							if(message.getFilePath() != null){
								// Preparing the shared Media player on the file replaces whatever
								// it held. The duration is rounded to whole seconds, so 4,600 ms
								// gives 5.
								Media.mediaPlayer = Media.getMediaPlayer();
								Media.mediaPlayer.reset();
								Media.mediaPlayer.setDataSource(message.getFilePath());
								Media.mediaPlayer.prepare();
								int time = Math
										.round(Media.mediaPlayer.getDuration() / 1000f);
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.voice
										.getLayoutParams();
								// With a 1080 px screen, 1 s gives 270 px and 5 s gives 270 + 40 =
								// 310 px. 60 s would give 860 px and is cut to 810.
								params.width = (int) (screenWidth * 0.25f);
								if (time > 1) {
									params.width = (int) (screenWidth * 0.25f + (time - 1) * 10);
								}
								// 语音条最大宽度为屏幕的四分之三
								if (params.width >= screenWidth * 0.75f)
									params.width = (int) (screenWidth * 0.75f);
								holder.voicetime.setText(time + "\"");
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						Intent intent = new Intent("FileDownload");
						Bundle bundle = new Bundle();
						bundle.putParcelable("Chart_Msg", message);
						intent.putExtras(bundle);
						ctx.sendBroadcast(intent);
					}
					// The listener is always attached, but it broadcasts the path, guid and sender
					// only if the file is marked available when it is tapped.
					holder.voice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (message.getImgSend().equals("1")|| message.getMsgType().equals("1")) {
								Intent intent = new Intent("MediaPlayer");
								Bundle bundle = new Bundle();
								bundle.putString("filePath", message.getFilePath());
								bundle.putString("guid", message.getGuid());
								bundle.putString("sender", sender);
								intent.putExtras(bundle);
								ctx.sendBroadcast(intent);
							}
						}
					});
				} else if (type.equals("4")) {
					// Type 4 content also goes through SmileyParser, but with no link mask and no
					// fallback.
					final String charmsg = message.getContent();
					CharSequence sb = SmileyParser.replaceWithGif(ctx,
							charmsg, holder.mcontent);
					holder.mcontent.setText(sb);
				}
			}
		}
		
		return convertView;
	}
}
