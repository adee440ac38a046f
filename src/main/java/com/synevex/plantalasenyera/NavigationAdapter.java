package com.synevex.plantalasenyera;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the map's drawer: the help list's items in the drawer's row layout. The row has no
 * click listener of its own, so the list's item clicks reach MapaBanderes.onItemClick.
 */
public class NavigationAdapter extends AdaptadorAjuda
{
	    public NavigationAdapter(Activity activity, ArrayList<Item_objct> listarry)
	    {
	      super(activity, listarry);
	    }

	    @Override
        public View getView(int position, View convertView, ViewGroup parent)
	    {
	      Item_objct itm = arrayitms.get(position);
	      View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_list_view_menu_lateral, null);
	      ((TextView) vi.findViewById(R.id.title_item)).setText(itm.getTitulo());
	      ((ImageView) vi.findViewById(R.id.icon)).setImageResource(itm.getIcono());
	      ((TextView) vi.findViewById(R.id.text_item)).setText(itm.getText());
	      return vi;
	    }
}
