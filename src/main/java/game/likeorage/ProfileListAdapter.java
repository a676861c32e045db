/*
 * Adapter that shows each profile name in a list row, using one custom font loaded when the
 * adapter is built. getView reuses a recycled row when the list supplies one and inflates the row
 * layout otherwise. It then writes the name at that position into the row's listname text view.
 * Null names and rows without that view are returned unchanged.
 */
package game.likeorage;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ProfileListAdapter extends ArrayAdapter<String> 
{
	private ArrayList<String > items;
	private Context context;
	private Typeface font;
	
	public ProfileListAdapter(Context context, ArrayList<String> newItems) 
	{
		super(context, R.layout.listrow, newItems);
		// The caller's list is kept, not copied, so callers change it in place and call
		// notifyDataSetChanged.
		this.items = newItems;
		this.context = context;
		// Loading the font once here avoids reading the asset again for every row.
		this.font = Typeface.createFromAsset(context.getAssets(),"fonts/justov.ttf");
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		if (v == null) 
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; the list view attaches the returned row itself.
			v = inflater.inflate(R.layout.listrow, null);
		}
		
		String item = items.get(position);
		
		if (item != null) 
		{
			
			TextView textView = (TextView) v.findViewById(R.id.listname);
			if (textView != null) 
            {
            	textView.setTypeface(font);
            	textView.setText(item);
            }
		}
		
		return v;
	}
}
