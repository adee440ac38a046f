/*
 * Lists a user's leagues from a cursor, copying columns 0, 1 and 2 into the code, name and users
 * text views of each row, with no colouring. Any exception while building a row shows a toast and
 * yields an empty View instead.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class AdaptadorLliguesUsuari extends SimpleCursorAdapter
{

	Activity context;
	Cursor cursor;
	String[] from;
	int[] to;

	AdaptadorLliguesUsuari(Activity context, Cursor cursor, String[] from, int[] to) 
	{
	    // The superclass gets activity_list_view, while getView inflates
	    // activity_list_view_lligues_usuari and reads the cursor by index.
	    super(context, R.layout.activity_list_view, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
	    
	    this.context = context;
	    this.cursor = cursor;
	    this.from = from;
	    this.to = to;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    LayoutInflater inflater = context.getLayoutInflater();
	    View item;
	    
	    try
	    {
		    item = inflater.inflate(R.layout.activity_list_view_lligues_usuari, null);
		    
		    TextView tvCodi = (TextView) item.findViewById(R.id.tvCodi);
		    TextView tvNom = (TextView) item.findViewById(R.id.tvNom);    
		    TextView tvUsuaris = (TextView) item.findViewById(R.id.tvUsuaris);  

		    // Positions the shared cursor on this row; the three reads below depend on it.
		    cursor.moveToPosition(position);

		    tvCodi.setText(cursor.getString(0));
		    tvNom.setText(cursor.getString(1));
		    tvUsuaris.setText(cursor.getString(2));	    
	    }
	    catch(Exception e)
	    {
	    	Toast.makeText(context, "Error al mostrar l'adaptador de les Lligues de l'Usuari. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
	    	// An empty View stands in for the failed row so the list keeps drawing.
	    	item = new View(context);
	    }
	    return(item);
	}
}
