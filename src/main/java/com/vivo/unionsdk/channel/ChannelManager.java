package com.vivo.unionsdk.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.quavitor.ic.channelreader.NetChannelReader;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.utils.LOG;

/**
 * The attribution channel of the game package. It is read from the server through
 * NetChannelReader and kept in memory and in SdkPreferences, so reports and cookies can take it
 * without waiting.
 */
public class ChannelManager {
    private static final String TAG = "ChannelManager";

    @SuppressLint("StaticFieldLeak")
    private static final ChannelManager instance = new ChannelManager();

    private Context appContext;
    private volatile String channelInfo;

    public static ChannelManager getInstance() {
        return instance;
    }

    private ChannelManager() {
    }

    /**
     * Loads the channel saved by an earlier run, if any.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        String saved = SdkPreferences.getInstance(appContext).getChannelInfo();
        if (!TextUtils.isEmpty(saved)) {
            channelInfo = saved;
        }
    }

    /**
     * The cached channel, "" while none is known.
     */
    public String getChannelInfo() {
        String channel = channelInfo;
        return channel == null ? "" : channel;
    }

    /**
     * Answers with the cached channel at once, else asks the server and caches a non-empty
     * answer. The callback gets "" on failure, and also before init has given a context.
     */
    public void getChannelInfo(final ChannelInfoCallback callback) {
        String cached = channelInfo;
        if (!TextUtils.isEmpty(cached)) {
            if (callback != null) {
                callback.onReadResult(cached);
            }
            return;
        }
        final Context context = appContext;
        if (context == null) {
            LOG.e(TAG, "getChannelInfo, not initialised");
            if (callback != null) {
                callback.onReadResult("");
            }
            return;
        }
        NetChannelReader.getChannelInfo(context, context.getPackageName(), new ChannelInfoCallback() {
            @Override
            public void onReadResult(String channel) {
                if (!TextUtils.isEmpty(channel)) {
                    channelInfo = channel;
                    SdkPreferences.getInstance(context).setChannelInfo(channel);
                }
                if (callback != null) {
                    callback.onReadResult(channel == null ? "" : channel);
                }
            }
        });
    }
}
