/*
 * Stand-in for the NetPay payment SDK, which is not served. It has only the member the app calls
 * (BalanceFragment: NetpaySDKBuilder.getNetpaySDK(), result unused) and takes no payments.
 */
package mx.com.netpay.netpaysdk;

public class NetpaySDKBuilder {

    private static NetpaySDKBuilder netpaySDK;

    private NetpaySDKBuilder() {
    }

    public static synchronized NetpaySDKBuilder getNetpaySDK() {
        if (netpaySDK == null) {
            netpaySDK = new NetpaySDKBuilder();
        }
        return netpaySDK;
    }
}
