/*
 * Most calls store the game's callback in a field, or for pay in a map keyed by reply key, and
 * then hand one BaseCommand to send. The reply objects registered by registerReplies read that
 * field, usually clear it, and answer the game, so one request gets one answer. init must run
 * first: it sets appContext, which send needs, and it registers the replies. Outages are noticed
 * in two ways: at once when sendCommandToServer refuses, and later through CommandClient's failure
 * listener. Both paths end in degrade, which acts only the first time. Authentication and
 * paid-game queries do not use send: AuthenticManager carries them, and their answers come back
 * through onAuthenticResult and sendPayInfo.
 */
package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountInfo2;
import com.vivo.sdkplugin.account.UnionAccountManager;
import com.vivo.sdkplugin.callback.PayInfoCallback;
import com.vivo.sdkplugin.callback.VerifyCallback;
import com.vivo.sdkplugin.order.ReOrderHelper;
import com.vivo.sdkplugin.pay.PayInfoParams;
import com.vivo.sdkplugin.request.ParamsRequest;
import com.vivo.unionsdk.ReportTimer;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.dynamic.client.internal.AppContextHolder;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.task.BaseTask;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client side of the companion app for the connected client (DelegatingClient). Each call goes to
 * the companion app as one command through CommandClient, with its arguments as params; the reply
 * (key + 100) answers the game's callback. When the companion app is absent or its service cannot
 * be bound, the SDK degrades to the web client through ConnectDegradeManager. Calls run on the
 * main thread, and so do the replies.
 */
public class PackageInfos {
    private static final String TAG = "PackageInfos";

    // Commands to the companion app. Those with a reply are answered with the key + 100.
    public static final int CMD_INIT = 50100;
    public static final int CMD_LOGIN = 50101;
    public static final int CMD_PAY = 50104;
    public static final int CMD_PAY_NOW = 50105;
    public static final int CMD_PAY_FOR_GAME = 50106;
    public static final int CMD_PAY_WITHHOLD = 50107;
    public static final int CMD_PAY_SIGN = 50108;
    public static final int CMD_RECHARGE = 50109;
    public static final int CMD_EXIT = 50110;
    public static final int CMD_REGISTER_ACCOUNT = 50111;
    public static final int CMD_REAL_NAME = 50114;
    public static final int CMD_COMMUNITY = 50115;
    public static final int CMD_SECRETARY = 50116;
    public static final int CMD_VIBRATE_STATUS = 50117;
    public static final int CMD_GAME_VIBRATE = 50118;
    public static final int CMD_CANCEL_VIBRATE = 50119;
    public static final int CMD_COOL_LIGHT = 50120;
    public static final int CMD_ROLE_INFO = 50121;
    public static final int CMD_SEND_COMMAND = 50122;
    public static final int CMD_REGISTER_LOGIN_INFO = 50123;
    public static final int CMD_JUMP_TO = 50124;
    public static final int CMD_RESET = 50125;
    public static final int CMD_REFRESH = 50126;
    // ParamsRequest (50102), PayInfoParams (50103), QueryOrderCommand (50112) and
    // SendCompleteOrderCommand (50113) carry their own keys.

    // Replies from the companion app.
    public static final int REPLY_LOGIN = 50201;
    /**
     * A reply key is its command key plus 100: REPLY_PAY 50204 answers CMD_PAY 50104, and
     * REPLY_RECHARGE 50209 answers CMD_RECHARGE 50109.
     */
    public static final int REPLY_PAY = 50204;
    public static final int REPLY_PAY_NOW = 50205;
    public static final int REPLY_PAY_FOR_GAME = 50206;
    public static final int REPLY_PAY_WITHHOLD = 50207;
    public static final int REPLY_PAY_SIGN = 50208;
    public static final int REPLY_RECHARGE = 50209;
    public static final int REPLY_EXIT = 50210;
    /**
     * Answers CMD_REGISTER_ACCOUNT 50111. AccountReply also reads it as the carrier of later
     * account events, such as a logout.
     */
    public static final int REPLY_ACCOUNT = 50211;
    /**
     * Answers QueryOrderCommand 50112, which ReOrderHelper sends.
     */
    public static final int REPLY_ORDERS = 50212;
    public static final int REPLY_REAL_NAME = 50214;
    public static final int REPLY_COMMUNITY = 50215;
    public static final int REPLY_SECRETARY = 50216;
    public static final int REPLY_VIBRATE_STATUS = 50217;
    /**
     * Answers CMD_SEND_COMMAND 50122. No reply is registered here for 50100, 50118 to 50121, or
     * 50123 to 50126, so no callback waits on those commands.
     */
    public static final int REPLY_SEND_COMMAND = 50222;

    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance, and JVM class initialisation
         * makes the one instance visible to any thread.
         */
        private static final PackageInfos INSTANCE = new PackageInfos();
    }

    public static PackageInfos getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null until init. replies are registered only inside init, after this field is set, so
     * AccountReply can read the package name from it.
     */
    private Context appContext;
    private boolean selfTestEnabled;
    /**
     * Set only by degrade, and nothing shown clears it.
     */
    private boolean degraded;
    /**
     * Created only when the init command went out. While it is null, the exit reply and refresh
     * skip the timer.
     */
    private ReportTimer reportTimer;

    private VivoAccountCallback accountCallback;
    /**
     * Keyed by reply key, so one callback can wait for each pay kind. For example, payV2 and
     * recharge can wait together, but a second payV2 before reply 50204 replaces the first
     * callback.
     */
    private final Map<Integer, VivoPayCallback> payCallbacks = new HashMap<Integer, VivoPayCallback>();
    /**
     * Single-slot callbacks: a later request replaces the earlier callback, and the reply clears
     * it.
     */
    private SignPayResultCallback signPayCallback;
    private VivoExitCallback exitCallback;
    private ReOrderHelper orderHelper;
    private VivoRealNameInfoCallback realNameCallback;
    private VivoCommunityCallback communityCallback;
    private SecretaryHandler secretaryHandler;
    private VibrateStatusCallback vibrateCallback;
    private VivoCallback commandCallback;
    /**
     * Unlike the slots above, these two are not cleared when an answer arrives; only clear drops
     * them.
     */
    private VerifyCallback verifyCallback;
    private PayInfoCallback payInfoCallback;

    private PackageInfos() {
    }

    /**
     * The version code of an installed package, 0 when it is not installed.
     */
    public static int getVersionCode(Context context, String pkgName) {
        return Helpers.getAppVersionCode(context, pkgName);
    }

    /**
     * Sets up UnionAccountManager, the degrade path and the command channel, then sends the init
     * command (50100: appId, appType). If the companion app cannot be reached the SDK degrades at
     * once, so the calls still queued by SdkInitManager replay on the web client; otherwise the
     * game's session timer starts with the game's app type once the privacy agreement has passed.
     */
    public void init(Context context, String appId, boolean selfTestEnabled, VivoConfigInfo configInfo) {
        // Keeps the application context, so the singleton does not hold on to the game's Activity.
        this.appContext = context.getApplicationContext();
        this.selfTestEnabled = selfTestEnabled;
        UnionAccountManager.getInstance().init(appContext);
        // Set up before any command goes out, because send below may call degrade at once if the
        // bind is refused.
        ConnectDegradeManager.getInstance().init(appContext, appId, configInfo);
        CommandClient client = CommandClient.getInstance();
        // Only the first call of CommandClient.init takes effect. A repeated init here still sets
        // a new listener, and registering the replies again replaces the old ones key by key.
        client.init(appContext);
        // Covers the case where the bind fails after sendCommandToServer has already returned
        // true, for example when the service later reports a non-zero result.
        client.setFailureListener(new BaseTask.ResultListener() {
            @Override
            public void onResult(int code) {
                degrade();
            }
        });
        // Registered before the first command, so a reply that arrives after the bind finds its
        // callback.
        registerReplies(client);

        BaseCommand cmd = new BaseCommand(CMD_INIT);
        cmd.addParam("appId", appId);
        cmd.addParam("appType", String.valueOf(configInfo.getAppType()));
        // True means the command was sent or queued. On false, send has already degraded and no
        // timer is made.
        if (send(cmd)) {
            reportTimer = new ReportTimer(appContext, configInfo.getAppType());
            // If the agreement has not passed yet, refresh starts the timer later.
            if (PrivacyManager.getInstance().getPassed()) {
                reportTimer.initHandler();
            }
        }
    }

    /**
     * False when the command could not go out; the SDK then degrades. Before init (a process where
     * init was skipped) the command is only dropped.
     */
    private boolean send(BaseCommand cmd) {
        // Before init the degrade path has not been set up, so the command is only dropped and no
        // degrade is tried.
        if (appContext == null) {
            LOG.e(TAG, "not initialised, command " + cmd.getCommandKey() + " dropped");
            return false;
        }
        // The game's own package name goes with each command. CommandClient queues the command
        // until the service binds.
        if (CommandClient.getInstance().sendCommandToServer(appContext.getPackageName(), cmd)) {
            return true;
        }
        // The synchronous failure: init has not run in CommandClient, the companion app is absent,
        // or it refused the bind.
        degrade();
        return false;
    }

    /**
     * Runs once: later calls of the game go to the web client.
     */
    private void degrade() {
        // Both the synchronous path in send and the failure listener can report the same outage,
        // so the guard keeps ConnectDegradeManager from being told twice.
        if (degraded) {
            return;
        }
        degraded = true;
        LOG.i(TAG, "companion app unreachable, degrade to the web client");
        ConnectDegradeManager.getInstance().degrade();
    }

    private void registerReplies(CommandClient client) {
        // Login replies and account events share one handler, so any account change reaches
        // accountCallback.
        client.registerCallback(new AccountReply(REPLY_LOGIN));
        client.registerCallback(new AccountReply(REPLY_ACCOUNT));
        client.registerCallback(new PayReply(REPLY_PAY));
        client.registerCallback(new PayReply(REPLY_PAY_NOW));
        client.registerCallback(new PayReply(REPLY_PAY_FOR_GAME));
        client.registerCallback(new PayReply(REPLY_PAY_WITHHOLD));
        client.registerCallback(new PayReply(REPLY_RECHARGE));
        // Each key has one Callback instance. A later registerCallback for the same key would
        // replace these.
        client.registerCallback(new Callback(REPLY_PAY_SIGN) {
            @Override
            protected void doExec(Context context, boolean success) {
                // The slot is read and cleared before the game is called. If the game's callback
                // starts a new paySign, its new callback stays in place for the next reply.
                SignPayResultCallback callback = signPayCallback;
                signPayCallback = null;
                if (callback != null) {
                    callback.onSignPayResult(resultCode(this, success), getParam("message"));
                }
            }
        });
        client.registerCallback(new Callback(REPLY_EXIT) {
            @Override
            protected void doExec(Context context, boolean success) {
                VivoExitCallback callback = exitCallback;
                exitCallback = null;
                if (callback == null) {
                    return;
                }
                // A missing "confirm" gives null, which parseBoolean reads as false, so the game
                // hears onExitCancel. Only success with "true" (in any case) confirms.
                if (success && Boolean.parseBoolean(getParam("confirm"))) {
                    callback.onExitConfirm();
                    // The session timer stops only on a confirmed exit.
                    if (reportTimer != null) {
                        reportTimer.stop();
                    }
                } else {
                    callback.onExitCancel();
                }
            }
        });
        client.registerCallback(new Callback(REPLY_ORDERS) {
            @Override
            protected void doExec(Context context, boolean success) {
                // The orders go on as raw JSON text. A failed reply, or no registered handler,
                // drops them without telling the game.
                if (success && orderHelper != null) {
                    orderHelper.handleOrderJson(getParam("orders"));
                }
            }
        });
        client.registerCallback(new Callback(REPLY_REAL_NAME) {
            @Override
            protected void doExec(Context context, boolean success) {
                VivoRealNameInfoCallback callback = realNameCallback;
                realNameCallback = null;
                if (callback == null) {
                    return;
                }
                // When "age" is missing or unreadable it falls back to -1, and "isRealName" falls
                // back to false.
                if (success) {
                    callback.onGetRealNameInfoSucc(Boolean.parseBoolean(getParam("isRealName")),
                            Helpers.stringToInt(getParam("age"), -1));
                } else {
                    callback.onGetRealNameInfoFailed();
                }
            }
        });
        client.registerCallback(new Callback(REPLY_COMMUNITY) {
            @Override
            protected void doExec(Context context, boolean success) {
                VivoCommunityCallback callback = communityCallback;
                communityCallback = null;
                if (callback != null) {
                    callback.onCommunityResult(success, getParam("clientId"), getParam("data"));
                }
            }
        });
        client.registerCallback(new Callback(REPLY_SECRETARY) {
            @Override
            protected void doExec(Context context, boolean success) {
                // This handler is never cleared here, so every reply 50216 reaches it until it is
                // replaced.
                if (secretaryHandler == null) {
                    return;
                }
                // A reply may carry the state, the unread count, or both.
                if (getParam("isOpen") != null) {
                    // success only gates the enabled flag. A failed reply with "isOpen" "true"
                    // still calls onSecretaryEnable(false, cacheState).
                    secretaryHandler.onSecretaryEnable(success && Boolean.parseBoolean(getParam("isOpen")),
                            Helpers.stringToInt(getParam("cacheState"), 0));
                }
                if (getParam("messageCount") != null) {
                    // The unread count is passed on even when the reply failed.
                    secretaryHandler.onMessageCountChanged(Helpers.stringToInt(getParam("messageCount"), 0));
                }
            }
        });
        client.registerCallback(new Callback(REPLY_VIBRATE_STATUS) {
            @Override
            protected void doExec(Context context, boolean success) {
                VibrateStatusCallback callback = vibrateCallback;
                vibrateCallback = null;
                if (callback != null) {
                    // 3, as the web client answers, when the status is unknown.
                    callback.onReceivedVibrateStatus(success ? Helpers.stringToInt(getParam("vibrateStatus"), 3) : 3);
                }
            }
        });
        client.registerCallback(new Callback(REPLY_SEND_COMMAND) {
            @Override
            protected void doExec(Context context, boolean success) {
                VivoCallback callback = commandCallback;
                commandCallback = null;
                if (callback != null) {
                    // The params go through whatever the success flag is. Missing ones arrive as
                    // null.
                    callback.onCallbackResult(getParam("code"), getParam("message"), getParam("data"));
                }
            }
        });
    }

    /**
     * The reply's "resultCode", or -1 when the reply failed or has none.
     */
    private static int resultCode(Callback reply, boolean success) {
        // success with "resultCode" "0" gives 0. success false gives -1 whatever the params say,
        // and a missing or non-numeric code falls back to -1.
        return success ? Helpers.stringToInt(reply.getParam("resultCode"), -1) : -1;
    }

    /**
     * Login reply (50201) and account events (50211). "event" "logout" (with "logoutCode") or
     * "cancel", or a failed reply, is told as such; otherwise the params are the signed-in
     * account: openId, subOpenId, userId, userName, nickName, authToken, openToken, vivoToken,
     * phone.
     */
    private class AccountReply extends Callback {
        AccountReply(int key) {
            super(key);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            // The logout check comes first, so a logout event is handled as a logout even when the
            // reply's success flag is false.
            String event = getParam("event");
            String pkgName = appContext.getPackageName();
            if (TextUtils.equals(event, "logout")) {
                // The current process id goes with the logout.
                UnionAccountManager.getInstance().onRemoteLogout(pkgName, Process.myPid());
                if (accountCallback != null) {
                    accountCallback.onVivoAccountLogout(Helpers.stringToInt(getParam("logoutCode"), 0));
                }
                return;
            }
            // Any other failed reply counts as a cancel, even with no "event" param.
            if (!success || TextUtils.equals(event, "cancel")) {
                if (accountCallback != null) {
                    accountCallback.onVivoAccountLoginCancel();
                }
                return;
            }
            // Each field is copied as it came, so a missing param leaves null in the account.
            AccountInfo2 account = new AccountInfo2();
            account.setOpenId(getParam("openId"));
            account.setSubOpenId(getParam("subOpenId"));
            account.setUserId(getParam("userId"));
            account.setUserName(getParam("userName"));
            account.setNickName(getParam("nickName"));
            account.setAuthToken(getParam("authToken"));
            account.setOpenToken(getParam("openToken"));
            account.setVivoToken(getParam("vivoToken"));
            account.setPhone(getParam("phone"));
            // The account is stored in UnionAccountManager before the game's callback runs.
            UnionAccountManager.getInstance().onRemoteLogin(pkgName, account, null);
            if (accountCallback != null) {
                accountCallback.onVivoAccountLogin(account.getUserId(), account.getNickname(), account.getAuthToken());
            }
        }
    }

    /**
     * Pay replies: "resultCode" (0 paid), "cpOrderNumber", "transNo", "productPrice".
     */
    private class PayReply extends Callback {
        PayReply(int key) {
            super(key);
        }

        @Override
        protected void doExec(Context context, boolean success) {
            // remove makes the callback one-shot. A second reply with the same key finds nothing
            // and returns.
            VivoPayCallback callback = payCallbacks.remove(getCommandKey());
            if (callback == null) {
                return;
            }
            // On a failed reply the code is -1, and the info is still built from whatever params
            // the reply carried.
            int code = resultCode(this, success);
            OrderResultInfo info = new OrderResultInfo.Builder()
                    .cpOrderNumber(getParam("cpOrderNumber"))
                    .transNo(getParam("transNo"))
                    .productPrice(getParam("productPrice"))
                    .resultCode(code)
                    .build();
            callback.onVivoPayResult(code, info);
        }
    }

    public void login(Activity activity) {
        // No callback is stored. The answer, reply 50201, goes to accountCallback.
        send(new BaseCommand(CMD_LOGIN));
    }

    /**
     * The callback also gets the account events of reply 50211.
     */
    public void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        // Stored before the command, so the callback is in place for reply 50211 and for later
        // account events.
        accountCallback = callback;
        send(new BaseCommand(CMD_REGISTER_ACCOUNT));
    }

    public void exit(Activity activity, VivoExitCallback callback) {
        exitCallback = callback;
        send(new BaseCommand(CMD_EXIT));
    }

    private void pay(int cmdKey, int replyKey, Map<String, String> params, VivoPayCallback callback) {
        // Stored before the command goes out. If send fails and degrades, the callback stays in
        // the map until reset or the next pay of the same kind.
        payCallbacks.put(replyKey, callback);
        BaseCommand cmd = new BaseCommand(cmdKey);
        // Each map entry becomes one command param under the same name.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            cmd.addParam(entry.getKey(), entry.getValue());
        }
        send(cmd);
    }

    public void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        pay(CMD_PAY, REPLY_PAY, payInfo.toMapParams(), callback);
    }

    public void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int payChannel) {
        Map<String, String> params = payInfo.toMapParams();
        params.put("payChannel", String.valueOf(payChannel));
        pay(CMD_PAY_NOW, REPLY_PAY_NOW, params, callback);
    }

    public void payForGame(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        pay(CMD_PAY_FOR_GAME, REPLY_PAY_FOR_GAME, payInfo.toMapParams(), callback);
    }

    public void payWithhold(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        pay(CMD_PAY_WITHHOLD, REPLY_PAY_WITHHOLD, payInfo.toMapParams(), callback);
    }

    public void recharge(Activity activity, VivoRechargeInfo rechargeInfo, VivoPayCallback callback) {
        // The recharge info is mapped by hand to the param names used by the pay commands.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", rechargeInfo.getAppId());
        params.put("cpOrderNumber", rechargeInfo.getCpOrderNo());
        params.put("orderAmount", rechargeInfo.getOrderAmount());
        params.put("signature", rechargeInfo.getSignature());
        params.put("notifyUrl", rechargeInfo.getNotifyUrl());
        params.put("extInfo", rechargeInfo.getExtInfo());
        pay(CMD_RECHARGE, REPLY_RECHARGE, params, callback);
    }

    public void paySign(Activity activity, SignPayInfo payInfo, SignPayResultCallback callback) {
        signPayCallback = callback;
        BaseCommand cmd = new BaseCommand(CMD_PAY_SIGN);
        cmd.addParam("appId", payInfo.getAppId());
        cmd.addParam("cpOrderNumber", payInfo.getCpOrderNo());
        cmd.addParam("productName", payInfo.getProductName());
        cmd.addParam("orderAmount", payInfo.getOrderAmount());
        cmd.addParam("signature", payInfo.getSignature());
        cmd.addParam("notifyUrl", payInfo.getNotifyUrl());
        cmd.addParam("extInfo", payInfo.getExtInfo());
        send(cmd);
    }

    public void reportRoleInfo(VivoRoleInfo roleInfo) {
        BaseCommand cmd = new BaseCommand(CMD_ROLE_INFO);
        cmd.addParam("roleId", roleInfo.getRoleId());
        cmd.addParam("roleName", roleInfo.getRoleName());
        cmd.addParam("roleLevel", roleInfo.getRoleLevel());
        cmd.addParam("serviceAreaId", roleInfo.getServiceAreaId());
        cmd.addParam("serviceAreaName", roleInfo.getServiceAreaName());
        send(cmd);
    }

    /**
     * Replaces any earlier handler and asks the companion app at once for the orders not yet
     * delivered (QueryOrderCommand, reply 50212).
     */
    public void registerOrderResultEventHandler(Context context, MissOrderEventHandler handler) {
        // Uses the application context. A new helper replaces any earlier one together with its
        // handler.
        orderHelper = new ReOrderHelper(context.getApplicationContext(), handler);
        orderHelper.sendQueryOrderCommand();
    }

    /**
     * Like the web client, this needs registerOrderResultEventHandler first.
     */
    public void queryOrderResult(String cpOrderNumber) {
        if (orderHelper == null) {
            throw new RuntimeException("Must call registerOrderResultEventHandler first");
        }
        // The order number is not sent. The query asks for every undelivered order, and the answer
        // arrives through reply 50212.
        orderHelper.sendQueryOrderCommand();
    }

    /**
     * Ignored, as by the web client, until registerOrderResultEventHandler has run.
     */
    public void reportOrderComplete(List<String> orderNumbers) {
        if (orderHelper != null) {
            // ReOrderHelper joins the numbers with "|" into SendCompleteOrderCommand, for example
            // "T1|T2".
            orderHelper.reportCompletedOrders(orderNumbers);
        }
    }

    public void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        realNameCallback = callback;
        send(new BaseCommand(CMD_REAL_NAME));
    }

    public void requestCommunityInfo(VivoCommunityCallback callback) {
        communityCallback = callback;
        send(new BaseCommand(CMD_COMMUNITY));
    }

    /**
     * The handler stays registered for every later reply 50216.
     */
    public void registerSecretaryHandler(Context context, SecretaryHandler handler) {
        secretaryHandler = handler;
        send(new BaseCommand(CMD_SECRETARY));
    }

    public void queryVibrateStatus(VibrateStatusCallback callback) {
        vibrateCallback = callback;
        send(new BaseCommand(CMD_VIBRATE_STATUS));
    }

    public void gameVibrate(int millisecond) {
        BaseCommand cmd = new BaseCommand(CMD_GAME_VIBRATE);
        // Sent as decimal text, for example 200 becomes "200".
        cmd.addParam("millisecond", String.valueOf(millisecond));
        send(cmd);
    }

    public void cancelVibrate() {
        send(new BaseCommand(CMD_CANCEL_VIBRATE));
    }

    public void showCoolLight(int coolLight) {
        BaseCommand cmd = new BaseCommand(CMD_COOL_LIGHT);
        cmd.addParam("coolLight", String.valueOf(coolLight));
        send(cmd);
    }

    public void sendCommand(Context context, String command, String module, VivoCallback callback) {
        commandCallback = callback;
        BaseCommand cmd = new BaseCommand(CMD_SEND_COMMAND);
        cmd.addParam("command", command);
        cmd.addParam("module", module);
        send(cmd);
    }

    public void registerLoginInfo(Activity activity, String appId, String token, String userName, String ticket) {
        BaseCommand cmd = new BaseCommand(CMD_REGISTER_LOGIN_INFO);
        cmd.addParam("appId", appId);
        cmd.addParam("token", token);
        cmd.addParam("userName", userName);
        cmd.addParam("ticket", ticket);
        send(cmd);
    }

    public void jumpTo(VivoConstants.JumpType type) {
        BaseCommand cmd = new BaseCommand(CMD_JUMP_TO);
        // The enum constant's name is sent as the param text.
        cmd.addParam("jumpType", type.name());
        send(cmd);
    }

    /**
     * Authentication query: the answer, reply 50202, comes back through onAuthenticResult.
     * AuthenticManager picks the channel (the plug-in binding in H5 mode, CommandClient
     * otherwise).
     */
    public void sendRequest(ParamsRequest request, VerifyCallback callback, String pkgName) {
        // Replaces any earlier callback. This one is not cleared when its answer arrives.
        verifyCallback = callback;
        AuthenticManager.getInstance().sendCommand(pkgName, request);
    }

    public void onAuthenticResult(int resultCode) {
        // The latest registered callback gets every result until clear runs.
        if (verifyCallback != null) {
            verifyCallback.onVerifyResult(resultCode);
        }
    }

    /**
     * Paid-game order query: the answer, reply 50203, comes back through sendPayInfo.
     */
    public void queryPayGameOrderInfo(PayInfoParams params, PayInfoCallback callback, String pkgName) {
        payInfoCallback = callback;
        AuthenticManager.getInstance().sendCommand(pkgName, params);
    }

    public void sendPayInfo(VivoPayInfo payInfo) {
        if (payInfoCallback != null) {
            payInfoCallback.onPayInfo(payInfo);
        }
    }

    /**
     * Drops the authentication callbacks, so a late reply 50202 or 50203 is ignored.
     */
    public void clear() {
        verifyCallback = null;
        payInfoCallback = null;
    }

    /**
     * Drops the game's callbacks still waiting for a reply and, once initialised, tells the
     * companion app (50125). Registered handlers (account, orders, secretary) stay.
     */
    public void reset() {
        // Every pay kind waiting for a reply loses its callback, so a late pay reply is ignored.
        payCallbacks.clear();
        signPayCallback = null;
        exitCallback = null;
        realNameCallback = null;
        communityCallback = null;
        vibrateCallback = null;
        commandCallback = null;
        // The guard skips send's "not initialised" log when reset runs before init.
        if (appContext != null) {
            send(new BaseCommand(CMD_RESET));
        }
    }

    /**
     * Called once the privacy agreement passes: the companion app refreshes the game's state
     * (50126), and the session timer starts if init has made it.
     */
    public void refresh() {
        // Not guarded, so before init the command is only logged and dropped, and reportTimer is
        // still null.
        send(new BaseCommand(CMD_REFRESH));
        if (reportTimer != null) {
            reportTimer.initHandler();
        }
    }

    public String getFingerCode() {
        // Before init, this falls back to the context that AppContextHolder keeps.
        Context context = appContext != null ? appContext : AppContextHolder.getContext();
        return SdkPreferences.getInstance(context).getFingerOuterCode();
    }

    /**
     * The self-test checks the game's integration of the SDK: it runs when init asked for it or
     * the game is a debuggable build.
     */
    public boolean isSelfTestEnabled() {
        Context context = appContext != null ? appContext : AppContextHolder.getContext();
        // For example, init with false in a debuggable build still gives true, because the
        // FLAG_DEBUGGABLE bit is set.
        return selfTestEnabled || (context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
}
