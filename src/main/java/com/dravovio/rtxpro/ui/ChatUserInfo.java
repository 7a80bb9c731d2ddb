/*
 * Shows one contact's name, username, phone, email and position, read from the local sys_user
 * table by the username in the "userInfo" extra. When no row exists, initView shows the loading
 * dialog and posts a ProtocolC000 request to the connection handler. The "ProtocolC001" broadcast
 * then marks the search done, runs initView again and dismisses the dialog. Taps open the dialer,
 * an email chooser or a one-to-one Chat. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.dravovio.rtxpro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.protocol.send.ProtocolC000;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.common.tools.StringUtils;

import java.util.List;

public class ChatUserInfo extends BaseActivity {


    // 用户信息
    String userName = "";
    String name = "";
    /**
     * mobile, mail and work end up holding the placeholder 暂未填写 when the stored value is empty,
     * and the click handlers check for that text before acting.
     */
    String mobile = "";
    String mail = "";
    String work = "";

    /**
     * Set once a ProtocolC001 broadcast arrives. After that, initView no longer sends a request
     * when the row is still missing, so only the initView call from onCreate can send one.
     */
    boolean isSearch = false;

    TextView userinfo_uname;//姓名
    TextView userinfo_uname2;//用户名
    TextView userinfo_mobile;//手机号
    RelativeLayout userinfo_mobileSms_layout;//拨号
    TextView userinfo_mail;//邮箱
    RelativeLayout userinfo_mailSms_layout;//发邮件
    TextView userinfo_work;//职位
    ImageView title_back;//返回按钮
    RelativeLayout send_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_userinfo);

        IntentFilter myIntentFilter = new IntentFilter();
        // This action string must match the one onReceive compares against.
        myIntentFilter.addAction("ProtocolC001");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
            registerReceiver(receiver, myIntentFilter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, myIntentFilter);

        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(title_backClick);

        userinfo_uname = (TextView) findViewById(R.id.userinfo_uname);
        userinfo_uname2 = (TextView) findViewById(R.id.userinfo_uname2);
        userinfo_mobile = (TextView) findViewById(R.id.userinfo_mobile);
        userinfo_mobileSms_layout = (RelativeLayout) findViewById(R.id.userinfo_mobileSmsBtn_layout);
        userinfo_mobileSms_layout.setOnClickListener(userinfo_mobileClick);
        userinfo_mail = (TextView) findViewById(R.id.userinfo_mail);
        userinfo_mailSms_layout = (RelativeLayout) findViewById(R.id.userinfo_mailSmsBtn_layout);
        userinfo_mailSms_layout.setOnClickListener(userinfo_mailClick);
        userinfo_work = (TextView) findViewById(R.id.userinfo_work);
        send_message = (RelativeLayout) findViewById(R.id.userinfo_send_message);
        send_message.setOnClickListener(userinfo_sendMsgClick);

        // A flag of 1 hides the send button; a missing extra defaults to 0 and shows it.
        if (getIntent().getIntExtra("flag", 0) == 1) {
            send_message.setVisibility(View.GONE);
        } else {
            send_message.setVisibility(View.VISIBLE);
        }

        userName = getIntent().getStringExtra("userInfo");

        // An empty or missing username hides the button whatever the flag, and initView then does
        // nothing.
        if(StringUtils.isEmpty(userName)){
            send_message.setVisibility(View.GONE);
        }

        // Runs after every view is bound, because it writes to them.
        initView();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ProtocolC001")) {
                // 关闭提示框
                isSearch = true;
                // Re-reads the table with isSearch already true, so a row that is still missing
                // leaves the fields blank instead of sending another request.
                initView();
                // Closes the dialog that initView showed before it sent the request.
                loading.dismiss();
            }
        }
    };

    private View.OnClickListener title_backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener userinfo_sendMsgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ChatUserInfo.this, Chat.class);//单人聊天
            Bundle bundle = new Bundle();
            bundle.putString("UserName", userName);
            // name is still empty if no row was found, so Chat can receive an empty display name.
            bundle.putString("name", name);
            bundle.putString("chatType", "chatPersonal");
            intent.putExtras(bundle);//将bundle对象赋给Intent对象，然后作为数据传给Chat
            startActivity(intent);
        }
    };

    private View.OnClickListener userinfo_mobileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dials only a loaded number. Before loading, mobile is empty, and initView turns an
            // empty or "null" value into the placeholder, so all three cases are skipped.
            // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
            if(!"null".equalsIgnoreCase(mobile)&&!mobile.equals("")&&!mobile.equals("暂未填写")) {
                startActivity(new Intent("android.intent.action.DIAL",Uri.parse("tel:" + mobile)));
            }
        }
    };

    private View.OnClickListener userinfo_mailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same guard as the phone handler, applied to the loaded email address.
            if(!"null".equalsIgnoreCase(mail)&&!mail.equals("")&&!mail.equals("暂未填写")) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822"); // so mail apps take it
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
                startActivity(Intent.createChooser(intent, ""));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    private void initView() {
        if(!StringUtils.isEmpty(userName)) {
            try {
                // Single quotes in the name are doubled so it stays inside the quoted literal.
                // Only the first row returned is used.
                List<Object> user = application.getDataManager().queryData2Object("select * from sys_user where username='" + userName.replace("'", "''") + "'", null, new sys_user());
                if (user.size() > 0) {
                    sys_user rtxuser = (sys_user) user.get(0);
                    name = StringUtils.isEmpty(rtxuser.getName()) ? "" : rtxuser.getName();
                    userinfo_uname.setText(name);
                    // Replaces the passed username with the stored one, which the send-message
                    // click and the self check below then use.
                    userName = StringUtils.isEmpty(rtxuser.getUsername()) ? "" : rtxuser.getUsername();
                    userinfo_uname2.setText(userName);
                    // No send button when the contact is the signed-in user.
                    if(application.getUserName().equals(userName)){
                        send_message.setVisibility(View.GONE);
                    }
                    mobile = StringUtils.isEmpty(rtxuser.getMobile()) ? "" : rtxuser.getMobile();
                    // This takes two steps. A value that StringUtils.isEmpty reports becomes "",
                    // and then "" or the text "null" in any case becomes the placeholder. For
                    // example, a stored "NULL" shows as 暂未填写.
                    if ("null".equalsIgnoreCase(mobile)||mobile.equals("")) {
                        mobile = "暂未填写";
                    }
                    userinfo_mobile.setText(mobile);
                    mail = StringUtils.isEmpty(rtxuser.getEmail()) ? "" : rtxuser.getEmail();
                    if ("null".equalsIgnoreCase(mail)||mail.equals("")) {
                        mail = "暂未填写";
                    }
                    userinfo_mail.setText(mail);
                    work = StringUtils.isEmpty(rtxuser.getWork()) ? "" : rtxuser.getWork();
                    if ("null".equalsIgnoreCase(work)||work.equals("")) {
                        work = "暂未填写";
                    }
                    userinfo_work.setText(work);
                } else {
                    if(!isSearch) {
                        loading.show();
                        ProtocolC000 pC000 = new ProtocolC000();
                        pC000.userName = userName;
                        Message msg = new Message();
                        // The request travels as the message obj, with what set to 1, on the
                        // connection's revHandler. This screen then waits for the ProtocolC001
                        // broadcast to refresh.
                        msg.what = 1;
                        msg.obj = pC000;
                        application.getConnection().revHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                // A failed query or cast is only logged, and the fields stay as they were.
                e.printStackTrace();
            }
        }
    }
}
