/*
 * Binds transaction records to RecyclerView rows for a void history list, and opens a transaction
 * details screen when a row's details button is tapped. onCreateViewHolder inflates the shared
 * history row layout into a VoidViewHolder, and onBindViewHolder passes it with its position to
 * bindVoidTransaction, which fills the row and maps the payment type to a label. The details
 * handler builds a Bundle from the record with an "op" of "dovoid" and hands it to a
 * TransactionDetailsFragment. It then records the fragment in AppState.paymentTabFragments and
 * adds it to the main layout.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import sil.com.demoyoucloud.fragments.TransactionDetailsFragment;
import sil.com.demoyoucloud.model.TransactionRecord;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class VoidHistoryAdapter extends RecyclerView.Adapter {

    /**
     * The constructor sets this to the caller's list itself, not a copy, so getItemCount and binds
     * see any later changes the caller makes to that list.
     */
    ArrayList<TransactionRecord> transactions = new ArrayList<TransactionRecord>();
    Context context;
    /**
     * Each bind rewrites this with that row's transaction id; the details handler does not read it
     * but takes the id from the row's text.
     */
    String transactionId = "";
    /**
     * paymentType and paymentLabel are per-adapter values set during each bind, so after binding
     * they hold the last bound row's values.
     */
    String paymentType = "";
    String paymentLabel = "";
    FragmentManager fragmentManager;

    /**
     * Constructor
     */
    public VoidHistoryAdapter(Context context, FragmentManager fm, ArrayList<TransactionRecord> transactionList) {
        this.context = context;
        this.transactions = transactionList;
        this.fragmentManager = fm;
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
        bindVoidTransaction((VoidViewHolder) holder, position);
    }

    public VoidViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as RechargeHistoryAdapter; attachToRoot is false so the
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history_list_item, parent, false);

        return new VoidViewHolder(view);
    }

    public void bindVoidTransaction(final VoidViewHolder holder, final int position) {
        // Only records whose payment type is not SALE, in any letter case, show the card block
        // with the card number; setting visibility both ways keeps a recycled row from keeping the
        // other state.
        if (!(this.transactions.get(position).getPaymentType().equalsIgnoreCase("SALE"))) {
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardNoText.setText(this.transactions.get(position).getCardno());
        } else {
            holder.cardLayout.setVisibility(View.GONE);
        }
        transactionId = this.transactions.get(position).getTransactionId();
        String dateTime = this.transactions.get(position).getDateTime();
        if (dateTime != null && !dateTime.equals("")) {
            Log.d("date and time", dateTime);
            // Same rule as the recharge list: at least three space-separated parts, the first
            // shown as the date and the third as the time, so "A B C" gives "A |" and " C".
            String[] ddsplit = dateTime.split(" ");
            holder.dateText.setText(ddsplit[0].trim() + " |");
            holder.timeText.setText(" " + ddsplit[2].trim());
        } else {
            holder.dateText.setText("");
            holder.timeText.setText("");
        }
        holder.amountText.setText("INR " + this.transactions.get(position).getTotal());
        holder.rrnText.setText(transactionId);
        if (this.transactions.get(position).getRemark() != null && !this.transactions.get(position).getRemark().equals("null")) {
            holder.remarkText.setVisibility(View.VISIBLE);
            holder.remarkText.setText(this.transactions.get(position).getRemark());
        } else {
            holder.remarkText.setVisibility(View.GONE);
        }
        holder.merchantRefText.setText(SessionPrefs.getString(this.context.getApplicationContext(), "username"));

        // Only "00" and "000" count as Success here; a status of "0", which the recharge list
        // shows as Success, shows as Fail.
        if (this.transactions.get(position).getStatus().equals("00") || this.transactions.get(position).getStatus().equals("000")) {
            holder.statusText.setText("Success");
        } else {
            holder.statusText.setText("Fail");
        }
        // Maps the stored type to a display label, so CARDSALE shows as "SALE". Any other type is
        // shown as it is.
        paymentType = this.transactions.get(position).getPaymentType();
        // Matching ignores case, so "cashonpos" also maps to "Cash On POS".
        if (paymentType.equalsIgnoreCase("SALE")) {
            paymentLabel = "Sale By Cash";
        } else if (paymentType.equalsIgnoreCase("CASHONPOS")) {
            paymentLabel = "Cash On POS";
        } else if (paymentType.equalsIgnoreCase("CASHBACK")) {
            paymentLabel = "Purchase With Cashback";
        } else if (paymentType.equalsIgnoreCase("CARDSALE")) {
            paymentLabel = "SALE";
        } else {
            paymentLabel = paymentType;
        }
        holder.paymentRefText.setText(paymentLabel);
        // Each bind replaces this listener, so a tap uses the position and holder from the row's
        // latest bind.
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TransactionDetailsFragment receiptDetails = new TransactionDetailsFragment();
                Bundle bundleObj = new Bundle();
                // The fixed "op" and "from" values mark this Bundle as built by the void list; the
                // recharge list sends empty strings for both.
                bundleObj.putString("op", "dovoid");
                bundleObj.putString("from", "voidBaseAdapter");
                // Fields here are stored as the getters return them, so a null getter result goes
                // into the Bundle as null, not as the text "null".
                bundleObj.putString("amt", transactions.get(position).getTotal());
                // The rrn is read from the row's displayed text, which bindVoidTransaction set to
                // the record's transaction id, rather than from the record directly.
                bundleObj.putString("rrn", holder.rrnText.getText().toString());
                bundleObj.putString("remark", transactions.get(position).getRemark());
                bundleObj.putString("msg_desr", transactions.get(position).getMsg());
                bundleObj.putString("date", transactions.get(position).getDateTime());
                // flag and respcode both carry the record's status code, not a separate response
                // code.
                bundleObj.putString("flag", transactions.get(position).getStatus().toString());
                bundleObj.putString("respcode", transactions.get(position).getStatus().toString());
                bundleObj.putString("type", transactions.get(position).getPaymentType());
                bundleObj.putString("card_no", transactions.get(position).getCardno());
                bundleObj.putString("invoice_no", transactions.get(position).getInvoice_no());
                bundleObj.putString("batch_no", transactions.get(position).getBatchNo());
                bundleObj.putString("auth_id", transactions.get(position).getAuthid());
                bundleObj.putString("card_type", transactions.get(position).getCard_type());
                bundleObj.putString("tsi", transactions.get(position).getTsi());
                bundleObj.putString("tvr", transactions.get(position).getTvr());
                bundleObj.putString("aid", transactions.get(position).getAppId());
                bundleObj.putString("app_name", transactions.get(position).getAppLabel());
                receiptDetails.setArguments(bundleObj);
                // The fragment is pushed onto AppState.paymentTabFragments first; unlike the recharge
                // list, this transaction is not added to the back stack.
                AppState.paymentTabFragments.add(receiptDetails);
                fragmentManager.beginTransaction().add(R.id.fragment_mainLayout, receiptDetails).commit();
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
     * View holder class
     */
    public class VoidViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once in the constructor, so binds only set values on these
         * references.
         */
        TextView amountText, dateText, rrnText, statusText, merchantRefText, timeText, paymentRefText;
        Button detailsButton, voidButton, refundButton;
        TextView cardNoText, remarkText;
        LinearLayout cardLayout;

        public VoidViewHolder(View view) {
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
        }
    }
}
