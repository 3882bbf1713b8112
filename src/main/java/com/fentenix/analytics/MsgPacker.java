/*
 * Encodes Java values as MessagePack bytes and writes them straight to the wrapped OutputStream.
 * The pack methods turn a null reference into nil, except packString, which writes an empty
 * string; otherwise they delegate to write methods that choose the shortest marker for the value's
 * range. Strings, byte arrays, lists and maps are written as a header followed by the payload, so
 * after calling a header method directly the caller must write exactly that many elements, or
 * key-value pairs for a map. Multi-byte forms are built in the shared scratch array, and the
 * static encoded size methods mirror those branch rules without writing.
 */
package com.fentenix.analytics;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes values to a stream in the MessagePack binary format.
 */
public class MsgPacker {

    /** Buffer for a type marker plus up to eight payload bytes. */
    protected byte[] scratch = new byte[9];

    /**
     * Destination for every byte; this class writes to it but never flushes or closes it, so the
     * caller owns its lifetime.
     */
    protected OutputStream out;

    /**
     * No null check is done here, so a null stream only fails on the first write.
     */
    public MsgPacker(OutputStream out) {
        this.out = out;
    }

    /**
     * A null value becomes nil; any other value goes to writeBigInteger, which throws IOException
     * for values that do not fit in 64 bits.
     */
    public MsgPacker packBigInteger(BigInteger value) throws IOException {
        if (value == null) {
            return writeNil();
        }
        return writeBigInteger(value);
    }

    /**
     * True is written as the single byte 0xc3 and false as 0xc2, the same as writeBoolean.
     */
    public MsgPacker packBoolean(boolean bool) throws IOException {
        if (bool) {
            return writeTrue();
        } else {
            return packFalse();
        }
    }

    /**
     * Booleans always take one byte, whatever the value.
     */
    public static int encodedBooleanSize(boolean bool) {
        return 1;
    }

    public MsgPacker packBoxedBoolean(Boolean refBool) throws IOException {
        if (refBool == null) {
            return writeNil();
        }
        boolean primBool = refBool.booleanValue();
        if (primBool) {
            return writeTrue();
        } else {
            return packFalse();
        }
    }

    public MsgPacker packByte(byte value) throws IOException {
        return writeByte(value);
    }

    public MsgPacker packBoxedByte(Byte value) throws IOException {
        if (value == null) {
            return writeNil();
        }
        return writeByte(value.byteValue());
    }

    /**
     * Raw bytes get a string header rather than a binary one, so a reader sees them as a string;
     * for example, three bytes produce 0xa3 followed by those three bytes.
     */
    public MsgPacker packBytes(byte[] data) throws IOException {
        if (data == null) {
            return writeNil();
        }
        writeStringHeader(data.length);
        return writeRawBytes(data);
    }

    /**
     * A null array and an empty array both become nil, so a reader cannot tell them apart and
     * never sees an empty array from this method.
     */
    public MsgPacker packLongArray(Long[] longs) throws IOException {
        if (longs == null || longs.length == 0) {
            return writeNil();
        }
        writeArrayHeader(longs.length);
        // The loop unboxes each element, so a null element throws NullPointerException after the
        // header has already been written.
        for (long v : longs) {
            packLong(v);
        }
        return this;
    }

    /**
     * This sizes the header with the string rule, matching the string header packBytes writes.
     */
    public static int encodedBytesSize(byte[] data) {
        if (data == null) {
            return 1;
        } else {
            // For 40 bytes the length is not below 32, so the header is 3 bytes and the total is
            // 43.
            return (data.length < (1 << 5) ? 1 : encodedArrayHeaderSize(data.length)) + data.length;
        }
    }

    /**
     * Reads straight from the backing array, starting at arrayOffset plus position, so the buffer
     * must have an accessible array; its position is not advanced.
     */
    public MsgPacker packByteBuffer(ByteBuffer bb) throws IOException {
        if (bb == null) {
            return writeNil();
        }
        writeStringHeader(bb.remaining());
        return writeRawBytesRange(bb.array(), bb.arrayOffset() + bb.position(),
                bb.remaining());
    }

    public MsgPacker packDouble(double v) throws IOException {
        return writeDouble(v);
    }

    /**
     * One marker byte plus the eight bytes of the IEEE 754 bits.
     */
    public static int encodedDoubleSize(double value) {
        return 9;
    }

    public MsgPacker packBoxedDouble(Double dbl) throws IOException {
        if (dbl == null) {
            return writeNil();
        }
        return writeDouble(dbl.doubleValue());
    }

    public MsgPacker packFloat(float v) throws IOException {
        return writeFloat(v);
    }

    /**
     * One marker byte plus four bytes of float bits.
     */
    public static int encodedFloatSize(float value) {
        return 5;
    }

    public MsgPacker packBoxedFloat(Float flt) throws IOException {
        if (flt == null) {
            return writeNil();
        }
        return writeFloat(flt.floatValue());
    }

    public MsgPacker packInt(int v) throws IOException {
        return writeSignedInt(v);
    }

    public MsgPacker packBoxedInt(Integer refInt) throws IOException {
        if (refInt == null) {
            return writeNil();
        }
        int primInt = refInt.intValue();
        return writeSignedInt(primInt);
    }

    /**
     * Every element is cast to String, so any other element type throws ClassCastException partway
     * through, after the header and earlier elements are already out; null elements become empty
     * strings via packString.
     */
    public MsgPacker packList(List list) throws IOException {
        if (list == null) {
            return writeNil();
        }
        writeArrayHeader(list.size());
        String s;
        for (Object t : list) {
            s = (String) t;
            packString(s);
        }
        return this;
    }

    public MsgPacker packLong(long v) throws IOException {
        return writeLong(v);
    }

    public MsgPacker packBoxedLong(Long refLong) throws IOException {
        if (refLong == null) {
            return writeNil();
        }
        long primLong = refLong.longValue();
        return writeLong(primLong);
    }

    /**
     * Keys are cast to String, so a non-string key throws ClassCastException before anything is
     * written; a null key is later written as an empty string by packString.
     */
    public MsgPacker packMap(Map map) throws IOException {
        if (map == null) {
            return writeNil();
        }
        // Only string and numeric values are kept; numbers are written as doubles.
        Map<String, Object> m = new HashMap<String, Object>();
        Object v;
        for (Object o : map.keySet()) {
            String key = (String) o;
            v = map.get(key);
            if (v instanceof String) {
                m.put(key, v.toString());
            } else if (v instanceof Number) {
                m.put(key, ((Number) v).doubleValue());
            }
        }

        // The header counts the filtered copy, so the count matches the pairs written even when
        // entries were dropped; pair order follows HashMap iteration, not the input map.
        writeMapHeader(m.size());
        for (Map.Entry<String, Object> entry : m.entrySet()) {
            packString(entry.getKey());
            Object value = entry.getValue();
            // Every number was already widened to double when copied, so an Integer 5 goes out as
            // the nine-byte double 5.0.
            if (value instanceof Number) {
                packDouble(((Number) value).doubleValue());
            } else if (value instanceof String) {
                packString(value.toString());
            }
        }
        return this;
    }

    /**
     * The object writes its own encoding through this packer; no header or length wraps it, so its
     * bytes appear inline in the stream.
     */
    public MsgPacker packSerializable(Writable writable) throws IOException {
        if (writable == null) {
            return writeNil();
        }
        writable.write(this);
        return this;

    }

    public MsgPacker packShort(short v) throws IOException {
        return writeShort(v);
    }

    public MsgPacker packBoxedShort(Short refShort) throws IOException {
        if (refShort == null) {
            return writeNil();
        }
        short primShort = refShort.shortValue();
        return writeShort(primShort);
    }

    /**
     * Unlike the other pack methods, null becomes an empty string (the single byte 0xa0) rather
     * than nil.
     */
    public MsgPacker packString(String str) throws IOException {
        if (str == null) {
            return writeString("");
        }
        return writeString(str);
    }

    /**
     * Up to 15 elements fit in the marker itself, so 3 becomes 0x93; 16 to 65535 use 0xdc plus a
     * two-byte big-endian count, so 20 becomes 0xdc 0x00 0x14; larger counts use 0xdd plus four
     * bytes.
     */
    public MsgPacker writeArrayHeader(int size) throws IOException {
        if (size < (1 << 4)) {
            out.write((byte) ((0x90 | size)));
        } else if (size < (1 << 16)) {
            scratch[0] = (byte) 0xdc;
            scratch[1] = (byte) ((size) >> 8);
            scratch[2] = (byte) ((size) >> 0);
            out.write(scratch, 0, 3);
        } else {
            scratch[0] = (byte) 0xdd;
            scratch[1] = (byte) ((size) >> 24);
            scratch[2] = (byte) ((size) >> 16);
            scratch[3] = (byte) ((size) >> 8);
            scratch[4] = (byte) ((size) >> 0);
            out.write(scratch, 0, 5);
        }
        return this;
    }

    public static int encodedArrayHeaderSize(int size) {
        if (size < (1 << 4)) {
            return 1;
        } else if (size < (1 << 16)) {
            return 3;
        } else {
            return 5;
        }
    }

    /**
     * Values of at most 63 bits fit a signed long and reuse the compact forms of writeLong; a
     * non-negative value needing exactly 64 bits gets the unsigned 64-bit marker 0xcf.
     */
    public MsgPacker writeBigInteger(BigInteger v) throws IOException {
        if (v.bitLength() <= 63) {
            return writeLong(v.longValue());
        } else if (v.bitLength() <= 64 && v.signum() >= 0) {
            scratch[0] = (byte) 0xcf;
            // A positive 64-bit value carries a leading sign byte, so toByteArray gives nine
            // bytes; for 2 to the 63rd these are 0x00, 0x80 and seven zeros, and the last eight
            // are copied.
            byte[] vb = v.toByteArray();
            scratch[1] = vb[vb.length - 8];
            scratch[2] = vb[vb.length - 7];
            scratch[3] = vb[vb.length - 6];
            scratch[4] = vb[vb.length - 5];
            scratch[5] = vb[vb.length - 4];
            scratch[6] = vb[vb.length - 3];
            scratch[7] = vb[vb.length - 2];
            scratch[8] = vb[vb.length - 1];
            out.write(scratch, 0, 9);
            return this;
        } else {
            // Reached for any value over 64 bits and for negatives below the long range, whose
            // bitLength is 64.
            throw new IOException("can't pack BigInteger larger than 0xffffffffffffffff");
        }
    }

    public MsgPacker writeBoolean(boolean v) throws IOException {
        if (v) {
            return writeTrue();
        } else {
            return packFalse();
        }
    }

    /**
     * Bytes from -32 upward are written as one byte, because -32 to 127 are MessagePack fixints;
     * -5 goes out as 0xfb, while -100 needs 0xd0 0x9c.
     */
    public MsgPacker writeByte(byte v) throws IOException {
        if (v < -(1 << 5)) {
            scratch[0] = (byte) 0xd0;
            scratch[1] = v;
            out.write(scratch, 0, 2);
        } else {
            out.write(v);
        }
        return this;
    }

    /**
     * There is no null check here, unlike packBytes, so a null array throws NullPointerException.
     */
    public MsgPacker writeBytes(byte[] b) throws IOException {
        writeStringHeader(b.length);
        return writeRawBytesRange(b, 0, b.length);
    }

    /**
     * The header uses len as given, so off and len must lie within b; otherwise the header is
     * written before the stream rejects the range.
     */
    public MsgPacker packByteRange(byte[] b, int off, int len) throws IOException {
        writeStringHeader(len);
        return writeRawBytesRange(b, off, len);
    }

    public MsgPacker writeByteBuffer(ByteBuffer bb) throws IOException {
        writeStringHeader(bb.remaining());
        return writeRawBytesRange(bb.array(), bb.arrayOffset() + bb.position(),
                bb.remaining());
    }

    /**
     * Raw bits keep NaN payloads unchanged and go out big-endian after the marker 0xcb, so 1.0
     * becomes 0xcb 0x3f 0xf0 followed by six zero bytes.
     */
    public MsgPacker writeDouble(double v) throws IOException {
        scratch[0] = (byte) 0xcb;
        long u = Double.doubleToRawLongBits(v);
        scratch[1] = (byte) (u >> 56);
        scratch[2] = (byte) (u >> 48);
        scratch[3] = (byte) (u >> 40);
        scratch[4] = (byte) (u >> 32);
        scratch[5] = (byte) (u >> 24);
        scratch[6] = (byte) (u >> 16);
        scratch[7] = (byte) (u >> 8);
        scratch[8] = (byte) (u >> 0);
        out.write(scratch, 0, 9);
        return this;
    }

    public MsgPacker packFalse() throws IOException {
        out.write((byte) 0xc2);
        return this;
    }

    /**
     * Same layout as writeDouble, with marker 0xca and four bytes; 1.0f becomes 0xca 0x3f 0x80
     * 0x00 0x00.
     */
    public MsgPacker writeFloat(float v) throws IOException {
        scratch[0] = (byte) 0xca;
        int u = Float.floatToRawIntBits(v);
        scratch[1] = (byte) (u >> 24);
        scratch[2] = (byte) (u >> 16);
        scratch[3] = (byte) (u >> 8);
        scratch[4] = (byte) (u >> 0);
        out.write(scratch, 0, 5);
        return this;
    }

    /**
     * Chooses the shortest form by range: -32 to 127 is one byte, smaller negatives use the signed
     * forms 0xd0, 0xd1 or 0xd2, and larger positives use the unsigned forms 0xcc, 0xcd or 0xce.
     * For example, 300 becomes 0xcd 0x01 0x2c and -200 becomes 0xd1 0xff 0x38.
     */
    public MsgPacker writeSignedInt(int v) throws IOException {
        if (v < -(1 << 5)) {
            if (v < -(1 << 15)) {
                scratch[0] = (byte) 0xd2;
                scratch[1] = (byte) (v >> 24);
                scratch[2] = (byte) (v >> 16);
                scratch[3] = (byte) (v >> 8);
                scratch[4] = (byte) (v >> 0);
                out.write(scratch, 0, 5);
            } else if (v < -(1 << 7)) {
                scratch[0] = (byte) 0xd1;
                scratch[1] = (byte) (v >> 8);
                scratch[2] = (byte) (v >> 0);
                out.write(scratch, 0, 3);
            } else {
                scratch[0] = (byte) 0xd0;
                scratch[1] = (byte) v;
                out.write(scratch, 0, 2);
            }
        } else if (v < (1 << 7)) {
            out.write((byte) v);
        } else {
            if (v < (1 << 8)) {
                scratch[0] = (byte) 0xcc;
                scratch[1] = (byte) v;
                out.write(scratch, 0, 2);
            } else if (v < (1 << 16)) {
                scratch[0] = (byte) 0xcd;
                scratch[1] = (byte) (v >> 8);
                scratch[2] = (byte) (v >> 0);
                out.write(scratch, 0, 3);
            } else {
                scratch[0] = (byte) 0xce;
                scratch[1] = (byte) (v >> 24);
                scratch[2] = (byte) (v >> 16);
                scratch[3] = (byte) (v >> 8);
                scratch[4] = (byte) (v >> 0);
                out.write(scratch, 0, 5);
            }
        }
        return this;
    }

    /**
     * Same ranges as writeSignedInt, plus 0xd3 for negatives below the int range and 0xcf for
     * positives from 2 to the 32nd upward; 5000000000 is written as 0xcf followed by eight bytes.
     */
    public MsgPacker writeLong(long v) throws IOException {
        if (v < -(1L << 5)) {
            if (v < -(1L << 15)) {
                if (v < -(1L << 31)) {
                    scratch[0] = (byte) 0xd3;
                    scratch[1] = (byte) (v >> 56);
                    scratch[2] = (byte) (v >> 48);
                    scratch[3] = (byte) (v >> 40);
                    scratch[4] = (byte) (v >> 32);
                    scratch[5] = (byte) (v >> 24);
                    scratch[6] = (byte) (v >> 16);
                    scratch[7] = (byte) (v >> 8);
                    scratch[8] = (byte) (v >> 0);
                    out.write(scratch, 0, 9);
                } else {
                    scratch[0] = (byte) 0xd2;
                    scratch[1] = (byte) (v >> 24);
                    scratch[2] = (byte) (v >> 16);
                    scratch[3] = (byte) (v >> 8);
                    scratch[4] = (byte) (v >> 0);
                    out.write(scratch, 0, 5);
                }
            } else if (v < -(1L << 7)) {
                scratch[0] = (byte) 0xd1;
                scratch[1] = (byte) (v >> 8);
                scratch[2] = (byte) (v >> 0);
                out.write(scratch, 0, 3);
            } else {
                scratch[0] = (byte) 0xd0;
                scratch[1] = (byte) v;
                out.write(scratch, 0, 2);
            }
        } else if (v < (1L << 7)) {
            out.write((byte) v);
        } else {
            if (v < (1L << 16)) {
                if (v < (1L << 8)) {
                    scratch[0] = (byte) 0xcc;
                    scratch[1] = (byte) v;
                    out.write(scratch, 0, 2);
                } else {
                    scratch[0] = (byte) 0xcd;
                    scratch[1] = (byte) ((v & 0xff00) >> 8);
                    scratch[2] = (byte) ((v & 0x00ff) >> 0);
                    out.write(scratch, 0, 3);
                }
            } else if (v < (1L << 32)) {
                scratch[0] = (byte) 0xce;
                scratch[1] = (byte) ((v & 0xff000000) >> 24);
                scratch[2] = (byte) ((v & 0x00ff0000) >> 16);
                scratch[3] = (byte) ((v & 0x0000ff00) >> 8);
                scratch[4] = (byte) ((v & 0x000000ff) >> 0);
                out.write(scratch, 0, 5);
            } else {
                scratch[0] = (byte) 0xcf;
                scratch[1] = (byte) (v >> 56);
                scratch[2] = (byte) (v >> 48);
                scratch[3] = (byte) (v >> 40);
                scratch[4] = (byte) (v >> 32);
                scratch[5] = (byte) (v >> 24);
                scratch[6] = (byte) (v >> 16);
                scratch[7] = (byte) (v >> 8);
                scratch[8] = (byte) (v >> 0);
                out.write(scratch, 0, 9);
            }
        }
        return this;
    }

    /**
     * Must follow the same branches as writeLong to stay accurate; for example, 300 gives 3 and -1
     * gives 1.
     */
    public static int encodedLongSize(long v) {
        if (v < -(1L << 5)) {
            if (v < -(1L << 15)) {
                if (v < -(1L << 31)) {
                    return 9;
                } else {
                    return 5;
                }
            } else if (v < -(1L << 7)) {
                return 3;
            } else {
                return 2;
            }
        } else if (v < (1L << 7)) {
            return 1;
        } else {
            if (v < (1L << 16)) {
                if (v < (1L << 8)) {
                    return 2;
                } else {
                    return 3;
                }
            } else if (v < (1L << 32)) {
                return 5;
            } else {
                return 9;
            }
        }
    }

    /**
     * Same size thresholds as writeArrayHeader but with the markers 0x80, 0xde and 0xdf; the count
     * is of key-value pairs, so 2 entries give 0x82 followed by four values.
     */
    public MsgPacker writeMapHeader(int size) throws IOException {
        if (size < (1 << 4)) {
            out.write((byte) ((0x80 | size)));
        } else if (size < (1 << 16)) {
            scratch[0] = (byte) 0xde;
            scratch[1] = (byte) ((size) >> 8);
            scratch[2] = (byte) ((size) >> 0);
            out.write(scratch, 0, 3);
        } else {
            scratch[0] = (byte) 0xdf;
            scratch[1] = (byte) ((size) >> 24);
            scratch[2] = (byte) ((size) >> 16);
            scratch[3] = (byte) ((size) >> 8);
            scratch[4] = (byte) ((size) >> 0);
            out.write(scratch, 0, 5);
        }
        return this;
    }

    /**
     * Nil is the single byte 0xc0.
     */
    public MsgPacker writeNil() throws IOException {
        out.write((byte) 0xc0);
        return this;
    }

    /**
     * Up to 31 bytes fit in the marker, so length 5 gives 0xa5; up to 65535 use 0xda plus two
     * bytes, and larger sizes use 0xdb plus four. The size is a byte count, not a character count.
     */
    public MsgPacker writeStringHeader(int size) throws IOException {
        if (size < (1 << 5)) {
            out.write((byte) ((0xa0 | size)));
        } else if (size < (1 << 16)) {
            scratch[0] = (byte) 0xda;
            scratch[1] = (byte) ((size) >> 8);
            scratch[2] = (byte) ((size) >> 0);
            out.write(scratch, 0, 3);
        } else {
            scratch[0] = (byte) 0xdb;
            scratch[1] = (byte) ((size) >> 24);
            scratch[2] = (byte) ((size) >> 16);
            scratch[3] = (byte) ((size) >> 8);
            scratch[4] = (byte) ((size) >> 0);
            out.write(scratch, 0, 5);
        }
        return this;
    }

    public MsgPacker writeRawBytes(byte[] b) throws IOException {
        out.write(b);
        return this;
    }

    /**
     * Copies bytes without any header, so the caller must already have written one that matches
     * len.
     */
    public MsgPacker writeRawBytesRange(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        return this;
    }

    /**
     * A short never needs the 32-bit forms, so only the one-, two- and three-byte encodings appear
     * here.
     */
    public MsgPacker writeShort(short v) throws IOException {
        if (v < -(1 << 5)) {
            if (v < -(1 << 7)) {
                scratch[0] = (byte) 0xd1;
                scratch[1] = (byte) (v >> 8);
                scratch[2] = (byte) (v >> 0);
                out.write(scratch, 0, 3);
            } else {
                scratch[0] = (byte) 0xd0;
                scratch[1] = (byte) v;
                out.write(scratch, 0, 2);
            }
        } else if (v < (1 << 7)) {
            out.write((byte) v);
        } else {
            if (v < (1 << 8)) {
                scratch[0] = (byte) 0xcc;
                scratch[1] = (byte) v;
                out.write(scratch, 0, 2);
            } else {
                scratch[0] = (byte) 0xcd;
                scratch[1] = (byte) (v >> 8);
                scratch[2] = (byte) (v >> 0);
                out.write(scratch, 0, 3);
            }
        }
        return this;
    }

    /**
     * The header takes the UTF-8 byte length, so a character outside ASCII counts as more than one
     * byte; the string "é" gets the header 0xa2.
     */
    public MsgPacker writeString(String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        writeStringHeader(b.length);
        return writeRawBytes(b);
    }

    /**
     * This uses the same header rule as writeStringHeader; a null string throws before the try
     * and is not caught.
     */
    public static int encodedStringSize(String s) {
        try {
            byte[] b = s.getBytes("UTF-8");
            // For "héllo" the UTF-8 form is 6 bytes, so the size is 1 plus 6, giving 7.
            return (b.length < (1 << 5) ? 1 : encodedArrayHeaderSize(b.length)) + b.length;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True is the single byte 0xc3.
     */
    public MsgPacker writeTrue() throws IOException {
        out.write((byte) 0xc3);
        return this;
    }
}
