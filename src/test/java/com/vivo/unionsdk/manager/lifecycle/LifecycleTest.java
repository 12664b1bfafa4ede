/*
 * Checks that GameLifecycleManager, loaded late, still learns of a game activity that resumed
 * before it. It should hold that activity as current with state 4 and move to 5 on pause. A
 * listener added afterwards should get the earlier steps 1, 2 and 3 replayed.
 */
package com.vivo.unionsdk.manager.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.vivo.unionsdk.QuaviTorProvider;
import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.SdkTestSupport;
import com.vivo.unionsdk.clientinit.SdkInitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void gameActivitySeenBeforeLoadIsReplayedAndLateListenerCatchesUp() {
        boolean[] done = new boolean[1];
        // done marks that the init callback has run, and the lifecycle state is read only after
        // that.
        SdkInitManager.getInstance().setInitCallback(() -> done[0] = true);
        ActivityController<Activity> game;
        // The loader's worker reads the config through SdkPreferences first: holding its lock keeps the
        // client from loading until the game's activity has resumed.
        synchronized (SdkPreferences.class) {
            Robolectric.setupContentProvider(QuaviTorProvider.class);
            game = Robolectric.buildActivity(Activity.class).setup();
        }
        SdkTestSupport.waitUntil(() -> done[0]);
        GameLifecycleManager manager = GameLifecycleManager.getInstance();
        assertEquals(4, manager.getState());
        assertSame(game.get(), manager.getCurrentActivity());
        game.pause();
        assertEquals(5, manager.getState());
        List<Integer> told = new ArrayList<>();
        // The listener, added after pause, is told 1, 2 and 3 in that order and not the current 5.
        manager.addListener(told::add);
        SdkTestSupport.waitUntil(() -> told.size() == 3);
        assertEquals(List.of(1, 2, 3), told);
    }
}
