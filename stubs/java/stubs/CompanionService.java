package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.vivo.plugin.aidl.ExecuteServiceAIDL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the companion app com.vivo.sdkplugin, the sign-in and billing host that the SDK's connected client and the
 * authentication talk to. It is not rebuilt: this plain service answers each command through the reply broadcast that
 * CommandClient registers, from its own small state: the account signed in to it and the paid games with their owners
 * (stubs/data/accounts.properties), and the orders paid through it. Its billing answers unpaid (-1) unless a test's own
 * call sets it paid.
 */
public class CompanionService extends Service {
    public static final String PACKAGE = "com.vivo.sdkplugin";
    /** The first version code with the "authentic" ability. */
    public static final int AUTHENTIC_SINCE = 800;
    private static final String ACTION_BIND = "com.vivo.sdkplugin.action.EXECUTE_SERVICE";
    private static final String ACTION_REPLY = "com.vivo.unionsdk.action.COMMAND_REPLY";

    private static int versionCode;
    private static boolean paid;
    private static Properties data;
    /** "appId openId" of every bought paid game. */
    private static final Set<String> owners = new HashSet<>();
    /** Buy orders of paid games by cpOrderNumber: "appId openId". */
    private static final Map<String, String> buyOrders = new HashMap<>();
    /** Paid orders by game package, not yet reported complete: {cpOrderNumber, orderNumber}. */
    private static final Map<String, List<String[]>> openOrders = new HashMap<>();
    private static final List<String> commands = new ArrayList<>();
    private static boolean vibrating;
    private static int orderSeq;

    /** Installs com.vivo.sdkplugin with this version code and makes the SDK's bind intent reach this service's binder. */
    public static void install(Application app, int versionCode) {
        CompanionService.versionCode = versionCode;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        CompanionService service = Robolectric.buildService(CompanionService.class).create().get();
        Intent bind = new Intent(ACTION_BIND).setPackage(PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, CompanionService.class.getName()), service.onBind(bind));
    }

    /** Whether the billing answers paid; only a test sets it. */
    public static void setPaid(boolean paid) {
        CompanionService.paid = paid;
    }

    /** "key jsonArg" of every command received, oldest first. */
    public static synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ExecuteServiceAIDL.Stub() {
            @Override
            public void doCommand(int key, String jsonArg, String pkgName, int sdkVersion) {
                synchronized (CompanionService.class) {
                    commands.add(key + " " + jsonArg);
                }
                try {
                    Map<String, String> reply = answer(key, new JSONObject(jsonArg), pkgName);
                    if (reply != null) {
                        Intent intent = new Intent(ACTION_REPLY).setPackage(pkgName);
                        intent.putExtra("commandKey", key + 100);
                        intent.putExtra("params", new JSONObject(reply).toString());
                        intent.putExtra("success", true);
                        sendBroadcast(intent);
                    }
                } catch (JSONException | IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public boolean checkApkAbility(String ability, String reserved1, String reserved2) {
                return "authentic".equals(ability) && versionCode >= AUTHENTIC_SINCE;
            }
        };
    }

    /** The reply params of a command (its reply key is key + 100), or null for a command without reply. */
    private static Map<String, String> answer(int key, JSONObject arg, String pkg) throws IOException, JSONException {
        Map<String, String> reply = new HashMap<>();
        String me = data().getProperty("companion.signedIn", "");
        String appId = arg.optString("appId");
        switch (key) {
            case 50101: // login
                if (me.isEmpty()) {
                    reply.put("event", "cancel");
                    return reply;
                }
                String token = data().getProperty("account." + me + ".token");
                reply.put("openId", me);
                reply.put("userId", me);
                reply.put("authToken", token);
                reply.put("vivoToken", token);
                return reply;
            case 50102: // authentication: ParamsRequest
                String openId = arg.optString("openId");
                boolean known = arg.optString("token").equals(data().getProperty("account." + openId + ".token"));
                boolean owns = price(appId) == null || owners.contains(appId + " " + openId);
                reply.put("authenticResultCode", !known ? "-1" : owns ? "0" : "-500");
                return reply;
            case 50103: // paid-game order: PayInfoParams
                String buyer = arg.optString("openId");
                String price = price(appId);
                if (price == null || owners.contains(appId + " " + buyer) || !buyer.equals(me)) {
                    reply.put("resultCode", "-1");
                    return reply;
                }
                String cp = "buy_" + (++orderSeq);
                buyOrders.put(cp, appId + " " + buyer);
                reply.put("resultCode", "0");
                reply.put("appId", appId);
                reply.put("cpOrderNumber", cp);
                reply.put("productName", "game " + appId);
                reply.put("productDesc", "paid game " + appId);
                reply.put("orderAmount", price);
                reply.put("vivoSignature", Integer.toHexString((appId + cp + price).hashCode()));
                reply.put("extuid", buyer);
                reply.put("notifyUrl", "");
                reply.put("expireTime", "");
                reply.put("payOperationType", "1");
                reply.put("extInfo", "");
                return reply;
            case 50104: case 50105: case 50106: case 50107: case 50108: case 50109: // the pay calls
                String order = arg.optString("cpOrderNumber");
                reply.put("cpOrderNumber", order);
                reply.put("productPrice", arg.optString("orderAmount"));
                reply.put("resultCode", paid ? "0" : "-1");
                if (paid) {
                    String transNo = "vo_c" + (++orderSeq);
                    reply.put("transNo", transNo);
                    openOrders.computeIfAbsent(pkg, p -> new ArrayList<>()).add(new String[] {order, transNo});
                    if (buyOrders.containsKey(order)) {
                        owners.add(buyOrders.remove(order));
                    }
                }
                return reply;
            case 50110: // exit: the player confirms
                reply.put("confirm", "true");
                return reply;
            case 50112: // orders paid here and not reported complete
                JSONArray orders = new JSONArray();
                for (String[] o : openOrders.getOrDefault(pkg, new ArrayList<>())) {
                    orders.put(new JSONObject().put("cpOrderNumber", o[0]).put("orderNumber", o[1]));
                }
                reply.put("orders", orders.toString());
                return reply;
            case 50113: // completed orders
                List<String> done = List.of(arg.optString("orderNumber").split("\\|"));
                openOrders.getOrDefault(pkg, new ArrayList<>()).removeIf(o -> done.contains(o[1]));
                return null;
            case 50114: // real-name info of the signed-in account
                reply.put("isRealName", data().getProperty("account." + me + ".verified", "false"));
                reply.put("age", data().getProperty("account." + me + ".age", "0"));
                return reply;
            case 50115: // community: the account the companion holds for the game
                reply.put("clientId", pkg);
                reply.put("data", new JSONObject().put("openId", me).toString());
                return reply;
            case 50116: // secretary: none in this stand-in
                reply.put("isOpen", "false");
                reply.put("cacheState", "0");
                reply.put("messageCount", "0");
                return reply;
            case 50117:
                reply.put("vibrateStatus", vibrating ? "1" : "0");
                return reply;
            case 50118:
            case 50119:
                vibrating = key == 50118;
                return null;
            case 50122: // sendCommand: this stand-in serves no module
                reply.put("code", "-1");
                reply.put("message", "no module " + arg.optString("module"));
                return reply;
            default: // init, account callback, role info, cool light, login info, jumpTo, reset, refresh: recorded only
                return null;
        }
    }

    /** The price of a paid game, null for a free one. */
    private static String price(String appId) throws IOException {
        return data().getProperty("companion.paidGame." + appId);
    }

    private static synchronized Properties data() throws IOException {
        if (data == null) {
            data = new Properties();
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stubs.data", "stubs/data"),
                    "accounts.properties"))) {
                data.load(in);
            }
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith("companion.owners.")) {
                    for (String openId : data.getProperty(key).split(",")) {
                        owners.add(key.substring("companion.owners.".length()) + " " + openId.trim());
                    }
                }
            }
        }
        return data;
    }
}
