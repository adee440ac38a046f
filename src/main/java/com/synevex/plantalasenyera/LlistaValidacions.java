/*
 * Shows every flag validation or denial stored in the local SQLite database, newest first, and
 * lets the user pick one. onCreate shows a banner ad, reads the "Usuari" extra and calls Mostrar.
 * Mostrar runs Llegir_Banderes and binds the resulting cursor to the list through
 * AdaptadorLlistatsValidacions. The cursor is kept in a field so onItemClick can move it to the
 * tapped row. Picking a flag that is neither annulled nor deleted writes its code to the "DADES"
 * preferences and closes the screen.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LlistaValidacions extends Activity implements AdapterView.OnItemClickListener 
{	
	/**
	 * Stays open for the activity's lifetime; onItemClick reads rows from it by list position,
	 * which matches because the adapter is built over this same cursor.
	 */
	private Cursor cursor;
	private ListView lvLlista;
	String Usuari;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_llista_validacions);
		
		AdView ad = ((AdView)this.findViewById(R.id.ad));
		
		int PubliVisible = View.VISIBLE;

		ad.setVisibility(PubliVisible);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
		
		// Guardo el paràmetre Usuari
		Usuari = getIntent().getExtras().getString("Usuari").trim(); 
        
		Mostrar();
	}

	public Cursor Llegir_Banderes() 
	{		
		// The schema version comes from a string resource and must parse as an integer, otherwise
		// NumberFormatException is thrown; when called from Mostrar that exception ends in a
		// toast.
		int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
		
        AdminSQLiteOpenHelper admin =  new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, versioBBDD);     
        
	    SQLiteDatabase db = admin.getReadableDatabase(); //abro la Bbdd en modo lectura          
	    
	    String SQL = "";
	    
	    // The flag code is aliased to _id because the adapter binds BaseColumns._ID. element2
	    // takes the owner from Pos_Band; if the flag is only in Band_Anulades it shows that owner
	    // plus ' (Eliminada)' when eliminada is 'E', else ' (Anul·lada)'. onItemClick depends on
	    // _id and element2 being columns 0 and 1 and on those suffixes.
	    SQL += " SELECT u.codi_band _id, IfNull(p.usuari,a.usuari  ||  case when eliminada='E' then ' (Eliminada)' else ' (Anul·lada)' end) as element2, date(u.data_alta) as element3, IfNull(p.Tipus,a.Tipus) as tipus, trim(u.usuari) as element4, case when u.tipus='V' then 'Validació' else 'Desmentiment' end as element5 ";

		SQL += " FROM  Usuari_Band u  "; 
		SQL += " left join Pos_Band p on u.codi_band=p.codi "; 	
		SQL += " left join Band_Anulades a on u.codi_band=a.codi "; 	
		// Newest first; rows with the same data_alta are ordered by flag code, highest first.
		SQL += " Order by u.data_alta desc, u.codi_band desc; "; 
		
        // The caller receives a live cursor over db; nothing in this method closes either of them.
        return db.rawQuery(SQL, null);
	}
	
	public void Mostrar() 
	{	
		try
		{
			lvLlista =  (ListView) findViewById(R.id.lvLlista); 
			cursor = Llegir_Banderes();
			
			// from and to are paired by index, so the n-th column fills the n-th view; both arrays
			// must keep the same order and length.
			String[] from = { BaseColumns._ID, "element2", "element3", "tipus", "element4", "element5" };
			int[] to = { R.id.tvElement, R.id.tvElement2, R.id.tvElement3, R.id.bTipus, R.id.tvElement4, R.id.tvElement5 };
			
			int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
			
			AdaptadorLlistatsValidacions adapter = new AdaptadorLlistatsValidacions(this, cursor, from, to, versioBBDD, Usuari);
			
	    	lvLlista.setAdapter(adapter);
	    	
	    	lvLlista.setOnItemClickListener(this);
	    	
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Error al mostrar. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.llista_validacions, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		try
		{
			if (cursor.moveToPosition(position)) 
			{
				String sCodiBandera = cursor.getString(0);
				
				// Column 1 is element2; the text suffix is the only status the query returns, so
				// this test is what tells annulled or deleted flags apart.
				if(!(cursor.getString(1).contains("(Anul·lada)") || cursor.getString(1).contains("(Eliminada)"))) // Si la bandera no és Anul·lada ni Eliminada
				{
			        // Guardo el codi de la bandera seleccionada en SharedPreferences
			        SharedPreferences preferencias = getSharedPreferences("DADES", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor editor = preferencias.edit();
			    
			    	editor.putString("Select_CodiBandera", sCodiBandera);
			        // commit writes synchronously, so the code is stored before finish closes this
			        // screen.
			        editor.commit();
					
					// Tanco la pantalla Llistat Validacions i torno a la pantalla anterior
					finish();
				}
				else
				{
					Toast.makeText(this, "Aquesta bandera va ser Anul·lada.", Toast.LENGTH_LONG).show();
				}
			}
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Error al prèmer una bandera. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
