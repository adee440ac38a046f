package com.synevex.plantalasenyera;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HistorialBandera extends Activity {
	private ListView lvLlista;  //Ens permetrà definir la Listview
	private Cursor cursor;
	private String Bandera; //Codi de la bandera
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historial_bandera);
		
		//Mostrem la publicitat
		AdView ad = (AdView) findViewById(R.id.ad);
		int PubliVisible = View.VISIBLE;

	    ad.setVisibility(PubliVisible);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);

		//Titol de la class
		TextView title= (TextView) findViewById(R.id.centre);
    	title.setText("");
    	
		// Obtenim les dades de la bandera
		Bundle bundle = this.getIntent().getExtras();

		// Definim els camps
		Bandera = bundle.getString("Codi_Bandera");	

		//Posem el títol a la bandera		
		TextView tvCodBand = (TextView)findViewById(R.id.tvCodBand);
		tvCodBand.setText(bundle.getString("Codi_Bandera"));	
		setTitle("Historial de la Bandera   " + bundle.getString("Codi_Bandera"));	

		//Canviem el color del text segons la informacio de la bandera
		if (bundle.getString("Banderer").equals(bundle.getString("Usuari"))) //Si la bandera esta plantada per l'usuari entrat
		   tvCodBand.setTextColor(Color.BLUE);
		else //Si no, mirem si esta validada o desmentida
		if ((Integer.valueOf(bundle.getString("Validada"))>0)) //Bandera Validada
		   tvCodBand.setTextColor(Color.rgb(28, 164, 5));
		else if ((Integer.valueOf(bundle.getString("Desmentida"))>0)) //Bandera Desmentida
		   tvCodBand.setTextColor(Color.RED);
		
		//Posem l'usuari
		TextView tvCodUsuari = (TextView) findViewById(R.id.tvCodUsuari);
		tvCodUsuari.setText(bundle.getString("Banderer"));
		
		//Mostrem les validacions
        TextView tvValidacions=(TextView)	findViewById(R.id.Validacions);
        tvValidacions.setText(bundle.getString("Validacions"));
		
        //Mostrem els desmentiments
        TextView tvDesmentiments=(TextView) findViewById(R.id.Desmentiments);
        tvDesmentiments.setText(bundle.getString("Desmentiments"));
      
        //Posem la imatge del tipus de la bandera
        Button bTipus=(Button) findViewById(R.id.bTipus);
        
        switch (Integer.valueOf(bundle.getString("Tipus"))) {
        case 1:
			bTipus.setBackgroundResource(R.drawable.senyera_bt);  //Asignem la imatge
        	break;
        case 2:
        	bTipus.setBackgroundResource(R.drawable.estelada_bt);  //Asignem la imatge
			break;
        case 3:
        	bTipus.setBackgroundResource(R.drawable.estelada_vermella_bt); //Asignem la imatge
			break;
		}  
        
		Mostrar();		
	}

	// Llegim tot l'historial de la bandera
	public Cursor Llegir_Historial() {		
		int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD)); //Versio de la bbdd
	
		// Obrim la BBDD en mode lectura
		AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD);
		SQLiteDatabase db = admin.getReadableDatabase();
		//Llegim la historia de la bandera		
		String SQL="";
		SQL=" SELECT 'Plantada' _id, date(p.data_alta) data, p.usuari usuari, data_alta ";
		SQL=SQL+" FROM Pos_Band p  ";
		SQL=SQL+" Where p.Codi=? ";	
										
		SQL=SQL+" UNION ALL ";
		SQL=SQL+" SELECT case when u.Tipus='V' then 'Validaci\u00f3' else 'Desmentiment' end, date(u.Data_alta), u.usuari, data_alta ";
		SQL=SQL+" FROM Usuari_Band u ";
		SQL=SQL+" Where u.codi_band=? ";				
		SQL=SQL+" UNION ALL ";
		SQL=SQL+" SELECT 'Plantada' _id, date(a.data_alta), a.usuari, a.data_alta ";
		SQL=SQL+" FROM Band_Anulades a ";
		SQL=SQL+" Where a.codi=? ";	
		
		
		SQL=SQL+" UNION ALL ";
		SQL=SQL+" SELECT case when eliminada='E' then 'Eliminada' else 'Anul\u00b7lada' end _id, date(a.data_anulacio) data, '', a.data_anulacio as data_alta ";
		SQL=SQL+" FROM Band_Anulades a ";
		SQL=SQL+" Where a.codi=? ";				
		
		SQL=SQL+" order by data_alta ";

		return db.rawQuery(SQL, new String[] {Bandera, Bandera, Bandera, Bandera});		

	}

	// Mostrar les banderes a la listview
	public void Mostrar() {
		try {
			lvLlista = (ListView) findViewById(R.id.lvLlista);
			cursor = Llegir_Historial();

			
			String[] from = new String[] {"_id","data","usuari",};
			int[] to = new int[] { R.id.tvAccio,R.id.tvData, R.id.tvUsuari};
			int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD)); //Versio de la bbdd
			AdaptadorHistorialBandera adapter = new AdaptadorHistorialBandera(this, cursor,from, to,versioBBDD);

			lvLlista.setAdapter(adapter);

		} catch (Exception e)
		{
			Toast.makeText(this, "Error al mostrar. Causa: " + e.getMessage(),
		  			  Toast.LENGTH_LONG).show();
		}
	}

	
}
