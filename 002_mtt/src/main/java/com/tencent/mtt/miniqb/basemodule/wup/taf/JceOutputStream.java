package com.tencent.mtt.miniqb.basemodule.wup.taf;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

/**
 * Writes fields of the tagged binary format. All numbers are big-endian.
 *
 * Every field is a head followed by a body. The head is one byte, high nibble the tag, low nibble
 * the type; a tag of 15 or more is written as a head of 0xF_ (tag nibble 15) followed by one byte
 * holding the tag (0..255).
 *
 * Types and bodies:
 *   0 INT8    1 byte                       booleans (0/1), bytes, and any integer in -128..127
 *   1 INT16   2 bytes                      integers in -32768..32767
 *   2 INT32   4 bytes                      other integers that fit in an int
 *   3 INT64   8 bytes                      all other longs
 *   4 STRING  4-byte length n, n bytes     text in the stream's encoding (UTF-8 unless set)
 *   5 BYTES   4-byte length n, n bytes     byte[] as is
 *   6 STRUCT  the struct's fields, then a STRUCT_END field
 *   7 STRUCT_END  no body (its tag nibble is 0)
 *   8 LIST    4-byte count n, then n elements, each a field with tag 0
 *   9 MAP     4-byte count n, then n pairs: key a field with tag 0, value a field with tag 1
 *
 * An integer is written in the smallest of the four widths that holds its value; a reader of any
 * integer width accepts every width whose value fits. A struct writes its fields in ascending tag
 * order and leaves out the ones it does not write; a reader skips fields it does not ask for and
 * treats a field it asks for and does not meet before a higher tag, STRUCT_END or the end of the
 * data as absent. A null String is written as "", a null byte[] as empty; a null struct, list or
 * map is not written at all.
 *
 * UniPacket (the request/response packet) is laid out as a 4-byte total length (counting these 4
 * bytes) followed by these top-level fields:
 *   1 INT    request id          2 STRING servant name        3 STRING function name
 *   4 MAP    string -> BYTES: each value by name, encoded as one field with tag 0
 *   5 MAP    string -> STRING: each value's type name ("int", "string", "list<MTT.WordLabel>",
 *            a struct's className() ...)
 *   6 INT    return code (0 = success; put("", code) sets it, get("") reads it)
 *   7 MAP    string -> STRING: context
 */
public class JceOutputStream {

    static final int INT8 = 0;
    static final int INT16 = 1;
    static final int INT32 = 2;
    static final int INT64 = 3;
    static final int STRING = 4;
    static final int BYTES = 5;
    static final int STRUCT_BEGIN = 6;
    static final int STRUCT_END = 7;
    static final int LIST = 8;
    static final int MAP = 9;

    private ByteArrayOutputStream mOut;
    private String mEncoding = "UTF-8";

    public JceOutputStream() {
        mOut = new ByteArrayOutputStream(128);
    }

    public int setServerEncoding(String encoding) {
        mEncoding = encoding;
        return 0;
    }

    public byte[] toByteArray() {
        return mOut.toByteArray();
    }

    void writeHead(int type, int tag) {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        if (tag < 15) {
            mOut.write((tag << 4) | type);
        } else {
            mOut.write(0xF0 | type);
            mOut.write(tag);
        }
    }

    private void writeRaw(long value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            mOut.write((int) (value >>> (i * 8)) & 0xFF);
        }
    }

    public void write(boolean b, int tag) {
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(byte b, int tag) {
        writeHead(INT8, tag);
        writeRaw(b, 1);
    }

    public void write(short s, int tag) {
        write((long) s, tag);
    }

    public void write(int i, int tag) {
        write((long) i, tag);
    }

    public void write(long l, int tag) {
        if (l >= Byte.MIN_VALUE && l <= Byte.MAX_VALUE) {
            writeHead(INT8, tag);
            writeRaw(l, 1);
        } else if (l >= Short.MIN_VALUE && l <= Short.MAX_VALUE) {
            writeHead(INT16, tag);
            writeRaw(l, 2);
        } else if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
            writeHead(INT32, tag);
            writeRaw(l, 4);
        } else {
            writeHead(INT64, tag);
            writeRaw(l, 8);
        }
    }

    public void write(String s, int tag) {
        byte[] data;
        try {
            data = (s == null ? "" : s).getBytes(mEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("unsupported encoding " + mEncoding, e);
        }
        writeHead(STRING, tag);
        writeRaw(data.length, 4);
        mOut.write(data, 0, data.length);
    }

    public void write(byte[] data, int tag) {
        if (data == null) {
            data = new byte[0];
        }
        writeHead(BYTES, tag);
        writeRaw(data.length, 4);
        mOut.write(data, 0, data.length);
    }

    public void write(JceStruct struct, int tag) {
        if (struct == null) {
            return;
        }
        writeHead(STRUCT_BEGIN, tag);
        struct.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    public <T> void write(Collection<T> list, int tag) {
        if (list == null) {
            return;
        }
        int count = 0;
        for (T element : list) {
            if (element != null) {
                count++;
            }
        }
        writeHead(LIST, tag);
        writeRaw(count, 4);
        for (T element : list) {
            if (element != null) {
                write(element, 0);
            }
        }
    }

    public <K, V> void write(Map<K, V> map, int tag) {
        if (map == null) {
            return;
        }
        int count = 0;
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                count++;
            }
        }
        writeHead(MAP, tag);
        writeRaw(count, 4);
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            write(entry.getKey(), 0);
            write(entry.getValue(), 1);
        }
    }

    /**
     * Writes a value of any supported kind: the boxed numbers and Boolean, String, byte[],
     * JceStruct, Collection and Map.
     */
    public void write(Object o, int tag) {
        if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Short || o instanceof Integer || o instanceof Long) {
            write(((Number) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else if (o != null) {
            throw new IllegalArgumentException("type not supported: " + o.getClass().getName());
        }
    }
}
