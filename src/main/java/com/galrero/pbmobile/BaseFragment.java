/*
 * Gives every screen fragment shared lifecycle plumbing and account-opening helpers. Android
 * callbacks are routed into overridable page hooks: onCreatePage, initPage, onResumePage,
 * saveOnPause, onVisibilityChanged and onPageDestroy. When the page becomes visible, through
 * resume while not hidden or through being shown, it reports page statistics, marks uiId as the
 * top UI with PbUIManager and attaches handler to that id's listener. Pause and hide reverse this.
 * The account-opening flow asks a configured server for a channel and a branch, and it falls back
 * to locally stored values on every failure path before launching MainActivity.
 */
package com.galrero.pbmobile;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldavia.app.sjkh.MainActivity;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.httputils.PbAsyncHttpClient;
import com.galrero.commutils.httputils.PbBinaryHttpResponseHandler;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.utils.PageStatistics;
import com.galrero.pbmobile.stockdetail.FutureDetailFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * fragment的基类，所有fragment
 * 应继承此类
 *
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Builds the whole view; onCreateView returns it directly and ignores the inflater and
     * container.
     */
    public abstract View createView();
    protected Activity hostActivity;

    /**
     * Both indexes default to -1.
     */
    protected int primaryIndex = -1;
    protected int secondaryIndex = -1;

    /**
     * Key used with PbUIManager to register this page as top and to look up its listener;
     * subclasses must set it before onResume.
     */
    protected int uiId;
    /**
     * Passed to the UI listener whenever the page becomes visible, so it must be assigned before
     * then to receive messages.
     */
    public Handler handler = null;
    /**
     * Set by trackPageEnter and reused when reporting the leave, so a pause before any visible
     * resume reports a null name.
     */
    private String pageName;
    private PbUIListener uiListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the network callbacks and dialogs below use it as their context.
        hostActivity = getActivity();
        onCreatePage(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPage();
    }

    public void initPage() {

    }

    public void onPageReady()
    {

    }

    /** Hooks for subclasses: page created, resumed (hidden or not), paused, hidden or shown, destroyed. */
    public void onCreatePage(Bundle savedInstanceState) {
    }

    public void onResumePage() {
    }

    public void saveOnPause() {
    }

    public void onVisibilityChanged(boolean hidden) {
    }

    public void onPageDestroy() {
    }

    @Override
    public void onDestroy() {
        onPageDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        PageStatistics.trackPage(false, getContext(), pageName);
        uiListener = PbUIManager.getInstance().getUIListener(uiId);
        if (uiListener != null) {
            uiListener.unRegHandler();
        }
        saveOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still gets onResumePage but neither registers as top nor receives
        // messages.
        if (!isHidden()) {
            trackPageEnter();

            PbUIManager.getInstance().registerTop(uiId);
            uiListener = PbUIManager.getInstance().getUIListener(uiId);
            if (uiListener != null) {
                uiListener.regHandler(handler);
            }
        }
        // Runs whether or not the page is hidden.
        onResumePage();
    }

    private void trackPageEnter() {
        // Defaults to the class name and is replaced by the header title text when the layout has
        // that TextView.
        pageName = this.getClass().getName();
        TextView name = null;
        if (this instanceof FutureDetailFragment) {
            // getView() must be non-null here, which holds after onCreateView has returned a view.
            name = (TextView) getView().findViewById(R.id.tv_llayout_middle_up);
        } else {
            name = (TextView) getView().findViewById(R.id.tv_public_head_middle_name);
        }

        if (name != null) {
            pageName = name.getText().toString();
        }
        PageStatistics.trackPage(true, getContext(), pageName);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding mirrors onPause and showing mirrors onResume, so fragments switched by show/hide
        // stay registered correctly.
        if (hidden) {
            PageStatistics.trackPage(false, getContext(), pageName);
            uiListener = PbUIManager.getInstance().getUIListener(uiId);
            if (uiListener != null) {
                uiListener.unRegHandler();
            }
        } else {
            trackPageEnter();

            PbUIManager.getInstance().registerTop(uiId);
            uiListener = PbUIManager.getInstance().getUIListener(uiId);
            if (uiListener != null) {
                uiListener.regHandler(handler);
            }
        }
        onVisibilityChanged(hidden);
    }

    public void startAccountOpen() {
        final String accManagerUrl = PbGlobalData.getInstance().getPoboChannelMgrURL();
        // A missing server address skips the request and goes straight to the local values.
        if (accManagerUrl == null || accManagerUrl.isEmpty()) {
            startAccountOpenFallback();
            return;
        }
        PbAsyncHttpClient client = new PbAsyncHttpClient();
        String[] allowedTypes = new String[] { "application/json;charset=UTF-8" };
        String phoneNum = PbGlobalData.getInstance().getPhoneNum();
        StringEntity entity = null;
        try{
            // The phone number is required for the request body.
            if(phoneNum == null || phoneNum.isEmpty()){
                startAccountOpenFallback();
                return;
            }
            PbJSONObject obj = new PbJSONObject();
            PbJSONObject content = new PbJSONObject();
            content.put("phone", "" + phoneNum, false);
            // The request body is {"func":5,"data":{"phone":"..."}}: both values go in as JSON.
            obj.put("func", "5", true);
            obj.put("data", content.toJSONString(), true);


            entity = new StringEntity(obj.toJSONString(), "utf-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            startAccountOpenFallback();
            return;
        }

        client.post(hostActivity, accManagerUrl, entity, "application/json", new PbBinaryHttpResponseHandler(allowedTypes) {
            @Override
            protected void handleMessage(Message message) {
                try {
                    // Any exception raised while dispatching the response is turned into the
                    // fallback.
                    super.handleMessage(message);
                } catch (Exception e) {
                    startAccountOpenFallback();
                }
            }
            @Override
            public void onSuccess(int i, byte[] bytes) {
                super.onSuccess(i, bytes);
                // Decodes with the platform default charset.
                String returned = new String(bytes);
                String channel = null;
                String branchId = null;
                if (returned == null || returned.isEmpty()) {
                    startAccountOpenFallback();
                    return;
                }
                JSONObject ret = (JSONObject) JSONValue.parse(returned);
                if (ret == null) {
                    startAccountOpenFallback();
                    return;
                }

                if (ret != null) {
                    int func = PbSTD.StringToInt(ret.getAsString("func"));
                    // Only a reply whose func equals 5 is accepted; any other value falls back.
                    if (func == 5) {
                        JSONObject data = (JSONObject) ret.get("data");
                        if (data != null) {
                            JSONArray configs = (JSONArray) data.get("result");
                            if (configs != null && configs.size() > 0) {
                                // Only the first entry of data.result is read; a missing data
                                // object or an empty result still launches with brokerId alone.
                                JSONObject confObj = (JSONObject) configs.get(0);
                                channel = (String) confObj.get("CHANNEL_ID");
                                branchId = (String) confObj.get("ORG_ID");
                            }
                        }

                        String brokerId = PbGlobalData.getInstance().getKaiHuBrokerId();
                        Intent intent = new Intent(BaseFragment.this.getActivity(), MainActivity.class);
                        intent.putExtra("brokerId", brokerId);
                        if (channel == null || channel.isEmpty()) {
                            channel = "";
                        }
                        if (branchId == null || branchId.isEmpty()) {
                            branchId = "";
                        }

                        // Channel info is "@" + branch + "$" + channel, e.g. ORG_ID "0101" and an
                        // empty CHANNEL_ID give "@0101$"; it is omitted when both are empty.
                        if (!channel.isEmpty() || !branchId.isEmpty()) {
                            String channelInfo = "@" + branchId + "$" + channel;
                            intent.putExtra("channel", channelInfo);
                        }
                        intent.putExtra("packName", "com.galrero.pbmobile");

                        BaseFragment.this.startActivity(intent);

                    } else {
                        startAccountOpenFallback();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                startAccountOpenFallback();
                return;
            }
        });
    }

    private void startAccountOpenFallback() {
        // A detached fragment has no activity to start from, so nothing is launched.
        if (getActivity() == null) {
            return;
        }
        String brokerId = PbGlobalData.getInstance().getKaiHuBrokerId();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("brokerId", brokerId);

        String channel = PbGlobalData.getInstance().getKaiHuQudao();
        String branchId = PbGlobalData.getInstance().getKaiHuYYB();
        // Builds the same "@branch$channel" format from stored values, leaving an empty side for a
        // missing value; with both missing, no channel extra is added.
        if (channel != null && !channel.isEmpty() && branchId != null && !branchId.isEmpty()) {
            String channelInfo = "@" + branchId + "$" + channel;
            intent.putExtra("channel", channelInfo);
        }
        else if (branchId != null && !branchId.isEmpty()) {
            String channelInfo = "@" + branchId + "$";
            intent.putExtra("channel", channelInfo);
        } else if (channel != null && !channel.isEmpty()) {
            String channelInfo = "@$" + channel;
            intent.putExtra("channel", channelInfo);
        }
        intent.putExtra("packName", "com.galrero.pbmobile");

        startActivity(intent);

    }

    protected void openKaiHuApp() {
        // Returns null when the package is not installed, which leads to the download prompt.
        Intent intent = hostActivity.getPackageManager().getLaunchIntentForPackage("com.cairh.khapp.dbzq");
        if (intent != null) {
            hostActivity.startActivity(intent);
        } else {
            new AlertDialogBuilder(hostActivity).builder()
                .setTitle("提示")
                .setMsg("开户APP未安装，是否前往下载！")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setNegativeButton("取消", new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                 }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Intent downloadIntent = new Intent();
                     //设置intent的Action属性
                     downloadIntent.setAction(Intent.ACTION_VIEW);
                     //设置intent的data属性
                     downloadIntent.setData(Uri.parse("https://203.0.113.10:8086/app-download.apk"));
                     //跳转
                     try {
                         // Caught because the device may have no app that can handle the view
                         // intent.
                         hostActivity.startActivity(downloadIntent);
                     } catch (ActivityNotFoundException e) {
                         e.printStackTrace();
                     }
                 }
                }).show();
        }
    }

    public void onHorizontalScroll(PbCHScrollView pager) {

    }

    public void registerHandler()
    {
        // uiListener is only set by onPause, onResume or onHiddenChanged, so this must follow one
        // of them.
        this.uiListener.regHandler(this.handler);
    }

    public void unregisterHandler()
    {
        // Detaches by registering a null handler on the same listener.
        this.uiListener.regHandler(null);
    }
}
