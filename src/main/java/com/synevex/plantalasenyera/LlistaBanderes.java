/*
 * Lists every local Pos_Band record, newest first, with how many times it was validated ('V') or
 * denied ('D'), and whether the current user did either. Tapping a row saves its code in the
 * "DADES" shared preferences under Select_CodiBandera and closes the screen.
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

public class LlistaBanderes extends Activity implements AdapterView.OnItemClickListener{

	String Usuari;
	private ListView lvLlista;
	private Cursor cursor;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_llista_banderes);
		
		AdView ad = (AdView) findViewById(R.id.ad);
		int PubliVisible=View.VISIBLE;
		ad.setVisibility(PubliVisible);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
		
		Usuari = this.getIntent().getExtras().getString("Usuari").trim();
		
		Mostrar();

	}

	/**
	 * Each of the four subqueries counts rows in usuari_band for this code: totals by type, then
	 * the same counts limited to the current user. Usuari is bound twice, once for each
	 * user-filtered placeholder. Rows with the same date are ordered by higher code first.
	 */
	public Cursor Llegir_Banderes() {
		
		int DB_VERSION = Integer.parseInt(getString(R.string.app_versio_BBDD));
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, DB_VERSION); 
		SQLiteDatabase db = admin.getReadableDatabase();

		String SQL = "";
		SQL = SQL + " Select p.codi _id, trim(p.usuari) as element2, date(p.data_alta) as element3, p.tipus,  "; 
		SQL = SQL + "		(select count(*) from usuari_band u where u.codi_band=p.codi and tipus='V') as validacions, ";
		SQL = SQL + " 	(select count(*) from usuari_band d where d.codi_band=p.codi and tipus='D') as desmentiments, ";
		SQL = SQL + "		(select count(*) from usuari_band u where u.codi_band=p.codi and trim(u.usuari)=trim(?) and tipus='V') as validada, ";
		SQL = SQL + " 	(select count(*) from usuari_band d where d.codi_band=p.codi and trim(d.usuari)=trim(?) and tipus='D') as desmentida ";
		SQL = SQL + " From Pos_Band p ";
		SQL = SQL + " Order by p.data_alta desc, p.codi desc; ";

		return db.rawQuery(SQL, new String[] {Usuari, Usuari});

	}
	
	public void Mostrar() {
		try {

			lvLlista = (ListView) findViewById(R.id.lvLlista);
			cursor = Llegir_Banderes();
	        
	        // Six columns are mapped to views; validada and desmentida stay in the cursor, and the
	        // adapter also receives the DB version and the user.
	        String[] from = new String[] {"_id", "element2", "element3", "tipus", "validacions", "desmentiments"};
	        int[] to = new int[] {R.id.tvElement, R.id.tvElement2, R.id.tvElement3, R.id.bTipus, R.id.tvValidacions, R.id.tvDesmentiments};
	        int DB_VERSION = Integer.parseInt(getString(R.string.app_versio_BBDD));
	        AdaptadorLlistatsBanderes adapter = new AdaptadorLlistatsBanderes(this, cursor, from, to, DB_VERSION, Usuari);           

	        lvLlista.setAdapter(adapter);
			lvLlista.setOnItemClickListener(this);

		}
		catch (Exception e) {
			Toast.makeText(this,"Error al mostrar. Causa: " + e.getMessage(),Toast.LENGTH_LONG).show();	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.llista_banderes, menu);
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
	        // Positions line up with cursor rows because the adapter was built over this same
	        // cursor.
	        if (cursor.moveToPosition(position)) {
				String sCodiBandera = cursor.getString(0);
		        SharedPreferences preferencias = getSharedPreferences("DADES", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferencias.edit();
				editor.putString("Select_CodiBandera", sCodiBandera);
				// commit writes synchronously, so the code is saved before finish closes the
				// screen.
				editor.commit();
				finish();
	        }
		}	
		catch (Exception e) {
			Toast.makeText(this,"Error al prémer una bandera. Causa: " + e.getMessage(),Toast.LENGTH_LONG).show();	
		}		
	}

}
