/*
 * Decodes tagged fields from a byte array with one forward-only cursor, mPos. Each public read
 * calls findRequired, which uses skipToTag to step over the heads and, through skipBody, the
 * bodies of lower tags, and then hands the field's type to a typed body reader that moves past the
 * body. Because the cursor never moves back, a struct's fields must be read in ascending tag
 * order; asking for a lower tag after a higher one finds it absent. Nested structs reuse the same
 * stream: readStructBody calls the new struct's readFrom, then skipToStructEnd. Malformed data
 * throws IllegalStateException; an unsupported prototype or encoding throws
 * IllegalArgumentException.
 */
package com.tencent.mtt.miniqb.basemodule.wup.taf;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads fields of the tagged format that JceOutputStream writes (layout in its class comment).
 * Each read looks for its tag from the current position, skipping lower tags; a field that is
 * not there is an error when required, otherwise the primitive reads return the value passed in
 * and the other reads return null.
 */
public class JceInputStream {

    private byte[] mData;
    private int mPos;
    /**
     * Used only when string bodies are decoded, so an unsupported name set through
     * setServerEncoding fails only when a string is read.
     */
    private String mEncoding = "UTF-8";

    public JceInputStream(byte[] data) {
        // With null input every read finds its field absent, so required reads throw and the
        // others return their defaults.
        mData = data != null ? data : new byte[0];
        mPos = 0;
    }

    public int setServerEncoding(String encoding) {
        mEncoding = encoding;
        return 0;
    }

    // head of the field at mPos: {type, tag, head length}, or null at the end of the data
    private int[] peekHead() {
        if (mPos >= mData.length) {
            return null;
        }
        // The mask keeps the value in 0..255. For example, byte 0x34 gives tag 3 and type 4
        // (STRING) with a 1-byte head, while 0xF2 followed by 0x14 gives type 2 (INT32), tag 20
        // and a 2-byte head.
        int b = mData[mPos] & 0xFF;
        int type = b & 0x0F;
        int tag = b >>> 4;
        if (tag == 15) {
            if (mPos + 1 >= mData.length) {
                throw new IllegalStateException("truncated field head at " + mPos);
            }
            return new int[] {type, mData[mPos + 1] & 0xFF, 2};
        }
        return new int[] {type, tag, 1};
    }

    /**
     * Moves to the body of the field with this tag and returns its type, or returns -1 when the
     * field is absent (a higher tag, the end of the struct or of the data comes first).
     */
    private int skipToTag(int tag) {
        while (true) {
            int[] head = peekHead();
            // The STRUCT_END head is not consumed here. It stops the search, so a nested struct's
            // reader cannot run into its parent's fields, and skipToStructEnd finds it later.
            if (head == null || head[0] == JceOutputStream.STRUCT_END || head[1] > tag) {
                return -1;
            }
            // The head is consumed before the tag comparison, so on a match mPos already points at
            // the body.
            mPos += head[2];
            if (head[1] == tag) {
                return head[0];
            }
            // A lower tag belongs to a field the caller did not ask for. For example, asking for
            // tag 3 skips tags 0 and 1.
            skipBody(head[0]);
        }
    }

    private int findRequired(int tag, boolean isRequire) {
        int type = skipToTag(tag);
        if (type < 0 && isRequire) {
            throw new IllegalStateException("required field missing, tag " + tag);
        }
        return type;
    }

    private void need(int n) {
        // A negative n comes from a length or count field in the data whose high bit is set.
        if (n < 0 || mPos + n > mData.length) {
            throw new IllegalStateException("data ends inside a field at " + mPos);
        }
    }

    private long readRaw(int bytes) {
        need(bytes);
        // The first byte is sign-extended and the rest are added unsigned. For example, FF FE
        // gives -1, then (-1 << 8) | 0xFE = -2.
        long v = mData[mPos];   // sign from the first byte
        for (int i = 1; i < bytes; i++) {
            v = (v << 8) | (mData[mPos + i] & 0xFF);
        }
        mPos += bytes;
        return v;
    }

    private void skipField() {
        int[] head = peekHead();
        if (head == null) {
            throw new IllegalStateException("data ends where a field was expected");
        }
        mPos += head[2];
        skipBody(head[0]);
    }

    private void skipBody(int type) {
        switch (type) {
            case JceOutputStream.INT8:
                need(1);
                mPos += 1;
                break;
            case JceOutputStream.INT16:
                need(2);
                mPos += 2;
                break;
            case JceOutputStream.INT32:
                need(4);
                mPos += 4;
                break;
            case JceOutputStream.INT64:
                need(8);
                mPos += 8;
                break;
            case JceOutputStream.STRING:
            case JceOutputStream.BYTES: {
                // STRING and BYTES share a layout: a 4-byte length followed by that many bytes.
                int len = (int) readRaw(4);
                need(len);
                mPos += len;
                break;
            }
            case JceOutputStream.STRUCT_BEGIN:
                // Skips a nested struct including its own STRUCT_END, so the outer search
                // continues after it.
                skipToStructEnd();
                break;
            case JceOutputStream.STRUCT_END:
                break;
            case JceOutputStream.LIST: {
                int n = (int) readRaw(4);
                for (int i = 0; i < n; i++) {
                    // Each element is a complete field with its own head, so nested lists, maps
                    // and structs are skipped recursively.
                    skipField();
                }
                break;
            }
            case JceOutputStream.MAP: {
                int n = (int) readRaw(4);
                // Each pair consists of two fields, a key and a value, so 2 * n fields are
                // skipped.
                for (int i = 0; i < 2 * n; i++) {
                    skipField();
                }
                break;
            }
            default:
                // The type nibble can hold 10 to 15, which no writer in this format produces.
                throw new IllegalStateException("unknown field type " + type + " at " + mPos);
        }
    }

    // skips the rest of a struct's fields and its STRUCT_END
    private void skipToStructEnd() {
        // Skips fields of any tag until the end marker, including fields newer than the reader
        // knows.
        while (true) {
            int[] head = peekHead();
            if (head == null) {
                throw new IllegalStateException("struct not closed");
            }
            mPos += head[2];
            if (head[0] == JceOutputStream.STRUCT_END) {
                return;
            }
            skipBody(head[0]);
        }
    }

    /**
     * Accepts any of the four widths and returns the value sign-extended to long.
     */
    private long readInteger(int type) {
        switch (type) {
            case JceOutputStream.INT8:
                return readRaw(1);
            case JceOutputStream.INT16:
                return readRaw(2);
            case JceOutputStream.INT32:
                return readRaw(4);
            case JceOutputStream.INT64:
                return readRaw(8);
            default:
                throw new IllegalStateException("type " + type + " is not an integer");
        }
    }

    private long readInteger(int type, long min, long max) {
        long v = readInteger(type);
        // An INT16 field holding 300 read as a byte throws. A value that fits is accepted in any
        // width.
        if (v < min || v > max) {
            throw new IllegalStateException("value " + v + " out of range");
        }
        return v;
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        int type = findRequired(tag, isRequire);
        // Any nonzero integer reads as true, with no range check.
        return type < 0 ? b : readInteger(type) != 0;
    }

    public byte read(byte b, int tag, boolean isRequire) {
        int type = findRequired(tag, isRequire);
        return type < 0 ? b : (byte) readInteger(type, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public short read(short s, int tag, boolean isRequire) {
        int type = findRequired(tag, isRequire);
        return type < 0 ? s : (short) readInteger(type, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public int read(int i, int tag, boolean isRequire) {
        int type = findRequired(tag, isRequire);
        return type < 0 ? i : (int) readInteger(type, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public long read(long l, int tag, boolean isRequire) {
        int type = findRequired(tag, isRequire);
        // There is no range check because every width fits in a long.
        return type < 0 ? l : readInteger(type);
    }

    public String readString(int tag, boolean isRequire) {
        int type = findRequired(tag, isRequire);
        return type < 0 ? null : readStringBody(type);
    }

    private String readStringBody(int type) {
        if (type != JceOutputStream.STRING) {
            throw new IllegalStateException("type " + type + " is not a string");
        }
        int len = (int) readRaw(4);
        need(len);
        String s;
        try {
            s = new String(mData, mPos, len, mEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("unsupported encoding " + mEncoding, e);
        }
        mPos += len;
        return s;
    }

    private byte[] readBytesBody(int type) {
        if (type != JceOutputStream.BYTES) {
            throw new IllegalStateException("type " + type + " is not bytes");
        }
        int len = (int) readRaw(4);
        need(len);
        byte[] data = new byte[len];
        // The copy keeps the result independent of mData.
        System.arraycopy(mData, mPos, data, 0, len);
        mPos += len;
        return data;
    }

    /**
     * Reads the field with this tag as a value of the prototype's kind: byte[], String, a boxed
     * number or Boolean, a JceStruct (a new instance of the prototype's class), a List (its
     * first element is the prototype of the elements) or a Map (its first entry gives the key and
     * value prototypes). Lists come back as ArrayList, maps as HashMap.
     */
    public Object read(Object proto, int tag, boolean isRequire) {
        int type = findRequired(tag, isRequire);
        if (type < 0) {
            return null;
        }
        return readBody(proto, type);
    }

    private Object readBody(Object proto, int type) {
        if (proto == null) {
            // Without a prototype the field's own type decides the result; see readAnyBody.
            return readAnyBody(type);
        }
        if (proto instanceof byte[]) {
            return readBytesBody(type);
        } else if (proto instanceof String) {
            return readStringBody(type);
        } else if (proto instanceof Boolean) {
            return Boolean.valueOf(readInteger(type) != 0);
        } else if (proto instanceof Byte) {
            return Byte.valueOf((byte) readInteger(type, Byte.MIN_VALUE, Byte.MAX_VALUE));
        } else if (proto instanceof Short) {
            return Short.valueOf((short) readInteger(type, Short.MIN_VALUE, Short.MAX_VALUE));
        } else if (proto instanceof Integer) {
            return Integer.valueOf((int) readInteger(type, Integer.MIN_VALUE, Integer.MAX_VALUE));
        } else if (proto instanceof Long) {
            return Long.valueOf(readInteger(type));
        } else if (proto instanceof JceStruct) {
            return readStructBody((JceStruct) proto, type);
        } else if (proto instanceof List) {
            List<?> protoList = (List<?>) proto;
            // An empty prototype list reads its elements without a prototype.
            return readListBody(protoList.isEmpty() ? null : protoList.get(0), type);
        } else if (proto instanceof Map) {
            Map<?, ?> protoMap = (Map<?, ?>) proto;
            Object keyProto = null;
            Object valueProto = null;
            if (!protoMap.isEmpty()) {
                // Only the first entry in iteration order is used as the key and value prototypes.
                Map.Entry<?, ?> first = protoMap.entrySet().iterator().next();
                keyProto = first.getKey();
                valueProto = first.getValue();
            }
            return readMapBody(keyProto, valueProto, type);
        }
        // Unsupported prototypes are a caller error, hence IllegalArgumentException rather than
        // the IllegalStateException used for bad data.
        throw new IllegalArgumentException("type not supported: " + proto.getClass().getName());
    }

    private JceStruct readStructBody(JceStruct proto, int type) {
        if (type != JceOutputStream.STRUCT_BEGIN) {
            throw new IllegalStateException("type " + type + " is not a struct");
        }
        JceStruct struct;
        try {
            // Needs an accessible no-argument constructor. The prototype serves only to give the
            // class; its field values are not used.
            struct = proto.getClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + proto.getClass().getName(), e);
        }
        // readFrom reads only the tags it knows. skipToStructEnd then consumes any remaining
        // fields and the STRUCT_END, so the parent's next read starts after the struct.
        struct.readFrom(this);
        skipToStructEnd();
        return struct;
    }

    private ArrayList<Object> readListBody(Object elementProto, int type) {
        if (type != JceOutputStream.LIST) {
            throw new IllegalStateException("type " + type + " is not a list");
        }
        int n = (int) readRaw(4);
        // A negative count cannot be a size and is rejected before the loop.
        if (n < 0) {
            throw new IllegalStateException("negative list size");
        }
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < n; i++) {
            // Every element is a required tag-0 field read with the same prototype.
            list.add(read(elementProto, 0, true));
        }
        return list;
    }

    private HashMap<Object, Object> readMapBody(Object keyProto, Object valueProto, int type) {
        if (type != JceOutputStream.MAP) {
            throw new IllegalStateException("type " + type + " is not a map");
        }
        int n = (int) readRaw(4);
        if (n < 0) {
            throw new IllegalStateException("negative map size");
        }
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        for (int i = 0; i < n; i++) {
            Object key = read(keyProto, 0, true);
            // The key is read from tag 0 and the value from tag 1. A repeated key keeps the later
            // value.
            Object value = read(valueProto, 1, true);
            map.put(key, value);
        }
        return map;
    }

    // a value read without a prototype: integers as Long, strings, bytes, lists and maps of
    // these; a struct needs a prototype
    private Object readAnyBody(int type) {
        switch (type) {
            case JceOutputStream.INT8:
            case JceOutputStream.INT16:
            case JceOutputStream.INT32:
            case JceOutputStream.INT64:
                // A boolean written as INT8 comes back as Long 0 or 1.
                return Long.valueOf(readInteger(type));
            case JceOutputStream.STRING:
                return readStringBody(type);
            case JceOutputStream.BYTES:
                return readBytesBody(type);
            case JceOutputStream.LIST:
                return readListBody(null, type);
            case JceOutputStream.MAP:
                return readMapBody(null, null, type);
            default:
                // STRUCT_BEGIN, STRUCT_END and unknown types all end here.
                throw new IllegalStateException("a struct can only be read with a prototype");
        }
    }
}
