/*
 * Builds and parses WUP packets. put encodes each named value on its own at tag 0 and records a
 * type name for it from typeName. encode writes the header fields and both maps at tags 1 to 7
 * behind a 4-byte big-endian total length; decode checks that length and reads the same tags back,
 * replacing the whole state. get turns stored bytes back into an object through prototype, with
 * createStruct for struct names, so mData and mTypes must hold the same names for get to work.
 */
package com.tencent.mtt.miniqb.basemodule.wup.taf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One WUP request or response: servant, function, request id and named values; a response also
 * carries the server's return code (put("", code) / get("")). The byte layout is given in the
 * class comment of JceOutputStream.
 */
public class UniPacket {

    // packages in which a struct's type name "module.Struct" is looked up: this module's structs
    // and those of the web engine's common library that the hosted game and video modules use
    private static final String[] STRUCT_PACKAGES = {"com.tencent.mtt.miniqb.basemodule.", "com.tencent.tbs.common."};

    /**
     * Passed to every stream that put, get, encode and decode create. put encodes at once, so a
     * later change does not re-encode values already stored.
     */
    protected String mEncodeName = "UTF-8";
    protected int mRequestId = 0;
    protected String mServantName = "";
    protected String mFuncName = "";
    /**
     * Name to encoded bytes; its keys match mTypes, and decode refills both from the wire.
     */
    protected LinkedHashMap<String, byte[]> mData = new LinkedHashMap<String, byte[]>();
    /**
     * Name to the type name typeName gave at put time (or the sender gave), which get hands to
     * prototype.
     */
    protected LinkedHashMap<String, String> mTypes = new LinkedHashMap<String, String>();
    /**
     * Null means no return code, and encode then leaves tag 6 out.
     */
    protected Integer mReturnCode = null;
    /**
     * Written at tag 7 only when non-empty; only decode fills it here, and UniPacketEx reads it.
     */
    protected HashMap<String, String> mContext = new HashMap<String, String>();
    /**
     * Includes the 4-byte length header, as encode and decode both store the total.
     */
    protected int mPacketSize = 0;

    public UniPacket() {
    }

    public void setEncodeName(String encodeName) {
        mEncodeName = encodeName;
    }

    public String getEncodeName() {
        return mEncodeName;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setServantName(String servantName) {
        mServantName = servantName;
    }

    public String getServantName() {
        return mServantName;
    }

    public void setFuncName(String funcName) {
        mFuncName = funcName;
    }

    public String getFuncName() {
        return mFuncName;
    }

    /**
     * Size in bytes of the packet last encoded or decoded; 0 before either.
     */
    public int getPacketSize() {
        return mPacketSize;
    }

    /**
     * Stores the value encoded under the name; a later put under the same name replaces it. The
     * empty name holds the return code, which must be an Integer.
     */
    public <T> void put(String name, T value) {
        if (name == null || value == null) {
            throw new IllegalArgumentException("put needs a name and a value");
        }
        // The return code is kept apart from mData and mTypes, so it is never encoded as a named
        // value.
        if (name.length() == 0) {
            if (!(value instanceof Integer)) {
                throw new IllegalArgumentException("the return code must be an Integer");
            }
            mReturnCode = (Integer) value;
            return;
        }
        // Each value gets its own stream and tag 0, which is where get reads it back.
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(mEncodeName);
        os.write(value, 0);
        mData.put(name, os.toByteArray());
        mTypes.put(name, typeName(value));
    }

    public <T> T get(String name) {
        // Absent names give null here, and struct classes load through this class's loader.
        return get(name, false, null);
    }

    /**
     * Decodes the value stored under the name into an object of the type it was put as, struct
     * classes being loaded through the given class loader (this class's loader when null). The
     * empty name gives the return code as an Integer (null when the packet carried none). An
     * absent name gives null, or ObjectCreateException when isRequire is set; a value that
     * cannot be decoded gives ObjectCreateException.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String name, boolean isRequire, ClassLoader cl) {
        if (name == null) {
            throw new IllegalArgumentException("get needs a name");
        }
        if (name.length() == 0) {
            // Without isRequire, a missing return code returns null instead of throwing.
            if (mReturnCode == null && isRequire) {
                throw new ObjectCreateException("no return code in the packet");
            }
            return (T) mReturnCode;
        }
        byte[] data = mData.get(name);
        if (data == null) {
            if (isRequire) {
                throw new ObjectCreateException("no value named " + name);
            }
            return null;
        }
        // Built outside the try, so ObjectCreateException from createStruct reaches the caller
        // unwrapped.
        Object proto = prototype(mTypes.get(name), cl);
        try {
            JceInputStream is = new JceInputStream(data);
            is.setServerEncoding(mEncodeName);
            // Reads tag 0, where put wrote the value, as the prototype's type.
            return (T) is.read(proto, 0, true);
        } catch (RuntimeException e) {
            throw new ObjectCreateException("cannot decode " + name, e);
        }
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(mEncodeName);
        // Tags 1 to 5 are always written; 6 and 7 only when present, and decode reads every tag as
        // optional.
        os.write(mRequestId, 1);
        os.write(mServantName, 2);
        os.write(mFuncName, 3);
        os.write(mData, 4);
        os.write(mTypes, 5);
        if (mReturnCode != null) {
            os.write(mReturnCode.intValue(), 6);
        }
        if (!mContext.isEmpty()) {
            os.write(mContext, 7);
        }
        byte[] body = os.toByteArray();
        // The length counts its own 4 bytes: a 20-byte body gives total 24, written as 00 00 00
        // 18.
        byte[] packet = new byte[body.length + 4];
        int total = packet.length;
        packet[0] = (byte) (total >>> 24);
        packet[1] = (byte) (total >>> 16);
        packet[2] = (byte) (total >>> 8);
        packet[3] = (byte) total;
        System.arraycopy(body, 0, packet, 4, body.length);
        mPacketSize = total;
        return packet;
    }

    /**
     * Replaces this packet's content with the one in the data. Throws IllegalArgumentException
     * when the length header does not match the data, and the stream's errors when the fields
     * do not decode.
     */
    @SuppressWarnings("unchecked")
    public void decode(byte[] data) {
        if (data == null || data.length < 4) {
            throw new IllegalArgumentException("packet too short");
        }
        int total = ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16)
                | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        // An exact match is required, so a header of 00 00 00 18 needs exactly 24 bytes; both
        // extra and missing bytes are rejected before any field is parsed.
        if (total != data.length) {
            throw new IllegalArgumentException("packet length " + total + " but " + data.length + " bytes");
        }
        // The stream is given only the body, so its tags begin right after the length header.
        byte[] body = new byte[data.length - 4];
        System.arraycopy(data, 4, body, 0, body.length);
        JceInputStream is = new JceInputStream(body);
        is.setServerEncoding(mEncodeName);

        // The single "" entries are samples that give read the key and value types of the maps at
        // tags 4, 5 and 7; they are never stored.
        HashMap<String, byte[]> dataProto = new HashMap<String, byte[]>();
        dataProto.put("", new byte[0]);
        HashMap<String, String> stringsProto = new HashMap<String, String>();
        stringsProto.put("", "");

        int requestId = is.read(0, 1, false);
        String servant = is.readString(2, false);
        String func = is.readString(3, false);
        Map<String, byte[]> values = (Map<String, byte[]>) is.read(dataProto, 4, false);
        Map<String, String> types = (Map<String, String>) is.read(stringsProto, 5, false);
        Integer returnCode = (Integer) is.read(Integer.valueOf(0), 6, false);
        Map<String, String> context = (Map<String, String>) is.read(stringsProto, 7, false);

        // Every field is read before any is assigned, so an exception while reading leaves the
        // previous content unchanged.
        mRequestId = requestId;
        // Missing strings become "", as in the field defaults.
        mServantName = servant != null ? servant : "";
        mFuncName = func != null ? func : "";
        // Cleared first so names from an earlier packet do not survive into this one.
        mData.clear();
        mTypes.clear();
        if (values != null) {
            mData.putAll(values);
        }
        if (types != null) {
            mTypes.putAll(types);
        }
        mReturnCode = returnCode;
        mContext.clear();
        if (context != null) {
            mContext.putAll(context);
        }
        mPacketSize = total;
    }

    /**
     * Lists and maps are named from their first element or entry, nesting as deep as the values
     * do. For example, a list of two maps from String to Integer gives "list<map<string,int>>".
     * Empty containers get "?" in place of the element type, and prototype turns it into null.
     */
    static String typeName(Object value) {
        if (value instanceof Boolean) {
            return "bool";
        } else if (value instanceof Byte) {
            return "byte";
        } else if (value instanceof Short) {
            return "short";
        } else if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof String) {
            return "string";
        } else if (value instanceof byte[]) {
            return "bytes";
        } else if (value instanceof JceStruct) {
            return ((JceStruct) value).className();
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            return "list<" + (list.isEmpty() ? "?" : typeName(list.get(0))) + ">";
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.isEmpty()) {
                return "map<?,?>";
            }
            Map.Entry<?, ?> first = map.entrySet().iterator().next();
            return "map<" + typeName(first.getKey()) + "," + typeName(first.getValue()) + ">";
        }
        // Any other class, including arrays other than byte[], cannot be put.
        throw new IllegalArgumentException("type not supported: " + value.getClass().getName());
    }

    // the prototype JceInputStream.read needs for a value of this type name
    static Object prototype(String type, ClassLoader cl) {
        // Unknown element types yield null, and the enclosing list or map then gets no sample
        // entry.
        if (type == null || type.equals("?")) {
            return null;
        } else if (type.equals("bool")) {
            return Boolean.FALSE;
        } else if (type.equals("byte")) {
            return Byte.valueOf((byte) 0);
        } else if (type.equals("short")) {
            return Short.valueOf((short) 0);
        } else if (type.equals("int")) {
            return Integer.valueOf(0);
        } else if (type.equals("long")) {
            return Long.valueOf(0);
        } else if (type.equals("string")) {
            return "";
        } else if (type.equals("bytes")) {
            return new byte[0];
        } else if (type.startsWith("list<") && type.endsWith(">")) {
            ArrayList<Object> list = new ArrayList<Object>();
            // Strips "list<" and the last ">": "list<map<string,int>>" gives "map<string,int>".
            Object element = prototype(type.substring(5, type.length() - 1), cl);
            if (element != null) {
                list.add(element);
            }
            return list;
        } else if (type.startsWith("map<") && type.endsWith(">")) {
            String inner = type.substring(4, type.length() - 1);
            // For "map<list<map<int,int>>,string>" the comma inside the inner map is at depth 2
            // and is skipped, so the split is "list<map<int,int>>" and "string".
            int comma = topLevelComma(inner);
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            // A comma at 0 or none at all (-1) leaves the map empty; so does "map<?,?>", because
            // both samples are needed at 351.
            if (comma > 0) {
                Object key = prototype(inner.substring(0, comma), cl);
                Object value = prototype(inner.substring(comma + 1), cl);
                if (key != null && value != null) {
                    map.put(key, value);
                }
            }
            return map;
        }
        return createStruct(type, cl);
    }

    /**
     * Counts angle brackets so that only a comma outside every nested type is returned; -1 when
     * there is none.
     */
    private static int topLevelComma(String s) {
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                depth++;
            } else if (c == '>') {
                depth--;
            } else if (c == ',' && depth == 0) {
                return i;
            }
        }
        return -1;
    }

    private static JceStruct createStruct(String type, ClassLoader cl) {
        ClassLoader loader = cl != null ? cl : UniPacket.class.getClassLoader();
        // Tries each package prefix in turn and then the bare name: "MTT.WordLabel" is looked up
        // first as com.tencent.mtt.miniqb.basemodule.MTT.WordLabel.
        for (int i = 0; i <= STRUCT_PACKAGES.length; i++) {
            String className = i < STRUCT_PACKAGES.length ? STRUCT_PACKAGES[i] + type : type;
            Class<?> clazz;
            try {
                // Class.forName with true runs the class's static initializers on first load.
                clazz = Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // Only a class that is not found moves on to the next candidate; a class found at
                // 385 ends the search either way.
                continue;
            }
            if (!JceStruct.class.isAssignableFrom(clazz)) {
                throw new ObjectCreateException(className + " is not a JceStruct");
            }
            try {
                // Needs an accessible no-argument constructor; any failure becomes
                // ObjectCreateException with the cause.
                return (JceStruct) clazz.newInstance();
            } catch (Exception e) {
                throw new ObjectCreateException("cannot create " + className, e);
            }
        }
        throw new ObjectCreateException("no struct class for type " + type);
    }
}
