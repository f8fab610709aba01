package ir.tapsell.sdk.platform;

/**
 * The platform the app was developed on: "unity" when Unity's player runs the app, else "android".
 */
public class PlatformInfo {

    public static String getDevPlatform() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return "unity";
        } catch (ClassNotFoundException e) {
            return "android";
        }
    }
}
