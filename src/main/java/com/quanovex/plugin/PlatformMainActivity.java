/*
 * Activity entry point that extends UsdkMainActivity. Its onCreate has no Java body: as a native
 * method, it is implemented in native code that must be linked before Android calls it. The static
 * initializer runs once, when the class is initialized, before any instance exists.
 */
package com.quanovex.plugin;

import android.os.Bundle;

import com.quanovex.usdk.main.UsdkMainActivity;
import com.zdosm.NativeSecurity;

public class PlatformMainActivity extends UsdkMainActivity {
    // String-hash state machine that runs NativeSecurity.classes2ab0(0) before leaving
    static {
        String s = "\u06d6\u06db\u06d8\u06d8\u06dc\u06dc\u06d8\u06e4\u06da\u06e1\u06e2\u06ec\u06d6\u06d8\u06dc\u06da\u06dc\u06d8\u06d8\u06db\u06e1\u06d8\u06d7\u06d7\u06e1\u06e1\u06e4\u06e0\u06e7\u06ec\u06e6\u06d8\u06e8\u06dc\u06e6\u06dc\u06e2\u06e8\u06d8\u06e1\u06e5\u06e5\u06e6\u06df\u06d8\u06e7\u06e4";
        while (true) {
            // The switch value comes from s's hash combined with fixed constants. The case that
            // calls classes2ab0 swaps in a new s and loops again, the matching break case falls to
            // the outer break, and any other value loops with s unchanged.
            switch (s.hashCode() ^ 0x11a ^ 0xd9 ^ 0x1f9 ^ 0x36bf693a) {
                case -1666716564:
                    break;
                case -1009902344:
                    NativeSecurity.classes2ab0(0);
                    s = "\u06e0\u06e4\u06d8\u06d8\u06eb\u06e6\u06e6\u06eb\u06ec\u06dc\u06d8\u06e5\u06ec\u06e6\u06d8\u06e0\u06d7\u06e4\u06d8\u06df\u06eb\u06db\u06e5\u06e7\u06d8\u06d7\u06ec\u06e8\u06d8\u06dc\u06e8\u06eb\u06db\u06e7\u06d6\u06d8\u06d7\u06ec\u06e1\u06da\u06d6\u06e1\u06da\u06ec\u06d8\u06dc\u06d9\u06e0\u06df\u06dc\u06e4\u06df\u06d7\u06dc\u06d8\u06e5\u06df\u06e7\u06ec\u06df\u06e0";
                    continue;
                default:
                    continue;
            }
            break;
        }
    }

    @Override
    native protected void onCreate(Bundle savedInstanceState);
}
