// A stand-in for the Unity host's UnityPlayer: an empty view, and the messages sent to Unity printed to stdout.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    /** Prints one line per message, e.g. "UnitySendMessage UIManager.SetMusicUrl(/a/b.mp3)". */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + argument + ")");
    }
}
