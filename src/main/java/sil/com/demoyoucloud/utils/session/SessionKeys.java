/*
 * Key strings for the "MySession" preferences used through SessionPrefs; PrinterManager stores the
 * chosen printer under PRINTER_ADDR_KEY.
 */
package sil.com.demoyoucloud.utils.session;

public class SessionKeys {

    public static String PRINTER_CONNECTED_KEY = "Session_isPrinter_Connect";
    public static String PRINTER_ADDR_KEY = "Session_Printer_Addr";
    public static String OPERATOR_LIST_KEY = "operator_list";
    public static String WALLET_BALANCE_KEY = "wallet_balance";
    public static String SERVICE_BIN_KEY = "service_bin";
}
