/*
 * Sets up the app's local SQLite database. On first creation it copies a prebuilt database file
 * from the app assets into the database directory, unless a file there already opens. It then
 * saves one fixed starting timestamp under two keys of the "DADES" preferences and creates the
 * Classificacio table. onUpgrade adds the tables that each later schema version introduced.
 */
package com.synevex.plantalasenyera;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AdminSQLiteOpenHelper extends SQLiteOpenHelper {

	private Context mContext;
	public String DATABASE_NAME;
	
	
	public AdminSQLiteOpenHelper(Context context, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, nombre, factory, version);
		mContext = context;
		// This one value is both the asset that gets copied and the file name looked up through
		// getDatabasePath. It is independent of the nombre passed to the superclass.
		DATABASE_NAME = "BBDD_PlantaLaSenyera";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// If the copy throws IOException, the preference writes below are skipped, but the
			// Classificacio table is still created.
			createDataBase();
			
			String Hora_BBDD = "2016-04-26 00:00:00";
			
			SharedPreferences preferencias = mContext.getSharedPreferences("DADES", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = preferencias.edit();
            editor.putString("hora_ult_act", Hora_BBDD);
            editor.putString("hora_ult_act_anula", Hora_BBDD);
            editor.commit();	
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		db.execSQL("create table Classificacio (usuari varchar(10), P integer, Vr integer, Dr integer, Dre integer, V integer, D integer, DA integer, PUNTS integer)");
	}

	// Copies the bundled database from the assets if it is not yet installed
	public void createDataBase() throws IOException{
		File pathFile = mContext.getDatabasePath(DATABASE_NAME);
		
		boolean dbExist = checkDataBase(pathFile.getAbsolutePath());
		if(!dbExist){
			copyDataBase(pathFile);
		}
	}

	public boolean checkDataBase(String path) {
		SQLiteDatabase checkDB = null;
		try{
			checkDB = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
		}

		if(checkDB != null){
			checkDB.close();
		}

		// Any failure to open, such as a missing or unreadable file, leaves checkDB null and
		// yields false, which triggers the asset copy.
		return checkDB != null;
	}

	private void copyDataBase(File pathFile) throws IOException{
		InputStream myInput = mContext.getAssets().open(DATABASE_NAME);

		OutputStream myOutput =  new FileOutputStream(pathFile);

		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
		// actually read, up to 1024.
		while((length = myInput.read(buffer)) > 0){
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnte, int versionNue) {
		
	   
	   // The checks add up rather than exclude each other: upgrading from version 1 runs all four
	   // blocks, while upgrading from version 4 creates only Classificacio.
	   if (versionAnte < 2)
	   {
	    db.execSQL("create table Usuaris (usuari varchar(10), data_alta date)");
	   }
	   if (versionAnte < 3)
	   {
	    db.execSQL("create table Band_Anulades (codi integer primary key, longitud float, latitud float, tipus integer, data_alta date, data_anulacio date, usuari varchar(10), comentari text, eliminada varchar(1) )");
	   }
	   if (versionAnte < 4)
	   {
		   db.execSQL("create table Lligues (nom_lliga varchar(20), id_lliga varchar(20),usuari_alta  varchar(10), data_alta date)");
		   db.execSQL("create table Usuaris_Lliga (usuari varchar(10), id_lliga varchar(20), data_alta date)");

	   }
	   
	   if (versionAnte < 5)
	   {
		   db.execSQL("create table Classificacio (usuari varchar(10), P integer, Vr integer, Dr integer, Dre integer, V integer, D integer, DA integer, PUNTS integer)");   
	   }
	   
	   
		
	}
}
