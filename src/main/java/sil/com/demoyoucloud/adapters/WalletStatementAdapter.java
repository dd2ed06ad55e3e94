/*
 * Fills a list with one row per TransactionRecord using the view-holder pattern. A new row
 * inflates row_wallet_stmt once and stores its six TextViews in the view's tag, and a recycled row
 * gets them back from the tag, so only text and colour change per position. The list goes to the
 * ArrayAdapter superclass, which supplies getItem and the count.
 */
package sil.com.demoyoucloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import java.util.ArrayList;

import sil.com.demoyoucloud.model.TransactionRecord;

public class WalletStatementAdapter extends ArrayAdapter<TransactionRecord> {
    private ArrayList<TransactionRecord> items;
    Context context;

    private static class StatementViewHolder {
        TextView narrationView, typeView, dateView, balanceView, drCrView, statusView;
    }

    public WalletStatementAdapter(ArrayList<TransactionRecord> stmtItems, Context context) {
        super(context, R.layout.row_wallet_stmt, stmtItems);
        this.items = stmtItems;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransactionRecord stmtItem = getItem(position);
        StatementViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new StatementViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_wallet_stmt, parent, false);
            viewHolder.narrationView = (TextView) convertView.findViewById(R.id.txtNarration);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.txtType);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.txtDate);
            viewHolder.balanceView = (TextView) convertView.findViewById(R.id.txtBal);
            viewHolder.drCrView = (TextView) convertView.findViewById(R.id.txtdrcr);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.txtstatus);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StatementViewHolder) convertView.getTag();
        }
        // Prefixing an empty string turns numbers into text and shows a missing value as null; the
        // type and date are set as returned.
        viewHolder.narrationView.setText("" + stmtItem.getCustVPA());
        viewHolder.typeView.setText(stmtItem.getPaymentType());
        viewHolder.dateView.setText(stmtItem.getDateTime());
        viewHolder.balanceView.setText("" + stmtItem.getTotal());
        viewHolder.drCrView.setText("" + stmtItem.getStatus());
        // The colour is set in both branches, so a recycled row never keeps the previous record's
        // colour; SUCCESS in any case gives green, anything else gives red, and a null response
        // code throws here.
        if (stmtItem.getRespCode().equalsIgnoreCase("SUCCESS")) {
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.red));
        }
        viewHolder.statusView.setText("" + stmtItem.getRespCode());
        return convertView;
    }
}
