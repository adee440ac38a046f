/*
 * Shows a flag's history from a cursor, one row per position, with column 0 as the action, column
 * 1 as the date and column 2 as the user. The action text sets the colour of the whole row.
 * "Plantada" is blue, "Validació" is rgb(28, 164, 5), "Desmentiment" is red, and any other text
 * keeps the layout's colours. Any exception shows a toast and yields an empty View.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class AdaptadorHistorialBandera extends SimpleCursorAdapter
{

	Activity context;
	Cursor cursor;
	String[] from;
	int[] to;
    int versioBBDD;

	AdaptadorHistorialBandera(Activity context, Cursor cursor, String[] from, int[] to, int versioBBDD) 
	{
	    super(context, R.layout.activity_list_view_historial_bandera, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
	    
	    this.context = context;
	    this.cursor = cursor;
	    this.from = from;
	    this.to = to;
	    this.versioBBDD = versioBBDD;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    LayoutInflater inflater = context.getLayoutInflater();
	    View item;
	    
	    try
	    {
		    // Inflates the same layout that was handed to the superclass, but reads the cursor by
		    // index instead of using from/to.
		    item = inflater.inflate(R.layout.activity_list_view_historial_bandera, null);
		    
		    TextView tvAccio = (TextView) item.findViewById(R.id.tvAccio);
		    TextView tvData = (TextView) item.findViewById(R.id.tvData);	 
		    TextView tvUsuari = (TextView) item.findViewById(R.id.tvUsuari);	 

		    // Moves the shared cursor to the row before any read.
		    cursor.moveToPosition(position);
		    
		    tvAccio.setText(cursor.getString(0));
		    tvData.setText(cursor.getString(1));
		    tvUsuari.setText(cursor.getString(2));
		    
		    // iAccio maps the action text to 1–3; 0 means no exact match, and the switch then
		    // leaves the colours alone. Matching is exact and accent-sensitive, e.g. "Plantada "
		    // with a trailing space stays 0.
		    int iAccio = 0;
		    
		    // A null column 0 throws NullPointerException, which the catch turns into a blank row.
		    if (cursor.getString(0).equals("Plantada")) iAccio = 1;
		    if (cursor.getString(0).equals("Validació")) iAccio = 2;
		    if (cursor.getString(0).equals("Desmentiment")) iAccio = 3;

		    switch(iAccio)
		    {
				case 1:
					tvAccio.setTextColor(Color.BLUE);
					tvData.setTextColor(Color.BLUE);
					tvUsuari.setTextColor(Color.BLUE);
					break;
				case 2:
					tvAccio.setTextColor(Color.rgb(28, 164, 5));
					tvData.setTextColor(Color.rgb(28, 164, 5));
					tvUsuari.setTextColor(Color.rgb(28, 164, 5));
					break;
				case 3:
					tvAccio.setTextColor(Color.RED);
					tvData.setTextColor(Color.RED);
					tvUsuari.setTextColor(Color.RED);
					break;					
		    }
	    }
	    catch(Exception e)
	    {
	    	Toast.makeText(context, "Error al mostrar l'adaptador del historial de la bandera. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
	    	// The row that failed shows as an empty View.
	    	item = new View(context);
	    }
	    return(item);
	}
}
