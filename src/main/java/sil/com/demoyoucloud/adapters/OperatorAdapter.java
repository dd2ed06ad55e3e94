/*
 * Feeds a list widget with one row per Biller, each showing the biller's formatted name in white
 * text. The first position is styled apart from the rest, with a light blue background and no
 * divider line, while every other row gets the primary colour and a visible divider. getCount
 * follows the size of the list given to the constructor.
 */
package sil.com.demoyoucloud.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import java.util.List;

import sil.com.demoyoucloud.model.Biller;

public class OperatorAdapter extends BaseAdapter {
    Context context;
    List<Biller> operators;
    LayoutInflater inflater;
    public OperatorAdapter(Context applicationContext,List<Biller> operators){
        context = applicationContext;
        this.operators = operators;
        inflater = LayoutInflater.from(applicationContext);
    }
    @Override
    public int getCount() {
        return operators.size();
    }
    @Override
    public Object getItem(int i) {
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on each call, so styling set for another position never carries
        // over; with a null parent, the row root's layout params are not applied.
        view = inflater.inflate(R.layout.operator_row_layout, null);

        ImageView icon = (ImageView) view.findViewById(R.id.imageView);
        TextView operator = (TextView) view.findViewById(R.id.textView);
        LinearLayout opertor_layout = view.findViewById(R.id.opertor_layout);
        View vh_line = view.findViewById(R.id.vh_line);
        operator.setText(operators.get(i).getFormattedName());
        if(i==0){
            vh_line.setVisibility(View.GONE);
            operator.setTextColor(Color.WHITE);
            opertor_layout.setBackgroundColor(context.getResources().getColor(R.color.colorLightBlue));
        }else{
            opertor_layout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            operator.setTextColor(Color.WHITE);
            vh_line.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
