/*
 * Shows one conversation, which can be a one-to-one chat, a "chatGroup" or a "chatMany" session as
 * chosen by the chatType extra. It pages the conversation's stored rows from the Chart_Msg table
 * into the shared Constant.message_pool, which ChatAdapter renders. Text, smiley, voice, gallery,
 * camera and file input all end in sendMessage. That method either records a message at once or,
 * for media, hashes the file and hands a Protocol000A request to the connection; the Protocol000B
 * reply comes back through the receiver and re-enters sendMessage to record the message and, for
 * one reply state, start fileUpload. The receiver is registered only between onResume and onPause,
 * and recording state lives in static Media fields shared by the UI thread and a polling thread.
 */
package com.dravovio.rtxpro.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.common.protocol.send.Protocol000A;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_Msg;
import com.dravovio.rtxpro.common.tools.FileUtils;
import com.dravovio.rtxpro.common.tools.ImageUtil;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.common.tools.Media;
import com.dravovio.rtxpro.common.tools.ScreenTools;
import com.dravovio.rtxpro.common.tools.SendChartMsg;
import com.dravovio.rtxpro.common.tools.SmileyParser;
import com.dravovio.rtxpro.common.tools.StringUtils;
import com.dravovio.rtxpro.common.tools.ViewHolder;
import com.dravovio.rtxpro.common.tools.httptool.FormFile;
import com.dravovio.rtxpro.common.tools.httptool.SocketHttpRequester;
import com.dravovio.rtxpro.ui.adapter.FaceVPAdapter;
import com.dravovio.rtxpro.ui.adapter.SmileyAdapter;
import com.dravovio.rtxpro.ui.adapter.ToolAdapter;
import com.dravovio.rtxpro.ui.adapter.ToolsAdapter;
import com.dravovio.rtxpro.ui.mydialog.TipVoiceDialog;
import com.dravovio.rtxpro.ui.mydialog.TipVoiceWarningDialog;
import com.dravovio.rtxpro.ui.myview.XListView;
import com.dravovio.rtxpro.ui.myview.XListView.IXListViewListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息聊天界面
 */
@SuppressLint({"DefaultLocale", "HandlerLeak", "ClickableViewAccessibility"})
public class Chat extends BaseActivity implements IXListViewListener,
        OnTouchListener {

    /**
     * public static final variables
     */
    public static final int DELETE = 0;

    /**
     * private static final variables
     */
    private static final int XSPEED_MIN = 200;
    // Tag for the error logs written when voice playback fails and for the upload URL log in
    // fileUpload.
    private static final String LOGTAG = LogUtil.makeLogTag(Chat.class);

    /**
     * public static variables
     */
    public static int currentPage = 1; // 当前页
    // Both page counters are static, so they outlive this instance. currentPage is reset to 1 in
    // onResume and raised by onRefresh, and totalSize is recounted by resetTotalSize and raised by
    // every sendMessage call.
    public static int totalSize = 0; // 总条数

    /**
     * private variables
     */
    private int columns = 6;
    private int rows = 4;

    // One face page layout per smiley page, built by viewPagerItem and handed to FaceVPAdapter in
    // initExpression.
    private List<View> views = new ArrayList<View>();
    // Row of page dots under the face pager; PageChange marks the child whose index equals the
    // selected page.
    private LinearLayout pageTextView;

    // Set in onCreate to half the screen width. On a 1080 px wide screen, a swipe must move more
    // than 540 px to the right before it closes the chat.
    private int XDISTANCE_MIN; // 滑动的最小距离
    private float xDown; // 手指按下时的水平坐标
    private float xMove; // 手指移动时的水平坐标
    private float yDown; // 手指按下时的垂直坐标
    private float yMove; // 手指移动时的垂直坐标
    // Obtained lazily by createVelocityTracker on the first touch and recycled on every ACTION_UP,
    // so each gesture starts with a fresh tracker.
    private VelocityTracker mVelocityTracker; // 用于判断甩动手势

    // Target row that btnCamera creates in MediaStore. It must survive until onActivityResult,
    // which reads its file path for request code 4.
    private Uri photoUri;
    // Parallel lists: entry i of mVoiceList is a voice icon that was animated and entry i of
    // mSenderList is that clip's sender. Both are used to put every icon back to its idle image on
    // the next play and in onPause.
    private List<ImageView> mVoiceList;
    private List<String> mSenderList;

    XListView listView_chat;
    ChatAdapter chatAdapter;
    Bundle bundle;

    TextView title_text;
    ImageButton chatvoice;
    Button textSend, voicebutton;
    private ViewPager viewPager;
    ImageView title_back, chat_btn_expression, chat_btn_more, title_userinfo;
    EditText smileEdit;
    // Mirrors whether the inflated smiley panel is shown. Every path that shows or hides
    // chatSmileyViewstub updates this flag too, and the other handlers test the flag instead of
    // the view.
    int smileyV = View.GONE;
    // Cleared by stopVoice after a clip shorter than 1000 ms. While it is false, startVoice shows
    // the warning dialog instead of recording, until a delayed reset sets it back.
    boolean buttonState = true; // 默认是可以用的
    Animation inAnimation, outAnimation;
    TipVoiceDialog voiceDialog;
    View chatSmileyView;
    ViewStub chatSmileyViewstub;
    TipVoiceWarningDialog voiceWarningDialog;
    ViewPager toolsView;
    // Keeps startVoice from queuing more than one pending 3000 ms reset of buttonState while the
    // warning is up.
    boolean hasPost;
    // The level image inside voiceDialog, which voiceHandler swaps as amplitude readings arrive.
    ImageView voiceVolume;

    String userName;
    // Holds the chatType extra: "chatGroup", "chatMany", or any other value for a one-to-one chat.
    // It picks the SQL filter in resetTotalSize, GetData and setRead and is stored as MsgSource.
    String sessionType;
    int screenPixels;
    int screenWidth;

    // 查询变量
    int pageSize = 15;
    // Page count derived by InitPage from totalSize and pageSize.
    int totalPage = 0;

    // Written on each ACTION_MOVE with whether the horizontal speed exceeds XSPEED_MIN, and read
    // on ACTION_UP to decide the swipe-back.
    private boolean back = false;

    /**
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the conversation from the intent, wires the input widgets, counts the stored
        // messages and builds both panels. The first actual load of messages into the list happens
        // in onResume.
        super.onCreate(savedInstanceState);
        // The Android window API requires a window feature to be requested before setContentView
        // is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat);

        application.setActivityName("Chat");

        screenWidth = ScreenTools.instance(this).getScreenWidth();

        // Integer division: a 1080 px screen gives 540 and a 1081 px screen also gives 540.
        XDISTANCE_MIN = screenWidth / 2;

        mVoiceList = new ArrayList<ImageView>();
        mSenderList = new ArrayList<String>();

        userName = application.getUserName();
        // The starting intent must carry extras. "UserName" is the partner, group or session id
        // used by every query, "name" is the title, and "chatType" is the session kind; "count"
        // and "description" are read only when a group's info is opened.
        bundle = getIntent().getExtras();
        to = bundle.getString("UserName");
        receiverName = bundle.getString("name");
        sessionType = bundle.getString("chatType");

        outAnimation = AnimationUtils.loadAnimation(this,
                R.anim.animation_chattool_out);
        inAnimation = AnimationUtils.loadAnimation(this,
                R.anim.animation_chattool_in);

        // Passed to SmileyParser.replace to size inserted smileys.
        screenPixels = application.getScreenPixels();

        smileEdit = (EditText) findViewById(R.id.SmileEdit);
        smileEdit.setOnClickListener(smileEditClick);
        smileEdit.setOnFocusChangeListener(smileEditFocusChange);

        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideSoftInputView();
                finish();
            }
        });

        title_text = (TextView) findViewById(R.id.title_text);
        title_userinfo = (ImageView) findViewById(R.id.title_userinfo);
        title_userinfo.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Groups open the group info screen with the count and description extras carried
                // over from this intent; any other session opens the user info screen with flag 1.
                if (sessionType.equals("chatGroup")) {
                    String groupnum = bundle.getString("count");
                    String groupdescription = bundle.getString("description");
                    Intent intent = new Intent(Chat.this, ChatGroupInfo.class);
                    intent.putExtra("groupid", to);
                    intent.putExtra("name", receiverName);
                    intent.putExtra("count", groupnum);
                    intent.putExtra("description", groupdescription);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Chat.this, ChatUserInfo.class);
                    intent.putExtra("userInfo", to);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
            }
        });

        // Falls back to the raw id as the title when no display name was passed.
        if (StringUtils.isEmpty(receiverName)) {
            title_text.setText(to);
        } else {
            title_text.setText(receiverName);
        }

        /* voice button */
        chatvoice = (ImageButton) findViewById(R.id.chat_voice);
        chatvoice.setOnTouchListener(chatvoiceClick);
        voicebutton = (Button) findViewById(R.id.VoiceSend);
        // voicebutton is the hold-to-talk control; its listener starts recording on press and
        // stops it on release.
        voicebutton.setOnTouchListener(onTouchListener);
        voiceDialog = new TipVoiceDialog(this);
        voiceWarningDialog = new TipVoiceWarningDialog(this);
        // Captures the dialog's level image once, so voiceHandler can update it without looking it
        // up again.
        voiceVolume = voiceDialog.getImageView();

        textSend = (Button) findViewById(R.id.TextSend);
        textSend.setOnClickListener(textSendClick);

        // Only counts rows at this point; nothing is loaded into the list yet.
        InitPage();

        listView_chat = (XListView) findViewById(R.id.listView1);
        // Pull-up loading stays off, so onRefresh (pull-down) is the only paging path.
        listView_chat.setPullLoadEnable(false);// 设置显示底部
        listView_chat.setXListViewListener(this);
        // The activity's own onTouch watches the list for the swipe-right-to-close gesture and
        // closes both panels on touch.
        listView_chat.setOnTouchListener(this);
        // Created before initToolsViews and initExpression; it is attached to the list only in
        // onResume, after GetData has filled the pool.
        chatAdapter = new ChatAdapter(this, listView_chat, to);

        initToolsViews();
        initExpression();
    }

    // 重新设置totalSize
    private void resetTotalSize() {
        // Counts the conversation's rows into the static totalSize, using the same three filters
        // as GetData so that the paging arithmetic there matches what can be loaded. Every filter
        // requires Access to equal the logged-in user. The one-to-one filter takes rows the
        // partner sent to the user with MsgType '0' plus rows the user sent to the partner with
        // MsgType '1'.
        try {
            String sql = "select count(*) size from Chart_Msg where ";
            String where = "";
            String[] args;

            if (sessionType.equals("chatGroup")) {
                where = "Receiving=? and Access=? and MsgSource=? ";
                args = new String[]{to, userName, sessionType};
            } else if (sessionType.equals("chatMany")) {
                where = "SessionId=? and Access=? and MsgSource=? ";
                args = new String[]{to, userName, sessionType};
            } else {
                where = "((Send=? and Receiving=? and MsgType='0' and Access=?) OR "
                        + "(Send=? and Receiving=? and MsgType='1' and Access=?)) and MsgSource=? ";
                // Argument order follows the placeholders: partner, user, user for the first
                // group; user, partner, user for the second group; then the session type.
                args = new String[]{to, userName, userName, userName, to,
                        userName, sessionType};

            }
            sql += where;

            // The count(*) column is aliased as size so that it can be read by name below.
            Cursor cursor = application.getDataManager().queryData2Cursor(sql, args);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        totalSize = cursor.getInt(cursor.getColumnIndex("size"));
                    }
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化分页参数
     */
    public void InitPage() {
        try {
            resetTotalSize();
            // Ceiling division. totalSize 40 with pageSize 15 gives 40 / 15 = 2, and the remainder
            // of 10 adds one page, so totalPage is 3.
            totalPage = totalSize / pageSize;

            if (totalSize % pageSize != 0) {
                totalPage++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 从sqlite数据库获取数据
     */
    public void GetData() {

        // Rebuilds Constant.message_pool from scratch with the newest currentPage * pageSize rows
        // in ascending id order. Each further page therefore re-reads the earlier rows as well as
        // the older ones.
        try {
            Constant.message_pool.clear();
            int startNum = 0;
            int startIndex = 0;
            int endIndex = totalSize;
            // With totalSize 40: page 1 gives startIndex 25, and LIMIT 25,40 returns rows 26 to
            // 40. Page 2 gives 10 and returns 30 rows. Page 3 gives -5, which is clamped to 0 and
            // returns all 40. The second LIMIT figure is a row count, so passing totalSize lets
            // the window run to the last row.
            startIndex = totalSize - (currentPage * pageSize);

            if (startIndex > 0) {
                startNum = startIndex;
            } else {
                startNum = 0;
            }

            String where = "";
            String[] args;

            if (sessionType.equals("chatGroup")) {
                where = "Receiving=? and Access=?  and MsgSource=?  ORDER BY id asc LIMIT  "
                        + startNum + "," + endIndex;
                // Same filters and argument order as resetTotalSize, with the ordering and window
                // appended to the where string.
                args = new String[]{to, userName, sessionType};
            } else if (sessionType.equals("chatMany")) {
                where = "SessionId=? and Access=? and MsgSource=? ORDER BY id asc LIMIT  "
                        + startNum + "," + endIndex;
                args = new String[]{to, userName, sessionType};
            } else {
                where = "((Send=? and Receiving=? and MsgType='0' and Access=?) OR "
                        + "(Send=? and Receiving=? and MsgType='1' and Access=?)) and MsgSource=?"
                        + "  ORDER BY id asc LIMIT  " + startNum + ","
                        + endIndex;
                args = new String[]{to, userName, userName, userName, to,
                        userName, sessionType};
            }

            String sql = "select * from Chart_Msg where " + where;
            List<Object> list = application.getDataManager().queryData2Object(sql,
                    args, new Chart_Msg());

            // The pool is filled in query order, oldest first, so the list's last position is the
            // newest message.
            for (int i = 0; i < list.size(); i++) {
                Constant.message_pool.add((Chart_Msg) list.get(i));
            }

            // Runs after every load, so opening or paging a conversation marks its unread rows as
            // read.
            setRead();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置已读状态变更
     */
    public void setRead() {
        // Changes IsRead from '0' to '1' for every unread row of this conversation and account,
        // loaded or not. Unlike the count and load filters, this one does not test MsgSource.
        String where = "";
        String[] args;
        if (sessionType.equals("chatGroup")) {
            where = "IsRead='0' and Receiving=? and Access=?";
            args = new String[]{to, userName};
        } else if (sessionType.equals("chatMany")) {
            where = "IsRead='0' and SessionId=? and Access=?";
            args = new String[]{to, userName};
        } else {
            where = "IsRead='0' and ((Send=? and Receiving=? and MsgType='0' and Access=?) OR "
                    + "(Send=? and Receiving=? and MsgType='1' and Access=?))";
            args = new String[]{to, userName, userName, userName, to, userName};
        }

        ContentValues values = new ContentValues();
        values.put("IsRead", "1");

        application.getDataManager().updateData("Chart_Msg", values, where, args);
    }

    // Runs on the main thread and receives the recorder's maximum amplitude in arg1 from the
    // polling thread about every 200 ms. Bands of 5000 pick one of six level images: 12000 falls
    // in 10001 to 15000 and shows voice_top3, while readings above 30000 leave the current image
    // in place.
    public Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int amplitude = msg.arg1;

            if (amplitude >= 0 && amplitude <= 5000) {
                voiceVolume.setImageResource(R.drawable.voice_top1);
            } else if (amplitude >= 5001 && amplitude <= 10000) {
                voiceVolume.setImageResource(R.drawable.voice_top2);
            } else if (amplitude >= 10001 && amplitude <= 15000) {
                voiceVolume.setImageResource(R.drawable.voice_top3);
            } else if (amplitude >= 15001 && amplitude <= 20000) {
                voiceVolume.setImageResource(R.drawable.voice_top4);
            } else if (amplitude >= 20001 && amplitude <= 25000) {
                voiceVolume.setImageResource(R.drawable.voice_top5);
            } else if (amplitude >= 25001 && amplitude <= 30000) {
                voiceVolume.setImageResource(R.drawable.voice_top6);
            }

            // A message with arg2 set to 2 also closes the warning dialog; the amplitude messages
            // from startVoice leave arg2 at its default of 0.
            if (msg.arg2 == 2) {
                voiceWarningDialog.dismiss();
            }
        }
    };

    // Written by the recording thread; a new Message is created for each reading before it is sent
    // to voiceHandler.
    Message message;

    /**
     * 延迟恢复录音按钮
     */
    class DownRecording implements Runnable {
        /**
         * Blocks its thread for 800 ms and then re-enables recording. It must run off the main
         * thread, since Thread.sleep there would freeze the UI.
         */
        public void run() {
            try {
                Thread.sleep(800);
                buttonState = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 长按删除表情
    Handler mHandler = new Handler() {
        // Every message, whatever its what value, deletes one unit before the cursor. Runnables
        // posted to this handler (panel openings, the buttonState reset, onLoad) run directly and
        // never reach handleMessage.
        public void handleMessage(Message message) {
            deleteEvent();
        }
    };

    public class LongPressedThread implements Runnable {
        public void run() {
            // Deletes once right away and then re-posts itself, so a held delete key keeps
            // removing one unit every 200 ms until faceDeleteListener removes the callback.
            mHandler.sendEmptyMessage(DELETE);
            // 间隔200ms重复执行此Runnable对象
            mHandler.postDelayed(this, 200);
        }
    }

    // 开始录音
    private void startVoice() {
        // Recording needs both a connection and buttonState. Without a connection a toast is
        // shown; with a connection but buttonState cleared, the warning dialog is shown.
        if (application.isConn()) {
            if (buttonState) {
                Media.stop(null);
                voiceDialog.show();
                voiceVolume.setImageResource(R.drawable.voice_top1);

                // A new recorder is created for each press, and stateRecord keeps the polling
                // thread's loop alive until stopVoice clears it.
                Media.mediaRecorder = new MediaRecorder();
                Media.stateRecord = true;
                // this recording's own; stopVoice releases and drops it under the same lock
                final MediaRecorder recorder = Media.mediaRecorder;

                // The thread ticks every 200 ms and adds 200 to Media.timeRecord each pass, which
                // stopVoice reads as the elapsed time. The tick arithmetic assumes timeRecord
                // starts at 0, which stopVoice restores after every press.
                new Thread(new Runnable() {
                    public void run() {
                        // 判断是否是在录制状态中，否的话退出线程
                        while (Media.stateRecord) {
                            Media.timeRecord += 200;
                            // 首次循环时开始录音
                            if (Media.timeRecord == 200) synchronized (recorder) {
                                if (!Media.stateRecord || Media.mediaRecorder != recorder)
                                    break; // let go (and perhaps released) before it began
                                try {

                                    // createTempFile adds a unique middle part to the userName +
                                    // "rtxv" prefix, so successive clips in the user's recording
                                    // folder never share a name.
                                    File tempFile = File.createTempFile(userName + "rtxv", ".amr", Media.getMyRecAudioDir(userName));
                                    Media.FilePath = tempFile.getAbsolutePath();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // 音频输入源
                                Media.mediaRecorder
                                        .setAudioSource(MediaRecorder.AudioSource.MIC);

                                // 设置输出格式
                                Media.mediaRecorder
                                        .setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);

                                // 设置编码格式
                                Media.mediaRecorder
                                        .setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                                // MediaRecorder must be configured in this order, audio source,
                                // output format, encoder and then output file, before prepare and
                                // start.
                                Media.mediaRecorder.setOutputFile(Media.FilePath);

                                try {
                                    Media.mediaRecorder.prepare();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Media.mediaRecorder.start();
                            }

                            try {
                                // Amplitude is polled from the second tick on, once the recorder
                                // has been started. It is read under the recorder's lock, so
                                // stopVoice cannot release the recorder in the middle of the call.
                                if (Media.timeRecord >= 400) {
                                    message = new Message();
                                    synchronized (recorder) {
                                        if (Media.mediaRecorder != recorder)
                                            break; // released by stopVoice
                                        message.arg1 = Media.mediaRecorder
                                                .getMaxAmplitude();
                                        voiceHandler.sendMessage(message);
                                    }
                                }
                                // Sleeping outside the lock lets stopVoice take the lock between
                                // ticks.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else {
                voiceWarningDialog.show();
                // Only the first refused press queues a reset; later presses within the 3000 ms
                // just show the dialog again.
                if (!hasPost) {
                    hasPost = true;
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            buttonState = true;
                            hasPost = false;
                        }
                    }, 3000);

                }

            }
        } else {
            Toast.makeText(Chat.this, "网络不可用！", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // Hold-to-talk on voicebutton: ACTION_DOWN starts a recording, and ACTION_UP stops it and then
    // sends or discards the clip. Returning false leaves the event to the button's own handling,
    // so its pressed state still shows.
    private OnTouchListener onTouchListener = new OnTouchListener() {
        public boolean onTouch(View arg0, MotionEvent ev) {

            switch (ev.getAction()) {
                // 点击
                case MotionEvent.ACTION_DOWN:
                    startVoice();
                    break;
                // 离开
                case MotionEvent.ACTION_UP:
                    stopVoice();
                    break;
            }
            return false;
        }
    };

    // 停止录音
    private void stopVoice() {
        // Clearing stateRecord first ends the polling loop at its next check, whichever branch
        // runs below.
        Media.stateRecord = false;
        voiceDialog.dismiss();

        if (application.isConn()) {
            // Below 200 ms the thread has not started the recorder yet, so resetting the counter
            // is all that is needed.
            if (Media.timeRecord < 200) {
                Media.timeRecord = 0;
            } else {
                // Locks the same recorder object that the thread locks, so the release and the
                // null assignment complete before the thread touches the recorder again, and its
                // identity check then makes the thread break out.
                synchronized (Media.mediaRecorder) {
                    // Clips under 1000 ms are discarded: the recorder is stopped and released, the
                    // temp file is deleted, and buttonState is cleared, so the next press within
                    // 3000 ms shows the warning instead.
                    if (Media.timeRecord < 1000) {
                        buttonState = false;
                        Media.timeRecord = 0;
                        // 停止录制
                        try {
                            Media.mediaRecorder.stop();
                        } catch (RuntimeException e) {
                            // too little was recorded: the file is dropped below anyway
                        }
                        Media.mediaRecorder.release();
                        Media.mediaRecorder = null;
                        // 删除暂时保存的声音文件
                        File file = new File(Media.FilePath);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    } else {
                        // Clips of 1000 ms or more are finished, and the path is taken out of
                        // Media.FilePath before sending. With type "1", sendMessage takes its
                        // file-hash branch.
                        Media.timeRecord = 0;
                        Media.mediaRecorder.stop();
                        Media.mediaRecorder.release();
                        Media.mediaRecorder = null;
                        // 管理录制文件
                        String FilePath = Media.FilePath;
                        Media.FilePath = null;
                        // 发送信息到服务器
                        sendMessage(FilePath, "1");
                    }
                }
            }
        } else {
            // Offline, nothing is sent or cleaned up here; the press already showed the offline
            // toast instead of recording.
            voiceWarningDialog.dismiss();
        }
    }

    // Toggles the tools pager. Closing it restores the text-input row at once. Opening is posted
    // 100 ms after hideSoftInputView, and it also leaves voice mode and closes the smiley panel.
    private OnClickListener imgBtnMoreClick = new OnClickListener() {
        public void onClick(View v) {
            hideSoftInputView();
            // With ALWAYS_SCROLL, the list moves to its end whenever its data changes; onRefresh
            // switches back to NORMAL while older pages are loaded.
            listView_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            if (toolsView.getVisibility() == View.VISIBLE) {
                toolsView.setVisibility(View.GONE);
                chatSmileyViewstub.setVisibility(View.GONE);
                voicebutton.setVisibility(View.GONE);
                textSend.setVisibility(View.VISIBLE);
                smileEdit.setVisibility(View.VISIBLE);
                chat_btn_expression.setVisibility(View.VISIBLE);
                chat_btn_expression.setImageResource(R.drawable.chat_expression);
                chat_btn_more.setImageResource(R.drawable.menu_open);
            } else {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        toolsView.setVisibility(View.VISIBLE);
                        chat_btn_more
                                .setImageResource(R.drawable.chat_btn_more_open);
                        voicebutton.setVisibility(View.GONE);
                        textSend.setVisibility(View.VISIBLE);
                        smileEdit.setVisibility(View.VISIBLE);
                        chat_btn_expression.setVisibility(View.VISIBLE);
                        chat_btn_expression
                                .setImageResource(R.drawable.chat_expression);
                        if (smileyV == View.VISIBLE) {
                            chatSmileyViewstub.setVisibility(View.GONE);
                            smileyV = View.GONE;
                        }
                    }
                }, 100);

            }

        }
    };

    // Closes both panels, then sends the edit box text if it is not empty. The text goes as a face
    // message (type "4") when at least one smiley was picked since the last send, otherwise as
    // plain text (type "0").
    private OnClickListener textSendClick = new OnClickListener() {
        public void onClick(View v) {
            if (toolsView.getVisibility() == View.VISIBLE) {
                toolsView.setVisibility(View.GONE);
                chat_btn_more.setImageResource(R.drawable.menu_open);
            }
            if (chatSmileyViewstub.getVisibility() == View.VISIBLE) {
                chatSmileyViewstub.setVisibility(View.GONE);
            }
            if (application.isConn()) {
                String txt = smileEdit.getText().toString();
                if (!txt.equals("")) {
                    if (faceNum > 0) {
                        sendMessage(txt, "4");
                    } else {
                        sendMessage(txt, "0");
                    }
                    smileEdit.setText("");
                    faceNum = 0; // the faces went with this text
                }
            } else {
                Toast.makeText(Chat.this, "网络不可用！",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    // Tapping the edit box closes the tools and smiley panels so the keyboard can take their
    // place, and resets both toggle icons to their closed images.
    private OnClickListener smileEditClick = new OnClickListener() {
        public void onClick(View v) {
            listView_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            if (toolsView.getVisibility() == View.VISIBLE) {
                toolsView.setVisibility(View.GONE);
            }
            if (smileyV == View.VISIBLE) {
                chatSmileyViewstub.setVisibility(View.GONE);
                smileyV = View.GONE;
            }
            chat_btn_expression.setImageResource(R.drawable.chat_expression);
            chat_btn_more.setImageResource(R.drawable.menu_open);
        }
    };

    // Raised by each smiley pick in listener and set back to zero by textSendClick after a send;
    // any non-zero value makes that send a type "4" message.
    int faceNum;
    // Partner user name, group id or session id from the UserName extra. Every query and every
    // sent message uses it as the conversation key.
    String to = "";
    String receiverName = "";

    private OnFocusChangeListener smileEditFocusChange = new OnFocusChangeListener() {

        // Both toggle icons show their closed images on any focus change, but the panels are
        // closed only when the edit box gains focus.
        public void onFocusChange(View v, boolean hasFocus) {
            chat_btn_more.setImageResource(R.drawable.menu_open);
            chat_btn_expression.setImageResource(R.drawable.chat_expression);
            if (hasFocus) {
                if (toolsView.getVisibility() == View.VISIBLE) {
                    toolsView.setVisibility(View.GONE);
                }
                if (smileyV == View.VISIBLE) {
                    chatSmileyViewstub.setVisibility(View.GONE);
                    smileyV = View.GONE;
                }
            }
        }
    };

    // Switches between voice mode and text mode on ACTION_UP. Voice mode shows the hold-to-talk
    // button and hides the edit box, send button and smiley button; text mode reverses this.
    // ACTION_DOWN only previews the icon and closes the tools pager. On every event the smiley
    // panel closes and the keyboard is hidden.
    private OnTouchListener chatvoiceClick = new OnTouchListener() {
        boolean flag = false;

        public boolean onTouch(View v, MotionEvent event) {
            flag = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (toolsView.getVisibility() == View.VISIBLE) {
                        flag = true;
                        toolsView.setVisibility(View.GONE);
                    }
                    // The icon on press shows the mode the release will switch to: the keyboard
                    // icon while voice mode is on, the voice icon otherwise.
                    if (voicebutton.getVisibility() == View.GONE) {
                        chatvoice.setBackgroundResource(R.drawable.button_voice1);
                    } else {
                        chatvoice
                                .setBackgroundResource(R.drawable.button_keyboard);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (voicebutton.getVisibility() == View.GONE) {
                        chatvoice
                                .setBackgroundResource(R.drawable.button_keyboard);
                        if (flag) {
                            voicebutton.startAnimation(inAnimation);
                            textSend.startAnimation(outAnimation);
                            smileEdit.startAnimation(outAnimation);
                        }
                        voicebutton.setVisibility(View.VISIBLE);
                        textSend.setVisibility(View.GONE);
                        chat_btn_expression.setVisibility(View.GONE);
                        smileEdit.setVisibility(View.GONE);
                    } else {
                        chatvoice.setBackgroundResource(R.drawable.button_voice1);

                        if (flag) {
                            voicebutton.startAnimation(outAnimation);
                            textSend.startAnimation(inAnimation);
                            smileEdit.startAnimation(inAnimation);
                        }

                        voicebutton.setVisibility(View.GONE);
                        textSend.setVisibility(View.VISIBLE);
                        smileEdit.setVisibility(View.VISIBLE);
                        chat_btn_expression.setVisibility(View.VISIBLE);
                        chat_btn_expression
                                .setImageResource(R.drawable.chat_expression);
                    }
                    break;
            }
            if (smileyV == View.VISIBLE) {
                chatSmileyViewstub.setVisibility(View.GONE);
                smileyV = View.GONE;
            }
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus() can return null, which throws here; the empty catch absorbs
                // it, whereas hideSoftInputView checks for null first.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
            chat_btn_more.setImageResource(R.drawable.menu_open);
            // Returning false lets the button's own click and pressed handling run as well.
            return false;
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event goes into the tracker, including ACTION_UP, before the switch recycles it.
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                yDown = event.getRawY();
                // Any touch on the list hides the keyboard and both panels, so tapping the message
                // area returns to plain reading.
                hideSoftInputView();
                if (toolsView.getVisibility() == View.VISIBLE) {
                    toolsView.setVisibility(View.GONE);
                }
                if (smileyV == View.VISIBLE) {
                    chatSmileyViewstub.setVisibility(View.GONE);
                    smileyV = View.GONE;
                }
                chat_btn_expression.setImageResource(R.drawable.chat_expression);
                chat_btn_more.setImageResource(R.drawable.menu_open);
                break;
            case MotionEvent.ACTION_MOVE:
                // Re-evaluated on every move, so the speed that counts is the speed at the last
                // move before the finger lifts.
                if (getScrollVelocity() > XSPEED_MIN) {
                    back = true;
                } else {
                    back = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The tracker is released before the distances are measured; the speed was already
                // captured in back.
                recycleVelocityTracker();
                xMove = event.getRawX();
                yMove = event.getRawY();
                // 滑动的距离
                int disX = (int) (xMove - xDown);
                int distanceX = (int) Math.abs(xMove - xDown); // 获取水平滑动距离
                int distanceY = (int) Math.abs(yMove - yDown); // 获取垂直滑动距离

                // Closes only on a fast, mostly horizontal, rightward swipe longer than half the
                // screen. On a 1080 px screen, a move from x 100 to x 700 with a drop of 50 px at
                // over 200 px/s gives 600 > 540, 600 > 50, and disX = 600 > 0, so finish runs.
                if (distanceX > XDISTANCE_MIN && distanceX > distanceY
                        && back && disX > 0) {
                    finish();
                }
                break;
            default:
                break;
        }
        // Hands the event on to the activity's own touch handling after the gesture checks.
        return super.onTouchEvent(event);
    }

    /**
     * 创建VelocityTracker对象，并将触摸内容加入到VelocityTracker中。
     *
     * @param event
     *            聊天列表的触摸事件
     */
    private void createVelocityTracker(MotionEvent event) {
        // Lazily obtained so that each gesture, beginning again after a recycle, gets a fresh
        // tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
        // Called on every ACTION_UP; the field is set to null so that the next ACTION_DOWN obtains
        // a new tracker.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private int getScrollVelocity() {
        // Units of 1000 make the velocity pixels per second, matching XSPEED_MIN. Taking the
        // absolute value leaves the direction to the disX check in onTouch.
        mVelocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) mVelocityTracker.getXVelocity());
    }

    // Lays the tool entries out in pages of up to eight in a four-column grid. With the three
    // tools here, Pager is 3 / 8 = 0 plus 1 for the remainder, so 1. That single page is the last,
    // so it takes 3 % 8 = 3 tools, indices 0 to 2.
    private void initToolsViews() {
        chat_btn_more = (ImageView) findViewById(R.id.chat_btn_more);
        chat_btn_more.setOnClickListener(imgBtnMoreClick);
        // The order here fixes the grid positions that the click handler in listeners maps to
        // btnImg, btnCamera and btnFile.
        ToolAdapter.Tools myTools[] = {
                new ToolAdapter.Tools(R.drawable.tool_icon_picture, "图片"),
                new ToolAdapter.Tools(R.drawable.tool_icon_photographic, "照相"),
                new ToolAdapter.Tools(R.drawable.tool_icon_file, "文件"), };
        toolsView = (ViewPager) findViewById(R.id.mytools);

        ArrayList<GridView> mGridView = new ArrayList<GridView>();
        int Pager = myTools.length / 8;
        if (myTools.length % 8 != 0) {
            Pager++;
        }
        for (int i = 0; i < Pager; i++) {
            int toolnum = 8;
            if (i + 1 == Pager) {
                toolnum = myTools.length % 8;
            }
            ArrayList<ToolAdapter.Tools> toolsList = new ArrayList<ToolAdapter.Tools>();
            GridView myToolView = new GridView(this);
            for (int z = i * 8; z < i * 8 + toolnum; z++) {
                toolsList.add(myTools[z]);
            }
            myToolView.setAdapter(new ToolAdapter(this, toolsList));
            myToolView.setNumColumns(4);
            myToolView.setSelector(new ColorDrawable(0));
            // Page i uses listeners[i], and the positions that handler receives are indexes within
            // that page's grid.
            myToolView.setOnItemClickListener(listeners[i]);
            mGridView.add(myToolView);
        }
        // ToolsAdapter serves the prepared grids as the tools pager's pages.
        toolsView.setAdapter(new ToolsAdapter(mGridView));
    }

    // Keeps exactly one page dot selected: all of them are cleared, then the dot at the selected
    // page index is marked.
    class PageChange implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(final int arg0) {
            for (int i = 0; i < pageTextView.getChildCount(); i++) {
                pageTextView.getChildAt(i).setSelected(false);
            }
            pageTextView.getChildAt(arg0).setSelected(true);
        }

    }

    // Inflates the smiley stub right away and hides it. After inflation, setVisibility on the stub
    // is applied to the inflated panel, which is how every later show and hide works; onInflate
    // keeps that panel in chatSmileyView.
    private void initExpression() {
        chat_btn_expression = (ImageView) findViewById(R.id.chat_btn_expression);
        chat_btn_expression.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                listView_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                chat_btn_more.setImageResource(R.drawable.menu_open);
                btnExpression();
            }
        });
        chatSmileyViewstub = (ViewStub) findViewById(R.id.chat_smiley_viewstub);
        chatSmileyViewstub
                .setOnInflateListener(new ViewStub.OnInflateListener() {
                    public void onInflate(ViewStub stub, View inflated) {
                        chatSmileyView = inflated;
                    }
                });
        // Inflation must come before the findViewById calls below, because the face pager and dot
        // row are found only once the panel is part of the layout.
        chatSmileyViewstub.inflate();
        chatSmileyViewstub.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.face_viewpager);
        viewPager.setOnPageChangeListener(new PageChange());
        pageTextView = (LinearLayout) findViewById(R.id.pageTextView);

        // The smiley map is static and built at most once, on first use by any instance.
        if (null == SmileyParser.smileyMap) {
            SmileyParser.initSmileyMap(this);
        }
        // The loop builds pageSize + 1 pages, each with a 16 by 16 px dot. Each SmileyAdapter
        // receives its page index along with the whole smiley map.
        int pageSize = (int) Math.ceil(SmileyParser.smileyMap.size() / SmileyAdapter.PAGE_SIZE);
        for (int i = 0; i < pageSize + 1; i++) {
            views.add(viewPagerItem(i));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
            pageTextView.addView(dotsItem(i), params);
        }
        viewPager.setAdapter(new FaceVPAdapter(views));
        // The first dot starts selected to match the pager's initial page; the loop always adds at
        // least one dot.
        pageTextView.getChildAt(0).setSelected(true);
    }

    // Each dot gets its page index as its view id.
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        iv.setId(position);
        return iv;
    }

    // Every face page shares the same item click handler, listener, and its delete key shares
    // faceDeleteListener, so deletion and insertion behave the same on all pages.
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.face_gridview, null);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        ImageView mDelBtn = (ImageView) layout
                .findViewById(R.id.chart_face_delete);
        gridview.setSelector(new ColorDrawable(0));
        gridview.setAdapter(new SmileyAdapter(this, SmileyParser.smileyMap,
                position));
        // Seven columns per face page.
        gridview.setNumColumns(7);
        gridview.setOnItemClickListener(listener);
        mDelBtn.setOnTouchListener(faceDeleteListener);
        return layout;
    }

    // One LongPressedThread serves every page's delete key. Returning true keeps the key receiving
    // the rest of the gesture, so the ACTION_UP or ACTION_CANCEL that stops the repeat arrives.
    public OnTouchListener faceDeleteListener = new OnTouchListener() {
        LongPressedThread longPressedThread = new LongPressedThread();

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Posting runs the first delete at once; holding then repeats it every 200 ms.
                    mHandler.post(longPressedThread);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // only the repeating delete: mHandler also holds the voice button's reset
                    mHandler.removeCallbacks(longPressedThread);
                    break;
            }
            return true;
        }
    };

    // Removes, from just before the cursor, either a whole smiley tag ending exactly at the cursor
    // or a single character. Nothing happens when the cursor is at the start or the text is empty.
    public void deleteEvent() {
        int iCursorEnd = smileEdit.getSelectionStart();
        if (iCursorEnd > 0) {
            String body = smileEdit.getText().toString();
            if (!TextUtils.isEmpty(body)) {
                String tempStr = body.substring(0, iCursorEnd);
                int i = tempStr.lastIndexOf("<");
                int j = tempStr.lastIndexOf(">");
                if (i != -1 && j > i) { // a "<" with no ">" after it starts no face
                    CharSequence cs = tempStr.subSequence(i, iCursorEnd);
                    CharSequence cse = tempStr.subSequence(i, j + 1);
                    // With "hi<abc>" and the cursor after ">", i is 2 and j is 6, both slices are
                    // "<abc>", and the whole tag is removed. With "a<b>c" and the cursor at the
                    // end, the slices "<b>c" and "<b>" differ, so only "c" is removed. The match
                    // holds only when the cursor sits right after the ">" that closes the last
                    // "<".
                    if (cs.equals(cse)
                            && cse.length() == (j - i + 1)
                            && cs.length() == (j - i + 1)) {
                        smileEdit.getEditableText().delete(i, iCursorEnd);
                        return;
                    }
                }
                // tempStr ends at the cursor, so this removes the one character before it.
                smileEdit.getEditableText().delete(tempStr.length() - 1,
                        iCursorEnd);
            }
        }
    }

    // Appends the chosen smiley's key, converted by SmileyParser.replace and sized by
    // screenPixels, at the end of the text rather than at the cursor, and counts it in faceNum.
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            faceNum++;
            String smileyKey = (String) parent.getItemAtPosition(position);
            smileEdit.append((SmileyParser.replace(Chat.this, smileyKey,
                    screenPixels)));
        }
    };

    // Toggles the smiley panel. Closing it is immediate. Opening hides the keyboard first, then
    // shows the panel 100 ms later and closes the tools pager.
    private void btnExpression() {
        if (smileyV == View.VISIBLE) {
            chatSmileyViewstub.setVisibility(View.GONE);
            smileyV = View.GONE;
            chat_btn_expression.setImageResource(R.drawable.chat_expression);
        } else {
            hideSoftInputView();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    toolsView.setVisibility(View.GONE);
                    chatSmileyViewstub.setVisibility(View.VISIBLE);
                    smileyV = View.VISIBLE;
                    chat_btn_expression
                            .setImageResource(R.drawable.chat_expression_open);
                }
            }, 100);

        }
    }

    // Grid position 0 picks images, 1 opens the camera and 2 picks a file, matching the order of
    // the tools in initToolsViews.
    OnItemClickListener[] listeners = { new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            switch (position) {
                case 0:
                    btnImg();
                    break;
                case 1:
                    btnCamera();
                    break;
                case 2:
                    btnFile();
                    break;
            }
        }
    } };

    // Starts the photo selector with request code 1; onActivityResult sends each returned path.
    private void btnImg() {
        if (toolsView.getVisibility() == View.VISIBLE) {
            toolsView.setVisibility(View.GONE);
        }
        CommonUtils.launchActivityForResult(this, PhotoSelectorActivity.class,
                1);
    }

    /**
     * 按钮拍照
     */
    private void btnCamera() {
        if (toolsView.getVisibility() == View.VISIBLE) {
            toolsView.setVisibility(View.GONE);
        }
        // The camera path needs mounted external storage, since its output goes into the external
        // images collection.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // Inserts an empty image row to get a content Uri for the camera to write into. The
            // file path behind it is looked up only after the camera returns.
            photoUri = this.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 4);
        } else {
            Toast.makeText(Chat.this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    // Request code 3 opens the file chooser. If no activity can handle the intent, the tap does
    // nothing.
    private void btnFile() {
        if (toolsView.getVisibility() == View.VISIBLE) {
            toolsView.setVisibility(View.GONE);
        }
        Intent target = new Intent(Chat.this, FileChooserActivity.class);
        try {
            this.startActivityForResult(target, 3);
        } catch (ActivityNotFoundException e1) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Offline, returned picks are dropped rather than queued.
        if (!application.isConn()) {
            return;
        }
        getContentResolver();

        if (resultCode == RESULT_OK) {
            // Request codes: 1 is the photo selector, 3 the file chooser and 4 the camera. Each
            // picked file is sent with type "1", the file-hash route in sendMessage.
            if (requestCode == 1) {

                Bundle bundle = data.getExtras();
                @SuppressWarnings("unchecked")
                List<PhotoModel> photoList = (List<PhotoModel>) bundle.getSerializable("photos");
                if (photoList != null && !photoList.isEmpty()) {
                    for (PhotoModel photo : photoList) {
                        sendMessage(photo.getOriginalPath(), "1");
                    }
                }

            } else if (requestCode == 3) {
                Uri uri = data.getData();
                try {
                    // Converts the chooser's Uri to a file system path before sending.
                    String str_file = com.ipaulpro.afilechooser.utils.FileUtils
                            .getPath(this, uri);
                    sendMessage(str_file, "1");
                } catch (Exception e) {
                    Log.e("FileSelectorTestActivity", "File select error", e);
                }
            } else if (requestCode == 4) {
                // Reads the file path that MediaStore holds for the Uri that btnCamera created.
                String[] pojo = {MediaStore.Images.Media.DATA};
                Cursor cursor = this.managedQuery(photoUri, pojo, null, null,
                        null);

                if (cursor != null) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(pojo[0]);
                    cursor.moveToFirst();
                    sendMessage(cursor.getString(column_index), "1");

                    try {
                        // The managed cursor is closed here only below API level 14; on later
                        // levels it is left to the activity that manages it.
                        if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 消息发送
     *
     * @param value
     *            消息值
     * @param mtype
     *            消息类型
     */
    public void sendMessage(String value, String mtype) {
        // Routes by mtype. "0" text and "4" face messages are recorded at once. "2" and "3" are
        // Protocol000B replies: value is a file id, and the path is looked up under it. Any other
        // value, which is "1" from every media caller here, hashes the file, remembers its path
        // under the MD5 and posts Protocol000A to the connection's handler without recording a
        // message yet.
        try {
            Chart_Msg msg = null;

            if (mtype.equals("0")) {
                msg = SendChartMsg.sendTextMsg(application, to, sessionType, value);
            } else if (mtype.equals("2")) {
                // A reply state of -1 records the file message with flag "1" and starts no upload.
                msg = SendChartMsg.sendFileMsg(application, to, sessionType, Constant.message_fileMsg.get(value), "1");
            } else if (mtype.equals("3")) {
                // Any other reply state records the message with flag "0" and, if a message was
                // created, uploads the file in the background.
                msg = SendChartMsg.sendFileMsg(application, to, sessionType, Constant.message_fileMsg.get(value), "0");
                if (msg != null) {
                    new fileUpload(msg).execute();
                }
            } else if (mtype.equals("4")) {
                // Encodes the text with the platform default charset, then decodes those bytes as
                // UTF-8 before sending.
                String txt2 = new String(value.getBytes(), "UTF-8");
                msg = SendChartMsg.sendFaceMsg(application, to, sessionType, txt2);
            } else {
                String md5 = FileUtils.getFileMD5(value);
                // This mapping from MD5 to path is what the "2" and "3" branches read back when
                // the server's reply names the file.
                Constant.message_fileMsg.put(md5, value);

                Protocol000A p000A = new Protocol000A();
                p000A.fileId = md5;
                Message msg1 = new Message();
                msg1.what = 1;
                msg1.obj = p000A;
                // Message what 1 with a Protocol000A object is handed to the connection's receive
                // handler, so the request is handled on that handler's thread.
                application.getConnection().revHandler.sendMessage(msg1);
            }

            // Only branches that produced a Chart_Msg add to the pool; the hash branch just waits
            // for the reply.
            if (msg != null)
                Constant.message_pool.add(msg);

            totalSize++;
            chatAdapter.notifyDataSetChanged();
            // Selecting the position equal to the pool size scrolls the list to the newest row.
            listView_chat.setSelection(Constant.message_pool.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 消息广播接收
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, final Intent intent) {
            // On an incoming message, unless the group state for this conversation is
            // "MsgNeverPro", the count and the current page window are reloaded and the list jumps
            // to the end.
            if (intent.getAction().equals("Protocol0109") || intent.getAction().equals("ProtocolA109")) {
                    /* 消息接收 */
                if (!application.getGroupMsgState(to).equals(
                        "MsgNeverPro")) {
                    resetTotalSize();
                    GetData();
                    chatAdapter.notifyDataSetChanged();
                    listView_chat.setSelection(Constant.message_pool.size());
                }
            } else if (intent.getAction().equals("Protocol000B")) { // 文件
                // 上传
                // 反馈
                byte state = intent.getByteExtra("state", (byte) 0);
                // Dashes are stripped from the reply's file id to form the key that sendMessage
                // looks up in Constant.message_fileMsg.
                String fileId = intent.getStringExtra("fileId").replace("-", "");

                if (state == -1) {
                    sendMessage(fileId, "2");
                } else {
                    sendMessage(fileId, "3");
                }
            } else if (intent.getAction().equals("FileDownloadSuccess")) { // 文件下载
                // The parcelled Chart_Msg names the downloaded row. Its view is found in
                // Constant.chatViewItem by guid and patched through its ViewHolder tag; rows that
                // are not cached there are updated only by the notifyDataSetChanged below.
                final Chart_Msg msg = intent.getParcelableExtra("Chart_Msg");
                String guid = msg.getGuid();
                final String filePath = msg.getFilePath();
                final String sender = msg.getSend();
                View child = Constant.chatViewItem.get(guid);

                if (child != null && child.getTag() != null) {
                    final ViewHolder holder = (ViewHolder) child.getTag();
                    /*
                     * 图片
                     */
                    if (msg.getType().equals("1")) {
                        holder.mcontent.setVisibility(View.GONE);
                        holder.img.setVisibility(View.VISIBLE);

                        try {
                            Bitmap mBit = ImageUtil.getBitmap(filePath);
                            // The dip2px conversion keeps the thumbnail the same physical size on
                            // any screen density.
                            int px = ScreenTools.instance(Chat.this).dip2px(100);
                            mBit = ImageUtil.scaleBitmap(mBit, px);
                            if (mBit != null) {
                                holder.conv_msg_img.setImageBitmap(mBit);
                                holder.conv_msg_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent();
                                        intent.putExtra("ImgPath", msg.getFilePath());
                                        intent.setClass(Chat.this, ShowImage.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        /*
                         * 文件
                         */
                    } else if (msg.getType().equals("2")) {
                        // Type "2" is a file: the row shows its name, type icon and size, and
                        // tapping it opens a viewer by MIME type.
                        holder.mcontent.setVisibility(View.GONE);
                        holder.file.setVisibility(View.VISIBLE);
                        holder.filestate.setVisibility(View.GONE);
                        holder.file.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                String stype = FileUtils.getMIMEType(msg.getFilePath());
                                if (!stype.equals("*/*")) {
                                    intent.setDataAndType(Uri.fromFile(new File(msg.getFilePath())), stype);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(Chat.this, "无法打开此类型的文件", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        holder.filename.setText(msg.getFileName());
                        holder.conv_msg_file_icon.setImageResource(FileUtils.getFileTypeImg(FileUtils.FileExt(msg.getFileName())));
                        // Reads the downloaded file's length on disk for the size label.
                        holder.filesize.setText(FileUtils.getFilesize(String.valueOf((int) new File(msg.getFilePath()).length())));

                        /*
                         * 语音
                         */
                    } else if (msg.getType().equals("3")) {
                        // Type "3" is voice: the clip is prepared only to read its duration, which
                        // sizes the bubble and fills the seconds label.
                        holder.mcontent.setVisibility(View.GONE);
                        holder.voice.setVisibility(View.VISIBLE);

                        try {
                            Media.mediaPlayer = Media.getMediaPlayer();
                            Media.mediaPlayer.reset();
                            Media.mediaPlayer.setDataSource(filePath);
                            Media.mediaPlayer.prepare();

                            // Rounds milliseconds to whole seconds: 1499 ms gives 1 and 1500 ms
                            // gives 2.
                            int ltime = Math.round(Media.mediaPlayer.getDuration() / 1000.0f);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.voice.getLayoutParams();
                            lp.width = (int) (screenWidth * 0.25f);

                            if (ltime > 1) {
                                // The bubble is a quarter of the screen width plus 10 px for each
                                // second past the first. On a 1080 px screen, a 5 s clip gets 270
                                // + 40 = 310 px.
                                lp.width = (int) (screenWidth * 0.25f + ((ltime - 1) * 10));
                            } else {
                                if (lp.width >= screenWidth * 0.75f)
                                    lp.width = (int) (screenWidth * 0.75f);
                            }

                            holder.voicetime.setText(ltime + "\"");
                            holder.conv_msg_voice.setImageResource(R.drawable.voice_receive_icon_nor);
                            holder.voice.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Tapping broadcasts "MediaPlayer" only when ImgSend or
                                    // MsgType is "1". This same receiver handles the broadcast
                                    // while the activity is resumed.
                                    if (msg.getImgSend().equals("1") || msg.getMsgType().equals("1")) {
                                        Intent intent = new Intent("MediaPlayer");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("filePath", msg.getFilePath());
                                        bundle.putString("guid", msg.getGuid());
                                        bundle.putString("sender", sender);
                                        intent.putExtras(bundle);
                                        sendBroadcast(intent);
                                    }

                                }
                            });
                        } catch (Exception e) {
                            Log.e(LOGTAG, "播放失败");
                        }
                    }
                }
                chatAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("MediaPlayer")) {
                try {
                    // Before a new clip plays, every icon animated earlier is put back to its idle
                    // image for its sender.
                    if (mVoiceList != null && mVoiceList.size() > 0 && mSenderList != null && mSenderList.size() > 0) {
                        for (int i = 0; i < mVoiceList.size(); i++) {
                            ImageView iv = mVoiceList.get(i);
                            String s = mSenderList.get(i);
                            if (s.equals(application.getUserName())) {
                                iv.setImageResource(R.drawable.voice_send_icon_nor);
                            } else {
                                iv.setImageResource(R.drawable.voice_receive_icon_nor);
                            }
                        }
                    }

                    String filePath = intent.getStringExtra("filePath");
                    String guid = intent.getStringExtra("guid");
                    final String sender = intent.getStringExtra("sender");

                    View child = Constant.chatViewItem.get(guid);
                    ViewHolder holder = null;
                    if (child != null && child.getTag() != null) {
                        holder = (ViewHolder) child.getTag();
                    }
                    final ImageView voiceImg = holder.conv_msg_voice;
                    int k = filePath.lastIndexOf(".");
                    String ext = "";
                    if (k != -1) {
                        ext = filePath.substring(k);
                    }

                    // Clips with a ".caf" extension, compared case-insensitively, go to
                    // Media.playSound with no icon animation. All others play through the shared
                    // MediaPlayer with an animated icon.
                    if (ext.toLowerCase().equals(".caf")) {
                        Media.playSound(filePath, 0);
                    } else {
                        Media.mediaPlayer = Media.getMediaPlayer();
                        Media.mediaPlayer.reset();
                        Media.mediaPlayer.setDataSource(filePath);
                        Media.mediaPlayer.prepare();
                        Media.mediaPlayer.start();

                        if (sender.equals(application.getUserName())) {
                            voiceImg.setImageResource(R.drawable.voice_list_right);
                        } else {
                            voiceImg.setImageResource(R.drawable.voice_list_left);
                        }

                        // The casts require voice_list_right and voice_list_left to be animation
                        // drawables.
                        final AnimationDrawable animationDrawable = (AnimationDrawable) voiceImg
                                .getDrawable();

                        // Stopping before starting makes the animation restart from its first
                        // frame when it was already running.
                        animationDrawable.stop();
                        animationDrawable.start();

                        // Recorded so that the next play or onPause can put this icon back to
                        // idle.
                        mVoiceList.add(holder.conv_msg_voice);
                        mSenderList.add(sender);

                        // When playback ends, the icon stops and returns to its idle image, and
                        // the shared player is released and cleared, so the next play obtains a
                        // new one.
                        Media.mediaPlayer
                                .setOnCompletionListener(new OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer arg0) {
                                        animationDrawable.stop();
                                        if (sender.equals(application.getUserName())) {
                                            voiceImg.setImageResource(R.drawable.voice_send_icon_nor);
                                        } else {
                                            voiceImg.setImageResource(R.drawable.voice_receive_icon_nor);
                                        }

                                        if (Media.mediaPlayer != null) {
                                            Media.mediaPlayer.release();
                                            Media.mediaPlayer = null;
                                        }
                                    }
                                });
                    }

                } catch (Exception e) {
                    Log.e(LOGTAG, "播放失败");
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts again from the newest page; the page counters are
        // static and would otherwise keep older values.
        currentPage = 1;
        application.setActivityName("Chat");
        resetTotalSize();
        GetData();
        chatAdapter.notifyDataSetChanged();

        // The adapter is set after GetData has filled the pool, so the list opens on the loaded
        // rows.
        listView_chat.setAdapter(chatAdapter);
        listView_chat.setSelection(Constant.message_pool.size()); // 定位到最末端

        // Incoming messages, upload replies, download completions and play requests arrive only
        // while the screen is resumed; onPause unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("Protocol0109");
        filter.addAction("ProtocolA109");
        filter.addAction("Protocol000B");
        filter.addAction("FileDownloadSuccess");
        filter.addAction("MediaPlayer");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);

        // Resets the tools icon to its closed image on each resume.
        chat_btn_more.setImageResource(R.drawable.menu_open);
    }

    @Override
    protected void onPause() {
        // The shared guid-to-view cache is emptied once it holds 100 or more entries, which limits
        // its growth across conversations.
        if (Constant.chatViewItem.size() >= 100) {
            Constant.chatViewItem.clear();
        }

        application.setActivityName("");
        // Matches the registration in onResume; broadcasts sent while the screen is paused are not
        // received.
        unregisterReceiver(receiver);

        // Any clip still playing is released with the player, so audio does not continue after the
        // screen is left.
        if (Media.mediaPlayer != null) {
            Media.mediaPlayer.release();
            Media.mediaPlayer = null;
        }

        // Puts animated icons back to idle and empties both lists together, which keeps them
        // aligned by index.
        if (mVoiceList != null && mVoiceList.size() > 0 && mSenderList != null && mSenderList.size() > 0) {
            for (int i = 0; i < mVoiceList.size(); i++) {
                ImageView iv = mVoiceList.get(i);
                String s = mSenderList.get(i);
                if (s.equals(application.getUserName())) {
                    iv.setImageResource(R.drawable.voice_send_icon_nor);
                } else {
                    iv.setImageResource(R.drawable.voice_receive_icon_nor);
                }
            }
            mVoiceList.clear();
            mSenderList.clear();
        }
        super.onPause();
    }

    /**
     * 上传聊天文件
     */
    private class fileUpload extends AsyncTask<Void, Void, Boolean> {
        /**
         * Uploads one recorded file message in the background; on success it marks the row as sent
         * and forwards the message.
         */
        boolean state;
        Chart_Msg msg;

        public fileUpload(Chart_Msg msg) {
            this.msg = msg;
        }

        protected Boolean doInBackground(Void... param) {
            Boolean result = true;

            Map<String, String> Mparams = new HashMap<String, String>();

            Mparams.put("fileid", msg.getFileId());
            File file = new File(msg.getFilePath());
            // The file name is encoded by StringUtils.utf8Encode before it goes into the form
            // part.
            String filename = StringUtils.utf8Encode(file.getName());

            FormFile formfile = new FormFile(filename,
                    file, "file", FileUtils.getMIMEType(msg.getFilePath()));
            try {
                String fileIp = application.getIpnow();
                if (StringUtils.isEmpty(fileIp))
                    fileIp = application.getIpnow();

                String url = "http://" + fileIp + ":"
                        + application.getFilePort() + "/";
                Log.e(LOGTAG, "upload path: " + url);
                // The result of SocketHttpRequester.post becomes the task's outcome.
                result = SocketHttpRequester.post(url, Mparams, formfile);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the main thread. Only a successful upload updates the database and sends the
         * message; a failure leaves the row without that change.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {

                ContentValues values = new ContentValues();
                values.put("ImgSend", "1");

                // The guid together with the account picks exactly this message's row for this
                // user.
                String whereClause = "guid=? and Access=?";
                String[] whereArgs = {msg.getGuid(),
                        application.getUserName()};
                application.getDataManager().updateData("Chart_Msg", values, whereClause,
                        whereArgs);

                // Forwards the finished message through SendChartMsg once its file is on the
                // server.
                SendChartMsg.sendMsg(application, msg);
            }
        }
    }

    @Override
    public void onRefresh() {
        // NORMAL mode stops the list from jumping to the end while older messages are inserted
        // above.
        listView_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        int beforeCount = Constant.message_pool.size();
        // 当前页
        currentPage++;
        GetData();
        int afterCount = Constant.message_pool.size();
        // The number of rows added above the old first row. Going from 15 to 30 rows gives 15, so
        // onLoad selects position 15, the message that was on top before the refresh.
        selectedPosition = afterCount - beforeCount;

        // Finishes the refresh 1000 ms later on the main thread, where onLoad resets the header
        // and restores the position.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    // Pull-up loading is disabled in onCreate, so this callback has nothing to do.
    @Override
    public void onLoadMore() {

    }

    // Set by onRefresh and read by onLoad to keep the earlier top message in view.
    int selectedPosition;

    private void onLoad() {
        // Closes both the refresh header and the load-more footer, then refreshes the list with
        // the new page already in the pool.
        listView_chat.stopRefresh();
        listView_chat.stopLoadMore();
        listView_chat
                .setRefreshTime("刚刚");
        chatAdapter.notifyDataSetChanged();
        listView_chat.setSelection(selectedPosition);
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        // The keyboard is hidden only when a view has focus, since the window token is taken from
        // the focused view.
        if (getCurrentFocus() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
