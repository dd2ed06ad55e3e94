// Stand-in for the card reader's SDK: runs a card payment on the reader, with the app's online authorisation.
package com.ucube.sdk.payment;

import android.content.Context;

import com.a.a.c.message.CardDataCommand;
import com.a.a.c.message.CashbackRequest;
import com.a.a.c.message.PinPromptCommand;
import com.a.a.c.message.ResponseDataCommand;
import com.a.a.c.message.TransactionCommand;
import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import com.cardreader.sdk.Task;
import com.cardreader.sdk.device.ReaderSession;
import com.cardreader.sdk.device.SimulatedReader;
import com.pos.sdk.BerCodec;
import com.pos.sdk.ByteCodec;
import com.pos.sdk.command.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CardReaderController {

    private final TransactionConfig config;
    private final byte[] readerCodes;
    private int sessionTimeout = 60;
    private ReaderListener callback;
    private Task task;
    private byte[] cardData;

    /** readerCodes: the reader interfaces the card may be read on. */
    public CardReaderController(Context context, TransactionConfig config, byte[] readerCodes) {
        this.config = config;
        this.readerCodes = readerCodes;
    }

    /** Seconds to wait for the card and for the online answer. */
    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /** Gets the reader's display messages as PROGRESS events with the text. */
    public void setCallback(ReaderListener callback) {
        this.callback = callback;
    }

    /** The online authorisation: it answers SUCCESS with the host's response code (and issuer data), or FAILED. */
    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * Runs the payment on the calling thread: FAILED if the reader does not answer, else two PROGRESS
     * events and SUCCESS, with the outcome in the config's status.
     */
    public void setListener(ReaderListener listener) {
        config.setStatus(TransactionResult.SWIPE_CARD);
        config.setReaderType((byte) 0);
        cardData = null;

        TransactionCommand start = new TransactionCommand(readerCodes, config.getCurrency());
        start.setMode(config.getTransactionType());
        start.setAmount(Double.parseDouble(config.getAmount()));
        start.setTimeout(sessionTimeout);
        if (config.getDate() != null) {
            start.setDate(config.getDate());
        }
        display("MSG_PRESENT_CARD", "Insert or swipe card");
        if (!start.execute(null)) {
            listener.onEvent(ReaderEvent.FAILED);
            return;
        }
        listener.onEvent(ReaderEvent.PROGRESS);
        display("MSG_READING_CARD", "Reading card...");
        listener.onEvent(ReaderEvent.PROGRESS);

        TransactionResult result = pay(start);
        config.setStatus(result);
        listener.onEvent(ReaderEvent.SUCCESS, result);
    }

    public ReaderSession getSession() {
        return ReaderSession.getInstance();
    }

    /** BER-TLV card data of this payment: the card data block DF62 (tags 5A, 5F24, 57) and the EMV tags. */
    public byte[] getCardData() {
        return cardData;
    }

    private TransactionResult pay(TransactionCommand start) {
        byte reader = start.getStatus();
        if (reader == 0) {
            return TransactionResult.CONN_TIME_OUT;
        }
        config.setReaderType(reader);
        boolean chip = reader == SimulatedReader.ICC;
        if (chip) {
            CashbackRequest application = new CashbackRequest(config.getAmount(), config.getCurrency(),
                    config.getTransactionType(), new DataSource(start.getResponseData()));
            if (config.getTransactionType() == 0x09) {
                application.setCashbackAmount(Double.parseDouble(config.getCashBackAmount()));
            }
            if (config.getLanguages() != null) {
                application.setShortCodes(config.getLanguages());
            }
            if (config.getDate() != null) {
                application.setDate(config.getDate());
            }
            application.setExtraBlocks(tagBlocks());
            if (!application.execute(null)) {
                return application.getResponse().getResultCode() == -12 ? TransactionResult.UNSUPPORTED_CARD : TransactionResult.ERROR;
            }
        } else if (!config.isAllowFallback()) {
            // a chip card (service code 2xx or 6xx) must not be swiped
            String track2 = ByteCodec.toHex(start.getResponseData());
            char serviceCode = track2.charAt(track2.indexOf('D') + 5);
            if (serviceCode == '2' || serviceCode == '6') {
                return TransactionResult.CHIP_REQUIRED;
            }
        }

        CardDataCommand read = new CardDataCommand();
        if (!read.execute(null)) {
            return TransactionResult.ERROR;
        }
        cardData = read.getCardData();
        Map<Integer, byte[]> tags = BerCodec.parse(cardData);
        for (int tag : config.getRequiredTags()) {
            if (!tags.containsKey(tag)) {
                return TransactionResult.ERROR;
            }
        }
        byte[] cvm = tags.get(0x9F34);
        if (cvm != null && (cvm[0] & 0x3F) == 0x02) {
            // enciphered PIN, verified online
            display("MSG_ENTER_PIN", "Enter PIN on the reader");
            String pan = ByteCodec.toHex(BerCodec.parse(tags.get(0xDF62)).get(0x5A)).replace("F", "");
            if (!new PinPromptCommand(pan, config.getCurrency(), (byte) 0x00).execute(null)) {
                return TransactionResult.CANCELLED;
            }
        }

        display("MSG_AUTHORISING", "Authorising, please wait...");
        final Object[][] answer = new Object[1][];
        final CountDownLatch done = new CountDownLatch(1);
        task.execute(new ReaderListener() {
            @Override
            public void onEvent(ReaderEvent event, Object... params) {
                if (event == ReaderEvent.SUCCESS) {
                    answer[0] = params;
                }
                done.countDown();
            }
        });
        try {
            if (!done.await(sessionTimeout, TimeUnit.SECONDS)) {
                return TransactionResult.CONN_TIME_OUT;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return TransactionResult.ERROR;
        }
        if (answer[0] == null) {
            return TransactionResult.ERROR;
        }
        String responseCode = (String) answer[0][0];
        boolean approved = "00".equals(responseCode);
        if (!chip) {
            return approved ? TransactionResult.APPROVED : TransactionResult.DECLINED;
        }

        // the host's answer goes to the card (second GENERATE AC)
        byte[] code = (responseCode + "  ").getBytes(StandardCharsets.US_ASCII);
        ResponseDataCommand complete = new ResponseDataCommand();
        complete.setHeader(new byte[]{(byte) 0x8A, 0x02, code[0], code[1]});
        complete.setStatus((byte) (approved ? 0x00 : 0x01));
        if (answer[0].length > 1 && answer[0][1] != null) {
            complete.setBody((byte[]) answer[0][1]);
        }
        if (!complete.execute(null)) {
            return TransactionResult.ERROR;
        }
        if (!approved) {
            return TransactionResult.DECLINED;
        }
        byte[] cid = BerCodec.parse(complete.getResponse().getData()).get(0x9F27);
        // the host approved but the card declined (AAC): the approval must be reversed
        return cid != null && cid[0] == 0x40 ? TransactionResult.APPROVED : TransactionResult.REVERSAL;
    }

    /** Required and optional tags as 1 or 2 byte blocks. */
    private List<byte[]> tagBlocks() {
        List<byte[]> blocks = new ArrayList<>();
        for (int[] tags : new int[][]{config.getRequiredTags(), config.getOptionalTags()}) {
            for (int tag : tags) {
                blocks.add(tag > 0xFF ? new byte[]{(byte) (tag >> 8), (byte) tag} : new byte[]{(byte) tag});
            }
        }
        return blocks;
    }

    private void display(String key, String text) {
        ResourceBundle messages = config.getMessages();
        if (messages != null && messages.containsKey(key)) {
            text = messages.getString(key);
        }
        if (callback != null) {
            callback.onEvent(ReaderEvent.PROGRESS, text);
        }
    }
}
