// Stand-in for the BGAQRCode library: its debug switch.
package cn.bingoogolapple.qrcode.core;

public class BGAQRCodeUtil {
    private static boolean debug;

    public static void setDebug(boolean debug) {
        BGAQRCodeUtil.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
