package com.meldevo.m11.util;

/**
 * The Base64 codec of m11.cfg, in which the user name, password and
 * authentication phrase are kept. The work is done by java.util.Base64.
 */
public class Base64 {

    public char[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public byte[] decode(char[] data) {
        return java.util.Base64.getDecoder().decode(new String(data));
    }
}
