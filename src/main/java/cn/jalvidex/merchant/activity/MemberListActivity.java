/*
 * Shows the shop's members as a paged pull-to-refresh list with one tab for ordinary members and
 * one for the blacklist, and lets the user search by phone, open a member, recharge or unfreeze.
 * Every load goes through getData, which posts the shared state memberType, searchMobile and
 * pageNo. parseResponse then either replaces or appends to members, which the inner adapter reads
 * directly. A caller wanting a fresh first page sets pullType to 0 and pageNo to 1 before getData,
 * usually after showDialog, because every response path calls dismissDialog.
 */
package cn.jalvidex.merchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.bean.CheckInfo;
import cn.jalvidex.merchant.bean.Member;
import cn.jalvidex.merchant.request.JsonObjectPostRequest;
import cn.jalvidex.merchant.request.RequestManager;
import cn.jalvidex.merchant.request.RequestUrl;
import cn.jalvidex.merchant.utils.ClientData;
import cn.jalvidex.merchant.utils.StringUtil;
import cn.jalvidex.merchant.utils.ViewHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *会员列表界面
 */
public class MemberListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MemberListActivity";
    private Context mContext;

    private LinearLayout backLinearLayout;
    private TextView titleTextView;
    private LinearLayout searchOperateLayout;
    private TextView rightOperateView;

    private TextView memberTabView;
    private TextView blackMemberTabView; 
    private PullToRefreshListView memberListView;
    private TextView noDataTextView;
    private MemberListAdapter memberListAdapter;
    /**
     * Backing list read directly by the adapter; cleared on first-page loads and tab switches,
     * appended to on next-page loads.
     */
    private List<Member> members=new ArrayList<Member>();
    /**
     * Sent as the enable parameter: 1 selects ordinary members and 0 the blacklist; it also picks
     * each row's button label and action and the empty-list text.
     */
    private int memberType=1;
    /**
     * Page to request; pull-up increments it before the request, and both failure paths undo that
     * increment.
     */
    private int pageNo;
    /**
     * Page count derived from the last non-empty response at ten records per page, compared with
     * pageNo to decide whether pull-up stays enabled.
     */
    private int totalPage;
  /** 上拉（拉取下一页数据）1，下拉（刷新首页数据）0*/
    private int pullType;
    /**
     * Phone filter sent as mobilePhone; the empty string means no filter, and switching tabs
     * clears it.
     */
    private String searchMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberlist_layout);
        mContext=this;
        findViews();
        init();
        addListeners();

        // The dialog is shown before the first request because every response path of getData
        // dismisses it.
        showDialog();
        getData();
    }

    @Override
    public void findViews() {
        backLinearLayout= findViewById(R.id.ll_back_operate);
        titleTextView= findViewById(R.id.tv_top_title);
        searchOperateLayout= findViewById(R.id.ll_search_operate);
        rightOperateView= findViewById(R.id.tv_right_operate);
        memberTabView= findViewById(R.id.tv_member_tab);
        blackMemberTabView= findViewById(R.id.tv_black_member_tab);
        memberListView= findViewById(R.id.lv_member_list);
        noDataTextView= findViewById(R.id.tv_nodata);
    }

    @Override
    public void init() {
        titleTextView.setText("店铺会员管理");
        rightOperateView.setText("+新增");
        searchOperateLayout.setVisibility(View.VISIBLE);
        rightOperateView.setVisibility(View.VISIBLE);

        memberListAdapter=new MemberListAdapter();
        memberListView.setAdapter(memberListAdapter);

        // Starting paging and filter state for the first getData; pullType keeps its default 0, so
        // the first response replaces rather than appends.
        pageNo=1;
        searchMobile="";
    }

    @Override
    public void addListeners() {
        backLinearLayout.setOnClickListener(this);
        searchOperateLayout.setOnClickListener(this);
        rightOperateView.setOnClickListener(this);
        memberTabView.setOnClickListener(this);
        blackMemberTabView.setOnClickListener(this);
        memberListView.setOnRefreshListener(onRefresh);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mContext,MemberDetailActivity.class);
                // The clicked position is one greater than the matching index in members, so the
                // member is read at position-1 and passed under the "member" key.
                intent.putExtra("member",members.get(position-1));
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the current tab, filter and page, and hands a body whose msgCode is "0" to
     * parseResponse. On any other code or a network error it hides the dialog, shows a toast and
     * ends the refresh animation instead.
     */
    public void getData(){
        Map<String,String> params = new HashMap<String,String>();
        params.put("enable",String.valueOf(memberType));
        params.put("mobilePhone",searchMobile);
        params.put("page",String.valueOf(pageNo));

        //对应的web地址

        JsonObjectPostRequest jsonObjectPostRequest=new JsonObjectPostRequest(RequestUrl.GET_MEMBER_LIST_URL,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resultObject) {
                CheckInfo checkInfo=StringUtil.getCheckInfo(resultObject);
                if("0".equals(checkInfo.getMsgCode())){
                    parseResponse(resultObject);
                }else{
                    dismissDialog();
                    showToast(checkInfo.getMsg());
                    // A failed pull-up steps pageNo back: pulling up from page 2 sets it to 3, and
                    // if that fails it returns to 2, so the next pull asks for page 3 again.
                    if(pullType==1){
                        pageNo--;
                    }
                    memberListView.onRefreshComplete();
                }
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                dismissDialog();
                showRequestErrorToast(error);
                if(pullType==1){
                    pageNo--;
                }
                memberListView.onRefreshComplete();
            }
        },params,false);
        RequestManager.addToRequestQueue(jsonObjectPostRequest);
    }

    /**
     * Turns a successful response into rows: a refresh (pullType 0) drops the old rows first,
     * while a pull-up appends the new page. A count of zero shows the empty-state text in place of
     * the list.
     */
    private void parseResponse(JSONObject resultObject){
        if(pullType == 0){
            members.clear();
        }

        try {
            // optInt yields 0 when the key is absent, so such a response takes the empty branch.
            int totalCounts=resultObject.optInt("totalCouts");
            if(totalCounts!=0){
                JSONArray records=resultObject.optJSONArray("records");
                Gson gson=new Gson();
                for(int i=0;i<records.length();i++){
                    JSONObject jsonObject=records.getJSONObject(i);
                    // Each record is mapped onto Member by Gson's field-name matching.
                    Member member=gson.fromJson(jsonObject.toString(),Member.class);
                    members.add(member);
                }
                // Ceiling division at ten per page: 25 records give 25/10+1 = 3 pages, while 30
                // give exactly 3.
                totalPage=totalCounts%10 == 0 ? totalCounts/10 : totalCounts/10+1;
                dismissDialog();
                memberListView.setVisibility(View.VISIBLE);
                noDataTextView.setVisibility(View.GONE);
                memberListAdapter.notifyDataSetChanged();

                memberListView.onRefreshComplete();
                // On the last page only pull-down stays enabled; with totalPage 3, pageNo 3 gives
                // PULL_FROM_START and pageNo 2 gives BOTH.
                if(pageNo==totalPage){
                    memberListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    memberListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }else{
                dismissDialog();
                memberListView.onRefreshComplete();
                memberListView.setVisibility(View.GONE);
                noDataTextView.setVisibility(View.VISIBLE);
                // The empty-state message depends on the tab and on whether a phone filter was
                // applied.
                if(memberType==1){
                    if(TextUtils.isEmpty(searchMobile)){
                        noDataTextView.setText("您的店铺还没有会员");
                    }else{
                        noDataTextView.setText("未搜索到相关会员");
                    }

                }else{
                    if(TextUtils.isEmpty(searchMobile)){
                        noDataTextView.setText("您店铺里还没有黑名单");
                    }else{
                        noDataTextView.setText("未搜索到黑名单会员");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-down reloads page 1 and replaces the list; pull-up requests the following page and
     * appends. pullType tells parseResponse and the failure handlers which case is running.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh= new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            pullType=0;
            pageNo = 1;
            getData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            pullType=1;
            pageNo++;
            getData();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_member_tab:
                // A tab only acts when it is not already selected; it then resets filter and
                // paging, swaps the tab backgrounds and empties the list at once, so the other
                // tab's rows are not shown during the load.
                if(memberType!=1){
                    memberType=1;
                    searchMobile="";
                    pullType=0;
                    pageNo=1;
                    memberTabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_blue_bg_shape));
                    blackMemberTabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_grey_bg_shape));

                    memberListView.setVisibility(View.VISIBLE);
                    noDataTextView.setVisibility(View.GONE);
                    members.clear();
                    memberListAdapter.notifyDataSetChanged();
                    showDialog();
                    getData();
                }
                break;
            case R.id.tv_black_member_tab:
                if(memberType!=0){
                    memberType=0;
                    searchMobile="";
                    pullType=0;
                    pageNo=1;
                    blackMemberTabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_blue_bg_shape));
                    memberTabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_grey_bg_shape));

                    memberListView.setVisibility(View.VISIBLE);
                    noDataTextView.setVisibility(View.GONE);
                    members.clear();
                    memberListAdapter.notifyDataSetChanged();
                    showDialog();
                    getData();
                }
                break;
            case R.id.ll_back_operate:
                onBackPressed();
                break;
            case R.id.ll_search_operate:
                showInputDialog("");
                break;
            // The list is not reloaded here; onResume reloads it when
            // ClientData.NEED_REFRESH_MEMBER_LIST has been set.
            case R.id.tv_right_operate:
                Intent intent=new Intent(mContext,AddMemberActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 通过手机号码搜索对话框
     */
    public void showInputDialog(String content){

        // The content argument refills the field when the dialog reopens after a rejected entry.
        View view=View.inflate(this,R.layout.mobile_edittext,null);
        final EditText mobileEditText=view.findViewById(R.id.et_mobile);
        mobileEditText.setText(content);

        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle("通过手机号码搜索")
                .setView(view)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mobile=mobileEditText.getText().toString();
                        // Empty input or fewer than four characters shows a toast and reopens the
                        // dialog, keeping the text: entering "138" reopens it with "138". Accepted
                        // input becomes searchMobile and page 1 is reloaded.
                        if(TextUtils.isEmpty(mobile)){
                            showToast("手机号码不能为空");
                            showInputDialog("");
                        }else if(mobile.length()<4){
                            showToast("请至少填写4位手机号码");
                            showInputDialog(mobile);
                        }else{
                            searchMobile=mobile;
                            pullType=0;
                            pageNo=1;
                            showDialog();
                            getData();
                        }


                    }
                })
                .setPositiveButton("取消",null)
                .show();
    }

    /**
     * 确认对话框
     */
    public void showConfirmDialog(final Member member){
        // The 确认 action is on the negative button and 取消 on the positive one; confirming shows the
        // progress dialog and calls updateMemberStatus.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("确定要解冻该会员吗？");
        builder.setTitle("提示");

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDialog();
                updateMemberStatus(member);
            }
        });

        builder.create().show();
    }

    /**
     * 修改会员状态（从黑名单解冻）
     * @param member 当前会员
     */
    private void updateMemberStatus(Member member){
        // Posts the member's mid with enable 1. On success it dismisses the dialog, shows a toast
        // and shows the dialog again to reload page 1 of the current tab so the list reflects the
        // change; failures only dismiss and toast.
        Map<String,String> params=new HashMap<>();
        params.put("mid",String.valueOf(member.getMid()));
        params.put("enable","1");

        JsonObjectPostRequest jsonObjectPostRequest=new JsonObjectPostRequest(RequestUrl.UPDATE_MEMBER_STATUS,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resultObject) {
                CheckInfo checkInfo=StringUtil.getCheckInfo(resultObject);
                if("0".equals(checkInfo.getMsgCode())){
                    dismissDialog();
                    showToast("解冻成功");

                    pullType=0;
                    pageNo=1;
                    showDialog();
                    getData();
                }else{
                    dismissDialog();
                    showToast(checkInfo.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,error.getMessage(),error);
                dismissDialog();
                showRequestErrorToast(error);
            }
        },params,false);
        // Ten-second timeout per attempt with Volley's default retry count and backoff multiplier;
        // getData leaves its request's policy unchanged.
        jsonObjectPostRequest.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.addToRequestQueue(jsonObjectPostRequest);
    }

    /**
     * Reads members directly, so any change to that list must be followed by notifyDataSetChanged.
     */
    private class MemberListAdapter extends BaseAdapter{

        public MemberListAdapter(){

        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; every field is set again below, so no stale
            // value survives.
            if(convertView==null){
                convertView=View.inflate(mContext,R.layout.item_memberlist_layout,null);
            }
            final Member member=members.get(position);
            TextView mobileView=ViewHolder.get(convertView,R.id.tv_mobile);
            TextView sexView=ViewHolder.get(convertView,R.id.tv_sex);
            TextView timeView=ViewHolder.get(convertView,R.id.tv_time);
            TextView balanceView=ViewHolder.get(convertView,R.id.tv_balance);
            Button dealButton=ViewHolder.get(convertView,R.id.btn_deal);

            mobileView.setText(member.getMobilePhone());
            // Sex 0 is shown as female and any other value as male.
            if(member.getSex()==0){
                sexView.setText("女");
            }else{
                sexView.setText("男");
            }
            timeView.setText(member.getCreateTime());
            balanceView.setText("￥"+member.getUsableBalance()+"元");
            // The button label and click action follow the current tab: the recharge screen for
            // ordinary members, the unfreeze confirmation for the blacklist.
            if(memberType==1){
                dealButton.setText("充值");
            }else{
                dealButton.setText("解冻");
            }
            dealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(memberType==1){
                        Intent intent = new Intent(mContext,MemberRechargeActivity.class);
                        // The recharge screen receives the entrance value "memberList" with the
                        // member's phone and name.
                        intent.putExtra("entrance","memberList");
                        intent.putExtra("mobile",member.getMobilePhone());
                        intent.putExtra("name",member.getName());
                        startActivity(intent);
                    }else{
                        showConfirmDialog(member);
                    }
                }
            });

            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A set flag triggers one first-page reload; clearing it first keeps later resumes from
        // reloading until it is set again.
        if(ClientData.NEED_REFRESH_MEMBER_LIST){
            ClientData.NEED_REFRESH_MEMBER_LIST=false;
            pullType=0;
            pageNo=1;
            showDialog();
            getData();
        }
    }
}
