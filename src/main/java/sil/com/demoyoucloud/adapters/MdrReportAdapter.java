/*
 * Shows one row per MdrTransactionModel in a RecyclerView, listing the transaction count, the
 * total, MDR and payout amounts, and the transaction and settlement dates of each entry.
 * onCreateViewHolder hands off to inflateViewHolder, which builds an MdrViewHolder from
 * row_mdr_report. onBindViewHolder casts the holder back to MdrViewHolder and hands off to
 * bindRow. The list passed to the constructor is held as given, so getItemCount reads that list's
 * current size.
 */
package sil.com.demoyoucloud.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import sil.com.demoyoucloud.model.MdrTransactionModel;

public class MdrReportAdapter extends RecyclerView.Adapter {
    Context context;
    FragmentManager fragmentManager;
    ArrayList<MdrTransactionModel> items = new ArrayList<>();

    public MdrReportAdapter(Context context, FragmentManager fragmentManager, ArrayList<MdrTransactionModel> items) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindRow((MdrViewHolder) holder, position);
    }

    public void bindRow(MdrViewHolder holder, final int position) {
        // New formatters are made on each bind; the day-month-year pattern prints the fifth day of
        // the third month as 05.03 followed by the four-digit year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        // At most two fraction digits, with no trailing zeros and no grouping: 1250.456 prints as
        // 1250.46, 1250.5 as 1250.5 and 100.0 as 100.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        // Values not formatted before a failure stay empty
        String totalAmt = "", mdrAmt = "", payoutAmt = "", txDate = "", setDate = "";

        // The fields are formatted in this order, so one failure blanks that field and every later
        // one; a bad MDR amount, for example, also blanks the payout and both dates while the
        // total still shows.
        try {
            totalAmt = decimalFormat.format(items.get(position).getTotalTxAmt());
            mdrAmt = decimalFormat.format(items.get(position).getMdrAmt());
            payoutAmt = decimalFormat.format(items.get(position).getPayoutAmt());
            txDate = dateFormat.format(items.get(position).getTxDate());
            setDate = dateFormat.format(items.get(position).getSetDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.txDateView.setText("Transaction Date" + "\n" + txDate);
        holder.setDateView.setText("Settlement Date" + "\n" + setDate);
        // The count is read outside the try and turned into text by appending an empty string, so
        // setText takes it as characters rather than as a resource id.
        holder.noOfTxView.setText(items.get(position).getNoOfTx() + "");
        holder.totalAmountView.setText("INR " + totalAmt);
        holder.mdrAmountView.setText("INR " + mdrAmt);
        holder.payoutAmountView.setText("INR " + payoutAmt);
    }


    public MdrViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mdr_report, parent, false);
        return new MdrViewHolder(v);
    }

    public class MdrViewHolder extends RecyclerView.ViewHolder {
        TextView noOfTxView, totalAmountView, txDateView, setDateView, mdrAmountView, payoutAmountView;

        public MdrViewHolder(View itemView) {
            super(itemView);
            noOfTxView = (TextView) itemView.findViewById(R.id.txtNoOfTx);
            totalAmountView = (TextView) itemView.findViewById(R.id.txtTotTxAmt);
            txDateView = (TextView) itemView.findViewById(R.id.txtTxDate);
            setDateView = (TextView) itemView.findViewById(R.id.txtSetDate);
            mdrAmountView = (TextView) itemView.findViewById(R.id.txtMdrAmt);
            payoutAmountView = (TextView) itemView.findViewById(R.id.txtPayoutAmt);
        }
    }
}
