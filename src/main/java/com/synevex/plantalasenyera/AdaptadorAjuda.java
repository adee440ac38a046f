/*
 * Builds the rows of a help list from an in-memory list of Item_objct, filling each row's title,
 * icon and text from the item at that position. The item titled "Com Plantar" is drawn in blue,
 * and tapping its row starts the Ajuda_plantar activity. Taps on any other row do nothing. Each
 * row carries its item's title as its tag, so the click listener decides from the tapped view
 * alone.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorAjuda extends BaseAdapter
{
	    private Activity activity;
	    /**
	     * The caller's list is kept by reference, not copied, so the count and the positions
	     * follow any later change the caller makes to it. A position outside 0..size-1 throws
	     * IndexOutOfBoundsException.
	     */
	    ArrayList<Item_objct> arrayitms;
	    
	    /**
	     * Created fresh on each getView call and never stored; it only groups the three views
	     * while they are filled.
	     */
	    public static class Fila
	    {
	      TextView titulo_itm;
	      ImageView icono;
	      TextView text_itm;
	    }

	    public AdaptadorAjuda(Activity activity, ArrayList<Item_objct> listarry)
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
	      // The row id is just the position, so ids shift whenever the list changes.
	      return position;
	    }

	    @Override
        public View getView(final int position, View convertView, ViewGroup parent)
	    {
	      LayoutInflater inflator = activity.getLayoutInflater();
	      Fila view = new Fila();
	      final Item_objct itm = arrayitms.get(position);
	      // Inflates a new row on every call, with no parent attached.
	      final View vi = inflator.inflate(R.layout.activity_list_view_ajuda, null);
	      view.titulo_itm = (TextView) vi.findViewById(R.id.title_item);
	      view.titulo_itm.setText(itm.getTitulo());
	      view.icono = (ImageView) vi.findViewById(R.id.icon);
	      view.icono.setImageResource(itm.getIcono());  
	      view.text_itm = (TextView) vi.findViewById(R.id.text_item);
	      view.text_itm.setText(itm.getText()); 
	      // An empty text shrinks its view to size 2, so the row effectively shows only the title.
	      // A null text throws here.
	      if (itm.getText().equals("")) view.text_itm.setTextSize(2);
	      if (itm.getTitulo().equals("Com Plantar"))
	      {
	    	view.titulo_itm.setTextColor(Color.BLUE); 
	    	view.text_itm.setTextColor(Color.BLUE);
	      }
	      vi.setTag(itm.getTitulo());
	      vi.setOnClickListener
	      (
	        new View.OnClickListener() 
		    {
		      @Override
		      public void onClick(View v) 
	          {
		        // Reads the tag set above rather than the captured item; equals is exact and
		        // case-sensitive.
		        if (v.getTag().equals("Com Plantar"))
			    {		    
		            Intent i = new Intent(activity, Ajuda_plantar.class);
		            activity.startActivity(i);		        	
			    }
	          }
		    }
	      );
	      return vi;
	    }
}
