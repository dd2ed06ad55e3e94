/*
 * Empty marker interface that lets PrinterManager pass itself to PrinterConnection.
 */
package sil.com.demoyoucloud.utils.printer;

public interface PrinterCallback {
}
