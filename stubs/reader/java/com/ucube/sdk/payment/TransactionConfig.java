// Stand-in for the card reader's SDK: what a card payment asks for, and its status and card interface.
package com.ucube.sdk.payment;

import com.pos.sdk.config.AmountConfig;

import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

public class TransactionConfig {

    private String amount;
    private String cashBackAmount;
    private AmountConfig currency;
    private List<String> languages;
    private Date date;
    private ResourceBundle messages;
    private int[] requiredTags = new int[0];
    private int[] optionalTags = new int[0];
    private boolean allowFallback;
    private byte transactionType;
    private TransactionResult status;
    private byte readerType;

    /** e.g. "100.00" */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setCashBackAmount(String cashBackAmount) {
        this.cashBackAmount = cashBackAmount;
    }

    public String getCashBackAmount() {
        return cashBackAmount;
    }

    public void setCurrency(AmountConfig currency) {
        this.currency = currency;
    }

    public AmountConfig getCurrency() {
        return currency;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    /** Texts shown on the reader's messages, by key; may be null. */
    public void setMessages(ResourceBundle messages) {
        this.messages = messages;
    }

    public ResourceBundle getMessages() {
        return messages;
    }

    public void setRequiredTags(int[] requiredTags) {
        this.requiredTags = requiredTags;
    }

    public int[] getRequiredTags() {
        return requiredTags;
    }

    public void setOptionalTags(int[] optionalTags) {
        this.optionalTags = optionalTags;
    }

    public int[] getOptionalTags() {
        return optionalTags;
    }

    /** Whether a chip card may be swiped. */
    public void setAllowFallback(boolean allowFallback) {
        this.allowFallback = allowFallback;
    }

    public boolean isAllowFallback() {
        return allowFallback;
    }

    /** EMV 9C: 0x00 purchase, 0x01 cash, 0x09 purchase with cashback. */
    public void setTransactionType(byte transactionType) {
        this.transactionType = transactionType;
    }

    public byte getTransactionType() {
        return transactionType;
    }

    public void setStatus(TransactionResult status) {
        this.status = status;
    }

    public TransactionResult getStatus() {
        return status;
    }

    /** The reader code of the interface that read the card (0 before a card was read). */
    public byte getReaderType() {
        return readerType;
    }

    void setReaderType(byte readerType) {
        this.readerType = readerType;
    }
}
