package com.lorvevia.sslm.starjoys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 9 to 11: push tags, aliases and push on/off through GetGameEvent 21 to 23. */
@RunWith(RobolectricTestRunner.class)
public class UmengPushTest {
    private StarjoysActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.launch().get();
    }

    private void event(int type, String data) {
        activity.GetGameEvent(type, data);
        AppHost.idle();
    }

    private static String last(String tag) {
        List<String> logs = AppHost.logs(tag);
        return logs.get(logs.size() - 1);
    }

    @Test
    public void tagsAreAddedDeletedAndCleared() {
        event(21, "1#vip");
        event(21, "1#gold");
        assertEquals("注册标签成功 ： {\"operation\":\"add\",\"changed\":true,\"tags\":[\"gold\",\"vip\"]}", last("Unity"));
        event(21, "2#vip");
        assertEquals("删除标签成功 ： {\"operation\":\"delete\",\"changed\":true,\"tags\":[\"gold\"]}", last("Unity"));
        event(21, "3");
        assertEquals("删除所有标签成功 ： {\"operation\":\"reset\",\"changed\":true,\"tags\":[]}", last("Unity"));
    }

    @Test
    public void aliasesOfTypeLorveviaAreSetExclusivelyAddedAndRemoved() {
        event(22, "1#alpha");
        assertTrue(AppHost.logs("Unity").contains("set umeng alias umique success ： aliases of LORVEVIA: [alpha]"));
        activity.SetUmengAlias("beta");
        AppHost.idle();
        assertTrue(AppHost.logs("Unity").contains("add alias success ： aliases of LORVEVIA: [alpha, beta]"));
        event(22, "1#gamma");
        assertTrue(AppHost.logs("Unity").contains("set umeng alias umique success ： aliases of LORVEVIA: [gamma]"));

        event(22, "1");
        assertEquals("set umeng alias parameter is wrong1", last("Unity"));
        event(22, "2#gamma");
        assertEquals("delete alias success ： aliases of LORVEVIA: []", last("Unity"));
    }

    @Test
    public void zeroTurnsPushOffAndAnyOtherValueOn() {
        event(23, "0");
        assertEquals("push enabled: false", last("PushAgent"));
        assertEquals(" disable umeng push success ", last("Unity"));
        event(23, "");
        assertEquals("push enabled: true", last("PushAgent"));
        assertEquals(" enable umeng push success ", last("Unity"));
    }
}
