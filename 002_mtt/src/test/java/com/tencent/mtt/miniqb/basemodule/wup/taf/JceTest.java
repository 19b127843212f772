/*
 * Each test builds values, writes them with JceOutputStream or UniPacket.encode, then reads the
 * bytes back into a fresh UniPacket or JceInputStream and checks what comes out. The first test
 * round-trips nested structs, lists, maps and header fields together. The other two use anonymous
 * JceStruct writers that put chosen tags on the wire, so the real struct's reader meets a missing
 * required tag, tags it never reads, and tags it reads but that were never written. Their readFrom
 * bodies stay empty because those objects are only ever written.
 */
package com.tencent.mtt.miniqb.basemodule.wup.taf;

import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalRsp;
import com.tencent.mtt.miniqb.basemodule.MTT.AssociationalWordInfo;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityRequest;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerSecurityResponse;
import com.tencent.mtt.miniqb.basemodule.MTT.BrokerUserInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The tagged format as the structs of the module use it: values put in a UniPacket come back
 * from its bytes; a required field that is missing is an error; absent optional fields keep
 * their defaults and fields a reader does not know are passed over.
 */
public class JceTest {

    @Test
    public void nestedStructsListsAndMapsComeBackFromThePacket() {
        // The user info mixes edge values: a GUID with 0xff and 0 bytes, a negative wTabId and
        // non-ASCII text in sQUA, so byte arrays, signed numbers and multi-byte strings all have
        // to come back unchanged.
        BrokerSecurityRequest req = new BrokerSecurityRequest();
        req.stUserInfo = new BrokerUserInfo();
        req.stUserInfo.sGUID = new byte[] {1, 2, (byte) 0xff, 0};
        req.stUserInfo.sQUA = "PL=ADR&PP=测试";
        req.stUserInfo.wTabId = -300;
        req.stUserInfo.iMNC = 17;
        req.cType = 5;
        req.strUrl = "http://danger.example/";
        req.iFlag = -2;

        BrokerSecurityResponse security = new BrokerSecurityResponse();
        security.iSecurityLevel = -1;
        security.iApkCode = 70000;
        security.strBackupUrl = "http://backup.example/";
        // 5000000000 is beyond int range and Integer.MIN_VALUE is the most negative int, so both
        // ends of the numeric fields are covered.
        security.iPkgSize = 5000000000L;
        security.iSecurityFlag = Integer.MIN_VALUE;
        security.appName = "应用";

        AssociationalRsp words = new AssociationalRsp();
        words.sKeyWord = "天气";
        words.vAssociationalWordsList = new ArrayList<AssociationalWordInfo>();
        // iPriority is the list size before the add plus one, so the entries get 1 and 2, and the
        // check on the second entry expects 2.
        for (String name : new String[] {"天气预报", "天气预报一周"}) {
            AssociationalWordInfo info = new AssociationalWordInfo();
            info.sAssociationalWordName = name;
            info.iPriority = words.vAssociationalWordsList.size() + 1;
            words.vAssociationalWordsList.add(info);
        }
        // Set to an empty list rather than left null, so the decoded side must give an empty list
        // too.
        words.vAssociationalBottomList = new ArrayList<AssociationalWordInfo>();

        HashMap<String, List<Long>> counts = new HashMap<String, List<Long>>();
        // The longs fall in different widths: 1 fits a byte, -129 is just below the byte range,
        // 40000 is above the short range and 1L << 40 is above the int range.
        counts.put("a", Arrays.asList(1L, -129L, 40000L, 1L << 40));
        // Map equality compares lists by their elements, so the fixed-size Arrays.asList value and
        // this ArrayList both compare equal to whatever list type decoding builds.
        counts.put("b", new ArrayList<Long>(Arrays.asList(0L)));

        UniPacket packet = new UniPacket();
        packet.setRequestId(42);
        packet.setServantName("Security");
        packet.setFuncName("doSecurityReqest");
        packet.put("stReq", req);
        packet.put("stResp", security);
        packet.put("rsp", words);
        packet.put("counts", counts);
        // An empty string is still a usable key, and get("") must give back the boxed Integer 3.
        packet.put("", 3);
        byte[] bytes = packet.encode();

        UniPacket back = new UniPacket();
        back.decode(bytes);
        assertEquals(42, back.getRequestId());
        assertEquals("Security", back.getServantName());
        assertEquals("doSecurityReqest", back.getFuncName());
        assertEquals(Integer.valueOf(3), back.get(""));

        BrokerSecurityRequest req2 = back.get("stReq");
        assertArrayEquals(req.stUserInfo.sGUID, req2.stUserInfo.sGUID);
        assertEquals("PL=ADR&PP=测试", req2.stUserInfo.sQUA);
        assertEquals(-300, req2.stUserInfo.wTabId);
        assertEquals(17, req2.stUserInfo.iMNC);
        // iLanguageType is never set here, so the 200 is the struct's own default, carried through
        // the round trip.
        assertEquals(200, req2.stUserInfo.iLanguageType);
        assertEquals(5, req2.cType);
        assertEquals("http://danger.example/", req2.strUrl);
        assertEquals(-2, req2.iFlag);

        BrokerSecurityResponse security2 = back.get("stResp");
        // Whole-struct equality relies on BrokerSecurityResponse's equals, and vDetailDescription,
        // never set, must stay null after decoding.
        assertEquals(security, security2);
        assertNull(security2.vDetailDescription);

        AssociationalRsp words2 = back.get("rsp");
        assertEquals("天气", words2.sKeyWord);
        assertEquals(2, words2.vAssociationalWordsList.size());
        assertEquals("天气预报一周", words2.vAssociationalWordsList.get(1).sAssociationalWordName);
        assertEquals(2, words2.vAssociationalWordsList.get(1).iPriority);
        assertEquals(0, words2.vAssociationalBottomList.size());

        Map<String, List<Long>> counts2 = back.get("counts");
        assertEquals(counts, counts2);
    }

    /** A struct whose required field (BrokerSecurityRequest's cType, tag 1) is missing does not decode. */
    @Test
    public void missingRequiredFieldIsAnError() {
        // The anonymous struct reports BrokerSecurityRequest's class name but writes only tag 2.
        // The packet therefore carries those bytes under that type, and decoding them as the real
        // request finds no tag 1.
        JceStruct withoutType = new JceStruct() {
            @Override
            public void writeTo(JceOutputStream os) {
                os.write("http://danger.example/", 2);
            }

            @Override
            public void readFrom(JceInputStream is) {
            }

            @Override
            public String className() {
                return "MTT.BrokerSecurityRequest";
            }
        };
        UniPacket packet = new UniPacket();
        packet.put("stReq", withoutType);
        UniPacket back = new UniPacket();
        back.decode(packet.encode());
        try {
            // Decoding happens inside get, so the missing required tag surfaces here as
            // ObjectCreateException.
            back.get("stReq");
            fail("decoded a request without its required type");
        } catch (ObjectCreateException expected) {
        }
        try {
            // With the true flag a name absent from the packet is an error, while the plain get
            // below just returns null.
            back.get("missing", true, null);
            fail("a required value that is not in the packet");
        } catch (ObjectCreateException expected) {
        }
        assertNull(back.get("missing"));
    }

    /**
     * User info from an older writer (the required fields only) and from a newer one (with
     * fields the reader does not know: a struct, a list, a map, bytes, a long), each followed by
     * the request's own later fields: the absent optional fields keep their defaults, the unknown
     * ones are passed over, and the request's fields after the user info are read.
     */
    @Test
    public void absentOptionalFieldsKeepDefaultsAndUnknownFieldsArePassedOver() {
        // Runs once as the older writer and once as the newer one, and the same assertions must
        // hold for both.
        for (final boolean newer : new boolean[] {false, true}) {
            final JceStruct userInfo = new JceStruct() {
                @Override
                public void writeTo(JceOutputStream os) {
                    // Tags 0 to 5 are the user info fields this writer covers; the reader's
                    // BrokerUserInfo also has fields such as cStoreAbility and iLanguageType that
                    // are never written.
                    os.write(new byte[] {9, 9}, 0);
                    os.write("qua", 1);
                    os.write("lc", 2);
                    os.write("imei", 3);
                    os.write("session", 4);
                    os.write((short) 4, 5);
                    if (newer) {
                        // Tags 30 to 34 are above every tag the reader asks for, and each has a
                        // different kind (struct, list, map, 300-byte array, Long.MAX_VALUE), so
                        // each must be skipped by its own layout.
                        AssociationalWordInfo info = new AssociationalWordInfo();
                        info.sAssociationalWordName = "unknown";
                        os.write(info, 30);
                        os.write(Arrays.asList("x", "y"), 31);
                        HashMap<String, byte[]> map = new HashMap<String, byte[]>();
                        map.put("k", new byte[] {1, 2, 3});
                        os.write(map, 32);
                        os.write(new byte[300], 33);
                        os.write(Long.MAX_VALUE, 34);
                    }
                }

                @Override
                public void readFrom(JceInputStream is) {
                }
            };
            // The user info goes at tag 0 and the request's own tags follow it. Reading tag 1
            // right after the user info works only if the reader has passed over all of the
            // unknown trailing tags inside it.
            JceStruct request = new JceStruct() {
                @Override
                public void writeTo(JceOutputStream os) {
                    os.write(userInfo, 0);
                    os.write((byte) 2, 1);
                    os.write("http://safe.example/", 2);
                    os.write(77, 5);
                }

                @Override
                public void readFrom(JceInputStream is) {
                }
            };
            JceOutputStream os = new JceOutputStream();
            os.write(request, 0);

            // The request is read as required at tag 0, so an unreadable stream would throw rather
            // than return defaults.
            BrokerSecurityRequest req = (BrokerSecurityRequest) new JceInputStream(os.toByteArray())
                    .read(new BrokerSecurityRequest(), 0, true);
            String writer = newer ? "newer" : "older";
            assertArrayEquals(writer, new byte[] {9, 9}, req.stUserInfo.sGUID);
            assertEquals(writer, "session", req.stUserInfo.sSession);
            assertEquals(writer, 4, req.stUserInfo.wTabId);
            // cStoreAbility and iLanguageType are not on the wire, so 1 and 200 come from
            // BrokerUserInfo's defaults.
            assertEquals(writer, 1, req.stUserInfo.cStoreAbility);
            assertEquals(writer, 200, req.stUserInfo.iLanguageType);
            assertEquals(writer, 2, req.cType);
            assertEquals(writer, "http://safe.example/", req.strUrl);
            // Tags 3 and 4 are absent from the request, yet tag 5's value 77 still lands in iFlag.
            assertEquals(writer, 77, req.iFlag);
        }
    }
}
