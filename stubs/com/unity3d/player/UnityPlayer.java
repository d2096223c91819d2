// Stand-in for Unity's engine class, which no registry serves: it holds only the member that the
// plug-in reads. Unity brings the real class, so the plug-in's jar leaves this one out.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
