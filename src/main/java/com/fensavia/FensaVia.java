/*
 * Sets up the native security library once, when the class is first initialized, and then exposes
 * native entry points whose bodies come from native code rather than Java. The static block drives
 * a small loop: it hashes a state string, mixes in fixed constants and branches on the result. One
 * branch calls NativeSecurity.init and moves to a new state, and another leaves the loop. Calling
 * any static method here first triggers class initialization, so that setup always runs before a
 * native method can be reached.
 */
package com.fensavia;

import android.content.Context;

import com.nativesecurity.NativeSecurity;

public class FensaVia {

    static {
        // State machine keyed on the string's hash; loops until the exit case is reached.
        String state = "\u06e6\u06e4\u06e8\u06d8\u06e2\u06d6\u06df\u06e1\u06d8\u06df\u06dc\u06da\u06eb\u06dc\u06d9\u06ec\u06d9\u06e5\u06dc\u06d8\u06d8\u06e0\u06e6\u06eb\u06dc\u06da\u06db\u06db\u06e5\u06e4\u06e6\u06e1\u06e1\u06e8\u06eb\u06e1\u06e6\u06d8\u06e8\u06e2\u06d8\u06e8\u06e2\u06db\u06d7\u06e8\u06db\u06d7\u06ec\u06dc";
        while (true) {
            // The switch value is the state string's hashCode XORed with four constants, and each
            // case label is compared against that mixed value. Changing any constant or any state
            // string changes which case is taken.
            switch (state.hashCode() ^ 0x32f ^ 0x313 ^ 0x109 ^ 0x9af5349d) {
                case 402900471:
                    // This break leaves only the switch; the break after the switch is what then
                    // leaves the while loop.
                    break;
                case 1535624961:
                    NativeSecurity.init(7);
                    // The new state is picked up by continue, which returns to the top of the loop
                    // and hashes it afresh.
                    state = "\u06ec\u06e0\u06e4\u06da\u06e7\u06d8\u06e6\u06df\u06d9\u06d8\u06e5\u06ec\u06d6\u06eb\u06d6\u06d8\u06d7\u06dc\u06eb\u06e2\u06e5\u06e1\u06d6\u06e1\u06d6\u06d8\u06e0\u06df\u06d7\u06d6\u06db\u06e2\u06e0\u06d9\u06df\u06e8\u06eb\u06e5\u06d8\u06ec\u06df\u06eb\u06e5\u06da\u06e5\u06d8";
                    continue;
                default:
                    continue;
            }
            break;
        }
    }

    /**
     * Declared native with no Java body, so the implementation must be bound from native code at
     * run time; the overloads share the name a and differ only in parameter type.
     */
    public static native void a(final Context context);

    public static native String a(final byte[] bytes);

    /**
     * Takes two byte arrays and returns a byte array; what the native side does with them is not
     * visible here.
     */
    protected static native byte[] c(final byte[] encryptBytes, final byte[] keyBytes);

    /**
     * Declared to throw Exception, so callers must handle or propagate it, unlike c and the a
     * methods.
     */
    protected native static Object[] dv(final byte[] decryptBytes, final byte[] keyBytes) throws Exception;

    protected native static byte[] _d(final byte[] decryptBytes) throws Exception;
}
