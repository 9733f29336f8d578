/*
 * Plays a full sync round trip against the test server's store. It seeds two server weights and
 * pulls them down, changes both sides while the app is away, then starts home again. At that start
 * local changes must be uploaded and server changes merged. The server's state is read back as a
 * map from value to deleted flag, and the local store as values marked " saved" when they carry a
 * server id.
 */
package org.renbenex.medtracker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.AuthHost;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.iamexpecting.AppScreens;
import org.renbenex.iamexpecting.AppTestRunner;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

import healthserver.HealthStore;

/**
 * Health-data sync between the phone's store and the server, at a start of the app.
 */
@RunWith(AppTestRunner.class)
public class SyncTest {

    /**
     * What the phone changed while it could not send (a new entry, a deleted one) goes up at the
     * next start and is marked saved; what another device changed on the server (a new entry, a
     * deleted one) comes down when home shows the day's weight.
     */
    @Test
    public void changesGoUpAndComeDownAtStart() throws Exception {
        HealthStore store = AppScreens.server().store();
        AppScreens.setUpDone(120);
        AuthHost.startHome().finish();
        String user = MTAccountManager.getInstance().getUserId();
        Date today = new Date();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // A fixed pattern and Locale.US give the server the same date format on any device locale.
        String deletedHereId = store.addVital(user, "Weight", day.format(MTDateUtil.addDates(today, -2)), 149.0);
        String deletedThereId = store.addVital(user, "Weight", day.format(today), 148.0);
        final boolean[] read = {false};
        // The callback only flips a flag; waiting on it ensures both server records are in the
        // local store before one is looked up.
        MTQuery.getAllHealthData("Weight", MTDateUtil.addDates(today, -3), today, (list, newData) -> read[0] = true);
        assertTrue(AppScreens.waitFor(() -> read[0], 10000));
        MTHealthData deletedHere = DBQuery.queryLatest("Weight", MTDateUtil.addDates(today, -2));
        // The local copy carries the server id, so its later deletion has a server record to
        // reach.
        assertEquals(deletedHereId, deletedHere.getRenbenexId());

        // A new local entry with no server id, which the next start must upload.
        new MTHealthData(MTDateUtil.addDates(today, -1), "Weight", 150.0).saveToDBOnly();
        // Marked deleted and saved instead of removed, so the deletion can still be sent up.
        deletedHere.setDeleted(true);
        deletedHere.saveToDBOnly();
        // the setters' own background writes of the record are done before the app starts again
        assertTrue(AppScreens.waitFor(() -> !AppScreens.appBusy(), 10000));
        // Changes made by another device: today's 148 deleted and 152 added.
        store.deleteVital(deletedThereId);
        store.addVital(user, "Weight", day.format(today), 152.0);

        Activity home = AuthHost.startHome();
        Map<String, String> server = new HashMap<String, String>();
        for (Map<String, Object> record : store.getVitals(user)) {
            server.put(String.valueOf(record.get("value")), String.valueOf(record.get("deleted")));
        }
        // 148 was deleted on the server, 149 from the phone, 150 was uploaded and 152 added on the
        // server. The TreeMap sorts the keys so the string is stable; the values are distinct, so
        // no key collapses.
        assertEquals("{148=true, 149=true, 150=false, 152=false}", new TreeMap<String, String>(server).toString());
        // No dirty rows means every local change was accepted; the message prints any that remain.
        assertTrue(String.valueOf(DBQuery.getDirtyData(100)), DBQuery.getDirtyData(100).isEmpty());
        List<String> local = new ArrayList<String>();
        for (MTHealthData entry : DBQuery.queryAll("Weight")) {
            local.add(entry.getValueAsFloat() + (TextUtils.isEmpty(entry.getRenbenexId()) ? "" : " saved"));
        }
        // Deleted entries are gone, and both remaining entries carry a server id.
        assertEquals("[150.0 saved, 152.0 saved]", local.toString());
        // Home shows today's latest weight, 152.
        assertTrue(AppScreens.texts(home.getWindow().getDecorView()).contains("152.0 lb "));
    }
}
