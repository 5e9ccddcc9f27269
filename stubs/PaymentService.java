import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * A plain stand-in for the payment SDK's entry point, which cannot be had.
 * It takes no payment: every purchase answers unpaid, unless a test's own
 * code has called setPaid(true). No setting, key or start option reaches that.
 */
public class PaymentService {
    private static boolean paid;
    /** The last reportPurchase call, for tests. */
    public static String reportedCode;
    public static int reportedValue;

    /** Only tests call this. */
    public static void setPaid(boolean answer) {
        paid = answer;
    }

    public static boolean purchase(MIDlet midlet, Canvas back, String prompt, String a, String b,
            String orderCode, String c, int price) {
        return paid;
    }

    public static void reportPurchase(String code, int value) {
        reportedCode = code;
        reportedValue = value;
    }
}
