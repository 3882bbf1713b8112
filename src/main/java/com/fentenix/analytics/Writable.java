package com.fentenix.analytics;

import java.io.IOException;

/**
 * An event that writes its own fields through a MsgPacker (MsgPacker.packSerializable).
 */
public interface Writable {

    /**
     * Implementations pack their own fields through the given packer and let its IOException pass
     * up to the caller.
     */
    void write(MsgPacker packer) throws IOException;
}
