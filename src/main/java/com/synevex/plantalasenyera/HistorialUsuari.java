/*
 * Lists one user's flag history from the local SQLite database and lets a tap on a row pick that
 * flag. onCreate loads an ad, takes the trimmed user name from the intent extras and calls
 * Mostrar, which runs Llegir_Historial and binds the resulting cursor to the list. The same cursor
 * is kept in a field so that onItemClick can read the tapped row, save its flag code to the
 * "DADES" preferences under "Select_CodiBandera", and close the screen.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HistorialUsuari extends Activity implements AdapterView.OnItemClickListener{
	private ListView lvLlista;  //Ens permetrà definir la Listview
	/**
	 * The cursor handed to the adapter; onItemClick moves it to the tapped position to read the
	 * flag code.
	 */
	private Cursor cursor;
	String Usuari;  //Usuari de qui volem l'historial
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historial_usuari);	
		
		//Mostrem la publicitat
		AdView ad = (AdView) findViewById(R.id.ad);
		int PubliVisible = View.VISIBLE;

	    ad.setVisibility(PubliVisible);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
		
		Bundle bundle = this.getIntent().getExtras();		
		// The extras must hold "Usuari", or this line throws; trimming matters because every query
		// compares against trim(usuari).
		Usuari = bundle.getString("Usuari").trim();		
		setTitle("Historial de l'usuari   " + Usuari);
		Mostrar();
	}

	//Llegim l'historial de l'usuari
	public Cursor Llegir_Historial() {		
		int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD)); //Versio de la bbdd
		
		// Obrim la BBDD en mode lectura
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD);

		SQLiteDatabase db = admin.getReadableDatabase();
		String SQL="";


	    // The first SELECT's aliases name the columns of the whole UNION, which Mostrar's from
	    // array depends on; in every branch, column 0 is the flag code.
	    SQL=" SELECT p.Codi _id, p.usuari element2, p.tipus as tipus , date(p.data_alta) element3, 'Plantada' accio ";
		SQL=SQL+" FROM Pos_Band p  ";
		SQL=SQL+" Where trim(p.usuari)=? ";


		
		SQL=SQL+" UNION ALL ";
		// Validations and denials look the flag up in both the active and the cancelled tables; if
		// it is not active, the owner comes from Band_Anulades with a suffix such as "
		// (Eliminada)".
		SQL=SQL+" SELECT u.Codi_band, IfNull(p.usuari,a.usuari  ||  case when eliminada='E' then ' (Eliminada)' else ' (Anul\u00b7lada)' end), IfNull(p.Tipus,a.Tipus), date(u.Data_alta), case when u.Tipus='V' then 'Validaci\u00f3' else 'Desmentiment' end as Accio ";
		SQL=SQL+" FROM Usuari_Band u ";
		SQL=SQL+" left join Pos_Band p on u.codi_band=p.codi ";
		SQL=SQL+" left join Band_Anulades a on u.codi_band=a.codi ";
		SQL=SQL+" Where trim(u.usuari)=? ";

		
		SQL=SQL+" UNION ALL ";
		// A cancelled flag yields two rows: this planting row dated data_alta, and the next
		// branch's row dated data_anulacio.
		SQL=SQL+" SELECT a.Codi _id, a.usuari element2, a.tipus as tipus , date(a.data_alta) element3, case when eliminada='E' then 'Plantada (Eliminada)' else 'Plantada (Anul\u00b7lada)' end accio ";
		SQL=SQL+" FROM Band_Anulades a ";
		SQL=SQL+" Where trim(a.usuari)=? ";	
		
		SQL=SQL+" UNION ALL ";
		SQL=SQL+" SELECT a.Codi _id, a.usuari element2, a.tipus as tipus , date(a.data_anulacio) element3, case when eliminada='E' then 'Eliminada' else 'Anul\u00b7laci\u00f3' end accio ";
		SQL=SQL+" FROM Band_Anulades a ";
		SQL=SQL+" Where trim(a.usuari)=? ";	
					
		// Dates are YYYY-MM-DD text, so a descending text sort puts the newest first.
		SQL=SQL+" order by element3 Desc ";
		

		
		// Four placeholders, one per UNION branch, all bound to the same user.
		return db.rawQuery(SQL, new String[] {Usuari, Usuari, Usuari, Usuari});		

	}

	// Mostrar les banderes de l'usuari
	public void Mostrar() {
		try {
			lvLlista = (ListView) findViewById(R.id.lvLlista);
			cursor = Llegir_Historial();
 
			// The from and to arrays pair up by index, for example "tipus" with R.id.bTipus.
			String[] from = new String[] {"_id","element2", "tipus","element3","accio"};
			int[] to = new int[] { R.id.tvElement,R.id.tvElement2,R.id.bTipus,R.id.tvElement3,R.id.tvAccio};
			int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD)); //Versio de la bbdd
			AdaptadorHistorialUsuari adapter = new AdaptadorHistorialUsuari(this, cursor,from, to,versioBBDD, Usuari);

			lvLlista.setAdapter(adapter);
			lvLlista.setOnItemClickListener(this);
			

		} catch (Exception e)
		{
			// Failures while opening the database, running the query or building the adapter all
			// end here, and the list is left empty.
			Toast.makeText(this, "Error al mostrar. Causa: " + e.getMessage(),
		  			  Toast.LENGTH_LONG).show();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.historial_usuari, menu);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		try 
	 	{
	 		// An out-of-range position makes moveToPosition return false, and the tap is ignored.
	 		if (cursor.moveToPosition(position))
	 		{
	 			String sCodiBandera=cursor.getString(0);
	 			
	 			//Guardem el codi de la bandera per poder treballar amb ella al mapa
				SharedPreferences preferencias=getSharedPreferences ("DADES", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferencias.edit();
				editor.putString("Select_CodiBandera",sCodiBandera);
				editor.commit();
				//Tornem al mapa
				finish();
	 		}
	 	}catch (Exception e)
	 	{
	 		Toast.makeText(this, "Error al pr\u00e9mer una bandera. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
	 	}
		
	}
}
