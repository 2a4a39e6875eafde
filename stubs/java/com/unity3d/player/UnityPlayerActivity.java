/*
 * Stand-in for the game engine's activity (the engine is a host and is not rebuilt here): a plain
 * full-screen activity with nothing drawn in it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
