/*
 * Lists the private leagues the current user belongs to, and lets them create a new league or join
 * one by its identifier. Create and join each validate the input on the UI thread and then run an
 * AsyncTask that posts to a server script. The task's result is written into activity fields
 * (league id, name, owner, dates, member array, error text), which its onPostExecute reads back on
 * the UI thread. On success it copies the league and its members into the local SQLite tables
 * Lligues and Usuaris_Lliga and rebuilds the list from them. Tapping a row moves the shared cursor
 * to that row and opens a context menu that acts on it.
 */
package com.synevex.plantalasenyera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LliguesPrivades extends Activity implements AdapterView.OnItemClickListener{

	Button bCrear, bUnir;
	EditText etLliga, etIdLliga;
	private ListView lvLlista;
	/**
	 * Backs the list adapter and is also read by onItemClick and onContextItemSelected;
	 * Mostrar_Lligues_Usuari closes it and replaces it on each refresh.
	 */
	private Cursor cursor;

	/**
	 * The network helpers fill these from doInBackground, and onPostExecute reads them afterwards,
	 * so each task hands its outcome back through them.
	 */
	String Usuari, sResultat, Id_Nova_Lliga, Nom_Lliga, Propietari;
	String DataAlta_Lliga, DataAlta_Lliga_Unio;
	private ProgressDialog pDialog;
	private JSONArray jsonUsuarisLligaPriv;
	
	Httppostaux post;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lligues_privades);

		AdView ad = (AdView) findViewById(R.id.ad);
		int PubliVisible=View.VISIBLE;
		ad.setVisibility(PubliVisible);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
		
		post = new Httppostaux();
		
		etLliga = (EditText) findViewById(R.id.etLliga);
		etIdLliga = (EditText) findViewById(R.id.etId_Lliga);
		bCrear = (Button) findViewById(R.id.bCrear);
		bUnir = (Button) findViewById(R.id.bUnir);
		
		// The launching intent must carry a "Usuari" extra; if there are no extras or the key is
		// missing, this line throws.
		Usuari = this.getIntent().getExtras().getString("Usuari").trim();

		lvLlista = (ListView) findViewById(R.id.lvLlista);
		registerForContextMenu(lvLlista);		
		etLliga.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Mostrar_Lligues_Usuari();
		
		bCrear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Crear_nova_lliga();
			}
		});
		
		bUnir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Unir_a_lliga();
			}
		});
		
	}	
		
	/**
	 * Returns an open cursor holding a single count(*) row; the caller must call moveToFirst
	 * before reading column 0 and must close it.
	 */
	public Cursor Existeix_Lliga(String Id_Lliga) {
	
		int DB_VERSION = Integer.parseInt(getString(R.string.app_versio_BBDD));
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, DB_VERSION); 
		SQLiteDatabase db = admin.getReadableDatabase();

		String SQL = "";
		SQL = SQL + " SELECT count(*) ";
		SQL = SQL + " FROM lligues ";
		SQL = SQL + " where id_lliga=? ";

		return db.rawQuery(SQL, new String[] {Id_Lliga});

	}
	
	/**
	 * Counts how many memberships the user has in the given league; trim on both sides makes
	 * padded and unpadded user names match.
	 */
	public Cursor Units_Lliga(String Id_Lliga, String sUsuari) {
	
		int DB_VERSION = Integer.parseInt(getString(R.string.app_versio_BBDD));
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, DB_VERSION); 
		SQLiteDatabase db = admin.getReadableDatabase();

		String SQL = "";
		SQL = SQL + " SELECT count(*) ";
		SQL = SQL + " FROM Usuaris_Lliga ";
		SQL = SQL + " where trim(usuari)=trim(?) ";
		SQL = SQL + " 	and id_lliga=? ";

		return db.rawQuery(SQL, new String[] {sUsuari, Id_Lliga});

	}
	
	private boolean Validar_Unir(String IdLliga) {

		boolean bValidar = false;
		String sError = "";
		
		// Accepts ids of 10 to 20 characters; for example, a 9-character id is rejected.
		if(IdLliga.length() < 10 || IdLliga.length() > 20  ) {
			sError = "El Identificador de la Lliga ha de tenir 20 caràcters.";			
		}		
		
		// This check runs even when the length check failed, and since it assigns sError last,
		// "already a member" is the message shown when both fail.
		Cursor cUnitsLliga = Units_Lliga(IdLliga, Usuari);
		cUnitsLliga.moveToFirst();
		if(cUnitsLliga.getInt(0) != 0  ) {
			sError = "Ja formes part d'aquesta Lliga.";			
		}
		cUnitsLliga.close();
		
		if(sError.equals("")) {
			bValidar = true;
		}
		else {
			// Each failure is signalled the same way: a 200 ms vibration plus a short toast with
			// the reason.
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(200);
			Toast toast1 = Toast.makeText(getApplicationContext(), sError, Toast.LENGTH_SHORT);
			toast1.show();
		}
	
		return bValidar;
	}

	private boolean Validar(String Lliga) {

		boolean bValidar = false;
		String sError = "";
		
		// The raw text is measured without trimming, so spaces count toward the 10 to 20 character
		// range; a 5-character name is rejected.
		if(Lliga.length() < 10 || Lliga.length() > 20  ) {
			sError = "El Nom de la Lliga ha de tenir entre 10 i 20 caràcters.";			
		}
		
		if(sError.equals("")) {
			bValidar = true;
		}
		else {
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(200);
			Toast toast1 = Toast.makeText(getApplicationContext(), sError, Toast.LENGTH_SHORT);
			toast1.show();
		}
	
		return bValidar;
	}
	
	private void Unir_a_lliga() {

		String IdLliga = etIdLliga.getText().toString();
		
		if (Validar_Unir(IdLliga)) {

			// The id and the user become params[0] and params[1] in doInBackground.
			new asyncUnirLliga().execute(IdLliga, Usuari);
			
		}
	}
		
	private void Crear_nova_lliga() {

		String Lliga = etLliga.getText().toString();
		
		if (Validar(Lliga)) {

			new asyncCrearLliga().execute(Lliga, Usuari);
			
		}
	}
		
	/**
	 * Opens the database for writing only for this single insert and closes it straight after; the
	 * member insert below follows the same pattern.
	 */
	private void Guardar_Lliga_BBDD_Interna(String sUsuari, String sId_Lliga, String sNomLliga, String sData_alta) {
		
		int DB_VERSION = Integer.parseInt(getString(R.string.app_versio_BBDD));
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, DB_VERSION); 
		SQLiteDatabase bd = admin.getWritableDatabase();
		
		ContentValues registro = new ContentValues();

		registro.put("usuari_alta", sUsuari);
		registro.put("id_lliga", sId_Lliga);
		registro.put("nom_lliga", sNomLliga);
		registro.put("data_alta", sData_alta);
		
		bd.insert("Lligues", null, registro);
		bd.close();
		
	}

	private void Guardar_UsuarisLliga_BBDD_Interna(String sUsuari, String sId_Lliga, String sData_alta) {
		
		int DB_VERSION = Integer.parseInt(getString(R.string.app_versio_BBDD));
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, DB_VERSION); 
		SQLiteDatabase bd = admin.getWritableDatabase();
		
		ContentValues registro = new ContentValues();

		registro.put("usuari", sUsuari);
		registro.put("id_lliga", sId_Lliga);
		registro.put("data_alta", sData_alta);
		
		bd.insert("Usuaris_Lliga", null, registro);
		bd.close();
		
	}
	
	class asyncCrearLliga extends AsyncTask<String, String, String> {
	       /**
	        * These shadow the activity's own Usuari; doInBackground sets them, and onPostExecute
	        * reuses them for the local inserts.
	        */
	       String Lliga, Usuari;
	    
	       protected void onPreExecute() {
	           pDialog = new ProgressDialog(LliguesPrivades.this);
	           pDialog.setMessage("Creant una nova lliga...");
	           pDialog.setIndeterminate(false);
	           pDialog.setCancelable(false);
	           pDialog.show();
	       }
	       
	       protected String doInBackground(String... params) {
	    	   
	           Lliga = params[0];
	           Usuari = params[1].trim();

               // An empty string is the failure signal that onPostExecute tests for; on success,
               // the server-issued id is returned.
               if(CrearLliga(Lliga, Usuari)) 
            	   return Id_Nova_Lliga;
               else 
            	   return "";
        
	       }
	       
	       protected void onPostExecute(String result) {

	    	    pDialog.dismiss();
	            Log.e("onPostExecute=",""+ result);
                if (result.equals("")) {
                	// sResultat holds the message CrearLliga set on the failure path.
                	Toast.makeText(getBaseContext(), sResultat, Toast.LENGTH_SHORT).show();
                }
                else {

                	// The creator is stored both as the league's owner and as its first member,
                	// with the server's id and creation date.
                	Guardar_Lliga_BBDD_Interna(Usuari, Id_Nova_Lliga, Lliga, DataAlta_Lliga);
                	Guardar_UsuarisLliga_BBDD_Interna(Usuari, Id_Nova_Lliga, DataAlta_Lliga);
    				Mostrar_Lligues_Usuari();
    				etLliga.setText("");

				}
       }
	 }
	/**
	 * Runs on the background thread. It posts the trimmed name and user to crear_lliga.php and
	 * expects the first object of the reply to carry id_lliga and data_alta.
	 */
	public boolean CrearLliga(String Lliga, String Usuari) {
		boolean bCrearLliga = false;
		
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
		parametros.add(new BasicNameValuePair("Lliga", Lliga.trim()));
		parametros.add(new BasicNameValuePair("Usuari", Usuari.trim()));

		try {
			JSONArray datos = post.getserverdata(parametros, getString(R.string.http) + "/crear_lliga.php");
			if(datos != null && datos.length() > 0) {
				JSONObject json_data  = datos.getJSONObject(0);
				Id_Nova_Lliga = json_data.getString("id_lliga");
				DataAlta_Lliga = json_data.getString("data_alta");
				bCrearLliga = true;
			}
			else {
		        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	        	v.vibrate(200);
	        	Id_Nova_Lliga = "";  
	        	DataAlta_Lliga = "";
	        	sResultat = "Error al crear la lliga.";	
			}
		} 
		catch (Exception e) {
        	// Any exception, including a reply object that lacks one of the keys, lands here and
        	// returns false, so the caller shows this message.
        	sResultat = "Error al crear la nova lliga. ";
		}
		
		return bCrearLliga;
	}

	class asyncUnirLliga extends AsyncTask<String, String, String> {
	       /**
	        * IdLliga is kept so onPostExecute can store the league and its members under the id
	        * the user typed.
	        */
	       String IdLliga, Usuari;
	    
	       protected void onPreExecute() {
	           pDialog = new ProgressDialog(LliguesPrivades.this);
	           pDialog.setMessage("Unint a una nova lliga...");
	           pDialog.setIndeterminate(false);
	           pDialog.setCancelable(false);
	           pDialog.show();
	       }
	       
	       protected String doInBackground(String... params) {
	    	   
	           IdLliga = params[0];
	           Usuari = params[1].trim();

	           // On success, the league name returned by the server is the task result; an empty
	           // string means failure.
	           if(UnirLliga(IdLliga, Usuari)) 
	        	   return Nom_Lliga;
	           else 
	        	   return "";
       
	       }
	       
	       protected void onPostExecute(String result) {
               pDialog.dismiss();
               Log.e("onPostExecute=",""+ result);
               if (result.equals("")) {
               	Toast.makeText(getBaseContext(), sResultat, Toast.LENGTH_SHORT).show();
               }
               else {
               	// The league row records the owner reported by the server, not the user who is
               	// joining.
               	Guardar_Lliga_BBDD_Interna(Propietari,IdLliga, Nom_Lliga, DataAlta_Lliga);
               	// Store every member of the joined league locally
               	int i = 0;
               	// UnirLliga succeeds only when the array has at least one element, so the do-while
               	// can read index 0 before it tests the length. Each element is treated as one
               	// member with usuari and data_alta_unio.
               	try{
    				do
    				{
    					JSONObject json_UsuarisLliga = jsonUsuarisLligaPriv.getJSONObject(i);

    					Usuari = json_UsuarisLliga.getString("usuari").trim();
    					DataAlta_Lliga_Unio = json_UsuarisLliga.getString("data_alta_unio");

						Guardar_UsuarisLliga_BBDD_Interna(Usuari, IdLliga, DataAlta_Lliga_Unio);

						i++;
    				} while(i<jsonUsuarisLligaPriv.length());
    			}
    			catch(JSONException e1){
    				e1.printStackTrace();
    			}
   				Mostrar_Lligues_Usuari();
   				etIdLliga.setText("");
				}
	       }	
	}
	
	/**
	 * Posts the trimmed id and user to unir_lliga.php. The first reply object carries either
	 * nom_lliga "ERROR" with an Error text, or the league's name, owner and dates. Every object in
	 * the array is also read later as a member row.
	 */
	public boolean UnirLliga(String IdLliga, String Usuari) {
		boolean bUnirLliga = false;
		
		ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
		parametros.add(new BasicNameValuePair("IdLliga", IdLliga.trim()));
		parametros.add(new BasicNameValuePair("Usuari", Usuari.trim()));

		try {
			JSONArray datos = post.getserverdata(parametros, getString(R.string.http) + "/unir_lliga.php");
			if(datos != null && datos.length() > 0) {
				JSONObject json_data  = datos.getJSONObject(0);
				// "ERROR" in nom_lliga is the server's refusal marker; the readable reason comes
				// from the Error key.
				if (json_data.getString("nom_lliga").equals("ERROR")) {
			        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		        	v.vibrate(200);
		        	Nom_Lliga = "";  
		        	DataAlta_Lliga = "";
		        	DataAlta_Lliga_Unio = "";
		        	Propietari = "";
		        	sResultat = json_data.getString("Error");	
				}
				else {
					Nom_Lliga = json_data.getString("nom_lliga");
					Propietari = json_data.getString("propietari");
					DataAlta_Lliga = json_data.getString("data_alta");
					DataAlta_Lliga_Unio = json_data.getString("data_alta_unio");
					
					// The whole array is kept, because the member loop in onPostExecute walks
					// every element, starting with the first.
					jsonUsuarisLligaPriv = datos;
					
					bUnirLliga = true;
				}
			}
			else {
		        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	        	v.vibrate(200);
	        	Nom_Lliga = "";  
	        	DataAlta_Lliga = "";
	        	DataAlta_Lliga_Unio = "";
	        	Propietari = "";
	        	sResultat = "Error al unir-te a la lliga.";	
			}
		} 
		catch (Exception e) {
        	sResultat = "Error al unir a una lliga. ";
		}
		
		return bUnirLliga;
	}

	/**
	 * Returns one row per league the user is a member of, oldest membership first. The id is
	 * aliased to _id, which the adapter needs, and usuaris counts all local members of that
	 * league. The left join keeps a membership even when Lligues has no matching row, in which
	 * case nom is null.
	 */
	public Cursor Llegir_Lligues_Usuari() {
		
		int DB_VERSION = Integer.parseInt(getString(R.string.app_versio_BBDD));
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null, DB_VERSION); 
		SQLiteDatabase db = admin.getReadableDatabase();

		String SQL = "";
		SQL = SQL + " SELECT u.id_lliga _id, l.nom_lliga nom, ";
		SQL = SQL + "		   (select count(*) from usuaris_lliga uu where uu.id_lliga=u.id_lliga) usuaris, u.data_alta ";
		SQL = SQL + " FROM Usuaris_Lliga u ";
		SQL = SQL + " left join lligues l on l.id_lliga=u.id_lliga ";
		SQL = SQL + " where trim(u.usuari)=trim(?) ";
		SQL = SQL + " Order by u.data_alta ASC ";
		
		return db.rawQuery(SQL, new String[] {Usuari});

	}

	private void Mostrar_Lligues_Usuari() { 

		try {
	
			lvLlista = (ListView) findViewById(R.id.lvLlista);

			// The previous cursor is closed before it is replaced, so each refresh leaves only one
			// open cursor.
			if (cursor != null) cursor.close();
			cursor = Llegir_Lligues_Usuari();

			// The columns map in order onto the code, name and member-count views of each row.
			String[] from = new String[] {"_id", "nom", "usuaris"};
			int[] to = new int[] {R.id.tvCodi, R.id.tvNom, R.id.tvUsuaris};

			AdaptadorLliguesUsuari adapter = new AdaptadorLliguesUsuari(this, cursor, from, to);           
			lvLlista.setAdapter(adapter);
			lvLlista.setOnItemClickListener(this);
			
		}
		catch (Exception e) {
			Toast.makeText(this,"Error al mostrar les lligues de l'usuari. Causa: " + e.getMessage(),Toast.LENGTH_LONG).show();	
		}		
	}

	/**
	 * The menu opens for the tapped row, which leaves the cursor on that row. onContextItemSelected
	 * reads the league from that cursor position, not from the menu info.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (cursor.moveToPosition(position)) { 
        	// The list is registered only around showContextMenuForChild, so the menu opens for
        	// the tapped child while the cursor still points at its row.
        	registerForContextMenu(lvLlista);
        	lvLlista.showContextMenuForChild(view);
            unregisterForContextMenu(lvLlista);
        }	

	}
	
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the cases handled in onContextItemSelected.
		menu.add(0, 1, 0, "Veure la Classificació"); 
		menu.add(0, 2, 0, "Compartir la Lliga Privada"); 
	}	

	
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean bResultat = true;
		
		try {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			// Column 0 is the league id (_id) and column 1 its name, read from the row that
			// onItemClick selected.
			String sId_Lliga = cursor.getString(0);
			String sNom_Lliga = cursor.getString(1);

			switch(item.getItemId()){
				case 1:

					try {

						// Opens the Classificacio screen for this league, passing the user along.
						Intent ii = new Intent(LliguesPrivades.this, Classificacio.class);
						ii.putExtra("Usuari", Usuari.trim()); 
						ii.putExtra("Id_Lliga", sId_Lliga);
						startActivity(ii);
					}
					catch (Exception e) {
						Toast.makeText(this,"Error al prémer una lliga. Causa: " + e.getMessage(),Toast.LENGTH_LONG).show();	
					}

					break;

				case 2: 

						// Shares plain text that starts with the league id, so the recipient can
						// paste it straight into the join field.
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, 
							    sId_Lliga + 
							    "\nAquest és el identificador de la lliga privada '" + sNom_Lliga + "' de 'Planta la Senyera' a la que us convido a formar part" +
							    "\n\nSi encara no tens el joc, descarrega'l del Play Store: " +
							    "\nhttps://play.google.com/store/apps/details?id=com.synevex.plantalasenyera" +
							    "\n\nUNA MANERA DIVERTIDA DE FER PAÍS!");
						sendIntent.setType("text/plain");
						startActivity(sendIntent);

					break;
					
				default: 
					// Ids other than 1 and 2 fall through to the default Activity handling.
					bResultat = super.onContextItemSelected(item);
					break;
			}
		}
		catch (Exception e) {
			Toast.makeText(this,"Error al triar opció. Causa: " + e.getMessage(),Toast.LENGTH_LONG).show();	
		}		

		return bResultat;
	}
	

}
