/*
 * Supplies one RecyclerView row per TransactionRecord. onCreateViewHolder builds each row through
 * inflateViewHolder, and onBindViewHolder casts the holder and fills its three text views in
 * bindTransaction.
 */
package sil.com.demoyoucloud.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import sil.com.demoyoucloud.model.TransactionRecord;

/**
 * Shows the date, transaction id and print message for each account record; these rows carry no
 * buttons.
 */
public class AccountHistoryAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so a null list would fail
     * in getItemCount.
     */
    ArrayList<TransactionRecord> transactions = new ArrayList<TransactionRecord>();

    /**
     * The list is stored by reference, not copied.
     */
    public AccountHistoryAdapter(Context context, ArrayList<TransactionRecord> transactionList) {
        this.context = context;
        this.transactions = transactionList;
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
        // The cast holds because inflateViewHolder always builds an AccountViewHolder, whatever
        // the view type.
        bindTransaction((AccountViewHolder) holder, position);
    }

    public AccountViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false sizes the row from the parent's layout params but
        // leaves adding the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_account_item, parent, false);

        return new AccountViewHolder(view);
    }

    public void bindTransaction(AccountViewHolder holder, int position) {
        // Joining with "" shows a null field as the text "null" instead of failing.
        holder.dateText.setText("" + transactions.get(position).getDateTime());
        // The transaction id goes into the view named rrnText.
        holder.rrnText.setText("" + transactions.get(position).getTransactionId());
        holder.messageText.setText("" + transactions.get(position).getPrintmsg());

    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView rrnText;
        TextView dateText, messageText;

        public AccountViewHolder(View view) {
            super(view);
            // All three ids must exist in row_account_item, or binding fails on a null view.
            rrnText = (TextView) view.findViewById(R.id.txtrrn);
            dateText = (TextView) view.findViewById(R.id.txtDate);
            messageText = (TextView) view.findViewById(R.id.txtmsg);
        }
    }
}
