/*
 * Adapts parallel arrays to a list: each row shows a date from dateArray with two amounts, sumR
 * and total_recieve, read at the same index. The row count comes from dateArray alone, so the
 * other two arrays must be at least as long. Amounts are formatted with two decimals.
 */
package oza.oned;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ReportMoney_HistoryAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	private Double[] sumR;
	private Double[] total_recieve;
	private String[] dateArray;
	private int rowLayout;

	public ReportMoney_HistoryAdapter(Activity activity,String[] dateArray,Double[] sumR,Double[] total_recieve, int rowlayout) {
		this.activity = activity;
		this.dateArray = dateArray;
		this.sumR = sumR;
		this.total_recieve = total_recieve;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowLayout = rowlayout;
	}

	@Override
	public int getCount() {
		return dateArray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, as the item, and the same value serves
		// as the row id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;   
		// A passed-in row view is reused, and the layout is inflated only for a new row.
		if (convertView == null) {
			vi = inflater.inflate(rowLayout, null);
		}
		TextView textDate = (TextView) vi.findViewById(R.id.textDate);
		TextView textSumR = (TextView)vi.findViewById(R.id.textSumR);
		TextView text_total_recieve = (TextView)vi.findViewById(R.id.text_total_recieve);
		
		// The loop writes only when i equals position, which fills the row from index position.
		for(int i=0;i<dateArray.length;i++){
			if(position==i){
				textDate.setText(dateArray[i]);
				DecimalFormat df = new DecimalFormat("0.00");
				textSumR.setText(String.valueOf(df.format(sumR[i])));
				// Both amounts get two decimals, so 1500.0 is shown as "1500.00".
				text_total_recieve.setText(String.valueOf(df.format(total_recieve[i])));
				
			}
		}
		return vi;

	}

}
