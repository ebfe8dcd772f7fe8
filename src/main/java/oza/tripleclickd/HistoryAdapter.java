/*
 * Supplies top-up history rows to an AdapterView from parallel arrays passed to the constructor,
 * all indexed by row position. getCount takes its size from orderIDArray, so every array read in
 * getView must be at least that long. getView inflates or reuses a row view, fills the date,
 * network, amount and discount texts, and picks a check or cross icon from each of two status
 * flags.
 */
package oza.tripleclickd;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Hashtable;

public class HistoryAdapter extends BaseAdapter
{
    private String[] orderIDArray;
    private String[] dateTimeArray;
    private String[] networkIDArray;
    private String[] numberArray;
    private String[] total_topupArray;
    private String[] total_discountArray;
    private int[] result_SuccessArray;
    private int[] result_cancelArray;
    private int rowLayout;
    private LayoutInflater inflater = null;
    private Activity activity;
    private Hashtable networkKey;

    /**
     * The arrays are kept as given, not copied here. rowlayout is the layout resource inflated for
     * each new row.
     */
    public HistoryAdapter(Activity a, String[] orderIDAr, String[] dateTimeAr, String[] networkIDAr, String[] numberAr, String[] total_topupAr, String[] total_discountAr, int[] result_SuccessAr, int[] result_CancelAr, Hashtable net, int rowlayout)
    {
        activity = a;
        orderIDArray = orderIDAr;
        dateTimeArray = dateTimeAr;
        networkIDArray = networkIDAr;
        numberArray = numberAr;
        total_topupArray = total_topupAr;
        total_discountArray = total_discountAr;
        result_SuccessArray = result_SuccessAr;
        result_cancelArray = result_CancelAr;
        networkKey = net;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowLayout = rowlayout;
    }

    @Override
    public int getCount()
    {
        return orderIDArray.length;
    }

    /**
     * Returns the position itself rather than row data, so callers get the row index back.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;

        // A recycled row is reused as it is and its views are overwritten below, so every field
        // set here has to be set again for each position.
        if (convertView == null) vi = inflater.inflate(rowLayout, null);

        TextView textDate = (TextView) vi.findViewById(R.id.textDate);
        TextView textNetwork = (TextView) vi.findViewById(R.id.textID);
        TextView textTotalTopup = (TextView) vi.findViewById(R.id.text_amount);
        TextView textTotalDisCount = (TextView) vi.findViewById(R.id.text_way);
        ImageView imageViewResultSuccess = (ImageView) vi.findViewById(R.id.imageViewResultSuccess);
        ImageView imageViewResultCancel = (ImageView) vi.findViewById(R.id.imageViewResultCancel);

        // The loop only acts when i == position, so it works as a direct lookup at that position.
        for (int i = 0; i < orderIDArray.length; i++)
        {
            if (position == i)
            {
                textDate.setText(dateTimeArray[i]);
                textNetwork.setText(networkIDArray[i]);
                DecimalFormat df = new DecimalFormat("#.00");
                // Throws NumberFormatException for a non-numeric total. "#.00" always prints two
                // decimals and no forced leading digit, so "12.5" shows as 12.50 and "0.5" as .50.
                textTotalTopup.setText(df.format(Double.parseDouble(total_topupArray[i])));

                textTotalDisCount.setText(total_discountArray[i]);

                // Flag 1 shows a green check and any other value shows the red cross. The cancel
                // flag below works the same way with a blue check.
                if (result_SuccessArray[i] == 1)
                {
                    imageViewResultSuccess.setImageResource(R.mipmap.right_green);
                }
                else
                {
                    imageViewResultSuccess.setImageResource(R.mipmap.wrong_red);
                }

                if (result_cancelArray[i] == 1)
                {
                    imageViewResultCancel.setImageResource(R.mipmap.right_blue);
                }
                else
                {
                    imageViewResultCancel.setImageResource(R.mipmap.wrong_red);
                }

            }
        }

        return vi;
    }
}
