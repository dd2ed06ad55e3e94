/*
 * Binds a list of recharge and bill payment transaction records to RecyclerView rows, and opens a
 * receipt screen for a row whose details button is tapped. onCreateViewHolder inflates one row
 * layout into a RechargeViewHolder, and onBindViewHolder hands that holder and its position to
 * bindTransaction, which fills the row from the record at that index. The details handler hides
 * and disables the container passed in. It then packs the record into a Bundle for a
 * ReceiptFragment2, records that fragment in AppState, and adds it through the supplied
 * FragmentManager.
 */
package sil.com.demoyoucloud.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import sil.com.demoyoucloud.fragments.ReceiptFragment2;
import sil.com.demoyoucloud.model.TransactionRecord;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class RechargeHistoryAdapter extends RecyclerView.Adapter {

    Context context;
    String dateRange = "";
    /**
     * Each bind overwrites this with the current row's transaction id, so between binds it holds
     * the id of the last row bound, not of any particular visible row.
     */
    String transactionId = "";
    /**
     * All rows share this value: each bind sets it to the row's operator name, and each details
     * tap overwrites it with that row's payment type.
     */
    String paymentLabel = "";
    String label = "";
    String filter = "";
    RelativeLayout container;
    /**
     * The constructor sets this to the caller's list itself, not a copy, so getItemCount and every
     * bind see any later changes the caller makes to that list.
     */
    ArrayList<TransactionRecord> transactions = new ArrayList<TransactionRecord>();
    FragmentManager fragmentManager;

    public RechargeHistoryAdapter(Context context, FragmentManager fm, RelativeLayout cont, String date, ArrayList<TransactionRecord> transactiondata, String filterby) {
        this.fragmentManager = fm;
        this.container = cont;
        this.dateRange = date;
        this.transactions = transactiondata;
        this.filter = filterby;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder for this adapter comes from inflateViewHolder.
        bindTransaction((RechargeViewHolder) holder, position);
    }

    public RechargeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the row to the parent
        // while the parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history_list_item, parent, false);

        return new RechargeViewHolder(view);
    }

    public void bindTransaction(RechargeViewHolder holder, final int position) {
        // The card block and card image are hidden on every bind, so a recycled row never keeps
        // them shown.
        holder.cardLayout.setVisibility(View.GONE);
        transactionId = transactions.get(position).getTransactionId();
        holder.cardTypeImage.setVisibility(View.GONE);
        String dateTime = transactions.get(position).getDateTime();
        if (dateTime != null && !dateTime.equals("")) {
            Log.d("date and time", dateTime);
            // Expects at least three space-separated parts and skips the middle one: for "A B C"
            // the date shows "A |" and the time " C".
            String[] dsplit = dateTime.split(" ");
            holder.dateText.setText(dsplit[0].trim() + " |");
            holder.timeText.setText(" " + dsplit[2].trim());
        } else {
            holder.dateText.setText("");
            holder.timeText.setText("");
        }
        holder.amountText.setText("INR  " + transactions.get(position).getTotal());
        holder.rrnText.setText(transactionId);
        // The remark is hidden when it is null or equal to the literal text "null"; setting
        // visibility in both branches keeps a recycled row from showing a stale remark.
        if (transactions.get(position).getRemark() != null && !transactions.get(position).getRemark().equals("null")) {
            holder.remarkText.setVisibility(View.VISIBLE);
            holder.remarkText.setText(transactions.get(position).getRemark());
        } else {
            holder.remarkText.setVisibility(View.GONE);
        }
        // Every row shows the same merchant reference, the username saved in the session
        // preferences, read again on each bind.
        holder.merchantRefText.setText(SessionPrefs.getString(context.getApplicationContext(), "username"));

        // Status codes "00", "000" and "0" show as Success; any other code, such as "05", shows as
        // Fail.
        if (transactions.get(position).getStatus().equals("00") || transactions.get(position).getStatus().equals("000") || transactions.get(position).getStatus().equals("0")) {
            holder.statusText.setText("Success");
        } else {
            holder.statusText.setText("Fail");
        }
        paymentLabel = transactions.get(position).getOperatorName();
        holder.paymentRefText.setText(paymentLabel);

        // The listener captures the bind-time position, so on a tap it reads whichever record sits
        // at that index in the list at that moment.
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                paymentLabel = transactions.get(position).getPaymentType();
                // Nothing in this adapter makes the container visible or enabled again.
                container.setVisibility(View.GONE);
                container.setEnabled(false);
                ReceiptFragment2 receiptDetails = new ReceiptFragment2();
                Bundle bundleObj = new Bundle();
                bundleObj.putString("op", "");
                // Values prefixed with an empty string become text even when the getter returns
                // null, so such a field arrives as "null"; respcode and opname below are stored
                // without the prefix and can be null.
                bundleObj.putString("flag", "" + transactions.get(position).getRespCode());
                bundleObj.putString("amt", "" + transactions.get(position).getTotal());
                bundleObj.putString("rrn", "" + transactions.get(position).getTransactionId());
                bundleObj.putString("date", "" + transactions.get(position).getDateTime());
                bundleObj.putString("msg_desr", "" + transactions.get(position).getMsg());
                bundleObj.putString("auth_id", "" + transactions.get(position).getAuthid());
                bundleObj.putString("invoice_no", "" + transactions.get(position).getInvoice_no());
                // The payment type and transaction type are fixed for every receipt from this list
                // rather than read from the record.
                bundleObj.putString("paytype", "WALLET");
                bundleObj.putString("from", "");
                bundleObj.putString("mobileno", "" + transactions.get(position).getCardno());
                bundleObj.putString("batch_no", "" + transactions.get(position).getBatchNo());
                bundleObj.putString("respcode", transactions.get(position).getRespCode());
                bundleObj.putString("trans_type", "Recharge & Bill Payment");
                bundleObj.putString("opname", transactions.get(position).getOperatorName());

                receiptDetails.setArguments(bundleObj);
                // The receipt opens in the tab the report was opened from: the Account tab for the
                // "account" filter, else the Payment tab; the transaction is added to the back stack.
                (filter.equals("account") ? AppState.accountTabFragments : AppState.paymentTabFragments).add(receiptDetails);
                fragmentManager.beginTransaction().add(filter.equals("account") ? R.id.fragment_account : R.id.fragment_mainLayout, receiptDetails).addToBackStack(null).commit();
            }
        });
        holder.voidButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
        holder.refundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Looks up each child view once, when the row is inflated, so every bind reuses these
     * references.
     */
    public class RechargeViewHolder extends RecyclerView.ViewHolder {
        TextView amountText, dateText, rrnText, statusText, merchantRefText, timeText, paymentRefText;
        Button voidButton, refundButton, detailsButton;
        TextView cardNoText, remarkText;
        LinearLayout cardLayout;
        ImageView cardTypeImage;

        public RechargeViewHolder(View view) {
            super(view);
            amountText = (TextView) view.findViewById(R.id.txtamt);
            dateText = (TextView) view.findViewById(R.id.txtdate);
            rrnText = (TextView) view.findViewById(R.id.txtrrn);
            statusText = (TextView) view.findViewById(R.id.txtstatus);
            timeText = (TextView) view.findViewById(R.id.txt_time);
            detailsButton = (Button) view.findViewById(R.id.btnDetails);
            voidButton = (Button) view.findViewById(R.id.btnVoid);
            refundButton = (Button) view.findViewById(R.id.btnRefund);
            merchantRefText = (TextView) view.findViewById(R.id.txtMerchantRef);
            paymentRefText = (TextView) view.findViewById(R.id.txtpaytRef);
            cardNoText = (TextView) view.findViewById(R.id.txt_card_no);
            cardLayout = (LinearLayout) view.findViewById(R.id.card_layout);
            remarkText = (TextView) view.findViewById(R.id.txtRemark);
            cardTypeImage = (ImageView) view.findViewById(R.id.card_type_img);
        }
    }
}
