/*
 * Enforces a play-time limit for accounts the server marks as account type 1. init stores the
 * context, openId and web-jump switch and sends the login request, and every response is handled
 * on the main thread. There, no minutes left calls showAttention, while minutes left restart a
 * RealNameCountTimer and schedule the next status request after pollIntervalMinutes. A failed
 * request only schedules the next poll. The timer toasts once at ten minutes and calls
 * showAttention when it ends.
 */
package com.vivo.sdkplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.sdkplugin.data.AuthenticInfo;
import com.vivo.sdkplugin.parser.AuthenticInfoParser;
import com.vivo.unionsdk.UrlConfig;
import com.vivo.unionsdk.cache.ConfigStore;
import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.network.DataEntity;
import com.vivo.unionsdk.network.DataLoadError;
import com.vivo.unionsdk.network.DataLoadListener;
import com.vivo.unionsdk.network.DataRequest;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.NetworkUnit;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

public class AntiAddictionManager {
    private Context context;
    private String openId;
    private RealNameCountTimer countTimer;
    /**
     * Set on the first showAttention call and never cleared, so the notice or the process kill
     * happens at most once for the singleton.
     */
    private boolean attentionShown = false;//防沉迷警告信息是否显示了
    /**
     * Never cleared, so even when handleResponse replaces the timer the ten-minute toast is
     * attempted only once.
     */
    private boolean tenMinuteWarned = false; // 标志位

    /**
     * Replaced only by a positive interval from a response; zero or negative values keep the
     * previous one.
     */
    private long pollIntervalMinutes = 10; //从接口获取，代表多久执行一次轮询，单位：分钟
    //绑定到主线程Looper，和UI相关时需要保证在主线程中操作
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean webJumpDisabled = true;//为true时不触发网页实名，走sdk默认弹窗
    /**
     * Kept so that schedulePoll can remove the poll posted by its previous call before posting a
     * new one, instead of adding another.
     */
    private Runnable pollTask; //用于requestAttentionData轮询

    public static class InstanceHolder {
        public static final AntiAddictionManager instance = new AntiAddictionManager();
    }

    public static AntiAddictionManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Starts empty and is replaced only by account-type-1 responses; its uuid and account type
     * then go into poll requests, and its quit prompt goes into the SDK dialog jump.
     */
    private AuthenticInfo userInfo = new AuthenticInfo();


    @SuppressLint("LongLogTag")
    public void init(Context context,String openId, boolean disableWebJump) {
        LOG.i("AntiAddictionManager", "echoInterface: ");
        this.context = context;
        this.openId = openId;
        this.webJumpDisabled = disableWebJump;
        requestOnline();
    }


    //拼接防沉迷公共请求参数
    private void putCommonParams(HashMap<String, String> params) {
        params.put("openid", openId);
        if(!Helpers.isVivoMobile()){
            params.put("isThird", "1");//1表示第三方机型对接
        }
        params.put("gamePackage", context.getPackageName());
        params.put("requestFrom", "0");//固定0
        //添加UA等基本设备数据
        UrlHelpers.appendDeviceParams(context, params);
    }

    /**
     * 剩余游戏时长倒计时，剩10分钟时提示，结束时弹出防沉迷处理
     */
    private class RealNameCountTimer extends CountDownTimer {

        public RealNameCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @SuppressLint("LongLogTag")
        @Override
        public void onTick(long millisUntilFinished) {
            LOG.i("RealNameCountTimer", "RealNameCountTimer: onTick : " + millisUntilFinished);

            // Rounds up to whole minutes: 599,000 ms gives 658,999 / 60,000 = 10, 540,001 ms gives
            // 10 and 540,000 ms gives 9, so minute 10 spans more than one 30-second tick and the
            // flag keeps the toast to one.
            int currentMinute = (int) ((millisUntilFinished + 59999) / 60000); // 向上取整

            // 如果currentMinute等于10并且尚未警告过，则显示Toast
            if (currentMinute == 10 && !tenMinuteWarned) {
                tenMinuteWarned = true; // 设置标志位，表示已经警告过
                ConfigStore cfgStore = new ConfigStore(context);
                String prompt = cfgStore.getValue("antiAddictionAttention", "距离游戏下线还有10分钟");
                showToast(prompt);
            }
        }
        @SuppressLint("LongLogTag")
        @Override
        public void onFinish() {
            LOG.i("RealNameCountTimer", "RealNameCountTimer onFinish: ");
            showAttention();
        }
    }

    /**
     * 处理轮询用的runnable
     */
    private void schedulePoll() {
        //先移除定时任务
        try {
            mainHandler.removeCallbacks(pollTask);
        }catch (Exception e){
            LOG.i("AntiAddictionManager", "poolGetTime error："+e);

        }
        //再次启动新任务-->重新发起请求关于未成年人模式的状态信息，
        pollTask = new Runnable() {
            @Override
            public void run() {
                requestAttentionData();
            }
        };
        // The default 10 minutes gives 10 × 60 × 1000 = 600,000 ms, computed in long because
        // pollIntervalMinutes is a long.
        mainHandler.postDelayed(pollTask, pollIntervalMinutes * 60 * 1000);
    }
    /**
     * uuid and accountType are sent only after a type-1 response has left a non-empty uuid in
     * userInfo. Success goes through handleResponse, which schedules the next poll only for a
     * type-1 account with time left, while failure always reschedules.
     */
    private void requestAttentionData() {//真正处理网络请求的方法
        HashMap<String, String> map = new HashMap<>();
        putCommonParams(map);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUuid())) {
            map.put("uuid", userInfo.getUuid());
            map.put("accountType", String.valueOf(userInfo.getAccountType()));
        }
        DataRequest.request(UrlConfig.gameEchoUrl, map, new DataLoadListener() {
                    @Override
                    public void onDataLoadFailed(DataLoadError error) {
                        schedulePoll();
                    }

                    @Override
                    public void onDataLoadSucceeded(DataEntity response) {
                        handleResponse(response);
                    }
                },
                new AuthenticInfoParser());
    }

    private void handleResponse(DataEntity response) {//用于处理请求结果-->轮询时间倒计时对象
        LOG.i("AntiAddictionManager", "dealData: ");
        //处理结果，且回调在主线程
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response instanceof AuthenticInfo) {
                    AuthenticInfo info = (AuthenticInfo) response;
                    // Returning here also skips schedulePoll, so polling stops for any other
                    // account type.
                    if (info.getAccountType() != 1) {
                        //只有未成年人需要轮询接口
                        return;
                    }
                    userInfo = info;
                    int minutesLeft = info.getTimeAvailable();
                    // Zero or negative minutes shows the notice at once and schedules no further
                    // poll.
                    if (minutesLeft <= 0) {//达到游戏时长，弹框退出
                        showAttention();
                    } else {//时长不够，轮询取
                        int newInterval = info.getInterval();
                        if (newInterval > 0) {
                            pollIntervalMinutes = newInterval;
                        }
                        // Cancelling the old countdown keeps a single timer alive; otherwise both
                        // would tick and reach onFinish.
                        if (countTimer != null) {
                            countTimer.cancel();
                        }
                        // For example 25 minutes left gives 25 × 60,000 = 1,500,000 ms, ticking
                        // every 30,000 ms.
                        countTimer = new RealNameCountTimer(minutesLeft * 60000L,
                                30 * 1000);
                        countTimer.start();
                        schedulePoll();
                    }
                }
            }
        });
    }
    /**
     * 上线请求，获取防沉迷信息
     */
    public void requestOnline() {
        LOG.i("AntiAddictionManager", "online request");
        HashMap<String, String> map = new HashMap<>();
        putCommonParams(map);
        DataRequest.request(UrlConfig.gameLoginUrl, map, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataEntity response) {
                LOG.i("AntiAddictionManager", "antiOnline requestDatas success");
                handleResponse(response);
            }

            @Override
            public void onDataLoadFailed(DataLoadError error) {
                LOG.i("AntiAddictionManager", "antiOnline requestDatas error :" + error.toString());
                schedulePoll();
            }

        }, new AuthenticInfoParser());
    }


    /**
     * 游戏在前台时弹出提示
     */
    private void showToast(String text) {
        // Skipped when WebManager reports no resumed activity; tenMinuteWarned is already set by
        // then, so the warning is not retried.
        if (!WebManager.getInstance().hasResumedActivity()) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    @SuppressLint("LongLogTag")
    //弹出防沉迷警告 或者游戏退出，1001（网页实名），1004（sdk弹窗），依据开关与网络选择
    public void showAttention() {
        LOG.i("AntiAddictionManager", "showAntiAddictionAttention: isForeGround " + WebManager.getInstance().hasResumedActivity());
        if (attentionShown) {
            return;
        }
        // Set before the foreground check so later calls from the timer or a poll return early
        // whichever branch runs.
        attentionShown = true;
        //status 1：默认弹窗  2：网页实名  3：直接下线
        HashMap<String, String> reportParams = new HashMap<>();
        reportParams.put("key", "00083|" + "114");

        // With no resumed activity it reports status 3 and kills the process 2,000 ms later on the
        // main handler, without opening any page.
        if (!WebManager.getInstance().hasResumedActivity()) {//如果游戏不在前台，游戏直接退出
            reportParams.put("status", "3");
            PayReporter.reportCommon(reportParams, context);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Helpers.killCurrentProcess();
                }
            }, 2000);
            return;
        }


        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            HashMap<String, String> params = new HashMap<>();
            // The SDK dialog path is taken when web jumps are disabled, which is the default, or
            // when there is no network; otherwise the web path is used.
            if (webJumpDisabled || !NetworkUnit.isNetConnected(context)) {//无网络或者不允许网页实名，sdk默认处理方式
                reportParams.put("status", "1");
                params.put("j_type", String.valueOf(1004));
                if (userInfo != null) {
                    params.put("prompt", userInfo.getQuitWarnPrompt());
                }
                params.put("clientPkg", context.getPackageName());
            } else { //到达网页实名的场景
                reportParams.put("status", "2");
                params.put("webUrl", "https://account.example/game-subaccount-login");
                params.put("forceKillGame", "true");
                params.put("j_type", String.valueOf(1001));

            }
            PayReporter.reportCommon(reportParams, context);
            params.put("clientPkg", context.getPackageName());
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity,
            // and setPackage limits the jump URI to activities in the app's own package.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(UrlHelpers.appendParams("unionsdk://union.example/openjump", params)));
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        }catch (Exception e){
            LOG.e("AntiAddictionManager", "showAntiAddictionAttention: "+e);
        }

    }

}
