/*
 * Lays out fixed-width plain-text payment receipts line by line. An instance holds a character
 * width and a buffer. addCentered and addTwoColumns append newline-terminated lines and return the
 * builder for chaining, wrapping over-long text through splitByWidth, and build returns the
 * accumulated text. Each static build*Receipt method reads merchant name, addresses, MID and TID
 * from SessionPrefs, decides an APPROVED or DECLINED status, and emits a 32-column receipt of
 * header, transaction rows, status, footer and four blank lines.
 */
package com.solrinor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import sil.com.demoyoucloud.utils.session.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

public class ReceiptBuilder {
  /**
   * Only ever appended to, so one builder yields one receipt.
   */
  private final StringBuilder buffer = new StringBuilder();
  /**
   * Line length in characters, used for centering and for the gap between two columns; it is fixed
   * by the constructor.
   */
  private final int width;

  public final String build() {
    if (buffer == null)
      return "";

    return buffer.toString();
  }

  /**
   * Appends spaces one at a time; a zero or negative count returns value unchanged.
   */
  private static final String padRight(String value, int spaces) {
    for (int i = 0; i < spaces; i++)
      value += " ";
    return value;
  }

  /**
   * Reads the running package's versionName for the footer. If the package lookup fails, the stack
   * trace is printed and an empty string is returned.
   */
  public static String getVersionName(Context context) {
    String version = "";
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      version = version + pInfo.versionName;
      Log.d("Version Name", version + "");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * Cuts string into consecutive pieces of width characters, the last one shorter; width 19 on 25
   * characters gives 19 then 6. An empty string gives an empty list. width must be positive
   * whenever string is non-empty, since the index advances by width on each pass.
   */
  public final static List<String> splitByWidth(int width, String string) {
    List<String> result = new ArrayList<>();
    int index = 0;

    while (index < string.length()) {
      result.add(string.substring(index, Math.min(index + width, string.length())));
      index += width;
    }
    return result;
  }

  /**
   * Prepends spaces; a zero or negative count returns value unchanged.
   */
  private static final String padLeft(String value, int spaces) {
    for (int i = 0; i < spaces; i++)
      value = " " + value;
    return value;
  }

  /**
   * A null text prints as a line of spaces.
   */
  public final ReceiptBuilder addCentered(String text) {
    if (text == null)
      text = "";

    // Over-long text is cut into width-sized pieces and each piece is centered on its own line.
    // Every piece fits, so the recursion is one level deep. Words may be split mid-word.
    if (text.length() > width) {
      List<String> lines = splitByWidth(width, text);
      for (int i = 0; i < lines.size(); i++) {
        addCentered(lines.get(i));
      }
    } else {
      // len is the total padding. The variable right ends up as the left margin: padRight adds len
      // - right spaces after the text, then padLeft adds right spaces before it. For width 32 and
      // "UPI", len is 29 and right is 14, so 14 spaces precede the text and 15 follow it; an odd
      // space goes to the right.
      final int len = width - text.length();
      final int right = len - (len + 1) / 2;
      buffer.append(padLeft(padRight(text, len - right), right)).append("\n");
    }
    return this;
  }


  /**
   * Writes t1 left-aligned in col1 characters and t2 right-aligned in col2, with the remaining
   * width - (col1 + col2) spaces between them. Nulls print as empty.
   */
  public final ReceiptBuilder addTwoColumns(String t1, int col1, String t2, int col2) {
    if (t2 == null)
      t2 = "";

    if (t1 == null)
      t1 = "";

    // If either text overflows its column, both are cut to column width and written as several
    // rows. Every piece fits, so each recursive call takes the else branch.
    if (t1.length() > col1 || t2.length() > col2) {
      // Split t1 and t2
      List<String> t1l = splitByWidth(col1, t1);
      List<String> t2l = splitByWidth(col2, t2);
      // Augment the shortest list to match the length of the longest
      int diff = Math.abs(t1l.size() - t2l.size());
      if (t1l.size() > t2l.size()) {
        for (int i = 0; i < diff; i++) {
          t2l.add("");
        }
      } else {
        for (int i = 0; i < diff; i++) {
          t1l.add("");
        }
      }
      for (int i = 0; i < t1l.size(); i++) {
        addTwoColumns(t1l.get(i), col1, t2l.get(i), col2);
      }
    } else {
      // Callers here pass column widths summing to 32, which leaves no gap. The exception is
      // Description rows at 12 + 19, which leave a single space.
      final int len = width - (col1 + col2);
      buffer.append(padRight(t1, col1 - t1.length()))
          .append(padLeft("", len))
          .append(padLeft(t2, col2 - t2.length()))
          .append("\n");
    }
    return this;
  }

  /**
   * Treats null, whitespace-only text and the literal text "null" in any case as blank. "null" is
   * what string concatenation produces from a null reference.
   */
  public static boolean isBlank(String input) {
    return input == null || input.trim().length() == 0 || input.trim().equalsIgnoreCase("null");
  }

  /**
   * Returns "-" for anything isBlank accepts and otherwise the input unchanged, so empty fields
   * still show a mark in their column.
   */
  public static String orDash(String input) {
    return isBlank(input) ? "-" : input;
  }

  public ReceiptBuilder(int widthChars) {
    this.width = widthChars;
  }

  /**
   * responseCode and dateTime must not be null. dateTime must also contain a space, because it is
   * split on single spaces and parts 0 and 1 fill the two top columns.
   */
  public static String buildSaleReceipt(
      Context context,
      String type,
      String responseCode,
      String response_message,
      String dateTime,
      String rrn,
      String sale_amount,
      String authCode) {

    String transactionStatus;
    String merchantName = "" + SessionPrefs.getString(context, "merchantname");
    // Unlike the fields prefixed with "", this value reaches addCentered unchanged, so null prints
    // as a blank line rather than the text "null".
    String merchantaddress1 = SessionPrefs.getString(context, "address1");
    String merchantaddress2 = "" + SessionPrefs.getString(context, "address2");
    String mid = "" + SessionPrefs.getString(context, "mid");
    String tid = "" + SessionPrefs.getString(context, "tid");
    ReceiptBuilder builder = new ReceiptBuilder(32);
    builder
        .addCentered(merchantName + "")
        .addCentered(merchantaddress1)
        .addCentered(merchantaddress2 + "")
        .addCentered("");
    // Code "00", compared case-insensitively, marks the receipt APPROVED and replaces the caller's
    // message with SUCCESS. Any other code prints DECLINED and keeps the message.
    if (responseCode.equalsIgnoreCase("00")) {
      transactionStatus = "APPROVED";
      response_message = "SUCCESS";
    } else {
      transactionStatus = "DECLINED";
    }
    // MID gets 20 columns and TID 12 because they share one 32-character line. The longer
    // agreement sentence is wrapped by addCentered into several centered lines.
    builder.addTwoColumns("" + dateTime.split(" ")[0], 16, "" + dateTime.split(" ")[1], 16)
        .addTwoColumns("MID:" + mid, 20, "TID:" + tid, 12)
        .addCentered("")
        .addCentered(type)
        .addCentered("")
        .addTwoColumns("Sale Amount", 16, orDash(sale_amount), 16)
        .addTwoColumns("Total", 16, orDash(sale_amount), 16)
        .addCentered("")
        .addCentered(transactionStatus + "")
        .addTwoColumns("Description", 12, orDash(response_message), 19)
        .addTwoColumns("Auth:" + orDash(authCode), 12, "RRN:" + orDash(rrn), 20)
        .addCentered("")
        .addCentered("I Agree to pay above total amount According to issuer agreement")
        .addCentered("***Customer Copy***")
        .addCentered("Version:" + getVersionName(context))
        .addCentered("")
        .addCentered("")
        .addCentered("")
        .addCentered("");
    return builder.build();
  }

  /**
   * Uses the sale layout plus Batch and Invoice under MID/TID, a fixed UPI title and a customer
   * VPA row. There is no Total or Auth row, and the same "00" rule sets status and message.
   */
  public static String buildUpiReceipt(
      Context context,
      String responseCode,
      String response_message,
      String dateTime,
      String rrn,
      String cust_vpa,
      String sale_amount,
      String batchNo,
      String invoiceNo) {

    String transactionStatus;
    String merchantName = "" + SessionPrefs.getString(context, "merchantname");
    String merchantaddress1 = SessionPrefs.getString(context, "address1");
    String mid = "" + SessionPrefs.getString(context, "mid");
    String tid = "" + SessionPrefs.getString(context, "tid");
    String merchantaddress2 = "" + SessionPrefs.getString(context, "address2");
    ReceiptBuilder builder = new ReceiptBuilder(32);
    builder
        .addCentered(merchantName + "")
        .addCentered(merchantaddress1)
        .addCentered(merchantaddress2 + "")
        .addCentered("");
    if (responseCode.equalsIgnoreCase("00")) {
      transactionStatus = "APPROVED";
      response_message = "SUCCESS";
    } else {
      transactionStatus = "DECLINED";
    }
    builder.addTwoColumns("" + dateTime.split(" ")[0], 16, "" + dateTime.split(" ")[1], 16)
        .addTwoColumns("MID:" + mid, 20, "TID:" + tid, 12)
        .addTwoColumns("Batch:" + orDash(batchNo), 15, "Invoice:" + orDash(invoiceNo), 17)
        .addCentered("")
        .addCentered("UPI")
        .addCentered("")
        .addTwoColumns("Customer VPA", 16, orDash(cust_vpa), 16)
        .addTwoColumns("Sale Amount", 16, orDash(sale_amount), 16)
        .addCentered("")
        .addCentered(transactionStatus + "")
        .addTwoColumns("Description", 12, orDash(response_message), 19)
        .addTwoColumns("RRN", 12, orDash(rrn), 20)
        .addCentered("")
        .addCentered("I Agree to pay above total amount According to issuer agreement")
        .addCentered("***Customer Copy***")
        .addCentered("Version:" + getVersionName(context))
        .addCentered("")
        .addCentered("")
        .addCentered("")
        .addCentered("");
    return builder.build();
  }

  /**
   * Builds a fund-transfer receipt with sender mobile and receiver account and IFSC rows. The
   * status is decided before the header is written, but the printed order matches the other
   * receipts.
   */
  public static String buildTransferReceipt(
      Context context,
      String type,
      String responseCode,
      String response_message,
      String dateTime,
      String rrn,
      String sale_amount,
      String authCode,
      String batchNo,
      String invoiceNo,
      String to_account,
      String to_ifsc,
      String senderMobile) {

    String merchantName = "" + SessionPrefs.getString(context, "merchantname");
    String merchantaddress = SessionPrefs.getString(context, "address1");
    // Neither address is prefixed with "", so a null one prints as a blank line.
    String merchantaddress2 = SessionPrefs.getString(context, "address2");
    String mid = "" + SessionPrefs.getString(context, "mid");
    String tid = "" + SessionPrefs.getString(context, "tid");
    ReceiptBuilder builder = new ReceiptBuilder(32);
    String transactionStatus;
    if (responseCode.equalsIgnoreCase("00")) {
      transactionStatus = "APPROVED";
      response_message = "SUCCESS";
    } else {
      transactionStatus = "DECLINED";
    }
    builder
        .addCentered(merchantName + "")
        .addCentered(merchantaddress)
        .addCentered(merchantaddress2)
        .addCentered("");
    // The section headings use col1 32 and col2 0 with an empty t2, so they print left-aligned
    // across the full line. senderMobile bypasses orDash, so a null prints as an empty right
    // column, not a dash.
    builder.addTwoColumns("" + dateTime.split(" ")[0], 16, "" + dateTime.split(" ")[1], 16)
        .addTwoColumns("MID:" + mid, 20, "TID:" + tid, 12)
        .addTwoColumns("Batch:" + orDash(batchNo), 15, "Invoice:" + orDash(invoiceNo), 17)
        .addCentered("")
        .addCentered(type + "")
        .addCentered("")
        .addTwoColumns("Sender Details : ", 32, "", 0)
        .addTwoColumns("Mobile No", 16, senderMobile, 16)
        .addTwoColumns("Receiver Details : ", 32, "", 0)
        .addTwoColumns("To Account", 16, "" + orDash(to_account), 16)
        .addTwoColumns("To IFSC", 16, "" + orDash(to_ifsc), 16)
        .addTwoColumns("Transfer Amt", 16, "INR " + orDash(sale_amount), 16)
        .addCentered("")
        .addCentered(transactionStatus + "")
        .addTwoColumns("Description", 12, orDash(response_message), 19)
        .addTwoColumns("Auth:" + orDash(authCode), 16, "RRN:" + orDash(rrn), 16)
        .addCentered("")
        .addCentered("I Agree to pay above total amount According to issuer agreement")
        .addCentered("***Customer Copy***")
        .addCentered("Version:" + getVersionName(context))
        .addCentered("")
        .addCentered("")
        .addCentered("")
        .addCentered("");
    return builder.build();
  }

  /**
   * Status here comes from the transactionStatus argument rather than the response code, and
   * transaction_result_msg is printed as given.
   */
  public static String buildPinReceipt(Context context, String transaction_type,
                                       String response_code, String transactionStatus, String transaction_result_msg,
                                       String date_time, String rrn, String card_no, String transaction_amount,
                                       String TVR, String TSI, String Application_identifier,
                                       String Application_Name, String card_type, String approval_code,
                                       String batchNo, String invoiceNo) {
    String pinverificationstatus = "PIN Verified OK";
    String merchantName = "" + SessionPrefs.getString(context, "merchantname");
    String merchantaddress1 = SessionPrefs.getString(context, "address1");
    String merchantaddress2 = "" + SessionPrefs.getString(context, "address2");
    String mid = "" + SessionPrefs.getString(context, "mid");
    String tid = "" + SessionPrefs.getString(context, "tid");

    ReceiptBuilder builder = new ReceiptBuilder(32);

    // transactionStatus must not be null. APPROVED, 00 or SUCCESS in any case normalize to
    // APPROVED; anything else, including an empty string, becomes DECLINED.
    if (!transactionStatus.equalsIgnoreCase("APPROVED")
        && !transactionStatus.equalsIgnoreCase("00")
        && !transactionStatus.equalsIgnoreCase("SUCCESS"))
      transactionStatus = "DECLINED";
    else
      transactionStatus = "APPROVED";

    // Only response code 55 switches the PIN line to a failure. A null code is allowed here and
    // keeps PIN Verified OK.
    if (response_code != null && response_code.equalsIgnoreCase("55"))
      pinverificationstatus = "PIN Verification FAIL";
    builder.addCentered(merchantName + "")
        .addCentered(merchantaddress1)
        .addCentered("" + merchantaddress2 + "")
        .addCentered("");
    builder.addTwoColumns("" + date_time.split(" ")[0], 16, "" + date_time.split(" ")[1], 16)
        .addTwoColumns("MID:" + mid, 20, "TID:" + tid, 12)
        .addTwoColumns("Batch:" + orDash(batchNo), 15, "Invoice:" + orDash(invoiceNo), 17)
        .addCentered("")

        .addCentered(transaction_type)
        .addCentered("")
        .addCentered("Card No:" + orDash(card_no) + "")
        .addTwoColumns("Card Type", 16, orDash(card_type), 16);

    // The TVR/TSI row and both application rows print only when TVR and TSI are both non-blank.
    // Otherwise all three rows are omitted, even if the application fields are set.
    if (!isBlank(TVR) && !isBlank(TSI)) {
      builder
          .addTwoColumns("TVR:" + orDash(TVR), 16, "TSI:" + orDash(TSI), 16)
          .addTwoColumns("Appl Identifier", 16, orDash(Application_identifier), 16)
          .addTwoColumns("Appl Name", 12, orDash(Application_Name), 20);
    }
    builder.addTwoColumns("Sale Amt", 12, "INR." + orDash(transaction_amount), 20)
        .addTwoColumns("Total", 12, "INR." + orDash(transaction_amount), 20)
        .addCentered("")
        .addCentered(transactionStatus + "")
        .addTwoColumns("Description", 12, orDash(transaction_result_msg), 19)
        .addTwoColumns("Auth:" + orDash(approval_code), 16, "RRN:" + orDash(rrn), 16)
        .addCentered("")
        .addCentered(pinverificationstatus + "")
        .addCentered("I Agree to pay above total amount According to card issuer agreement")
        .addCentered("***Customer Copy***")
        .addCentered("Version:" + getVersionName(context))
        .addCentered("")
        .addCentered("")
        .addCentered("")
        .addCentered("");

    return builder.build();
  }

  /**
   * transaction_type CW gives a withdrawal receipt, and any other value gives a balance enquiry
   * receipt.
   */
  public static String buildMicroAtmReceipt(Context context, String transaction_type, String response_code,
                                            String transaction_result_msg, String date_time,
                                            String rrn, String card_no, String transaction_amount, String TVR,
                                            String TSI, String Application_identifier, String Application_Name,
                                            String cardType,
                                            String approval_code, String batchNo, String invoiceNo, String lBal, String aBal) {
    String pinverificationstatus = "PIN Verified OK";
    String merchantName = SessionPrefs.getString(context, "merchantname");
    String merchantaddress1 = SessionPrefs.getString(context, "address1");
    String merchantaddress2 = SessionPrefs.getString(context, "address2");
    String mid = "" + SessionPrefs.getString(context, "mid");
    String tid = "" + SessionPrefs.getString(context, "tid");
    String transactionStatus;
    ReceiptBuilder builder = new ReceiptBuilder(32);

    // response_code must not be null. Code 55 is checked only on the declined path, where it
    // switches the PIN line to a failure.
    if (response_code.equalsIgnoreCase("00")) {
      transactionStatus = "APPROVED";
      transaction_result_msg = "SUCCESS";
    } else {
      transactionStatus = "DECLINED";
      if (response_code.equalsIgnoreCase("55")) {
        pinverificationstatus = "PIN Verification FAIL";
      }
    }
    builder.addCentered(merchantName + "")
        .addCentered(merchantaddress1)
        .addCentered(merchantaddress2)
        .addCentered("");
    builder.addTwoColumns("" + date_time.split(" ")[0], 16, "" + date_time.split(" ")[1], 16)
        .addTwoColumns("MID:" + mid, 20, "TID:" + tid, 12)
        .addTwoColumns("Batch:" + orDash(batchNo), 15, "Invoice:" + orDash(invoiceNo), 17)
        .addCentered("");
    if (transaction_type.equalsIgnoreCase("CW"))
      builder.addCentered("Micro ATM - Withdrawal");
    else
      builder.addCentered("Micro ATM - Balance Enquiry");
    // card_no skips orDash, so a null value prints as "Card No : null".
    builder
        .addCentered("")
        .addCentered("Card No : " + card_no);
    if (!isBlank(TVR) && !isBlank(TSI)) {
      builder.addTwoColumns("TVR:" + orDash(TVR), 16, "TSI:" + orDash(TSI), 16)
          .addTwoColumns("Appl Identifier", 16, orDash(Application_identifier), 16)
          .addTwoColumns("Appl Name", 12, orDash(Application_Name), 20);
    }
    // Only CW prints the withdrawal amount here and the agreement line further down; both balance
    // rows always print.
    if (transaction_type.equalsIgnoreCase("CW"))
      builder.addTwoColumns("Withdrawal Amt", 16, "INR." + orDash(transaction_amount), 16);
    builder
        .addTwoColumns("Ledger Balance", 16, "INR." + orDash(lBal), 16)
        .addTwoColumns("Avail. Balance", 16, "INR." + orDash(aBal), 16)
        .addCentered("")
        .addCentered("" + transactionStatus)
        .addTwoColumns("Description", 12, orDash(transaction_result_msg), 19)
        .addTwoColumns("Auth:" + orDash(approval_code), 16, "RRN:" + orDash(rrn), 16)
        .addCentered("")
        .addCentered(pinverificationstatus);
    if (transaction_type.equalsIgnoreCase("CW"))
      builder.addCentered("I Agree to pay above total amount According to card issuer agreement");
    builder
        .addCentered("***Customer Copy***")
        .addCentered("Version:" + getVersionName(context))
        .addCentered("")
        .addCentered("")
        .addCentered("")
        .addCentered("");
    return builder.build();
  }

}
