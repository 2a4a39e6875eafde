/*
 * Declares an empty public class carrying no state or behaviour; only its implicit no-argument
 * constructor exists.
 */
package com.pridalio.android.gamebase.imagenotice;

public class HideIdInfoMarker {
}
