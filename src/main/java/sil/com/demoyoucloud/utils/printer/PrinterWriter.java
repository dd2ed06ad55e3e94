/*
 * Each method writes straight to the socket's output stream with no buffering or explicit flush,
 * and any IOException goes to the caller. PrinterConnection creates instances, and PrinterManager
 * uses writeByte and printText.
 */
package sil.com.demoyoucloud.utils.printer;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

//  Writes single bytes and framed text lines to the printer's Bluetooth socket.
public class PrinterWriter {
    int zeroCode = 0x30;
    BluetoothSocket socket;
    private final byte codeA = 0x41;
    private final byte codeC = 0x43;
    private final byte codeD = 0x44;
    private final byte codeE = 0x45;

    public PrinterWriter(BluetoothSocket s) {
        socket = s;
    }

    public void writeNewline()  throws IOException {
        // 0x0D is a carriage return, written as one byte after each framed line.
        socket.getOutputStream().write(0x0D);
    }

    public void writeByte(byte b) throws IOException {
        socket.getOutputStream().write(b);
    }



    public void printText(String str) throws IOException {
        if(socket == null){
            return;
        }
        // getBytes() uses the platform default charset, so a non-ASCII character may take more
        // than one byte inside the frame.
        byte[] strRaw = str.getBytes();
        // Frame: 0x0B 0x02 0x01 <text> 0x03
        byte[] printArray = new byte[strRaw.length + 4];
        printArray[0] = 0x0b;
        printArray[1] = 0x02;
        printArray[2] = 0x01;
        int i;
        for (i = 0; i < strRaw.length; i++) {
            printArray[i + 3] = strRaw[i];
        }
        // After the loop, i equals strRaw.length, so the trailer fills the last slot. For example,
        // "AB" becomes 6 bytes: 0B 02 01 41 42 03.
        printArray[i + 3] = 0x03;
        socket.getOutputStream().write(printArray, 0, printArray.length);
        writeNewline();
    }



}
