package net.garrimex.data.logic.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeNotifyCoordinatorTest {

    private final List<String> calls = new ArrayList<>();
    private final HomeNotifyCoordinator.HelpCenterHomeFetcher fetcher = new HomeNotifyCoordinator.HelpCenterHomeFetcher() {
        @Override
        public void fetchHelpCenterHome() {
            calls.add("fetch");
        }

        @Override
        public void cancelHelpCenterHome() {
            calls.add("cancel");
        }
    };

    private static JSONObject message(String type) throws Exception {
        return new JSONObject().put("type", type);
    }

    /** Refresh notices on the player topic while the home page shows are merged into one refetch; others are dropped. */
    @Test
    public void playerRefreshNoticesMergeIntoOneFetch() throws Exception {
        HomeNotifyCoordinator coordinator = HomeNotifyCoordinator.createForTest("player/u1");
        coordinator.bindHelpCenterHomeFetcher(fetcher);

        coordinator.handleNotifyMessage("player/u1", message("ongoingChatRefresh"));
        coordinator.flushDebounceForTest();
        assertEquals(List.of(), calls);

        coordinator.notifyHelpCenterDidAppear();
        coordinator.handleNotifyMessage("player/u1", message("ongoingChatRefresh"));
        coordinator.handleNotifyMessage("player/u1", message("ongoingTaskRefresh"));
        coordinator.handleNotifyMessage("app/all", message("ongoingChatRefresh"));
        coordinator.handleNotifyMessage("player/u1", message("clientBulletinRefresh"));
        coordinator.flushDebounceForTest();
        assertEquals(List.of("cancel", "fetch"), calls);
    }

    /** Leaving the home page drops the pending refresh and cancels the request in flight. */
    @Test
    public void disappearCancelsPendingAndInFlight() throws Exception {
        HomeNotifyCoordinator coordinator = HomeNotifyCoordinator.createForTest("player/u1");
        coordinator.bindHelpCenterHomeFetcher(fetcher);
        coordinator.notifyHelpCenterDidAppear();
        coordinator.handleNotifyMessage("player/u1", message("ongoingChatRefresh"));

        coordinator.notifyHelpCenterDidDisappear();
        coordinator.flushDebounceForTest();
        assertEquals(List.of("cancel"), calls);
    }
}
