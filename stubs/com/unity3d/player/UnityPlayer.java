// Stand-in for the Unity engine, which no registry serves: only the field that the plugin reads.
// Unity's player activity sets it; the jar leaves this class out.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Null until a test assigns it; this stub never sets it.
     */
    public static Activity currentActivity;
}
