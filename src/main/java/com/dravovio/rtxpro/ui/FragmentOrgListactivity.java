/*
 * Shows one level of the organisation tree: the sub-departments and users of the department in
 * dpid, read from the local rtx_dept and sys_user tables into the shared list that OrgListAdapter
 * renders. Tapping a department moves dpid down and sends a Protocol0016 version check. The
 * Protocol0017 broadcast then either rebuilds the level from the local tables or asks the server
 * for it with Protocol0006, and a Protocol0007 broadcast rebuilds it from the local tables. The
 * title back button and the back key move dpid to the parent department until the root "0" is
 * reached. Pull-to-refresh clears the level's local rows and requests them again, and the search
 * box slides the list up before opening the search screen.
 */
package com.dravovio.rtxpro.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseFragment;
import com.dravovio.rtxpro.common.protocol.send.Protocol0006;
import com.dravovio.rtxpro.common.protocol.send.Protocol0016;
import com.dravovio.rtxpro.common.protocol.send.ProtocolA000;
import com.dravovio.rtxpro.common.sqlite.Entity.OrgNode;
import com.dravovio.rtxpro.common.sqlite.Entity.rtx_dept;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.ui.myview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 通讯录
 */
@SuppressLint("InflateParams")
public class FragmentOrgListactivity extends BaseFragment implements XListView.IXListViewListener {
    private static final String LOGTAG = LogUtil.makeLogTag(FragmentOrgListactivity.class);
    TextView orgTitle;//标题
    RelativeLayout orgAllTitle;//标题
    RelativeLayout search;
    View emptyView;//无数据对象
    /**
     * The department whose children are shown; "0" is the root, where the back button is hidden
     * and back navigation stops. It goes through Integer.parseInt for every request, so it must
     * hold a number.
     */
    String dpid = "0";//部门Id
    String tempPDeptid = "-1";//最近一次向服务器请求的部门Id
    View headView;
    /**
     * Offset of the search box at the moment it was tapped, kept so onActivityResult can play the
     * slide-up in reverse from the same point.
     */
    float searchY;
    Handler mHandler;
    TextView alpha;
    LinearLayout alphaLayout;
    LinearLayout main_orglist;
    XListView mListView;
    ImageView title_back, title_more;
    // ListView 内容
    ArrayList<OrgNode> list = new ArrayList<OrgNode>();
    /**
     * Reads the list field directly, so every rebuild by getItems must be followed by
     * notifyDataSetChanged on this adapter.
     */
    OrgListAdapter orgAdapter;
    /**
     * Set after the first onCreateView so the initial version check and refresh run once per
     * fragment instance, not again each time the view is recreated.
     */
    boolean isOnce;
    TextView tvTitle;
    /**
     * Server address seen at creation or at the last change; onResume compares it with the current
     * one to choose between a full refresh and a local reload.
     */
    String ipnow;//当前ip

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册组织架构数据相关的广播
        IntentFilter filter = new IntentFilter();
        // Protocol0007 triggers a plain local reload of the current level; Protocol0017 carries
        // the boolean deptVer extra that chooses between a server request and a local reload.
        filter.addAction("Protocol0007");
        filter.addAction("Protocol0017");
        // 注册广播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            getActivity().registerReceiver(receiver, filter);
        Log.i("king", "Msglist onCreate");
        // Snapshot taken once here; later changes are detected only in onResume.
        ipnow = application.getIpnow();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity used in onCreate, so the receiver stays registered
        // for the fragment's whole life, not just while its view exists.
        super.onDestroy();
        //取消注册广播
        getActivity().unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The level's contents may have changed, so it is rebuilt from the tables and scrolled
            // back to the first row.
            if (intent.getAction().equals("Protocol0007")) {
                //刷新数据
                getItems();
                orgAdapter.notifyDataSetChanged();
                mListView.setSelection(0);
            } else if (intent.getAction().equals("Protocol0017")) {
                Bundle bl = intent.getExtras();
                Boolean deptVersion = bl.getBoolean("deptVer");
                // deptVer false means the local copy of this level is out of date: the server is
                // asked for it, and the loading dialog stays up until a later getItems call
                // dismisses it.
                if (!deptVersion) {//版本不一致，网络获取
                    if (tempPDeptid != dpid) {
                        loading.show();
                        Protocol0006 p0006 = new Protocol0006();
                        p0006.deptId = Integer.parseInt(dpid);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = p0006;
                        // Every outgoing request in this class goes to the connection's revHandler
                        // as what = 1 with the protocol object in obj.
                        application.getConnection().revHandler.sendMessage(msg);
                        tempPDeptid = dpid;
                    } else {
                        loading.dismiss();
                    }
                } else {//拉取本地
                    //刷新数据
                    getItems();
                    orgAdapter.notifyDataSetChanged();
                    mListView.setSelection(0);
                }
            }
        }
    };

    /**
     * 标题栏与头部布局的点击事件
     */
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One Intent serves every branch; only the branch that opens a screen sets its class.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.title_back:
                    // At the root this does nothing, matching the button being hidden there.
                    returnLayerIfNotRoot();
                    break;
                case R.id.title_more:
                    topMenu.show();
                    break;
                case R.id.org_group:
                    //获取群组id，同步群组信息
                    try {
                        ProtocolA000 pA000 = new ProtocolA000();
                        pA000.userName = application.getUserName();
                        Message msg2 = new Message();
                        msg2.what = 1;
                        msg2.obj = pA000;
                        application.getConnection().revHandler.sendMessage(msg2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.setClass(getActivity(), GroupList.class);
                    startActivity(intent);
                    break;
                case R.id.org_book:
                    intent.setClass(getActivity(), ContactsList.class);
                    startActivity(intent);
                    break;
                case R.id.org_notice:
                    intent.setClass(getActivity(), NoticeBoard.class);
                    startActivity(intent);
                    break;
                case R.id.search:
                    // The list is moved up by the search box's offset plus the title bar height,
                    // e.g. a search box at Y 120 under a 48-pixel title gives a move of -168.
                    searchY = search.getY();
                    int titleHeight = orgAllTitle.getHeight();
                    // fillAfter keeps the list shifted while the search screen is on top;
                    // onActivityResult plays the opposite move from the same offset.
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, (-searchY - titleHeight));
                    animation.setDuration(500);
                    animation.setFillAfter(true);//是否控件停在结束位置
                    animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The search screen opens only after the slide ends; request code 100
                            // returns control to onActivityResult, which undoes the slide.
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), OrgSearch.class);
                            startActivityForResult(intent, 100);
                            getActivity().overridePendingTransition(R.anim.animation_2, R.anim.animation_1);

                        }
                    });

                    main_orglist.startAnimation(animation);
                    break;
                default:
                    break;
            }
        }
    };
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long arg3) {
            // addHeaderView wraps the list's adapter, so the node adapter has to be unwrapped
            // before lookup.
            HeaderViewListAdapter hvadapter = (HeaderViewListAdapter) parent
                    .getAdapter();
            OrgListAdapter adapter = (OrgListAdapter) hvadapter
                    .getWrappedAdapter();
            // Positions 0 and 1 are header rows, so position 2 maps to list index 0.
            OrgNode n = (OrgNode) adapter.getItem(position - 2);
            // nodeType 2 is a user row and 1 a department row, as set in getItems.
            if (n.nodeType == 2) {
                // 跳转到用户信息页面
                Intent intent = new Intent(getActivity(), ChatUserInfo.class);
                intent.putExtra("userInfo", n.userName);
                startActivity(intent);
            } else {
                // 跳转到节点页面
                dpid = n.orgId;
                sendDeptVer();
            }
        }
    };

    /**
     * 发送版本号
     */
    private void sendDeptVer() {
        // Any failure, such as a non-numeric dpid, is only printed and the request is not sent, so
        // nothing reloads the list.
        try {
            Protocol0016 p0016 = new Protocol0016();
            p0016.deptId = Integer.parseInt(dpid);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = p0016;
            application.getConnection().revHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据
     */
    private void getItems() {
        try {
            // The dialog is dismissed only at the end of a successful build; an exception leaves
            // it showing.
            loading.show();
            list.clear();
            // Root level: fixed title text and no back button.
            if (dpid.equals("0")) {
                orgTitle.setText("组织架构");
                title_back.setVisibility(View.GONE);
                tvTitle.setText("组织架构");
                alpha.setText("组织架构");
            } else {
                // The current department's own row supplies the title; if it is missing locally
                // the root title is used, but the back button still shows because dpid is not "0".
                String sql1 = "select * from rtx_dept where deptid = " + dpid
                        + " order by sortid  ";
                List<Object> deptList1 = application.getDataManager()
                        .queryData2Object(sql1, null, new rtx_dept());
                if (deptList1.size() > 0) {
                    rtx_dept rtxDept = (rtx_dept) deptList1.get(0);
                    orgTitle.setText(rtxDept.getDeptname());
                    tvTitle.setText(rtxDept.getDeptname());
                    alpha.setText(rtxDept.getDeptname());
                } else {
                    orgTitle.setText("组织架构");
                    tvTitle.setText("组织架构");
                    alpha.setText("组织架构");
                }
                title_back.setVisibility(View.VISIBLE);
            }
            // Child departments, in sortid order, become nodeType 1 nodes and fill the list before
            // any user.
            String sql = "select * from rtx_dept where pdeptid = " + dpid
                    + " order by sortid  ";
            List<Object> deptList = application.getDataManager()
                    .queryData2Object(sql, null, new rtx_dept());
            for (int i = 0; i < deptList.size(); i++) {
                rtx_dept rtxDept = (rtx_dept) deptList.get(i);
                OrgNode orgNode = new OrgNode();
                orgNode.nodeType = 1;
                orgNode.orgName = rtxDept.getDeptname();
                orgNode.orgId = rtxDept.getDeptid() + "";
                list.add(orgNode);
            }
            // A user's deptid holds comma-separated entries of the form -id-, so matching on
            // -dpid- finds members without hitting ids that merely contain it, e.g. dpid 3 matches
            // -3- but not -13-. Users come after departments, highest userlevel first.
            sql = "select * from sys_user where deptid like '%-" + dpid
                    + "-%' order by userlevel desc ";
            List<Object> userList = application.getDataManager()
                    .queryData2Object(sql, null, new sys_user());
            for (int i = 0; i < userList.size(); i++) {
                sys_user sysUser = (sys_user) userList.get(i);
                OrgNode orgNode = new OrgNode();
                orgNode.nodeType = 2;
                orgNode.userName = sysUser.getUsername();
                orgNode.name = sysUser.getName();
                orgNode.pinyin = sysUser.getPinyin();
                orgNode.pyhead = sysUser.getPyhead();
                orgNode.mobile = sysUser.getMobile();
                orgNode.phone = sysUser.getPhone();
                orgNode.email = sysUser.getEmail();
                orgNode.userLoginState = sysUser.getUserLoginState();
                list.add(orgNode);
            }
            loading.dismiss();
        } catch (Exception e) {
            Log.i(LOGTAG, "geneItems 读取数据异常!");
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局并添加监听器
        View view = inflater.inflate(R.layout.main_org, container, false);

        // 用于做动画的对象
        main_orglist = (LinearLayout) view.findViewById(R.id.main_orglist);
        // 当前界面标题栏布局
        orgAllTitle = (RelativeLayout) view.findViewById(R.id.title_org);
        // 标题栏文件显示
        orgTitle = (TextView) view.findViewById(R.id.title_text_org);
        alpha = (TextView) view.findViewById(R.id.alpha);
        // 字母蒙版布局
        alphaLayout = (LinearLayout) view.findViewById(R.id.alpha_layout);
        mListView = (XListView) view.findViewById(R.id.xListView);
        // Load-more is turned off; only pull-to-refresh is offered.
        mListView.setPullLoadEnable(false);
        orgAdapter = new OrgListAdapter(getActivity());
        mListView.setAdapter(orgAdapter);
        //添加监听
        mListView.setXListViewListener(FragmentOrgListactivity.this);
        mListView.setOnItemClickListener(itemClick);
        mListView.setOnScrollListener(scrollListener);
        mListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//屏蔽事件子控件获取焦点
        //获取组织架构动态头布局
        headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.main_org_top, null);
        // Added as a non-selectable header, which is why item clicks subtract the header rows from
        // position.
        mListView.addHeaderView(headView, null, false);
        // 群组、通讯录、公告栏
        RelativeLayout org_group = (RelativeLayout) headView
                .findViewById(R.id.org_group);
        org_group.setOnClickListener(click);
        RelativeLayout org_book = (RelativeLayout) headView
                .findViewById(R.id.org_book);
        org_book.setOnClickListener(click);
        RelativeLayout org_notice = (RelativeLayout) headView
                .findViewById(R.id.org_notice);
        org_notice.setOnClickListener(click);
        // 搜索框
        search = (RelativeLayout) headView.findViewById(R.id.search);
        search.setOnClickListener(click);
        // 动态布局文件显示标题
        tvTitle = (TextView) headView.findViewById(R.id.org_title);
        // Main-thread handler used to stop the pull indicators after a fixed delay.
        mHandler = new Handler();
        title_more = (ImageView) view.findViewById(R.id.title_more);
        title_more.setOnClickListener(click);
        title_back = (ImageView) view.findViewById(R.id.title_back);
        title_back.setOnClickListener(click);
        // Hidden at start because dpid begins at the root.
        title_back.setVisibility(View.GONE);
        // First view only: check the version and reload the level from the server.
        if (!isOnce) {
            sendDeptVer();
            //向服务器获取数据
            refresh();
            isOnce = true;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String ip = application.getIpnow();
        // A changed server address means the local tree may belong to another server, so the level
        // is cleared and requested again.
        if (!ipnow.equals(ip)) {
            sendDeptVer();
            //向服务器获取数据
            refresh();
            ipnow = ip;
        } else {
            // Same server: rebuild from the local tables to pick up changes made while the
            // fragment was paused.
            getItems();
            orgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends both pull indicators and stamps the refresh time as "just now"; it runs on a timer, not
     * when data arrives.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //动画返回原始位置
        TranslateAnimation animation = new TranslateAnimation(0, 0, -searchY - orgAllTitle.getHeight(), 0); // from where the slide-up ended
        // Runs for every result whatever the requestCode; the only activity started for a result
        // here is the search screen.
        animation.setDuration(500);
        animation.setFillAfter(true);//是否控件停在结束位置
        main_orglist.startAnimation(animation);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // The 2000 ms timer closes the indicator whether or not the server has answered yet.
        refresh();
        // 利用消息机制更新操作列表项
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    /**
     * 数据刷新
     */
    private void refresh() {
        try {
            // Local child departments of this level are deleted first, so only departments stored
            // again afterwards will appear here.
            String whereClause = "pdeptid=?";
            String[] whereArgs = {dpid.toString()};
            //删除当前部门的下级部门
            application.getDataManager().deleteData("rtx_dept", whereClause, whereArgs);
            // Each member of this department has the -dpid- entry removed from their department
            // list, so they drop out of this level's member query until the data is stored again.
            String sql = "select * from sys_user where deptid like '%-"
                    + dpid + "-%' order by userlevel desc ";
            List<Object> list = application.getDataManager().queryData2Object(
                    sql, null, new sys_user());
            for (int i = 0; i < list.size(); i++) {
                sys_user rtxUser = (sys_user) list.get(i);
                // For dpid 3 and deptid "-3-,-7-", the pieces are -3- and -7-; only -7- is kept,
                // giving "-7-,". Empty pieces from doubled or trailing commas are skipped.
                String[] udepts = rtxUser.getDeptid().split(",");
                String deptids = "";
                for (int j = 0; j < udepts.length; j++) {
                    String sdept = udepts[j];
                    if (!StringUtils.isEmpty(sdept)) {
                        if (!sdept.equals("-" + dpid + "-")) {
                            deptids = deptids + sdept + ",";
                        }
                    }
                }
                if (!StringUtils.isEmpty(deptids)) {
                    deptids = deptids.substring(0, deptids.length() - 0);
                }
                ContentValues values = new ContentValues();
                // A user who belonged only to this department is stored with an empty deptid.
                values.put("deptid", deptids);
                // 更新用户信息
                String whereClause1 = "userName=?";
                String[] whereArgs1 = {rtxUser.getUsername()};
                application.getDataManager().updateData("sys_user", values,
                        whereClause1, whereArgs1);
            }
            // 向服务端取组织架构下的人员与目录结构
            Protocol0006 p0006 = new Protocol0006();
            // A non-numeric dpid throws here; the exception is caught and logged, no request is
            // sent, and the local rows removed above stay removed.
            p0006.deptId = Integer.parseInt(dpid);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = p0006;
            application.getConnection().revHandler.sendMessage(msg);
        } catch (Exception e) {
            Log.i(LOGTAG, "onLoadMore报错");
            e.printStackTrace();
        }
    }

    /**
     * Load-more is disabled in onCreateView; if it is still called, it only stops the indicators
     * after 2000 ms.
     */
    @Override
    public void onLoadMore() {
        // 利用消息机制更新操作列表项
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    /**
     * Moves dpid to the parent of the current department, e.g. a rtx_dept row with pdeptid 5 sets
     * dpid to "5"; if the current department is not in the local table the view falls back to the
     * root "0". The parent level is rebuilt from local data only, with no version check.
     */
    private void returnLayer() {
        try {
            // 查询上级部门
            String sql = "select * from rtx_dept where deptid = " + dpid + " ";
            List<Object> deptList = application.getDataManager().queryData2Object(sql, null, new rtx_dept());
            if (deptList.size() > 0) {
                rtx_dept rtxDept = (rtx_dept) deptList.get(0);
                dpid = rtxDept.getPdeptid() + "";
            } else {
                dpid = "0";
            }
            // 加载本地数据
            loading.show();
            getItems();
            orgAdapter.notifyDataSetChanged();
            mListView.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when it moved up a level, which onKeyDown uses to consume the back key; at the
     * root it returns false and changes nothing.
     */
    private boolean returnLayerIfNotRoot() {
        boolean handled = false;
        if (!dpid.equals("0")) {
            handled = true;
            returnLayer();
        }
        return handled;
    }

    // 实现按钮监听，处理按下“返回键”的事件，对返回事件的拦截
    @Override
    protected boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumed while below the root; at the root the base fragment handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = returnLayerIfNotRoot();
            if (!handled) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each row View is created once per node key and kept for the adapter's lifetime, so a reload
     * that brings back the same user or department reuses its row.
     */
    public class OrgListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        // this list's own row views: a view belongs to one list, and goes with it
        private Map<String, View> orgViewItem = new HashMap<String, View>();

        private OrgListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position serves as the id, so ids change whenever the list is rebuilt.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrgNode n = list.get(position);
            if (n.nodeType == 2) {
                // Rows are cached in this adapter's orgViewItem, keyed by userName + "_user" or
                // orgId + "_org". The same View is returned for that key on every call, ignoring
                // convertView.
                if (orgViewItem.containsKey(n.userName + "_user")) {
                    convertView = orgViewItem.get(n.userName + "_user");
                } else {
                    convertView = mInflater.inflate(R.layout.main_org_useritem, null);
                }
            } else {
                if (orgViewItem.containsKey(n.orgId + "_org")) {
                    convertView = orgViewItem.get(n.orgId + "_org");
                } else {
                    convertView = mInflater.inflate(R.layout.main_org_orgitem, null);
                }
            }
            ViewHolder holder = null;
            // A freshly inflated row has no tag; its holder is built once and the row is cached
            // under the node's key.
            if (convertView.getTag() == null) {
                holder = new ViewHolder();
                holder.bgItem = (RelativeLayout) convertView.findViewById(R.id.bgitem);
                if (n.nodeType == 2) {
                    holder.userIco = (ImageView) convertView.findViewById(R.id.org_user_icon);
                    holder.stateIco = (ImageView) convertView.findViewById(R.id.org_user_state);
                    holder.computerIco = (ImageView) convertView.findViewById(R.id.org_user_computer);
                    holder.nameInfo = (TextView) convertView.findViewById(R.id.user_name_info);
                    holder.userInfo = (TextView) convertView.findViewById(R.id.user_username_info);
                    orgViewItem.put(n.userName + "_user", convertView);
                } else {
                    holder.orgName = (TextView) convertView.findViewById(R.id.org_group_title);
                    orgViewItem.put(n.orgId + "_org", convertView);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Even positions get org_single and odd ones org_double; because a cached row is
            // shared per key, its colour follows its current position, e.g. a user moving from
            // position 2 to 3 switches colour.
            if (position % 2 == 0) {
                holder.bgItem.setBackgroundResource(R.color.org_single);
            } else {
                holder.bgItem.setBackgroundResource(R.color.org_double);
            }
            if (n.nodeType == 2) {
                holder.nameInfo.setText(n.name);
                holder.userInfo.setText(n.userName);
            } else {
                holder.orgName.setText(n.orgName);
            }
            convertView.setTag(holder);
            return convertView;
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // A fling shows the letter overlay at once, before any onScroll check.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                alphaLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int i2, int i3) {
            float firY = absListView.getY();
            float tvTitleTop = tvTitle.getTop();
            // chiTop goes negative as the first visible child scrolls off; adding the title's top
            // inside the header tells whether the title has passed the list's top edge, e.g. 40
            // plus -50 gives -10 and the overlay shows.
            float chiTop = absListView.getChildAt(0).getTop();
            int fiv = absListView.getFirstVisiblePosition();
            // The alpha overlay appears once the header's title has scrolled past the top. It is
            // hidden again only while the first visible position is the refresh header or headView
            // (firstVisibleItem < 2).
            if (tvTitleTop + chiTop <= 0) {
                alphaLayout.setVisibility(View.VISIBLE);
            } else {
                if (firstVisibleItem < 2) {
                    alphaLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Holds a row's views so rebinding skips the view lookups; user rows set the name and account
     * fields, department rows only orgName, and bgItem is set for both.
     */
    static class ViewHolder {
        RelativeLayout bgItem;
        ImageView userIco;
        ImageView stateIco;//电脑状态
        ImageView computerIco;//电脑图标
        TextView nameInfo;//姓名
        TextView userInfo;//帐号
        TextView orgName;//部门名

    }
}
