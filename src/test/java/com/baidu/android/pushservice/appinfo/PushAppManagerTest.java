/*
 * Resets the manager singleton before each test, then drives the manager's parsing, serialization,
 * updates, reloads from prefs and merges of server responses. The stored list passes through
 * Utility.encode and decode, so the tests compare decoded text. Entries are
 * appId,packageName,token,priority, separated by semicolons, and a missing priority serializes as
 * 0.
 */
package com.baidu.android.pushservice.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.baidu.android.pushservice.prefs.PushPrefs;
import com.baidu.android.pushservice.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The registry rules of PushAppManager: parse, serialize, update, reload and merge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushAppManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Without this, getInstance would return the previous test's manager together with its
        // list.
        PushAppManager.instance = null;
    }

    @Test
    public void parseDropsShortEntriesAndStopsAtABadPriority() {
        PushAppManager manager = PushAppManager.getInstance(context);
        // Entries are trimmed. b has only two fields and is dropped, and c gets priority 0. d's
        // non-numeric priority stops parsing there, so e is lost as well.
        ArrayList<AppInfo> infos = manager.parse(" a,p.a,t1,5; b,p.b ; c,p.c,t3 ;d,p.d,t4,x;e,p.e,t5");
        assertEquals("a,p.a,t1,5;c,p.c,t3,0", manager.serialize(infos));
        // An empty string parses to null, while an empty list serializes to "".
        assertNull(manager.parse(""));
        assertEquals("", manager.serialize(new ArrayList<AppInfo>()));
    }

    @Test
    public void updateReplacesByAppIdOrPackageNameAndStoresTheList() {
        PushAppManager manager = PushAppManager.getInstance(context);
        manager.updateAppInfo(info("a", "p.a", "t1"), true);
        manager.updateAppInfo(info("b", "p.b", "t2"), true);
        // x has the same package name as a, so it replaces a. The false call removes b by appId,
        // leaving one entry.
        manager.updateAppInfo(info("x", "p.a", "t3"), true);
        manager.updateAppInfo(info("b", "", ""), false);

        assertEquals("x,p.a,t3,0", Utility.decode(PushPrefs.getAppInfos(context)));
        // A new manager built from prefs sees x, which shows that every update writes the list
        // through.
        assertEquals("x", new PushAppManager(context).appInfos.get(0).appId);
    }

    @Test
    public void reloadAndMergeReplaceSameAppIdsAndAppendTheUpdates() {
        PushAppManager manager = PushAppManager.getInstance(context);
        manager.appInfos.addAll(manager.parse("a,p.a,old;b,p.b,old;c,p.c,t3"));
        PushPrefs.saveAppInfos(context, Utility.encode("a,p.a,new;b,p.b,t2"));

        // Reload keeps the in-memory entries whose appId is not in prefs (c) and appends the
        // stored ones, replacing the old a and b.
        manager.reload(context);
        assertEquals("c,p.c,t3,0;a,p.a,new,0;b,p.b,t2,0", manager.serialize(manager.appInfos));

        // Only the r_v2 tag merges. c is replaced, moved to the end and saved to prefs. A response
        // with any other tag leaves the stored list as it was.
        manager.mergeFromResponse("r_v2", Utility.encode("c,p.c,t9,2"));
        assertEquals("a,p.a,new,0;b,p.b,t2,0;c,p.c,t9,2", Utility.decode(PushPrefs.getAppInfos(context)));
        manager.mergeFromResponse("other", Utility.encode("d,p.d,t4"));
        assertEquals("a,p.a,new,0;b,p.b,t2,0;c,p.c,t9,2", Utility.decode(PushPrefs.getAppInfos(context)));
    }

    private static AppInfo info(String appId, String packageName, String token) {
        AppInfo info = new AppInfo();
        info.appId = appId;
        info.packageName = packageName;
        info.token = token;
        return info;
    }
}
