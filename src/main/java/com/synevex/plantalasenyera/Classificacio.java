/*
 * Builds and shows a league table of users, backed by a local SQLite database. On creation the
 * activity fills a league spinner. An AsyncTask then recomputes every user's counts and points
 * into the Classificacio table off the UI thread. On success, Mostrar reads that table back into a
 * ListView, filtered by the league chosen in the spinner. The spinner's selection listener and the
 * task both end in Mostrar, which swaps the shared cursor field that onItemClick later reads by
 * row position. Compartir snapshots the table layout to a JPEG in the cache directory and hands it
 * to a send intent, and onResume closes the activity whenever a flag code is stored in
 * preferences.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Also acts as the click listener for table rows, so a tapped row opens that user's score history.
 */
public class Classificacio extends Activity implements  AdapterView.OnItemClickListener {

	/**
	 * Trimmed user name from the launching intent; it is passed to each AdaptadorClassificacio
	 * built in Mostrar.
	 */
	String Usuari;
	/**
	 * League id from the launching intent, used only to preselect the matching spinner row.
	 */
	String Id_Lliga;
	
	/**
	 * Id of the league picked in the spinner; "0" belongs to the GENERAL row and means no filter
	 * in Llegir_Classificacio.
	 */
	private String LligaSeleccionada = "0";

	/**
	 * Cursor behind the current list adapter; Mostrar closes the previous one before replacing it,
	 * and onItemClick reads rows from it by list position.
	 */
	private Cursor cursor;
	
	private ListView lvLlista;
	
	private ProgressDialog pDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classificacio);

		// The banner ad is made visible and loaded with a default request before any data work
		// starts.
		AdView ad = (AdView) findViewById(R.id.ad);
		int PubliVisible = View.VISIBLE;
		
		ad.setVisibility(PubliVisible);
		AdRequest adRequest = new AdRequest.Builder().build();
	    ad.loadAd(adRequest);
		
		//Rebem la informacio de l'activity anterior

		Bundle bundle = getIntent().getExtras();

		// Trimming keeps the name consistent with the trim() comparisons used throughout the SQL.
		Usuari = bundle.getString("Usuari").trim();
		Id_Lliga = bundle.getString("Id_Lliga");

		// The spinner is filled before the background task starts, so its cursor and listener
		// already exist when the task's Mostrar call runs.
		OmplirComboLligues();
		
		//Generem la classificació
		new asyncGenerarClassificacio().execute();
		
	}
	
	
	/**
	 * Rebuilds the whole Classificacio table and returns true only if every statement ran. It is
	 * called from doInBackground, so its error Toast goes through runOnUiThread.
	 */
	public Boolean GenerarClassificacio(){
		Boolean vGenerada = false;
	
		try{

			//****BBDD****
			//Obrim la base de dades
			int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
			// Each method opens its own helper on the same database name, using the schema version
			// read from string resources.
			AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, versioBBDD);
			SQLiteDatabase db = admin.getReadableDatabase();
			String SQL;
			
			// The table is emptied first, so each run replaces every row instead of adding a
			// second row per user.
			SQL = " Delete from Classificacio ";
			db.execSQL(SQL);		

			// INSERT ... SELECT fills columns by position, so the subqueries below must stay in
			// the order P, Vr, Dr, DrE, V, D, DA, PUNTS.
			SQL = " Insert Into Classificacio (usuari, P, Vr, Dr, Dre, V, D, DA, PUNTS) ";
			
			// Produces one row per row of usuaris. Every figure is a correlated count over trimmed
			// user names, so padded names still match.
			SQL = SQL + " SELECT trim(u.usuari) _id, ";
			SQL = SQL + "        (select count(*) from pos_band p where trim(p.usuari)=trim(u.usuari)) P,";
			//A favor valides
			SQL = SQL + " 	   (select count(*) from usuari_band vd ";
			// Vr and Dr count the 'V' and 'D' entries in usuari_band on flags that pos_band lists
			// as placed by this user.
			SQL = SQL + " 		left join pos_band pu on vd.codi_band=pu.codi ";
			SQL = SQL + " 		where trim(pu.usuari)=trim(u.usuari) and vd.tipus='V') Vr, ";
			//En contra validas
			SQL = SQL + " 	   (select count(*) from usuari_band vd ";
			SQL = SQL + " 		left join pos_band pu on vd.codi_band=pu.codi ";
			SQL = SQL + " 		where trim(pu.usuari)=trim(u.usuari) and vd.tipus='D') Dr, ";
			//Desqualificades enemigues validades
			SQL = SQL + " 	   (select count(*) from usuari_band vd ";
			// DrE counts 'D' entries on flags that band_anulades lists for this user with
			// eliminada = 'E'.
			SQL = SQL + " 		left join band_anulades ba on vd.codi_band=ba.codi ";
			SQL = SQL + " 		where trim(ba.usuari)=trim(u.usuari) and vd.tipus='D' and ba.eliminada='E') DrE, ";
			//Validacions meves vàlides
			SQL = SQL + " 	   (select count(*) from usuari_band v where trim(v.usuari)=trim(u.usuari) and tipus='V' and v.codi_band not in (Select Codi From band_anulades)) V, ";
			//Desqualificat meu vàlid
			SQL = SQL + " 	   (select count(*) from usuari_band d where trim(d.usuari)=trim(u.usuari) and tipus='D' and d.codi_band not in (Select Codi from band_anulades)) D, ";
			// Desqualificades meves anulades
			SQL = SQL + " 	   (select count(*) from usuari_band d where trim(d.usuari)=trim(u.usuari) and tipus='D' and d.codi_band in (Select Codi from band_anulades) ) DA, ";
			//TOTAL
			SQL = SQL + " 	   (	(select count(*) from pos_band p where trim(p.usuari)=trim(u.usuari)) ";
			// PUNTS = P + 3·V + 2·D + 2·Vr − 2·Dr − 3·DrE + 4·DA, where V and D skip annulled
			// flags. Example: P=5, V=2, D=1, Vr=3, Dr=1, DrE=1, DA=1 gives 5+6+2+6−2−3+4 = 18.
			SQL = SQL + " 	 	  + (select count(*) * 3  from usuari_band v where trim(v.usuari)=trim(u.usuari) and tipus='V' and v.codi_band not in (Select Codi From band_anulades)) ";
			SQL = SQL + " 	 	  + (select count(*) * 2  from usuari_band v where trim(v.usuari)=trim(u.usuari) and tipus='D' and v.codi_band not in (Select Codi From band_anulades)) ";
			// IfNull turns the SUM for a user with no received entries from NULL into 0; otherwise
			// the whole PUNTS sum would be NULL.
			SQL = SQL + "      	  + (select IfNull(SUM(case when vd.tipus='V' then 2 when vd.tipus='D' then -2 else 0 end),0) ";
			SQL = SQL + " 			 from usuari_band vd ";
			SQL = SQL + " 			 left join pos_band pu on vd.codi_band=pu.codi ";
			SQL = SQL + " 			 where trim(pu.usuari)=trim(u.usuari)) ";
			SQL = SQL + " 		  + (select count(*) * -3 from usuari_band vd left join band_anulades ba on vd.codi_band=ba.codi ";
			SQL = SQL + " 			 where trim(ba.usuari)=trim(u.usuari) and vd.tipus='D' and ba.eliminada='E') ";
			// DA counts this user's own 'D' entries on flags listed in band_anulades, each worth 4
			// points.
			SQL = SQL + " 		  + (select count(*) * 4 from usuari_band d where trim(d.usuari)=trim(u.usuari) and tipus='D' and d.codi_band in (Select Codi from band_anulades)) ";
			SQL = SQL + " 		) PUNTS ";
			SQL = SQL + " FROM usuaris u ";
			SQL = SQL + " Order by data_alta ASC ";
			
			db.execSQL(SQL);
			db.close();
			
			vGenerada = true;
			
			
		}catch(final Exception ex){
			// The Toast has to be posted to the UI thread because this code runs on the
			// AsyncTask's worker thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Classificacio.this, "Error al generar la classificació. Causa: " + ex.getMessage(),Toast.LENGTH_LONG).show();
				}
			});
		}
		
		return vGenerada;
	}
	
	
	//Variables per omplir el combo de lligues
	private Cursor CursorLl;
	/**
	 * The spinner and its cursor are fields because the selection listener reads CursorLl at the
	 * chosen position.
	 */
	private Spinner cmbLligues;
	
	//Obtener un cursor de las Lligues que existen
	public Cursor LlegirLligues(){

		//****BBDD****
		//Obrimos la base de datos
		int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, versioBBDD);
		SQLiteDatabase db = admin.getReadableDatabase();
		
		String SQL="";
		// Adds a fixed 'GENERAL' row with id '0' to the league rows; column 0 is the label shown
		// and column 1 is the id.
		SQL = SQL + " Select 'GENERAL' _id, '0' as element2 ";
		SQL = SQL + " union all ";
		SQL = SQL + " select nom_lliga _id, id_lliga as element2 from Lligues Order by nom_lliga; ";
		Cursor cursor = db.rawQuery(SQL, null);		

		return cursor;
	}

	//Rellenem el combo amb totes les lligues existents
	public void OmplirComboLligues()
	{
		// Binds the league cursor to the spinner and preselects the row whose id equals Id_Lliga.
		// On every selection it stores that id and redraws the table. Any exception, such as from
		// a null Id_Lliga, ends in a Toast.
		try{
			
			//Assignar el valor del combo
			cmbLligues = (Spinner)findViewById(R.id.cmbLligues);
						
			//Omplim el combo
			CursorLl = LlegirLligues();

	        
	        //Adapter pel combo
	        SimpleCursorAdapter adapter2 = new SimpleCursorAdapter(
	               this, 
	               android.R.layout.simple_spinner_item,
	               CursorLl,                                            
	               new String[] {"_id"},
	               new int[] {android.R.id.text1});
	        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
	        // Apliquem l'adaptador a l'spinner
	        cmbLligues.setAdapter(adapter2);
	        
	        //Selecionem el valor
			int i = 0;
			// If no row's id equals Id_Lliga, the selection stays at position 0. For example, a
			// match on the third cursor row selects position 2.
			int iLligaP = 0;       	
        	if (CursorLl.moveToFirst()) {
        	      	  do {
        	      		  //Si existeix la lliga que estem seleccionat apliquem
        	      		  if(Id_Lliga.equals(CursorLl.getString(1))){
        	      			  iLligaP = i;
        	      		  }
        	      		  i = i +1;
        	      	    } while(CursorLl.moveToNext());
        	      }
        	
        	//Establim el valor per defecte seleccionat
        	cmbLligues.setSelection(iLligaP);        
	        
	        //Asignem l'event al combo
	        cmbLligues.setOnItemSelectedListener(
	                new AdapterView.OnItemSelectedListener() {
	                
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	                	
	                	try{
	                	
		                	//Obtenim el valor seleccionat
		                	CursorLl.moveToPosition(position);
		                	// Spinner positions match cursor rows one to one, so column 1 here is
		                	// the league id, "0" for the GENERAL row.
		                	LligaSeleccionada = CursorLl.getString(1);
		                	
		                	//Escribrim el ListView
		                	Mostrar();
	                	}catch(Exception ex){
	                		Toast.makeText(parent.getContext(), "Error al seleccionar la lliga. Causa: " + ex.getMessage(),Toast.LENGTH_LONG).show();
	                	}	 
	                }
	                
	                @Override
	                public void onNothingSelected(AdapterView<?> parent) {    
	                    //Did not select anything
	                }
	        });

		}catch(Exception ex){

			Toast.makeText(this, "Error al intentar seleccionar una lliga. Causa: " + ex.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	/**
	 * Captures the whole classification layout, not just the view that was clicked.
	 */
	public void Compartir(View view)
	{
		
		View cView= findViewById(R.id.LayoutClassificacio);
		CapturarClassificacio_i_Compartir(cView);	
		
	}
	
	
	//Captura l'àrea de la classificació i la comparteix.
	 public void CapturarClassificacio_i_Compartir(View view)
	 {
		  try
		  { 
			  Uri uri_Classif = null;

			  // The drawing cache supplies a bitmap of the view, which is redrawn through a Canvas
			  // and compressed before the cache is turned off again.
			  view.setDrawingCacheEnabled(true);
			  Bitmap bitmap = view.getDrawingCache();
			  Canvas canvas = new Canvas(bitmap);
			  view.draw(canvas);
	
			  ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
			  // The JPEG at quality 90 is written to memory first, then copied into the temp file.
			  bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream); 
		    	
		    	try {
					// Creates a uniquely named file in the app's external cache directory;
					// deleteOnExit only marks it for removal when the VM ends.
					File f = File.createTempFile("ImatgeClasif", ".jpeg", getExternalCacheDir());
					f.deleteOnExit();
					FileOutputStream fo = new FileOutputStream(f);
				
					 fo.write(stream.toByteArray()); 
				     fo.close(); //Tanca el acceso al Archivo

					 // If creating or writing the file throws, this line is skipped and
					 // uri_Classif stays null. The share intent below still starts with that
					 // value.
					 uri_Classif = Uri.fromFile(f);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			  
			  //Aturta el dibuix de la imatge
			  view.setDrawingCacheEnabled(false);
			    
	        // The send intent lets the user pick any app that accepts image/jpeg, with a fixed
	        // subject and promotional text.
	        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	        sharingIntent.setType("image/jpeg");
	        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri_Classif);
	        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Planta la Senyera");
	        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Planta la Senyera\n\nUNA MANERA DIVERTIDA DE FER PAÍS!"+ "\n\nDescarrega el joc del Play Store: \nhttps://play.google.com/store/apps/details?id=com.synevex.plantalasenyera");
	        startActivity(sharingIntent);
		    
		  }
		  catch(Exception ex)
		  {
		   ex.printStackTrace();
		}
	
	 }


	//Obtener un cursor con la classificacio
	public Cursor Llegir_Classificacio(){
		
		//****BBDD****
		//Obrimos la base de datos
		int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, versioBBDD);
		SQLiteDatabase db = admin.getReadableDatabase();
		String SQL;
		String[] args = null;
		
		SQL="";
		// Reads the rows stored by GenerarClassificacio. The user name is aliased _id because the
		// list adapter's column names must include it.
		SQL = SQL + " SELECT usuari _id, ";
		SQL = SQL + "        P, Vr, Dr, Dre, V, D, DA, PUNTS ";
		SQL = SQL + " FROM classificacio ";
		// The league filter binds the id as a parameter, so only users listed for that league in
		// Usuaris_Lliga are returned.
		if (!LligaSeleccionada.equals("0")){
			SQL = SQL + " Where trim(usuari) in (Select trim(usuari) from Usuaris_Lliga where id_lliga=?) ";
			args = new String[] {LligaSeleccionada};
		}
		// Ties on points are broken by placements, then own valid validations, then own
		// disqualifications including annulled ones, then validations received, and finally by
		// fewest disqualifications received.
		SQL = SQL + " Order by PUNTS DESC, P DESC, V DESC, D+DA DESC, Vr DESC, Dr+DrE ASC ";
		Cursor c = db.rawQuery(SQL, args);	
		
		return c;
		
	}
	
	//Obtener un cursor con la classificacio
	public Cursor Llegir_Classificacio_OLD_Directe(){
		
		//****BBDD****
		//Obrimos la base de datos
		int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, versioBBDD);
		SQLiteDatabase db = admin.getReadableDatabase();
		String SQL;
		String[] args = null;
		
		SQL="";
		// Computes the same figures and points as GenerarClassificacio straight from the source
		// tables, with the same league filter and signup date as the final tie-breaker.
		SQL = SQL + " SELECT trim(u.usuari) _id, ";
		SQL = SQL + "        (select count(*) from pos_band p where trim(p.usuari)=trim(u.usuari)) P,";
		//A favor valides
		SQL = SQL + " 	   (select count(*) from usuari_band vd ";
		SQL = SQL + " 		left join pos_band pu on vd.codi_band=pu.codi ";
		SQL = SQL + " 		where trim(pu.usuari)=trim(u.usuari) and vd.tipus='V') Vr, ";
		//En contra validas
		SQL = SQL + " 	   (select count(*) from usuari_band vd ";
		SQL = SQL + " 		left join pos_band pu on vd.codi_band=pu.codi ";
		SQL = SQL + " 		where trim(pu.usuari)=trim(u.usuari) and vd.tipus='D') Dr, ";
		//Desqualificades enemigues validades
		SQL = SQL + " 	   (select count(*) from usuari_band vd ";
		SQL = SQL + " 		left join band_anulades ba on vd.codi_band=ba.codi ";
		SQL = SQL + " 		where trim(ba.usuari)=trim(u.usuari) and vd.tipus='D' and ba.eliminada='E') DrE, ";
		//Validacions meves vàlides
		SQL = SQL + " 	   (select count(*) from usuari_band v where trim(v.usuari)=trim(u.usuari) and tipus='V' and v.codi_band not in (Select Codi From band_anulades)) V, ";
		//Desqualificat meu vàlid
		SQL = SQL + " 	   (select count(*) from usuari_band d where trim(d.usuari)=trim(u.usuari) and tipus='D' and d.codi_band not in (Select Codi from band_anulades)) D, ";
		// Desqualificades meves anulades
		SQL = SQL + " 	   (select count(*) from usuari_band d where trim(d.usuari)=trim(u.usuari) and tipus='D' and d.codi_band in (Select Codi from band_anulades) ) DA, ";
		//TOTAL
		SQL = SQL + " 	   (	(select count(*) from pos_band p where trim(p.usuari)=trim(u.usuari)) ";
		SQL = SQL + " 	 	  + (select count(*) * 3  from usuari_band v where trim(v.usuari)=trim(u.usuari) and tipus='V' and v.codi_band not in (Select Codi From band_anulades)) ";
		SQL = SQL + " 	 	  + (select count(*) * 2  from usuari_band v where trim(v.usuari)=trim(u.usuari) and tipus='D' and v.codi_band not in (Select Codi From band_anulades)) ";
		SQL = SQL + "      	  + (select IfNull(SUM(case when vd.tipus='V' then 2 when vd.tipus='D' then -2 else 0 end),0) ";
		SQL = SQL + " 			 from usuari_band vd ";
		SQL = SQL + " 			 left join pos_band pu on vd.codi_band=pu.codi ";
		SQL = SQL + " 			 where trim(pu.usuari)=trim(u.usuari)) ";
		SQL = SQL + " 		  + (select count(*) * -3 from usuari_band vd left join band_anulades ba on vd.codi_band=ba.codi ";
		SQL = SQL + " 			 where trim(ba.usuari)=trim(u.usuari) and vd.tipus='D' and ba.eliminada='E') ";
		SQL = SQL + " 		  + (select count(*) * 4 from usuari_band d where trim(d.usuari)=trim(u.usuari) and tipus='D' and d.codi_band in (Select Codi from band_anulades)) ";
		SQL = SQL + " 		) PUNTS ";
		SQL = SQL + " FROM usuaris u ";
		if (!LligaSeleccionada.equals("0")){
			SQL = SQL + " Where trim(u.usuari) in (Select trim(usuari) from Usuaris_Lliga where id_lliga=?) ";
			args = new String[] {LligaSeleccionada};
		}
		SQL = SQL + " Order by PUNTS DESC, P DESC, V DESC, D+DA DESC, Vr DESC, Dr+DrE ASC, data_alta ASC ";
		Cursor c = db.rawQuery(SQL, args);	
		
		return c;
		
	}

	//Obtener un cursor con la classificacio
	public Cursor Llegir_Classificacio_OLD(){
		
		//****BBDD****
		//Obrimos la base de datos
		int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, versioBBDD);
		SQLiteDatabase db = admin.getReadableDatabase();
		String SQL;
		
		SQL="";
		// Uses simpler scoring without trim or annulled-flag handling: P, plus 3 for every own
		// entry of either type, plus 2 per received 'V', minus 2 per received 'D'.
		SQL = SQL + " SELECT u.usuari _id, ";
		SQL = SQL + "        (select count(*) from pos_band p where p.usuari=u.usuari) P,";
		//A favor validades
		SQL = SQL + " 	   (select count(*) from usuari_band vd ";
		SQL = SQL + " 		left join pos_band pu on vd.codi_band=pu.codi ";
		SQL = SQL + " 		where pu.usuari=u.usuari and vd.tipus='V') Vr, ";
		//En contra validades
		SQL = SQL + " 	   (select count(*) from usuari_band vd ";
		SQL = SQL + " 		left join pos_band pu on vd.codi_band=pu.codi ";
		SQL = SQL + " 		where pu.usuari=u.usuari and vd.tipus='D') Dr, ";
		//Validacions i desqualificacions meves
		SQL = SQL + " 	   (select count(*) from usuari_band v where v.usuari=u.usuari and tipus='V') V, ";
		SQL = SQL + " 	   (select count(*) from usuari_band d where d.usuari=u.usuari and tipus='D') D, ";
		//Total
		SQL = SQL + " 	   (	(select count(*) from pos_band p where p.usuari=u.usuari) ";
		SQL = SQL + " 	 	  + (select count(*) * 3  from usuari_band v where v.usuari=u.usuari) ";
		SQL = SQL + "      	  + (select IfNull(SUM(case when vd.tipus='V' then 2 when vd.tipus='D' then -2 else 0 end),0) ";
		SQL = SQL + " 			 from usuari_band vd ";
		SQL = SQL + " 			 left join pos_band pu on vd.codi_band=pu.codi ";
		SQL = SQL + " 			 where pu.usuari=u.usuari) ";
		SQL = SQL + " 		) PUNTS ";
		SQL = SQL + " FROM usuaris u ";
		SQL = SQL + " Order by PUNTS DESC, P DESC, V+D DESC, Vr DESC, Dr, data_alta ASC ";
		Cursor c = db.rawQuery(SQL, null);	
		
		return c;
		
	}
	
	
	//Mostrar la classificacio en un llistview
	public void Mostrar()
	{
		// Rebuilds the adapter from a fresh cursor on each call; it is called from the spinner
		// listener and after the table is generated.
		try{
	        
	        //Omplim la llista
	        lvLlista = (ListView)findViewById(R.id.lvLlista);
	        if (cursor != null) cursor.close();
	        cursor = Llegir_Classificacio();

	        // The from and to arrays are matched by index, so each column lands in the TextView at
	        // the same position.
	        String[] from = new String[] {"_id","P","Vr","Dr","Dre","V","D","DA","PUNTS"};
	        int[] to = new int[] { R.id.tvUsuari, R.id.tvP, R.id.tvVr, R.id.tvDr, R.id.tvDrE, R.id.tvV, R.id.tvD, R.id.tvDA, R.id.tvPUNTS};
	        
			int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
			// The database version and the current user are handed to the adapter along with the
			// cursor.
			AdaptadorClassificacio adapter = new AdaptadorClassificacio(this, cursor , from, to, versioBBDD, Usuari);
	        lvLlista.setAdapter(adapter);
	        
	        //Asignem el evento onClick del ListView
	        lvLlista.setOnItemClickListener(this);
			
		
		}catch(Exception ex){
			Toast.makeText(this, "Error al mostrar. Causa: " + ex.getMessage(),Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.llista_banderes, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}
 

	//Al fer click en un element de la classificació, obrim el HISTORIAL DE PUNTUACIÓ
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try{
			
			// The cursor row at the clicked position gives the trimmed user name, passed as
			// "Usuari" to HistorialUsuari. If the position is out of range, nothing opens.
			String sCodiUsuari = "";
			
			//Obtenim la posició clicada
			if (cursor.moveToPosition(position)){
				
				sCodiUsuari = cursor.getString(0).trim();

				Intent ii = new Intent(this, HistorialUsuari.class);
				ii.putExtra("Usuari", sCodiUsuari);
				startActivity(ii);
			}
			

		}catch(Exception ex){
			Toast.makeText(this, "Error al prèmer un usuari. Causa: " + ex.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
	
	//AsyncTask que ejecuta la classificació en un proces aparte
	class asyncGenerarClassificacio extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() { 
        	// A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
        	pDialog = new ProgressDialog(Classificacio.this);
			pDialog.setMessage("Generant la classificació...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		 }

		@Override
        protected String doInBackground(String... pathAFichero) {
        	// An empty string means failure and "ok" means success; onPostExecute only checks for
        	// the empty string.
        	String sResultat = "";
        	Calendar Hora1 = Calendar.getInstance();
        	
        	if(GenerarClassificacio()){

    			// The elapsed generation time in milliseconds is logged at error level.
    			Calendar Hora2 = Calendar.getInstance();
    			long TotTemps = Hora2.getTimeInMillis() - Hora1.getTimeInMillis();
    			Log.e("temps GenerarClassificacio: ", TotTemps + "");
    			
        		sResultat = "ok";
        	}

        	return sResultat;
        }
		
        @Override
        protected void onPostExecute(String result) {
        	
			// The dialog is dismissed on both outcomes, but only success redraws the list.
			pDialog.dismiss();
            
			if(result.equals("")){
				Toast.makeText(getBaseContext(), "Error al generar la classificació!",Toast.LENGTH_SHORT).show();
			}else{
	        	//Escribrim el ListView
	        	Mostrar();
			}

        }
       
	}


	//Quan tornem a visualitzar l'activity, si hi ha una bandera seleccionada la tanquem.
	@Override
	protected void onResume()
	{
		super.onResume();
		
		//Obtenim l'Id de la bandera seleccionada
		SharedPreferences SP = getSharedPreferences("DADES", Context.MODE_PRIVATE); 
		
		String sFinJoc = "";
		// The empty default means a missing key keeps the activity open, while any stored flag
		// code closes it.
		sFinJoc = SP.getString("Select_CodiBandera", "");
		
		if(!sFinJoc.equals("")){
			
			finish(); //Tanquem l'activity
			
		}	
		

	}



}
