/*
 * Draws a ranking table from a cursor, one row per position, showing the 1-based rank plus nine
 * columns read by index. Column 0 is the user name; columns 1 to 8 are shown as text. The first
 * three ranks get their own background colour. The row whose column 0 equals the trimmed user name
 * is written in blue. Columns 3 and 4 turn red when their number is above zero. Any exception
 * while building a row shows a toast and yields an empty View for that row.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class AdaptadorClassificacio extends SimpleCursorAdapter
{

	Activity context;
	Cursor cursor;
	String[] from;
	int[] to;
    int versioBBDD;
    String sUsuari;
	
	/**
	 * Usuari is trimmed so it compares with column 0; a null Usuari throws here.
	 */
	AdaptadorClassificacio(Activity context, Cursor cursor, String[] from, int[] to, int versioBBDD, String Usuari) 
	{
	    // The superclass gets activity_list_view, but getView inflates
	    // activity_list_view_classificacio itself and reads the cursor directly, so rows are not
	    // drawn from this layout or the from/to binding.
	    super(context, R.layout.activity_list_view, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
	    
	    this.context = context;
	    this.cursor = cursor;
	    this.from = from;
	    this.to = to;
	    this.versioBBDD = versioBBDD;
	    this.sUsuari = Usuari.trim();
	}
	 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    LayoutInflater inflater = context.getLayoutInflater();
	    View item;
	    
	    try
	    {
		    item = inflater.inflate(R.layout.activity_list_view_classificacio, null);
		    
		    TextView tvPosicio = (TextView) item.findViewById(R.id.tvPosicio);
		    TextView tvUsuari = (TextView) item.findViewById(R.id.tvUsuari);
		    TextView tvPlantades = (TextView) item.findViewById(R.id.tvP);
		    TextView tvVal_Rebudes = (TextView) item.findViewById(R.id.tvVr);
		    TextView tvDes_Rebudes = (TextView) item.findViewById(R.id.tvDr);  
		    TextView tvDes_Rebudes_Elim = (TextView) item.findViewById(R.id.tvDrE);
		    TextView tvValidacions = (TextView) item.findViewById(R.id.tvV);
		    TextView tvDesmentiments = (TextView) item.findViewById(R.id.tvD);
		    TextView tvDesment_Anul = (TextView) item.findViewById(R.id.tvDA);
		    TextView tvPUNTS = (TextView) item.findViewById(R.id.tvPUNTS);
		   
		    // Moves the shared cursor to this row; every column read below depends on this step
		    // coming first.
		    cursor.moveToPosition(position);
		    
		    // Rank is position plus one, e.g. position 0 shows "1".
		    tvPosicio.setText(String.valueOf(position + 1));
		    
		    // Only ranks 1 to 3 get a background colour and centred text, e.g. position 2 gives
		    // case 3. From position 3 on, the layout defaults stay.
		    switch(position + 1)
		    {
				case 1:
					tvPosicio.setBackgroundColor(Color.rgb(218, 161, 25));
			        tvPosicio.setGravity(Gravity.CENTER_HORIZONTAL);
					break;
				case 2:
					tvPosicio.setBackgroundColor(Color.rgb(166, 167, 172));
			        tvPosicio.setGravity(Gravity.CENTER_HORIZONTAL); 
					break;
				case 3:
					tvPosicio.setBackgroundColor(Color.rgb(185, 156, 105));
			        tvPosicio.setGravity(Gravity.CENTER_HORIZONTAL); 
					break;
		    }

		    tvUsuari.setText(cursor.getString(0));
		    tvPlantades.setText(cursor.getString(1));
		    tvVal_Rebudes.setText(cursor.getString(2));
		    tvDes_Rebudes.setText(cursor.getString(3));
		    tvDes_Rebudes_Elim.setText(cursor.getString(4));
		    tvValidacions.setText(cursor.getString(5));
		    tvDesmentiments.setText(cursor.getString(6));
		    tvDesment_Anul.setText(cursor.getString(7));
		    tvPUNTS.setText(cursor.getString(8));
		    
		    // La fila del Usuari amb el text blau
		    
		    if (cursor.getString(0).equals(sUsuari))
		    {
		    	// The match is exact and case-sensitive: only sUsuari was trimmed, not the cursor
		    	// value. A null column 0 throws and falls to the catch.
		    	tvUsuari.setTextColor(Color.BLUE);
		    	tvPlantades.setTextColor(Color.BLUE);
		    	tvVal_Rebudes.setTextColor(Color.BLUE);
		    	tvDes_Rebudes.setTextColor(Color.BLUE);
		    	tvDes_Rebudes_Elim.setTextColor(Color.BLUE);
		    	tvValidacions.setTextColor(Color.BLUE);
		    	tvDesmentiments.setTextColor(Color.BLUE);
		    	tvDesment_Anul.setTextColor(Color.BLUE);		    	
		    	tvPUNTS.setTextColor(Color.BLUE);
		    	
		    }
		    
		    // Integer.valueOf parses the column text, so a non-numeric or null value throws and
		    // the whole row becomes an empty View. This runs after the blue step, so on the user's
		    // own row these two cells turn red, e.g. column 3 = "2".
		    if (Integer.valueOf(cursor.getString(3)) > 0) tvDes_Rebudes.setTextColor(Color.RED);
		    if (Integer.valueOf(cursor.getString(4)) > 0) tvDes_Rebudes_Elim.setTextColor(Color.RED);
	    }
	    catch(Exception e)
	    {
	    	// The cause text is e.getMessage(), which can be null.
	    	Toast.makeText(context, "Error al mostrar l'adaptador de la llista. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
	    	// Returning a blank View keeps the list drawing when one row fails.
	    	item = new View(context);
	    }
	    return(item);
	}
	

	public void Marcar_Desmarcar_Article_PREFERIT(String sArticle)
	{
	
	}
	
}
