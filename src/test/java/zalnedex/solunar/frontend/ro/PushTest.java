package zalnedex.solunar.frontend.ro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import zalnedex.solunar.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    @Test
    public void startSubscribesToPushAndLogsTheOutcome() {
        // SolunarApp.onCreate has run; no Parse server can be reached, so the subscription fails.
        waitFor(() -> !ShadowLog.getLogsForTag("com.parse.push").isEmpty());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("com.parse.push").get(0);
        assertEquals("failed to subscribe for push", item.msg);
    }
}
