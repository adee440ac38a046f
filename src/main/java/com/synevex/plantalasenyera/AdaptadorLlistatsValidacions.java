/*
 * Lists validations from a cursor. Columns 0, 1, 2, 4 and 5 fill five text views, and column 3
 * picks the button drawable. Three colour rules then run one after another, and a later rule can
 * override an earlier one. First, column 4 equal to the trimmed user name turns the first four
 * views blue. Next, column 5 sets the fifth view to rgb(28, 164, 5) or red. Last, column 1
 * containing "(Anul·lada)" or "(Eliminada)" turns the second view red. Exceptions show a toast and
 * yield an empty View.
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

public class AdaptadorLlistatsValidacions extends SimpleCursorAdapter
{

	Activity context;
	Cursor cursor;
	String[] from;
	int[] to;
    int versioBBDD;
	String sUsuari;
	
	AdaptadorLlistatsValidacions(Activity context, Cursor cursor, String[] from, int[] to, int versioBBDD, String Usuari) 
	{
	    super(context, R.layout.activity_list_view, cursor, from, to, FLAG_REGISTER_CONTENT_OBSERVER);
	    
	    this.context = context;
	    this.cursor = cursor;
	    this.from = from;
	    this.to = to;
	    this.versioBBDD = versioBBDD;
	    // Trimmed so the match against column 4 ignores surrounding spaces on this side; a null
	    // Usuari throws here.
	    this.sUsuari = Usuari.trim();
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    LayoutInflater inflater = context.getLayoutInflater();
	    View item;
	    
	    try
	    {
		    // The row comes from activity_list_view_validacions, not the layout given to the
		    // superclass.
		    item = inflater.inflate(R.layout.activity_list_view_validacions, null);
		    
		    TextView tvElement = (TextView) item.findViewById(R.id.tvElement);   
		    TextView tvElement2 = (TextView) item.findViewById(R.id.tvElement2);
		    TextView tvElement3 = (TextView) item.findViewById(R.id.tvElement3); 		   
		    
		    TextView tvElement4 = (TextView) item.findViewById(R.id.tvElement4);  
		    TextView tvElement5 = (TextView) item.findViewById(R.id.tvElement5);   
		    Button bTipus = (Button) item.findViewById(R.id.bTipus);

		    // Moves the shared cursor to the row before any read.
		    cursor.moveToPosition(position);
		    
		    tvElement.setText(cursor.getString(0));
		    tvElement2.setText(cursor.getString(1));
		    tvElement3.setText(cursor.getString(2));
  
		    // Column 3 is skipped here because it is read as an int below.
		    tvElement4.setText(cursor.getString(4));
		    tvElement5.setText(cursor.getString(5));
		    
		    // Values 1 to 3 choose the button drawable; any other value keeps the layout's
		    // background.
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
		    
		    // Marcar de blau les validacions del usuari
		    if (cursor.getString(4).equals(sUsuari))
		    {
		    	// tvElement5 is left out because the next rule always sets its colour.
		    	tvElement.setTextColor(Color.BLUE);
		    	tvElement2.setTextColor(Color.BLUE);
		    	tvElement3.setTextColor(Color.BLUE);
		    	tvElement4.setTextColor(Color.BLUE);
		    	
		    }
		    
		    // Every value other than exact "Validació" makes the fifth view red, including a
		    // null-free but differently spelled text.
		    if (cursor.getString(5).equals("Validació"))
		    {
		    	tvElement5.setTextColor(Color.rgb(28, 164, 5));
		    }
		    else
		    {
		    	tvElement5.setTextColor(Color.RED);
		    }

		    // Si l'article ha estat eliminat o anul·lat marcar de color vermell
		    if ((cursor.getString(1).contains("(Anul·lada)")) || (cursor.getString(1).contains("(Eliminada)")))
		    {
		    	// Runs after the blue step, so it overrides it. For example, the user's row with
		    	// column 1 "X (Eliminada)" ends with views one, three and four blue and view two
		    	// red.
		    	tvElement2.setTextColor(Color.RED);
		    	
		    }
		    
		    
		      
	    }
	    catch(Exception e)
	    {
	    	// A failed row is reported and replaced by an empty View on the next line.
	    	Toast.makeText(context, "Error al mostrar l'adaptador de la llista. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
	    	item = new View(context);
	    }
	    return(item);
	}
	

	public void Marcar_Desmarcar_Article_PREFERIT(String sArticle)
	{
	
	}
	
}
