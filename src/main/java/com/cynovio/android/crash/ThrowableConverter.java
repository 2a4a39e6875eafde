package com.cynovio.android.crash;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Turns a throwable into the dump of its crash log: its stack trace, causes included. */
public class ThrowableConverter {

    public String convert(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
