/*
 * Shows one group's info screen. onCreate reads the group id, name and member count from the
 * launching intent, binds the views, restores the saved message-handling choice and fills the
 * member-count label. When no usable count is passed, it is looked up in the local group_list
 * table. Listeners are attached only in onResume, and each radio change writes the new choice back
 * through application, keyed by the group id.
 */
package com.dravovio.rtxpro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.sqlite.Entity.Group_Member;
import com.dravovio.rtxpro.common.sqlite.Entity.group_list;
import com.dravovio.rtxpro.ui.mydialog.GroupInfoMenu;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupInfo extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {//群组信息

    TextView mTitleGroup;
    RadioGroup mMsgGroup;
    RadioButton mMsgAccPro;
    RadioButton mMsgShowCount;
    RadioButton mMsgNeverPro;
    RadioButton mMsgTempShield;
    RadioButton mMsgAutoPop;

    ImageView mBackImg;
    ImageView mMoreImg;

    RelativeLayout mNoticeLayout;
    TextView mNoticeContent;

    RelativeLayout mNumberLayout;
    TextView mNumberCount;

    String groupName;
    /**
     * Stays a string throughout; it may arrive as null or as the text "null", and onCreate then
     * replaces it with the stored number or an empty string.
     */
    String count;//群聊人数
    String groupid;

    //群聊成员数据
    ArrayList<Group_Member> data = new ArrayList<Group_Member>();

    //群聊窗口右上角菜单
    GroupInfoMenu groupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_group_info);

        // The keys "groupid", "name" and "count" must match the extras the launching screen puts.
        // groupid is read before initView, which needs it to fetch the saved state.
        groupid = getIntent().getStringExtra("groupid");
        groupName = getIntent().getStringExtra("name");
        count = getIntent().getStringExtra("count");

        initView();

        try {
            // equalsIgnoreCase is called on the literal, so a null count returns false instead of
            // throwing; both a missing extra and the text "null" reach the lookup.
            if("null".equalsIgnoreCase(count)||count == null) {
                // Matches rows with groupType 1, Access equal to the current user and this group
                // id. Single quotes are doubled so each value stays inside its quoted literal, and
                // String.valueOf turns a null into the text "null".
                String sql = "select * from group_list where groupType = '" + 1 + "' and Access = '" + String.valueOf(application.getUserName()).replace("'", "''") + "' and groupid = '" + String.valueOf(groupid).replace("'", "''") + "'";
                List<Object> Idata = application.getDataManager().queryData2Object(sql, null, new group_list());
                // Only the first matching row is used; with no row the label shows just its
                // prefix.
                if(Idata.size()>0) {
                    count = ((group_list)Idata.get(0)).getNumber();
                }else{
                    count = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any query or cast failure also falls back to an empty count.
            count = "";
        }
        mNumberCount.setText("群员人数: " + count);
    }

    private void initView(){
        mNoticeLayout = (RelativeLayout)findViewById(R.id.group_notice);
        mNumberLayout = (RelativeLayout)findViewById(R.id.group_number);

        mBackImg = (ImageView)findViewById(R.id.title_back);
        mMoreImg = (ImageView)findViewById(R.id.title_more);
        mTitleGroup = (TextView)findViewById(R.id.title_text);

        mNoticeContent = (TextView)findViewById(R.id.group_notice_content);
        mNumberCount = (TextView)findViewById(R.id.group_number_count);

        mMsgGroup = (RadioGroup)findViewById(R.id.msg_pro);
        mMsgAccPro = (RadioButton)findViewById(R.id.msg_acc_pro);
        mMsgShowCount = (RadioButton)findViewById(R.id.msg_show_count);
        mMsgNeverPro = (RadioButton)findViewById(R.id.msg_never_pro);

        // Only the three known state strings check a button; any other value leaves every button
        // unchecked.
        String groupMsgState = application.getGroupMsgState(groupid);
        if(groupMsgState.equals("MsgAccPro")){
            mMsgAccPro.setChecked(true);
        } else if(groupMsgState.equals("MsgShowCount")){
            mMsgShowCount.setChecked(true);
        } else if(groupMsgState.equals("MsgNeverPro")){
            mMsgNeverPro.setChecked(true);
        }
        mTitleGroup.setText(groupName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached here, after initView's setChecked calls, so restoring the saved
        // choice does not fire onCheckedChanged and store it again.
        initEvents();
    }

    private void initEvents(){
        mNoticeLayout.setOnClickListener(this);
        mNumberLayout.setOnClickListener(this);

        mBackImg.setOnClickListener(this);
        mMoreImg.setOnClickListener(this);

        mMsgGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_more:
                //弹出更多菜单
                if (groupMenu != null) {
                    groupMenu.show();
                }
                break;
            case R.id.group_number://查看群成员
                //延时500毫秒
                SystemClock.sleep(500);
                Intent intent = new Intent(ChatGroupInfo.this,GroupMember.class);
                // Only the group id goes into the intent, under the key "groupid".
                intent.putExtra("groupid",groupid);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Compares against each button's id and stores the matching string. These are the same
        // three strings initView reads back for this groupid.
        if(checkedId==mMsgAccPro.getId()){
            application.setGroupMsgState(groupid,"MsgAccPro");
        }else if(checkedId==mMsgShowCount.getId()){
            application.setGroupMsgState(groupid,"MsgShowCount");
        }else if(checkedId==mMsgNeverPro.getId()){
            application.setGroupMsgState(groupid,"MsgNeverPro");
        }
    }
}
