/*
 * Binds a list of transaction records to history rows and opens a receipt screen when a row's
 * Details button is pressed. Binding fills each row's text and visibility from its record, mapping
 * status codes to Success/Fail and payment types to labels. The click handler picks a receipt
 * fragment by payment type and fills a Bundle from the record. It then adds the fragment to either
 * the history or the account container, depending on whether an account-recharge value was given,
 * and records it in the matching AppState list. The fields transactionId, paymentType and
 * paymentLabel are shared by all rows and are overwritten on every bind and click.
 */
package sil.com.demoyoucloud.adapters;

import android.content.Context;
import android.os.Bundle;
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
import android.widget.Toast;

import sil.com.demoyoucloud.utils.state.AppState;
import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import sil.com.demoyoucloud.fragments.BarcodeReceiptFragment;
import sil.com.demoyoucloud.fragments.DmtReceiptFragment;
import sil.com.demoyoucloud.fragments.TransactionReceiptFragment2;
import sil.com.demoyoucloud.fragments.MicroAtmReceiptFragment;
import sil.com.demoyoucloud.fragments.ReceiptFragment;
import sil.com.demoyoucloud.fragments.TransactionDetailsFragment;
import sil.com.demoyoucloud.model.TransactionRecord;
import com.solrinor.utils.SignatureStore;
import sil.com.demoyoucloud.utils.session.SessionPrefs;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    Context context;
    android.support.v4.app.FragmentManager fragmentManager;
    RelativeLayout rootLayout;
    /**
     * When filterType is "All", the card-brand image is hidden for rows that are not card sales.
     * It is also passed to receipts as "from" and "trans_type". A non-empty accountRecharge sends
     * receipts to the account container instead of the history one.
     */
    String filterType = "",accountRecharge = "";
    /**
     * The constructor replaces this with the caller's list. It is a reference, so changes the
     * caller makes show up after refreshData.
     */
    ArrayList<TransactionRecord> transactions = new ArrayList<TransactionRecord>();
    /**
     * Holds only the most recently bound row's id. The click handler reads the id from the row's
     * text view, not from this field.
     */
    String transactionId = "";
    String paymentType="", paymentLabel="";

    /**
     * Only stores its arguments. The list is assigned by reference, not copied.
     */
    public HistoryAdapter(Context context, android.support.v4.app.FragmentManager fragmentManager, RelativeLayout relRoot, String filterType, ArrayList<TransactionRecord> transactions, String acc_recharge) {
        this.fragmentManager = fragmentManager;
        rootLayout = relRoot;
        this.filterType = filterType;
        this.transactions = transactions;
        this.accountRecharge= acc_recharge;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Redraws every row without diffing, so call it after any change to the shared list.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Reads every value from transactions.get(position), so position must be a valid index into
     * the current list.
     */
    public void bindItem(final ViewHolder holder, final int position) {


        // The match ignores case, so "cardsale" also shows the card-number row.
        if(transactions.get(position).getPaymentType().equalsIgnoreCase("CARDSALE")){
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardNoText.setText(transactions.get(position).getCardno());
        }
        else{
            holder.cardLayout.setVisibility(View.GONE);
        }

        transactionId = transactions.get(position).getTransactionId();

        // Maps card-type code "01" to RuPay, "02" to Visa, "03" to Mastercard and "04" to Maestro.
        // Any other code, or null, hides the image.
        if(transactions.get(position).getCard_type() != null){
            if(transactions.get(position).getCard_type().equals("01")){
                holder.cardTypeImage.setVisibility(View.VISIBLE);
                holder.cardTypeImage.setImageResource(R.drawable.rupay);
            }
            else if(transactions.get(position).getCard_type().equals("02")){
                holder.cardTypeImage.setVisibility(View.VISIBLE);
                holder.cardTypeImage.setImageResource(R.drawable.visa);
            }
            else if(transactions.get(position).getCard_type().equals("03")){
                holder.cardTypeImage.setVisibility(View.VISIBLE);
                holder.cardTypeImage.setImageResource(R.drawable.mastercard);
            }
            else if(transactions.get(position).getCard_type().equals("04")){
                holder.cardTypeImage.setVisibility(View.VISIBLE);
                holder.cardTypeImage.setImageResource(R.drawable.maestro);
            }
            else
                holder.cardTypeImage.setVisibility(View.GONE);
        }
      else
            holder.cardTypeImage.setVisibility(View.GONE);

    	 String dateTime = transactions.get(position).getDateTime();
         if(dateTime != null && !dateTime.equals("")) {
             Log.d("date and time",dateTime);
             // Splits on single spaces and uses the first and third tokens, skipping the middle
             // one. For example, "A B C" shows "A |" and " C". The value must have at least three
             // tokens.
             String[] arr = dateTime.split(" ");
             holder.dateText.setText(arr[0].trim() + " |");
             holder.timeText.setText(" " + arr[2].trim());
         } else{
           holder.dateText.setText( "");
           holder.timeText.setText("");
         }


        holder.amountText.setText("INR " + transactions.get(position).getTotal());
        holder.rrnText.setText(transactionId);
        // A remark that is null or the literal text "null" hides the remark view.
        if(transactions.get(position).getRemark() != null && !transactions.get(position).getRemark().equals("null")) {
           holder.remarkText.setVisibility(View.VISIBLE);
           holder.remarkText.setText(transactions.get(position).getRemark());
        }
        else
           holder.remarkText.setVisibility(View.GONE);
        // Every row shows the same merchant reference: the "username" value from the session.
        holder.merchantRefText.setText(SessionPrefs.getString(context.getApplicationContext(), "username"));
        // Only the status codes "00", "000" and "0" count as Success. Anything else shows Fail.
        if(transactions.get(position).getStatus().equals("00") || transactions.get(position).getStatus().equals("000") || transactions.get(position).getStatus().equals("0"))
            holder.statusText.setText("Success");
        else
            holder.statusText.setText("Fail");

        // Types not listed below are shown with their raw text as the label. MS, CW and BE all
        // share the "Micro ATM" label.
        paymentType = transactions.get(position).getPaymentType();

        if(paymentType.equalsIgnoreCase("SALE")) {
            paymentLabel = "Sale By Cash";
        } else if(paymentType.equalsIgnoreCase("CASHONPOS")) {
            paymentLabel = "Cash On POS";
        } else if(paymentType.equalsIgnoreCase("CASHBACK")) {
            paymentLabel = "Purchase With Cashback";
        } else if(paymentType.equalsIgnoreCase("CARDSALE")) {
            paymentLabel = "Sale";
        }else if(paymentType.equalsIgnoreCase("UPI")) {
            paymentLabel = "UPI";
        } else if(paymentType.equalsIgnoreCase("VOID")) {
            paymentLabel = "Void";
        } else if(paymentType.equalsIgnoreCase("REV")) {
            paymentLabel = "REV";
        } else if(paymentType.equalsIgnoreCase("MS") || paymentType.equalsIgnoreCase("CW") || paymentType.equalsIgnoreCase("BE")) {
            paymentLabel = "Micro ATM";
        } else {
            paymentLabel = paymentType;
        }

        // Must run after the card-type block, because it overrides the image visibility that block
        // set. Under the "All" filter the image stays visible only for CARDSALE rows that have a
        // card type.
        if(filterType.equalsIgnoreCase("All") && (!paymentType.equalsIgnoreCase("CARDSALE") || transactions.get(position).getCard_type() == null))
            holder.cardTypeImage.setVisibility(View.GONE);
        holder.paymentRefText.setText(paymentLabel);

        // Captures position and holder as finals. It re-reads the payment type at click time
        // because the shared paymentType field will have been overwritten by later binds.
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentType = transactions.get(position).getPaymentType();
                // Hides and disables the list's root layout so the added receipt fragment shows in
                // its place.
                rootLayout.setVisibility(View.GONE);
                rootLayout.setEnabled(false);
                // Clears the stored signature before any receipt fragment is created.
                SignatureStore.setSignature(null);
                // This check ignores case, while the UPI check below is case-sensitive. So "upi"
                // falls through to the generic branch and gets the "Old Receipt Found" fallback.
                if(paymentType.equalsIgnoreCase("DMT")){
                    DmtReceiptFragment fragDmtReceipt = new DmtReceiptFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("from", "TX");
                    // Prefixing with "" turns a null value into the text "null" instead of storing
                    // a null.
                    mBundle.putString("respcode", "" + transactions.get(position).getRespCode());
                    mBundle.putString("msg", ""+ transactions.get(position).getMsg());
                    mBundle.putString("date",""+ transactions.get(position).getDateTime());
                    mBundle.putString("batch", "" + transactions.get(position).getBatchNo());
                    mBundle.putString("invoice", "" + transactions.get(position).getInvoice_no());
                    mBundle.putString("authid", "" + transactions.get(position).getAuthid());
                    mBundle.putString("rrn", "" + holder.rrnText.getText().toString());
                    mBundle.putString("amount", "" + transactions.get(position).getTotal());
                    // A DMT receipt always shows zero charges and GST, and its total equals the
                    // amount.
                    mBundle.putString("charges", "0");
                    mBundle.putString("gst", "0");
                    mBundle.putString("total", "" + transactions.get(position).getTotal());
                    String aid = transactions.get(position).getAid();
                    String benAccount = "" ;
                    String benIfsc ="";

                    String cardno =transactions.get(position).getCardno();

                    // The aid value is read as "##"-separated parts: index 2 is the beneficiary
                    // account and index 3 the IFSC. For example, "a##b##c##d" gives account "c"
                    // and IFSC "d". It must have at least four parts if it contains "##".
                    if(aid.contains("##")){
                         benAccount = aid.split("##")[2];
                         benIfsc = aid.split("##")[3];
                    }

                    // The record's card-number field is passed as the "mono" argument.
                    mBundle.putString("mono",""+ cardno);
                    mBundle.putString("benacctno",""+ benAccount);
                    mBundle.putString("benifsc", ""+benIfsc);
                    mBundle.putString("note", ""+ transactions.get(position).getRemark());
                    fragDmtReceipt.setArguments(mBundle);

                    // Fragments are added, not replaced, so each click stacks another receipt in
                    // the container. The AppState list keeps track of them.
                    AppState.historyTabFragments.add(fragDmtReceipt);
                    fragmentManager.beginTransaction().add(R.id.fragment_history, fragDmtReceipt).commit();
                }
             else if(transactions.get(position).getPaymentType().equals("UPI")) {

                    ReceiptFragment fragReceipt	= new ReceiptFragment();

                    // Create a bundle and set data
                    Bundle mBundle = new Bundle();
                    mBundle.putString("op", "history");

                    mBundle.putString("amt", transactions.get(position).getTotal());
                    mBundle.putString("rrn", holder.rrnText.getText().toString());
                    mBundle.putString("remark", transactions.get(position).getRemark());
                    mBundle.putString("date", transactions.get(position).getDateTime());
                    // For UPI, "flag" carries the response code, not the status code.
                    mBundle.putString("flag", transactions.get(position).getRespCode().toString());
                    mBundle.putString("invoice_no", transactions.get(position).getInvoice_no());
                    mBundle.putString("batch_no", transactions.get(position).getBatchNo());
                    mBundle.putString("cust_vpa", transactions.get(position).getCustVPA());
                    mBundle.putString("pos_location", transactions.get(position).getPosLocation());
                    mBundle.putString("msg_desr", transactions.get(position).getMsg());
                    // "loc_flag" is set to "no" only when the location is the literal text "null";
                    // otherwise the key is left out.
                    if(transactions.get(position).getPosLocation().equals("null"))
                        mBundle.putString("loc_flag", "no");

                    fragReceipt.setArguments(mBundle);

                    AppState.historyTabFragments.add(fragReceipt);
                    fragmentManager.beginTransaction().add(R.id.fragment_history, fragReceipt).commit();

                }else if(!(transactions.get(position).getPaymentType().equals("UPI"))) {

                    android.support.v4.app.Fragment receiptFragment = null;
                    Bundle mBundle = new Bundle();

                    // Picks the fragment and its "op" per type. Types not listed get
                    // TransactionReceiptFragment2 with a toast.
                    if(paymentType.equalsIgnoreCase("MS") || paymentType.equalsIgnoreCase("CW") || paymentType.equalsIgnoreCase("BE")) {
                        receiptFragment = new MicroAtmReceiptFragment();
                        if(paymentType.equalsIgnoreCase("BE")) {
                            mBundle.putString("op", "microBalEnq");
                            mBundle.putString("from", "Balance Enquiry");
                        }
                        else if(paymentType.equalsIgnoreCase("CW")) {
                            mBundle.putString("op", "microCashWithdraw");
                            mBundle.putString("from", "Micro ATM");
                        }
                        else if(paymentType.equalsIgnoreCase("MS")) {
                            mBundle.putString("op", "microMiniStmt");
                            mBundle.putString("from", "Mini Statement");
                        }
                        // Only micro-ATM receipts get the "ishistory" marker.
                        mBundle.putString("ishistory", "yes");
                    }
                    else if(paymentType.equalsIgnoreCase("CARDSALE")) {
                        receiptFragment = new TransactionDetailsFragment();
                        mBundle.putString("op", "doCardPayment");
                    }
                    else if(paymentType.equalsIgnoreCase("VOID")) {
                        receiptFragment = new TransactionDetailsFragment();
                        mBundle.putString("op", "void");
                    }
                    else if(paymentType.equalsIgnoreCase("SALE")) {
                        receiptFragment = new BarcodeReceiptFragment();
                        mBundle.putString("op", "SC");
                    }
                    else {
                        Toast.makeText(context, "Old Receipt Found", Toast.LENGTH_LONG).show();
                        receiptFragment = new TransactionReceiptFragment2();
                        mBundle.putString("from", filterType);
                        mBundle.putString("op", "history");
                    }

                    // These fields go to every fragment in this branch, whichever type was picked
                    // above.
                    mBundle.putString("amt", "" + transactions.get(position).getTotal());
                    mBundle.putString("rrn", holder.rrnText.getText().toString());
                    mBundle.putString("remark", transactions.get(position).getRemark());
                    mBundle.putString("date", transactions.get(position).getDateTime());
                    // This value is replaced by the later "flag" put, so the fragment ends up with
                    // the response code, not the status.
                    mBundle.putString("flag", transactions.get(position).getStatus().toString());
                    mBundle.putString("type", transactions.get(position).getPaymentType());
                    mBundle.putString("card_no", transactions.get(position).getCardno());
                    mBundle.putString("invoice_no", transactions.get(position).getInvoice_no());
                    mBundle.putString("auth_id", transactions.get(position).getAuthid());
                    mBundle.putString("card_type", transactions.get(position).getCard_type());
                    mBundle.putString("tsi", transactions.get(position).getTsi());
                    mBundle.putString("tvr", transactions.get(position).getTvr());
                    mBundle.putString("aid", transactions.get(position).getAppId());
                    mBundle.putString("respcode", transactions.get(position).getRespCode());
                    mBundle.putString("app_name", transactions.get(position).getAppLabel());
                    mBundle.putString("batch_no", transactions.get(position).getBatchNo());
                    mBundle.putString("pos_location", transactions.get(position).getPosLocation());
                    // "trans_type" carries the list's filter, not the row's payment type; that
                    // goes in "type".
                    mBundle.putString("trans_type", filterType);

                    mBundle.putString("operator_name", transactions.get(position).getOperatorName());
                    // The record's print message is passed under the "mobileno" key.
                    mBundle.putString("mobileno", transactions.get(position).getPrintmsg());
                    mBundle.putString("flag", transactions.get(position).getRespCode());
                    Log.d("pos Location", ""+transactions.get(position).getPosLocation());
                    // Cash-type payments (SALE, CASHONPOS, CASHBACK) and a literal "null" location
                    // get "no"; every other case gets "yes".
                    if(transactions.get(position).getPosLocation().equals("null") || paymentType.equalsIgnoreCase("SALE") || paymentType.equalsIgnoreCase("CASHONPOS") || paymentType.equalsIgnoreCase("CASHBACK"))
                        mBundle.putString("loc_flag", "no");
                    else
                    	mBundle.putString("loc_flag", "yes");
                    // In account-recharge mode, the "op" chosen per type above is overwritten with
                    // "history_recharge". The message comes from the response code: "0" gives
                    // success, "101" gives a timeout, and anything else is declined.
                    if(!accountRecharge.equals("")){
                        AppState.accountTabFragments.add(receiptFragment);
                        mBundle.putString("op", "history_recharge");
                        if(transactions.get(position).getRespCode().equalsIgnoreCase("0"))
                            mBundle.putString("msg_desr", "Transaction Successful");
                        else if(transactions.get(position).getRespCode().equalsIgnoreCase("101"))
                            mBundle.putString("msg_desr", "Connection timeout");
                        else
                            mBundle.putString("msg_desr", "Transaction Declined");
                        // Arguments are attached only after every key is set and before the
                        // commit, so the fragment sees the full Bundle when it starts.
                        receiptFragment.setArguments(mBundle);
                        fragmentManager.beginTransaction().add(R.id.fragment_account, receiptFragment).commit();
                    }
                    else {
                        AppState.historyTabFragments.add(receiptFragment);
                        // In the history container, the message text is the record's own message,
                        // written as "null" when it is missing.
                        mBundle.putString("msg_desr", ""+transactions.get(position).getMsg());
                        receiptFragment.setArguments(mBundle);
                        fragmentManager.beginTransaction().add(R.id.fragment_history, receiptFragment).commit();
                    }
                }
            }
        });

        // The void and refund buttons get listeners with empty bodies, so pressing them has no
        // effect.
        holder.voidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.refundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history_list_item, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView amountText,dateText,rrnText,statusText,timeText,merchantRefText,paymentRefText,cardNoText,remarkText;
        Button detailsButton,voidButton,refundButton;
        LinearLayout cardLayout;
        ImageView cardTypeImage;

        /**
         * Looks up each child view once when the holder is created, so rebinding a recycled row
         * does not repeat the lookups.
         */
        public ViewHolder(View rootView) {
            super(rootView);
            amountText= (TextView) rootView.findViewById(R.id.txtamt);
            dateText= (TextView) rootView.findViewById(R.id.txtdate);
            rrnText= (TextView) rootView.findViewById(R.id.txtrrn);
            statusText= (TextView) rootView.findViewById(R.id.txtstatus);
            timeText= (TextView) rootView.findViewById(R.id.txt_time);
            detailsButton= (Button) rootView.findViewById(R.id.btnDetails);
            voidButton= (Button) rootView.findViewById(R.id.btnVoid);
            refundButton = (Button) rootView.findViewById(R.id.btnRefund);
            merchantRefText = (TextView) rootView.findViewById(R.id.txtMerchantRef);
            paymentRefText = (TextView) rootView.findViewById(R.id.txtpaytRef);
            cardNoText = (TextView) rootView.findViewById(R.id.txt_card_no);
            cardLayout = (LinearLayout) rootView.findViewById(R.id.card_layout);
            remarkText = (TextView) rootView.findViewById(R.id.txtRemark);
            cardTypeImage = (ImageView) rootView.findViewById(R.id.card_type_img);
        }
    }
}
