/*
 * Renders one user's history from a cursor. Columns 0, 1 and 3 go into three text views and column
 * 4 is the action. The integer in column 2 picks one of three drawables as the button's
 * background. The action text colours all four text views: "Plantada" blue, "Validació" rgb(28,
 * 164, 5), "Desmentiment" red, anything else the layout default. Any exception while building a
 * row shows a toast and returns an empty View for it.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AdaptadorHistorialUsuari extends SimpleCursorAdapter
{

	Activity context;
	Cursor cursor;
	String[] from;
	int[] to;
    int versioBBDD;
    String sUsuari;

	AdaptadorHistorialUsuari(Activity context, Cursor cursor, String[] from, int[] to, int versioBBDD, String Usuari) 
	{
	    super(context, R.layout.activity_list_view_historial_usuari, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
	    
	    this.context = context;
	    this.cursor = cursor;
	    this.from = from;
	    this.to = to;
	    this.versioBBDD = versioBBDD;
	    // Stored as given; unlike the other list adapters it is not trimmed.
	    this.sUsuari = Usuari;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    LayoutInflater inflater = context.getLayoutInflater();
	    View item;
	    
	    try
	    {
		    // A new row is inflated per call, from the same layout given to the superclass.
		    item = inflater.inflate(R.layout.activity_list_view_historial_usuari, null);
		    
		    TextView tvElement = (TextView) item.findViewById(R.id.tvElement);   
		    TextView tvElement2 = (TextView) item.findViewById(R.id.tvElement2);
		    TextView tvElement3 = (TextView) item.findViewById(R.id.tvElement3); 
		    TextView tvAccio = (TextView) item.findViewById(R.id.tvAccio);
		    Button bTipus = (Button) item.findViewById(R.id.bTipus);

		    // Moves the shared cursor to this row first, so every indexed read below refers to it.
		    cursor.moveToPosition(position);
		    tvElement.setText(cursor.getString(0));
		    tvElement2.setText(cursor.getString(1));

		    // Column 2 is skipped as text because it is read as an int for the button below.
		    tvElement3.setText(cursor.getString(3));
		    tvAccio.setText(cursor.getString(4));

		    // Values 1, 2 and 3 pick a drawable, e.g. 2 gives estelada_bt. Any other value leaves
		    // the layout's background. A non-integer column follows the cursor's own getInt
		    // conversion.
		    switch(cursor.getInt(2))
	        {
		        case 1:
		        	bTipus.setBackgroundResource(R.drawable.senyera_bt);
		        	break;
		        
		        case 2:
		        	bTipus.setBackgroundResource(R.drawable.estelada_bt);
		        	break;
		        
		        case 3:
		        	bTipus.setBackgroundResource(R.drawable.estelada_vermella_bt);
		        	break;
	        }
		    
		    // Same exact-text mapping as the action column elsewhere; 0 means no colour change.
		    int iAccio = 0;
		    
		    // A null column 4 throws here, and the catch replaces the row with an empty View.
		    if (cursor.getString(4).equals("Plantada")) iAccio = 1;
		    if (cursor.getString(4).equals("Validació")) iAccio = 2;
		    if (cursor.getString(4).equals("Desmentiment")) iAccio = 3;

		    switch(iAccio)
		    {
				case 1:
					tvElement.setTextColor(Color.BLUE);
					tvElement2.setTextColor(Color.BLUE);
					tvElement3.setTextColor(Color.BLUE);
					tvAccio.setTextColor(Color.BLUE);
					break;
				case 2:
					tvElement.setTextColor(Color.rgb(28, 164, 5));
					tvElement2.setTextColor(Color.rgb(28, 164, 5));
					tvElement3.setTextColor(Color.rgb(28, 164, 5));
					tvAccio.setTextColor(Color.rgb(28, 164, 5));
					break;
				case 3:
					tvElement.setTextColor(Color.RED);
					tvElement2.setTextColor(Color.RED);
					tvElement3.setTextColor(Color.RED);
					tvAccio.setTextColor(Color.RED);
					break;					
		    }

		    
	    }
	    catch(Exception e)
	    {
	    	// e.getMessage() may be null and is then shown as "null".
	    	Toast.makeText(context, "Error al mostrar l'adaptador del historial del usuari. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
	    	item = new View(context);
	    }
	    return(item);
	}
	

	public void Marcar_Desmarcar_Article_PREFERIT(String sArticle)
	{
	
	}
	
}
