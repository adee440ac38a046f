package com.synevex.plantalasenyera;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the map's drawer. The row has no click listener of its own, so the list's
 * item clicks reach MapaBanderes.onItemClick.
 */
public class NavigationAdapter extends BaseAdapter
{
	    private Activity activity;
	    ArrayList<Item_objct> arrayitms;

	    public NavigationAdapter(Activity activity, ArrayList<Item_objct> listarry)
	    {
	      this.activity = activity;
	      this.arrayitms = listarry;
	    }

	    @Override
	    public Object getItem(int position)
	    {
	    	return arrayitms.get(position);
	    }

	    @Override
	    public int getCount()
	    {
	    	return arrayitms.size();
	    }

	    @Override
	    public long getItemId(int position)
	    {
	      return position;
	    }

	    @Override
        public View getView(int position, View convertView, ViewGroup parent)
	    {
	      LayoutInflater inflator = activity.getLayoutInflater();
	      Item_objct itm = arrayitms.get(position);
	      View vi = inflator.inflate(R.layout.activity_list_view_menu_lateral, null);
	      ((TextView) vi.findViewById(R.id.title_item)).setText(itm.getTitulo());
	      ((ImageView) vi.findViewById(R.id.icon)).setImageResource(itm.getIcono());
	      ((TextView) vi.findViewById(R.id.text_item)).setText(itm.getText());
	      return vi;
	    }
}
