/*
 * Logs in through the SDK, calls doAntiAddiction for op_minor01 and pauses the game before
 * advancing time, to check the background path. It expects no toast, no started page and a single
 * limit report of "3". It also expects the process to be killed once the main looper has run two
 * more seconds.
 */
package com.vivo.sdkplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;

import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.open.shared.ISdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionBackgroundTest {
    @Test
    public void inTheBackgroundNoWarningAndTheLimitReportsAndEndsTheGame() {
        ISdkClient client = SdkTestSupport.startSdk();
        client.onPrivacyAgreed(RuntimeEnvironment.getApplication());
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        client.login(game.get());
        Object bridge = SdkTestSupport.bridge(SdkTestSupport.openedScreen(game.get()));
        AntiAddictionTest.countWorkerTasks();
        SdkTestSupport.callBridge(bridge, "doAntiAddiction", "op_minor01", true);
        // Pausing before time advances means the whole 60-unit run happens with the game in the
        // background.
        game.pause();
        AntiAddictionTest.run(60);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(List.of("3"), AntiAddictionTest.limitReports());
        // peekNextStartedActivity leaves the queue as it is. Null means the limit launched no page
        // in the background.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The kill is not immediate. It only appears after the main looper runs the tasks due
        // within the next two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
