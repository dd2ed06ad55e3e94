/*
 * Authorises a card payment online on the reader's behalf. execute splits the reader's BER card
 * data into the DF62 block, sent as carddata, and the remaining tags, re-encoded as tag55. It adds
 * the session KSN to the ServerRequest and posts it through ApiClient on the UI thread. The reply
 * is copied field by field into the static AppState. The reader listener then gets SUCCESS with
 * the response code and any issuer data, or FAILED.
 */
package sil.com.demoyoucloud.tasks;

import android.app.Activity;
import android.content.Intent;

import com.cardreader.sdk.ReaderEvent;
import com.cardreader.sdk.ReaderListener;
import com.cardreader.sdk.Task;
import com.pos.sdk.BerCodec;
import com.pos.sdk.ByteCodec;
import com.ucube.sdk.payment.CardReaderController;

import java.util.Map;

import retrofit2.Response;
import sil.com.demoyoucloud.custom_views.LoadingDialog;
import sil.com.demoyoucloud.network.ApiClient;
import sil.com.demoyoucloud.network.ApiResponse;
import sil.com.demoyoucloud.network.ResponseListener;
import sil.com.demoyoucloud.network.ServerRequest;
import sil.com.demoyoucloud.utils.session.SessionKeys;
import sil.com.demoyoucloud.utils.session.SessionPrefs;
import sil.com.demoyoucloud.utils.state.AppState;

/**
 * The online authorisation of a card payment, run by the reader once it has the card data. It
 * completes the request with the card data (carddata), the chip's EMV tags (tag55, empty for a
 * swipe) and the KSN, sends it, fills AppState from the reply and answers the reader with the
 * host's response code and, for a chip card, the issuer data. For fromType "card" (wallet top-up)
 * an approval also stores the new wallet balance and broadcasts "wallet_update".
 */
public class TransactionTask implements Task {

    /**
     * The activity supplies the UI thread, the session preferences and the broadcast context; all
     * five fields are set once, in the constructor.
     */
    private Activity activity;
    private ServerRequest request;
    private CardReaderController cardReader;
    private LoadingDialog loadingDialog;
    /**
     * Compared case-insensitively with "card" on a reply, so it must not be null when a response
     * arrives.
     */
    private String fromType;

    public TransactionTask(Activity activity, ServerRequest request, CardReaderController cardReader,
                           LoadingDialog loadingDialog, String fromType) {
        this.activity = activity;
        this.request = request;
        this.cardReader = cardReader;
        this.loadingDialog = loadingDialog;
        this.fromType = fromType;
    }

    @Override
    public void execute(final ReaderListener listener) {
        // The card data block DF62 (PAN, expiry, track 2) goes as carddata; the other tags are the
        // chip's EMV data, present only when the card made a cryptogram (9F26).
        Map<Integer, byte[]> tags = BerCodec.parse(cardReader.getCardData());
        // remove takes DF62 out of the map, so the tag55 encoded below carries only the remaining
        // tags.
        String cardData = ByteCodec.toHex(tags.remove(0xDF62));
        // A swipe yields no 9F26, so chip stays false, tag55 is sent empty and no issuer data is
        // passed back later.
        final boolean chip = tags.containsKey(0x9F26);
        String tag55 = chip ? ByteCodec.toHex(BerCodec.encode(tags)) : "";

        AppState.setCardData(cardData);
        // Unlike carddata, the tag data is the whole raw block with DF62 included, read again from
        // the reader.
        AppState.setTagData(ByteCodec.toHex(cardReader.getCardData()));
        AppState.setTag55Head(tag55);
        AppState.setTag55Tail("");
        // Cleared before sending, so code reading AppState can't take the previous transaction's
        // reply as this one's.
        AppState.responseReady = false;

        request.setCarddata(cardData);
        request.setTag55(tag55);
        request.setKsn(ByteCodec.toHex(cardReader.getSession().getKsn()));

        final ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponseSuccess(Response<ApiResponse> response, LoadingDialog dialog) {
                ApiResponse body = response.body();
                // With no body, nothing is copied, responseReady stays false and the reader is
                // told FAILED.
                if (body == null) {
                    listener.onEvent(ReaderEvent.FAILED);
                    return;
                }
                // getStatus() is a boolean here, so the flag is stored as the text "true" or
                // "false".
                AppState.setFlag(body.getStatus() + "");
                AppState.setRespCode(body.getRespCode());
                AppState.setMessage(body.getMsg());
                AppState.setRrn(body.getRrn());
                AppState.setDate(body.getDate());
                AppState.setAuthId(body.getAuthid());
                AppState.setCardNo(body.getCardno());
                AppState.setCardType(body.getCardType());
                AppState.setInvoiceNo(body.getInvoiceNo());
                AppState.setBatchNo(body.getBatchNo());
                AppState.setTvr(body.getTvr());
                AppState.setTsi(body.getTsi());
                AppState.setAid(body.getAid());
                AppState.setBalance(body.getBalance());
                AppState.setField5513(body.getField5513());
                // emvData is "<response code>|<issuer data hex>"; a swipe has none
                AppState.setEmvData(body.getEmvData() == null ? "FAIL" : body.getEmvData());
                // Set only after every field above is filled, so a reader of AppState that sees
                // true finds a complete reply.
                AppState.responseReady = true;

                // Only an approved top-up touches the wallet; a declined one, or any other
                // fromType, skips both the stored balance and the broadcast.
                if (fromType.equalsIgnoreCase("card") && body.getStatus()) {
                    SessionPrefs.putString(activity, SessionKeys.WALLET_BALANCE_KEY, body.getWalletBalance() + "");
                    Intent intent = new Intent("wallet_update");
                    intent.putExtra("msg", body.getMsg() + "");
                    activity.sendBroadcast(intent);
                }

                // Issuer data is the hex after the first '|': a chip reply of "00|ABCD" gives the
                // two bytes AB CD, and a reply without '|' gives null.
                byte[] issuerData = null;
                if (chip && body.getEmvData() != null && body.getEmvData().contains("|")) {
                    issuerData = ByteCodec.fromHex(body.getEmvData().substring(body.getEmvData().indexOf('|') + 1));
                }
                // SUCCESS only means a reply arrived; a decline also goes this way, carrying its
                // own response code for the reader to act on.
                listener.onEvent(ReaderEvent.SUCCESS, body.getRespCode(), issuerData);
            }

            @Override
            public void onResponseFailure(Throwable t, LoadingDialog dialog) {
                // Network or parsing errors reach the reader with the Throwable; responseReady
                // stays false.
                listener.onEvent(ReaderEvent.FAILED, t);
            }
        };
        // ApiClient shows the dialog, so the request is sent from the UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // sendRequest gets the shared dialog and calls back on responseListener, which
                // holds the chip flag and the reader listener from this call.
                ApiClient.getInstance().sendRequest(request, responseListener, loadingDialog);
            }
        });
    }
}
