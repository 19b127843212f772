package com.tencent.mtt.miniqb.basemodule.wup.taf;

import java.io.Serializable;

/**
 * A struct of the tagged wire format: it writes its fields with JceOutputStream and reads them
 * back with JceInputStream, each field under its own tag, in ascending tag order.
 */
public abstract class JceStruct implements Serializable, Cloneable {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    /**
     * The struct's type name on the wire, "module.Struct"; the module is the last segment of the
     * class's package, so com.tencent.mtt.miniqb.basemodule.MTT.WordLabel is "MTT.WordLabel".
     * UniPacket sends it with every struct value so the receiver can pick the class.
     */
    public String className() {
        String name = getClass().getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return name;
        }
        int moduleDot = name.lastIndexOf('.', dot - 1);
        return name.substring(moduleDot + 1);
    }
}
