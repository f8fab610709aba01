package com.unity3d.player;

/**
 * Stand-in for the Unity engine's Java bridge (the engine is not rebuilt). The plug-in sends its
 * results to the game through UnitySendMessage; here each message is printed, so a run shows it.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
    }
}
