/*
 * Checks that the module's services reach the host: statistics calls on the module's
 * TBSStatManager become records on the host's TBSStatManager, settings and the QUA strings are
 * read from host preferences, and the GUID is the host's. The second test shows the module's
 * singletons tolerate a missing host and pick it up once it starts, without being fetched again.
 */
package com.tencent.mtt.miniqb.basemodule;

import com.tencent.mtt.miniqb.MiniQbHost;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.stat.BeaconConst;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.ByteUtils;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;
import com.tencent.tbs.x5core.SmttServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The module's statistics reach the host stand-in, its settings and preferences are read
 * from the host, and its GUID is the host's.
 */
@RunWith(RobolectricTestRunner.class)
public class HostServicesTest {

    /**
     * Two classes share the simple name TBSStatManager; the import takes the module's one, so the
     * host's record keeper is named in full here.
     */
    private static List<com.tencent.tbs.common.stat.TBSStatManager.Record> records(String method, String key) {
        return com.tencent.tbs.common.stat.TBSStatManager.getInstance().getRecords(method, key);
    }

    @Test
    public void statisticsSettingsAndGuidGoThroughTheHost() throws Exception {
        // boot brings up the host before any module call, so every call below has somewhere to go.
        MiniQbHost.boot();
        SmttServiceImpl host = MiniQbHost.hostService();

        TBSStatManager.getInstance().userBehaviorStatistics("AATQB40");
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("entry", "7");
        TBSStatManager.getInstance().statCommonData("MINIQB_TEST", values);
        TBSStatManager.getInstance().statMiniqbEntry("http://entry.example/");
        // Only the URL argument of onReportMetrics is checked, as the key of its record.
        TBSStatManager.getInstance().onReportMetrics("http://page.example/", 1L, 2L, 0, "text/html",
                false, 3, "", true, 0, 10);

        assertEquals(1, records("userBehaviorStatistics", "AATQB40").size());
        // The first recorded argument of the behaviour statistic is 1.
        assertEquals(1, records("userBehaviorStatistics", "AATQB40").get(0).values[0]);
        assertEquals(values, records("statCommonData", "MINIQB_TEST").get(0).values[0]);
        // statCommonData also reaches the beacon path: its map is the fourth argument of a
        // statWithBeacon record under the same key.
        assertEquals(values, records("statWithBeacon", "MINIQB_TEST").get(0).values[3]);
        assertEquals(1, records("statMiniqbEntry", "http://entry.example/").size());
        // statMiniqbEntry likewise adds a beacon record under MINIQB_ENTRY_URL whose map carries
        // the URL as entry_url.
        HashMap<?, ?> entry = (HashMap<?, ?>) records("statWithBeacon", BeaconConst.MINIQB_ENTRY_URL).get(0).values[3];
        assertEquals("http://entry.example/", entry.get("entry_url"));
        assertEquals(1, records("onReportMetrics", "http://page.example/").size());

        // Values written to host preferences are read back by the module's settings: 1 under the
        // RSA-AES key turns encryption on.
        host.setPreferenceInt(PublicSettingManager.KEY_HOST_RSA_AES_ENCRYPT, 1);
        host.setPreference(PublicSettingManager.KEY_HOST_LAST_RESOLVED_WUP_ADDRESS, "http://127.0.0.1:1/");
        host.setPreference("QUA", "TEST-QUA");
        // A null context still gives settings that read from the host.
        PublicSettingManager settings = PublicSettingManager.getInstance(null);
        assertTrue(settings.isEnableRsaAesEncrypt());
        assertEquals("http://127.0.0.1:1/", settings.getLastResolvedWupAddress());
        assertEquals("TEST-QUA", TbsInfoUtils.getQUA());
        // QUA comes from the QUA preference, while QUA2 is the host's own value.
        assertEquals(host.getQUA2(), TbsInfoUtils.getQUA2());

        // MidPage.init had the host make its GUID
        assertEquals(1, records("doMultiWupRequest", null).size());
        byte[] guid = host.getByteGuid();
        // The factory reports the host's GUID as valid, with the same bytes, and its string form
        // is those bytes in hex.
        assertTrue(GUIDFactory.getInstance().isGuidValidate());
        assertArrayEquals(guid, GUIDFactory.getInstance().getByteGuid());
        assertEquals(ByteUtils.byteToHexString(guid), GUIDFactory.getInstance().getStrGuid());
    }

    /**
     * Before the host has joined, the module's calls give their defaults and throw nothing; the
     * service is looked for again on every call, so the same objects work once MidPage.init ran.
     */
    @Test
    public void beforeTheHostJoinsCallsGiveDefaultsAndWorkAfterwards() throws Exception {
        // reset leaves no host, so each call below runs without one.
        MiniQbHost.reset();
        SmttService service = SmttService.getInstance();
        TBSStatManager stat = TBSStatManager.getInstance();
        GUIDFactory guids = GUIDFactory.getInstance();
        // Without a host, string preferences and QUA2 read as empty, an int preference gives back
        // the default passed in (5 here), and the byte GUID is null.
        assertEquals("", service.getPreference("QUA"));
        assertEquals(5, service.getPreferenceInt(PublicSettingManager.KEY_HOST_RSA_AES_ENCRYPT, 5));
        assertNull(service.getByteGuid());
        assertEquals("", service.getQUA2());
        assertArrayEquals(new byte[16], guids.getByteGuid());
        // The factory still gives a 16-byte GUID but marks it invalid rather than failing.
        assertFalse(guids.isGuidValidate());
        // These calls throw nothing without a host, and they are dropped, not queued: AATQB41
        // never shows up once the host starts.
        stat.userBehaviorStatistics("AATQB41");
        stat.statCommonData("MINIQB_EARLY", new HashMap<String, String>());
        // Kept to show that the string GUID is worked out again once the host exists, not fixed by
        // this early call.
        String early = guids.getStrGuid();

        MiniQbHost.start();
        SmttServiceImpl host = MiniQbHost.hostService();
        host.setPreference("QUA", "LATE-QUA");
        // The same service object fetched before the host joined now reads the host's preference.
        assertEquals("LATE-QUA", service.getPreference("QUA"));
        assertArrayEquals(host.getByteGuid(), guids.getByteGuid());
        assertEquals(ByteUtils.byteToHexString(host.getByteGuid()), guids.getStrGuid());
        assertFalse(early.equals(guids.getStrGuid()));
        stat.userBehaviorStatistics("AATQB42");
        stat.statCommonData("MINIQB_LATE", new HashMap<String, String>());
        // Only the calls made after start are recorded.
        assertEquals(0, records("userBehaviorStatistics", "AATQB41").size());
        assertEquals(1, records("userBehaviorStatistics", "AATQB42").size());
        assertEquals(1, records("statCommonData", "MINIQB_LATE").size());
    }
}
