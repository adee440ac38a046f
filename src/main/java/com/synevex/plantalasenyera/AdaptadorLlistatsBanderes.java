/*
 * Lists flags from a cursor. Columns 0, 1 and 2 fill three text views, columns 4 and 5 fill the
 * validation and denial counts, and column 3 picks the button drawable. The row colour is chosen
 * by the first match in order. Column 1 equal to the trimmed user name gives blue. Otherwise
 * column 6 above zero gives rgb(28, 164, 5). Otherwise column 7 above zero gives red. With none of
 * these, the layout's colours stay. Exceptions show a toast and yield an empty View.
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

public class AdaptadorLlistatsBanderes extends SimpleCursorAdapter
{

	Activity context;
	Cursor cursor;
	String[] from;
	int[] to;
    int versioBBDD;
    String sUsuari;
	
	AdaptadorLlistatsBanderes(Activity context, Cursor cursor, String[] from, int[] to, int versioBBDD, String Usuari) 
	{
	    super(context, R.layout.activity_list_view, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
	    
	    this.context = context;
	    this.cursor = cursor;
	    this.from = from;
	    this.to = to;
	    this.versioBBDD = versioBBDD;
	    // Trimmed once so the comparison with column 1 ignores surrounding spaces on this side
	    // only.
	    this.sUsuari = Usuari.trim();
	}
	 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    LayoutInflater inflater = context.getLayoutInflater();
	    View item;
	    
	    try
	    {
		    item = inflater.inflate(R.layout.activity_list_view, null);
		    
		    TextView tvElement = (TextView) item.findViewById(R.id.tvElement);   
		    TextView tvElement2 = (TextView) item.findViewById(R.id.tvElement2);
		    TextView tvElement3 = (TextView) item.findViewById(R.id.tvElement3); 
		    TextView tvValidacions = (TextView) item.findViewById(R.id.tvValidacions);
		    TextView tvDesmentiments = (TextView) item.findViewById(R.id.tvDesmentiments);
		    
		    Button bTipus = (Button) item.findViewById(R.id.bTipus);

		    // Moves the shared cursor to this row before any read.
		    cursor.moveToPosition(position);
		    
		    tvElement.setText(cursor.getString(0));
		    tvElement2.setText(cursor.getString(1));
		    tvElement3.setText(cursor.getString(2));
		    tvValidacions.setText(cursor.getString(4));
		    // Column 3 is skipped as text because it is read as an int for the button.
		    tvDesmentiments.setText(cursor.getString(5));
		    
		    // Values 1, 2 and 3 choose a drawable, e.g. 3 gives estelada_vermella_bt. Any other
		    // value keeps the layout background.
		    switch(cursor.getInt(3))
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
		    
		    // Les banderes del Usuari amb el text blau
		       
		    if (cursor.getString(1).equals(sUsuari))
		    {
		    	// The user's own flags win over the other two rules because this is checked first;
		    	// the match is exact and case-sensitive.
		    	tvElement.setTextColor(Color.BLUE);
		    	tvElement2.setTextColor(Color.BLUE);
		    	tvElement3.setTextColor(Color.BLUE);
		    	tvValidacions.setTextColor(Color.BLUE);		    	
		    	tvDesmentiments.setTextColor(Color.BLUE);
		    }
		    else if (cursor.getDouble(6) > 0)
		    {
		    	// Reached only for other users' rows. Column 6 is read as a double, so e.g. 0.5
		    	// counts as above zero. With column 6 = 1 and column 7 = 3, only this colour
		    	// applies, since the first match wins.
		    	tvElement.setTextColor(Color.rgb(28, 164, 5));
		    	tvElement2.setTextColor(Color.rgb(28, 164, 5));
		    	tvElement3.setTextColor(Color.rgb(28, 164, 5));
		    	tvValidacions.setTextColor(Color.rgb(28, 164, 5));
		    	tvDesmentiments.setTextColor(Color.rgb(28, 164, 5));
		    }
		    else if (cursor.getDouble(7) > 0)
		    {
		    	// Only when column 6 is not above zero and column 7 is.
		    	tvElement.setTextColor(Color.RED);
		    	tvElement2.setTextColor(Color.RED);
		    	tvElement3.setTextColor(Color.RED);
		    	tvValidacions.setTextColor(Color.RED);
		    	tvDesmentiments.setTextColor(Color.RED);
		    }	    		    
	    }
	    catch(Exception e)
	    {
	    	// The message text comes from e.getMessage(), which can be null.
	    	Toast.makeText(context, "Error al mostrar l'adaptador de la llista. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
	    	item = new View(context);
	    }
	    return(item);
	}

	

	public void Marcar_Desmarcar_Article_PREFERIT(String sArticle)
	{
	
	}
	
}
