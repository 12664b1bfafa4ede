package com.vivo.sdkplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.vivo.sdkplugin.dialog.BaseDialog;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.ui.UnionActivity;
import com.vivo.unionsdk.utils.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import stubs.StubServer;

/** A minor's limit, from the login page's doAntiAddiction to the limit screen (j_type 1004) that ends the game. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private static final AtomicInteger busy = new AtomicInteger();

    @Test
    public void minorCountsDownWarnsOnceAndGetsTheLimitScreenOnce() {
        ISdkClient client = SdkTestSupport.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        client.onPrivacyAgreed(app);
        Activity game = SdkTestSupport.startGame();
        Object bridge = SdkTestSupport.loginAs(client, game, "op_minor01", "tk_minor01", "vvf_subopenid=sub1",
                "vvf_opentoken=ot1");

        countWorkerTasks();
        SdkTestSupport.callBridge(bridge, "doAntiAddiction", "op_minor01", true);
        run(49);
        assertEquals(0, ShadowToast.shownToastCount());
        run(10);
        // The echo at 50 minutes starts a new countdown: the warning still shows once only.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("还有10分钟就要下线了，请合理安排游戏时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        run(1);
        Intent limit = shadowOf(app).getNextStartedActivity();
        assertEquals("1004", limit.getData().getQueryParameter("j_type"));
        // The echo at 60 minutes finds no time left; the attention is not shown again.
        run(15);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(List.of("1"), limitReports());

        Robolectric.buildActivity(UnionActivity.class, limit).setup();
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("今日游戏时间已用完，请明天再来", dialog.dialogLayout.getContentView().getText().toString());
        dialog.dialogLayout.getRightButton().performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The status of every limit report (event 00083|114) the stand-in got. */
    static List<String> limitReports() {
        return StubServer.events().stream().filter(e -> "00083|114".equals(e.get("key")))
                .map(e -> e.get("status")).collect(Collectors.toList());
    }

    /** Runs the clock forward minute by minute, letting each request reach the stand-in and come back. */
    static void run(int minutes) {
        settle();
        for (int i = 0; i < minutes; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            settle();
        }
    }

    static void settle() {
        SdkTestSupport.waitUntil(() -> busy.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Counts the SDK's worker tasks under way, so that settle() knows when the replies are in. */
    static void countWorkerTasks() {
        Executor pool = ThreadUtils.sExecutor;
        ThreadUtils.sExecutor = task -> {
            busy.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    busy.decrementAndGet();
                }
            });
        };
    }
}
