/*
 * Feeds three parallel arrays to a list view: idArray sets the row count, and nameArray and
 * cashArray are read at the same index. Each row shows the id, the name and the cash amount with
 * two decimals.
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

public class RCash_Adapter extends BaseAdapter {
	private Activity activity;
	private String[] idArray;
	private Double[] cashArray;
	private int rowLayout;
	private LayoutInflater inflater = null;
	private String[] nameArray;

	public RCash_Adapter(Activity activity, String[] idArray,
			String[] nameArray,Double[] cashArray,int rowLayout) {
		this.idArray = idArray;
		this.cashArray = cashArray;
		this.rowLayout = rowLayout;
		this.nameArray = nameArray;
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return idArray.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, and every row reports id 0, so callers can only work by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView; 
		// A recycled row view is reused as is, and a new one is inflated only when none is given.
		if (convertView == null) {
			vi = inflater.inflate(rowLayout, null);
		}
		TextView textID = (TextView) vi.findViewById(R.id.textID);
		TextView textName = (TextView)vi.findViewById(R.id.textName);
		TextView textCash = (TextView)vi.findViewById(R.id.text_Cash);
		// Only the iteration where i equals position sets text, so the row shows the entries at
		// that position.
		for(int i=0;i<idArray.length;i++){
			if(position==i){
				textID.setText(idArray[i]);
				textName.setText(nameArray[i]);
				// For example, a cash value of 250.0 is shown as "250.00".
				DecimalFormat df = new DecimalFormat("0.00");
				textCash.setText(String.valueOf(df.format(cashArray[i])));
			}
		}
		return vi;
	}

}
