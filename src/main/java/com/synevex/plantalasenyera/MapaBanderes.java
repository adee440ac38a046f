/*
 * Runs the main map screen of a flag-planting game. It downloads flags, validations, denials,
 * users and private leagues changed since the last sync from a web server, merges them into a
 * local SQLite database and draws the flags on a Google map from that database. Loading is a chain
 * of AsyncTasks started in onCreate, where each onPostExecute starts the next. Only the last link
 * writes to the database, stores the server time as the next sync point and calls Mostrar_Mapa.
 * Planting, validating, denying and annulling each post to the server in their own task and rerun
 * the whole chain on success. GPS fixes arrive through MiLocationListener in shared fields, with
 * (0,0) meaning no fix; the map listeners read them to limit where a flag may be planted and which
 * flags may be acted on.
 */
package com.synevex.plantalasenyera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements LocationListener, but it registers MiLocationListener for updates, so
 * its own location callbacks near the end stay empty. It also handles clicks on the right-hand
 * drawer list.
 */
public class MapaBanderes extends FragmentActivity implements LocationListener, ListView.OnItemClickListener {

    /**
     * Greatest distance in metres allowed between the GPS fix and a flag being planted; the drag
     * listener in Mostrar_Mapa snaps the plant marker back when it goes past it.
     * Mostrar_Dades_Usuari replaces this default with the server's DistMaxPlantar for logged-in
     * users, while spectators keep 100.
     */
    private int Distancia_Maxima_Plantar = 100;
    /**
     * Greatest distance in metres from the fix at which the marker click listener offers validate,
     * deny or annul. It is replaced by the server's DistMaxValidar in the same way as the planting
     * limit.
     */
    private int Distancia_Maxima_Validar = 500;

    /**
     * Shared by every AsyncTask in this class: each onPreExecute puts a new dialog here and each
     * onPostExecute dismisses whatever the field holds. This pairs up correctly only while the
     * tasks run one after another, which the load chain does by starting each link from the
     * previous onPostExecute.
     */
    private ProgressDialog pDialog;
    /**
     * Every server request goes through its getserverdata(parameters, url) call, with the URL
     * built from the R.string.http base and a script name. The reply is handled as a JSONArray,
     * and null is treated as failure.
     */
    Httppostaux post;

    private GoogleMap mMap;
    private Marker MarPosCasa;
    /**
     * Marker for the current GPS fix. MiLocationListener replaces it on every update, and Plantar
     * and No_Afegint switch its icon while planting.
     */
    private Marker MarPosActual;
    /**
     * Draggable marker created by Plantar and removed by No_Afegint. It is the only draggable
     * marker, so the drag listener in effect works only on it.
     */
    private Marker MarPosPlantar;
    /**
     * Holds the most recently added flag marker while the drawing loops give it a title, snippet
     * and icon.
     */
    private Marker MarPosWeb;
    /**
     * Set only by GeoLocalitzador. Plantar and No_Afegint use these two to stop and restart GPS
     * updates, so planting needs GeoLocalitzador to have run already.
     */
    private LocationManager milocManager;
    private LocationListener milocListener;
    /**
     * Last GPS fix. Both being 0.0 means no fix throughout the class: onProviderDisabled resets
     * them to it, and centrar_GPS, Camara_a_GPS, ObrirGPS and the marker click listener test for
     * it.
     */
    private double LatitudGPS;
    private double LongitudGPS;
    /**
     * Bearing of the last fix in degrees. Camera and car-mode follow apply it to every camera
     * move, so the map turns with the direction of travel.
     */
    private float DireccioGPS;
    /**
     * Info panel for the selected flag, filled by the marker click listener and by onResume.
     * tvCodBand holds the bare flag code that the validate, deny, annul and history actions read
     * back as their target.
     */
    private TextView tvCodiB;
    private TextView tvCodBand;
    private TextView tvPropietari;
    private TextView tvValidacions;
    private TextView tvDesmentiments;
    private TextView tvDistGPS;
    private Button bValidada;
    private Button bDetallBandera;
    private TextView tvEtiUsuariPlantades;
    private TextView tvEtiUsuariValidades;
    private TextView tvEtiUsuariDesmentides;
    private TextView tvUsuariPlantades;
    private TextView tvUsuariValidades;
    private TextView tvUsuariDesmentides;
    private TextView tvUsuari;

    /**
     * Short press is handled by centrar_GPS and long press by centrar_GPS_ModeCotxe; the button
     * image shows whether car-mode follow is on.
     */
    private Button bGPS_Centrar;
    /**
     * Flag-type buttons shown only while planting. Each one leads to a confirmation dialog that
     * sends type 1, 2 or 3.
     */
    private Button bSenyera;
    private Button bEstelada;
    private Button bEstelada_Vermella;
    private Button bAfegir;
    /**
     * Action buttons for a tapped flag, made visible by the marker click listener only when the
     * flag is within Distancia_Maxima_Validar. Reloads, planting and losing the GPS provider hide
     * them again.
     */
    private Button bValidar;
    private Button bGPS;
    private Button bAnular;
    private Button bDenunciar;

    /**
     * True while the plant marker is on the map. It sets what the plant button does and stops the
     * marker click listener from offering actions during planting.
     */
    private boolean bAfegint=false;
    private boolean bPreguntarGPS=false;
    /**
     * While true, the next map redraw moves to the fixed map centre and starts GPS updates. Each
     * user action sets it to false, so the redraw after that action goes to the GPS fix instead.
     * Once false it is never set back to true here.
     */
    private boolean bGeoLoc=true;
    /**
     * Spectator sessions ignore GPS fixes, skip the user-info request and are kept out of some
     * drawer options.
     */
    private boolean bEspectador;
    /**
     * Car mode: while true, MiLocationListener moves the camera onto each new fix.
     */
    private boolean bCentrarModeCotxe=false;

    /**
     * Last position of the plant marker found within Distancia_Maxima_Plantar. This is what gets
     * sent to the server, not the marker's final position. It starts at the GPS fix.
     */
    private double Latitud_OnPlantar;
    private double Longitud_OnPlantar;
    /**
     * The current user's planted, validated and denied counts from the local database, refreshed
     * by Mostrar_Dades_Usuari_BBDD_Interna. Desmentir_Bandera uses the last two to limit denials.
     */
    private int iPlantades_Usuari;
    private int iValidades_Usuari;
    private int iDesmentides_Usuari;

    /**
     * Raw replies from the load chain. Each holds the rows changed since the last sync point and
     * is used up by the matching Guardar_*_BBDD_Interna loop once the whole chain has succeeded.
     */
    private JSONArray Banderes;
    private JSONArray Band_Anul;
    private JSONArray Valid_Desment;
    private JSONArray USUARIS;
    private JSONArray jsonLligaPriv;
    private JSONArray jsonUsuarisLligaPriv;
    private JSONArray InfoUsuari;

    /**
     * Codes of the flags in the order their rows were read during the last redraw; cleared at the
     * start of each redraw and each flag import.
     */
    ArrayList<String> IndexBanderes = new ArrayList<String>();

    /**
     * Start and end of a full load, used only for the timing lines sent to the log.
     */
    Calendar HoraIni;
    Calendar HoraFi;

    /**
     * Icon ids, titles and subtitles for the ten drawer options, read by index in onCreate.
     */
    private TypedArray NavIcons;
    private String[] titulos;
    private String[] textes;

    DrawerLayout mDrawer;
    private ListView mDrawerOptions;
    private DrawerLayout NavDrawerLayout;
    private ListView NavList;
    RelativeLayout rightRL;
    View mView;

    NavigationAdapter NavAdapter;
    private ArrayList<Item_objct> NavItms;

    /**
     * Sync points read from preferences. The server is asked only for rows changed since these,
     * and Netejar_BBDD_Interna deletes local rows from the same point on before importing them
     * again. Hora_Servidor comes from the launching intent and is stored as the next sync point
     * after a successful load.
     */
    private String sHora_Ult_Act_Anul;
    private String Hora_Servidor="";
    private String sHora_Ult_Act="";
    String sNomFitxer;
    /**
     * URI of the last shared map image, pointing at a temporary file in the external cache
     * directory.
     */
    Uri uri_ImatgeMapa = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the title bar can no
        // longer be removed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mapa_banderes);

        /**
         * Publicitat
         */

        AdView ad = (AdView)findViewById(R.id.ad);
        // Loads a banner ad into the layout's AdView with a default request.
        ad.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);



        /**
         * Navigation drawer
         */

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // RelativeLayout1 is the DrawerLayout itself. The right-hand panel, which openDrawer
        // targets, and its option list are looked up separately.
        mDrawer = (DrawerLayout) findViewById(R.id.RelativeLayout1);
        rightRL = (RelativeLayout) findViewById(R.id.whatYouWantInRightDrawer);
        mDrawerOptions = (ListView) findViewById(R.id.right_drawer);

        View header = getLayoutInflater().inflate(R.layout.activity_header_menu_lateral, null);
        // The header takes list position 0. This is why onItemClick starts its cases at 1 for the
        // first option.
        mDrawerOptions.addHeaderView(header);

        // The three resource arrays must each have at least ten entries in the same order, one per
        // option; getResourceId returns -1 for a missing icon.
        NavIcons = getResources().obtainTypedArray(R.array.navigation_iconos);
        titulos = getResources().getStringArray(R.array.nav_options);
        textes = getResources().getStringArray(R.array.text_options);

        NavItms = new ArrayList<Item_objct>();
        NavItms.add(new Item_objct(titulos[0], NavIcons.getResourceId(0, -1), textes[0]));
        NavItms.add(new Item_objct(titulos[1], NavIcons.getResourceId(1, -1), textes[1]));
        NavItms.add(new Item_objct(titulos[2], NavIcons.getResourceId(2, -1), textes[2]));
        NavItms.add(new Item_objct(titulos[3], NavIcons.getResourceId(3, -1), textes[3]));
        NavItms.add(new Item_objct(titulos[4], NavIcons.getResourceId(4, -1), textes[4]));
        NavItms.add(new Item_objct(titulos[5], NavIcons.getResourceId(5, -1), textes[5]));
        NavItms.add(new Item_objct(titulos[6], NavIcons.getResourceId(6, -1), textes[6]));
        NavItms.add(new Item_objct(titulos[7], NavIcons.getResourceId(7, -1), textes[7]));
        NavItms.add(new Item_objct(titulos[8], NavIcons.getResourceId(8, -1), textes[8]));
        NavItms.add(new Item_objct(titulos[9], NavIcons.getResourceId(9, -1), textes[9]));

        // NavigationAdapter turns the Item_objct list into drawer rows; taps come back to
        // onItemClick.
        NavAdapter = new NavigationAdapter(this, NavItms);
        mDrawerOptions.setAdapter(NavAdapter);
        mDrawerOptions.setOnItemClickListener(this);

        /**
         * Fin Navigation drawer
         */


        Bundle bundle = getIntent().getExtras();
        // Usuari and Espectador are read straight from the extras, so the launching screen must
        // supply both. An Espectador value of "S" turns on spectator mode.
        final String Usuari = bundle.getString("Usuari").trim();

        bEspectador=(bundle.getString("Espectador").equals("S"));

        // The rest of the class reads the user name back from tvUsuari, not from the extra. In
        // spectator mode every local query and server request therefore uses the text ESPECTADOR
        // as the user.
        tvUsuari = (TextView) findViewById(R.id.tvBanderer);
        if (!bEspectador) {
            tvUsuari.setText(Usuari);
            tvUsuari.setTextColor(Color.DKGRAY);
        } else {
            tvUsuari.setText("ESPECTADOR");
            tvUsuari.setTextColor(Color.GREEN);
        }

        tvCodiB = (TextView) findViewById(R.id.tvCodiB);
        tvCodBand = (TextView) findViewById(R.id.tvCodBand);
        tvPropietari = (TextView) findViewById(R.id.tvElement2);
        tvValidacions = (TextView) findViewById(R.id.tvValidacions);
        tvDesmentiments = (TextView) findViewById(R.id.tvDesmentiments);
        tvDistGPS = (TextView) findViewById(R.id.tvDistGPS);
        bValidada = (Button) findViewById(R.id.bValidada);
        bDetallBandera = (Button) findViewById(R.id.detall_bandera);

        tvEtiUsuariPlantades = (TextView) findViewById(R.id.tvEtiUsuariPlantades);
        tvEtiUsuariValidades = (TextView) findViewById(R.id.tvEtiUsuariValidades);
        tvEtiUsuariDesmentides = (TextView) findViewById(R.id.tvEtiUsuariDesmentides);

        tvUsuariPlantades = (TextView) findViewById(R.id.tvUsuariPlantades);
        tvUsuariValidades = (TextView) findViewById(R.id.tvUsuariValidades);
        tvUsuariDesmentides = (TextView) findViewById(R.id.tvUsuariDesmentides);
        TextView tvCentre = (TextView) findViewById(R.id.centre);
        tvCentre.setText("");

        // Planted counts are shown in blue, validated in green and denied in red, both for labels
        // and values.
        tvEtiUsuariPlantades.setTextColor(Color.BLUE);
        tvEtiUsuariValidades.setTextColor(Color.rgb(28, 164, 5));
        tvEtiUsuariDesmentides.setTextColor(Color.RED);

        tvUsuariPlantades.setTextColor(Color.BLUE);
        tvUsuariValidades.setTextColor(Color.rgb(28, 164, 5));
        tvUsuariDesmentides.setTextColor(Color.RED);
        // The flag panel starts empty and the badge and history buttons hidden. They appear only
        // when a flag marker is tapped or onResume restores a chosen flag.
        tvCodiB.setText("");
        tvCodBand.setText("");
        tvPropietari.setText("");
        tvValidacions.setText("");
        tvDesmentiments.setText("");
        tvDistGPS.setText("");
        bValidada.setVisibility(View.GONE);
        bDetallBandera.setVisibility(View.GONE);

        bGPS_Centrar = (Button) findViewById(R.id.gps_centrar);
        // A long press turns car mode on. Returning true uses up the event, so the button's normal
        // click does not also fire.
        bGPS_Centrar.setOnLongClickListener(
                new Button.OnLongClickListener() {
                    public boolean onLongClick(View v) {

                        centrar_GPS_ModeCotxe();
                        return true;
                    }
                });

        bSenyera = (Button) findViewById(R.id.senyera);
        bEstelada = (Button) findViewById(R.id.estelada);
        bEstelada_Vermella = (Button) findViewById(R.id.estelada_vermella);

        bAfegir = (Button) findViewById(R.id.afegir);
        bValidar = (Button) findViewById(R.id.validar);
        bGPS = (Button) findViewById(R.id.gps);
        bAnular = (Button) findViewById(R.id.anular);
        bDenunciar = (Button) findViewById(R.id.denunciar);
        TextView tvDreta = (TextView) findViewById(R.id.dreta);
        tvDreta.setText("");

        // Type buttons and action buttons start hidden; Plantar and the marker click listener show
        // them when they apply.
        bSenyera.setVisibility(Button.GONE);
        bEstelada.setVisibility(Button.GONE);
        bEstelada_Vermella.setVisibility(Button.GONE);

        bValidar.setVisibility(Button.GONE);
        bDenunciar.setVisibility(Button.GONE);
        bAnular.setVisibility(Button.GONE);

        //TEMPS CARREGA
        HoraIni = Calendar.getInstance();

        // The database version is a string resource parsed as an integer; a non-numeric value
        // makes onCreate throw. Opening and closing a readable handle makes the helper open
        // BBDD_PS_Pont at this version before the load chain starts.
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PS_Pont", null, versioBBDD);
        admin.getReadableDatabase();
        admin.close();

        // Server time passed in by the launching screen. It only becomes the stored sync point
        // once the chain succeeds.
        Hora_Servidor = bundle.getString("hora_servidor");
        Log.e("Hora servidor=",""+Hora_Servidor);

        SharedPreferences prefer = getSharedPreferences("DADES", Context.MODE_PRIVATE);

        // Each sync point falls back to a fixed default timestamp when nothing is stored yet, so
        // the first load asks for everything newer than it.
        sHora_Ult_Act = prefer.getString("hora_ult_act", "2014-01-01 00:00:00");
        Log.e("Hora ultima actualització=",""+sHora_Ult_Act);

        sHora_Ult_Act_Anul = prefer.getString("hora_ult_act_anula", "2014-01-01 00:00:00");
        Log.e("Hora ultima actualització d'anul·lacions=",""+sHora_Ult_Act_Anul);

        // Starts the load chain: async_carregar_banderes, then async_carregar_info_usuaris, then
        // async_carregar_validacions_desmentiments. Each link starts from the previous
        // onPostExecute, and the chain stops with a Toast at the first failure.
        post = new Httppostaux();
        new async_carregar_banderes().execute();

    }


    //INICI NAVIGATION DRAWER


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /***
         * Aqui controlamos la navegacion segun la posicion tocada
         */

        Intent ii;
        // Position 0 is the header, so cases 1 to 10 match the ten options built in onCreate, in
        // order. A tap on the header matches no case and only closes the drawer.
        switch (position) {
            case 1:
                // The user name is passed trimmed, as every other screen receives it.
                ii = new Intent(this, Classificacio.class);
                ii.putExtra("Usuari", tvUsuari.getText().toString().trim());
                ii.putExtra("Id_Lliga","0");
                startActivity(ii);
                break;
            case 2:
                // Select_CodiBandera is cleared before the list opens, so onResume reacts only to
                // a flag chosen on that screen and not to an earlier choice.
                SharedPreferences preferencias = getSharedPreferences("DADES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("Select_CodiBandera", "");
                editor.commit();
                ii = new Intent(this, LlistaBanderes.class);
                ii.putExtra("Usuari", tvUsuari.getText().toString().trim());
                startActivity(ii);
                break;
            case 3:
                SharedPreferences preferencias2 = getSharedPreferences("DADES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = preferencias2.edit();
                editor2.putString("Select_CodiBandera", "");
                editor2.commit();
                ii = new Intent(this, LlistaValidacions.class);
                ii.putExtra("Usuari", tvUsuari.getText().toString().trim());
                startActivity(ii);
                break;
            case 4:
                // League and settings screens need a real account; spectators get a Toast instead.
                if (!bEspectador) {
                    ii = new Intent(this, LliguesPrivades.class);
                    ii.putExtra("Usuari", tvUsuari.getText().toString().trim());
                    startActivity(ii);
                } else {
                    Toast.makeText(this, "Per accedir a Lligues Privades és necessari crear un usuari, no es pot accedir com a Espectador.", Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                CapturarMapa_i_Compartir();
                break;
            case 6:
                Compartir_App();
                break;
            case 7:
                ObrirFacebook();
                break;
            case 8:
                if (!bEspectador) {
                    ii = new Intent(this, Configuracio.class);
                    ii.putExtra("Usuari", tvUsuari.getText().toString().trim());
                    startActivity(ii);
                } else {
                    Toast.makeText(this, "Per entrar a la Configuració és necessari crear un usuari, no es pot entrar com a Espectador.", Toast.LENGTH_LONG).show();
                }
                break;
            case 9:
                ii = new Intent(this, Ajuda.class);
                startActivity(ii);
                break;
            case 10:
                tancar_sessio();
                break;

        }
        // The drawer closes after every tap, whichever screen or action was started.
        mDrawer.closeDrawers();
    }

    public void ObrirFacebook(){

        String link = "https://www.facebook.com/pages/example-page/000000000000000";
        // Opens a fixed web address in whatever app handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(intent);

    }
    /**
     * Both wordings of the question lead to the same system location-settings screen. The message
     * depends only on whether a fix is held.
     */
    public void ObrirGPS(View v) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Gps");

        if (LatitudGPS==0.0 && LongitudGPS==0.0)
            dialogo1.setMessage("Vols obrir el GPS?");
        else
            dialogo1.setMessage("Vols tancar el GPS?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // No only closes the dialog.
        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

            }
        });

        dialogo1.show();
    }

    /**
     * Shares fixed promotional text through ACTION_SEND as plain text. No chooser is built, so the
     * system decides how to pick the target app.
     */
    public void Compartir_App(){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Planta la Senyera");
        sendIntent.putExtra(Intent.EXTRA_TEXT,  "Planta la Senyera\n\n" +
                "UNA MANERA DIVERTIDA DE FER PAÍS!\n\n" +
                "Descarrega el joc del Play Store: \n" +
                "https://play.google.com/store/apps/details?id=com.synevex.plantalasenyera");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }


    /**
     * The map snapshot arrives later through the callback, so saving and sharing happen after this
     * method has returned. mMap must already exist, which Mostrar_Mapa sees to on the first
     * successful load.
     */
    public void CapturarMapa_i_Compartir(){

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                try {

                    // Writes the bitmap as a JPEG at quality 90 into a new temporary file in the
                    // app's external cache. deleteOnExit only marks the file for removal when the
                    // VM exits. Any I/O failure is printed and nothing is shared.
                    File f = File.createTempFile("ImatgeMapa", ".jpeg", getExternalCacheDir());
                    f.deleteOnExit();
                    FileOutputStream out = new FileOutputStream(f);
                    snapshot.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();

                    // The file URI goes out in EXTRA_STREAM together with the same promotional
                    // text that Compartir_App sends.
                    uri_ImatgeMapa = Uri.fromFile(f);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Planta la Senyera");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT,  "Planta la Senyera\n\n" +
                            "UNA MANERA DIVERTIDA DE FER PAÍS!\n\n" +
                            "Descarrega el joc del Play Store: \n" +
                            "https://play.google.com/store/apps/details?id=com.synevex.plantalasenyera");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri_ImatgeMapa);
                    startActivity(sharingIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        mMap.snapshot(callback);
    }
    /**
     * Opens the right-hand drawer panel found in onCreate.
     */
    public void onRight(View view){
        mDrawer.openDrawer(rightRL);
    }

    //FI NAVIGATION DRAWER


    //INICI LECTURA DE DADES DE LA BBDD INTERNA

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including right after onCreate. At that point no
        // selection is stored yet, so only the else branch runs and clears the panel.
        super.onResume();

        final SharedPreferences prefe = getSharedPreferences("DADES", Context.MODE_PRIVATE);

        // Another screen can leave a flag code here. It is cleared straight away so the selection
        // is shown once.
        String sCodiBandera = prefe.getString("Select_CodiBandera", "");
        if (sCodiBandera.equals("")==false) {
            SharedPreferences.Editor editor = prefe.edit();
            editor.putString("Select_CodiBandera","");
            editor.commit();

            // Looks the code up among both active and annulled flags. Columns follow
            // Llegir_Bandera: 0 longitude, 1 latitude, 2 code, 4 planter, 7 and 8 total
            // validations and denials, 9 and 10 this user's validation and denial.
            final Cursor cBand = Llegir_Bandera(sCodiBandera);
            cBand.moveToFirst();
            if (cBand.getCount() > 0) {
                double Longitud_Band = cBand.getFloat(0);
                double Latitud_Band = cBand.getFloat(1);
                // A flag stored at (0,0) counts as having no position: the camera does not move,
                // but the panel is still filled.
                if (Latitud_Band != 0 || Longitud_Band != 0) {

                    // Animates first to the fixed map centre at zoom 13 and then to the flag at
                    // zoom 20, both through Camera.
                    LatLng PosCasa = new LatLng(41.8122, 2.08926);       //CORDS.CENTRE DEL MAPA
                    Camera(PosCasa, 13);

                    LatLng PosBand = new LatLng(Latitud_Band, Longitud_Band);
                    Camera(PosBand, 20);
                }
                tvCodiB.setText("Codi Bandera: ");
                tvCodBand.setText(String.valueOf(cBand.getInt(2)));
                tvPropietari.setText("Plantada per: " + cBand.getString(4));
                // The user's own flags show their code in blue and other flags in black, comparing
                // against the name shown in tvUsuari.
                if (tvUsuari.getText().equals(cBand.getString(4))){
                    tvCodiB.setTextColor(Color.BLUE);
                    tvCodBand.setTextColor(Color.BLUE);
                }
                else {
                    tvCodiB.setTextColor(Color.BLACK);
                    tvCodBand.setTextColor(Color.BLACK);
                }
                tvValidacions.setText("Validacions: " + String.valueOf(cBand.getInt(7)));
                tvDesmentiments.setText("Desmentiments: " + String.valueOf(cBand.getInt(8)));
                // These two are only tested for being greater than zero.
                final int iValidada = cBand.getInt(9);
                final int iDesmentida = cBand.getInt(10);

                bDetallBandera.setVisibility(View.VISIBLE);

                // A validation by this user wins over a denial when choosing the badge; with
                // neither, the badge is hidden.
                if (iValidada > 0) {
                    bValidada.setBackgroundResource(R.drawable.validada);
                    bValidada.setVisibility(View.VISIBLE);


                } else {
                    if (iDesmentida > 0) {
                        bValidada.setVisibility(View.VISIBLE);
                        bValidada.setBackgroundResource(R.drawable.desmentida);

                    } else {
                        bValidada.setVisibility(View.GONE);
                    }
                }
            }
            cBand.close();
        }
        else {
            // With no pending selection, the panel and its buttons are cleared, as when the screen
            // was built.
            tvCodiB.setText("");
            tvCodBand.setText("");
            tvPropietari.setText("");
            tvValidacions.setText("");
            tvDesmentiments.setText("");
            tvDistGPS.setText("");
            bValidada.setVisibility(View.GONE);
            bDetallBandera.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a cursor on the flag with this code from Pos_Band and from Band_Anulades. UNION also
     * merges rows that match in every column. The caller owns the cursor and must close it.
     */
    public Cursor Llegir_Bandera(String sCodiBand)
    {
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase db = admin.getReadableDatabase();

        // The user is compared trimmed on both sides in the subqueries, so spaces around the name
        // in tvUsuari or in the table don't stop a match.
        String sUsuari = tvUsuari.getText().toString();
        String SQL="";

        // Column order matters to every caller: 0 longitude, 1 latitude, 2 code, 3 type, 4
        // planter, 5 comment, 6 date, then the four counts at 7 to 10.
        SQL += "SELECT longitud, latitud, codi, tipus, usuari, comentari, data_alta, ";
        SQL += "\t(select count(*) from usuari_band u where u.codi_band=p.codi and tipus='V') as validacions, ";
        SQL += "\t(select count(*) from usuari_band d where d.codi_band=p.codi  and tipus='D') as denuncies, ";
        // validada and denunciada count only rows by the current user, so they answer whether this
        // user has validated or denied the flag.
        SQL += "\t(select count(*) from usuari_band u where trim(u.usuari)=trim(?) and u.codi_band=p.codi and  tipus='V') as validada, ";
        SQL += "\t(select count(*) from usuari_band d where trim(d.usuari)=trim(?) and d.codi_band=p.codi and  tipus='D') as denunciada ";
        SQL += " From Pos_Band p ";
        SQL += " Where Codi=? ";
        // Anul·lades
        SQL += " UNION ";
        // The second half repeats the same columns over Band_Anulades, so annulled flags chosen in
        // a list can still be shown and their history opened.
        SQL += "SELECT longitud, latitud, codi, tipus, usuari, comentari, data_alta, ";
        SQL += "\t(select count(*) from usuari_band u where u.codi_band=p.codi and tipus='V') as validacions, ";
        SQL += "\t(select count(*) from usuari_band d where d.codi_band=p.codi  and tipus='D') as denuncies, ";
        SQL += "\t(select count(*) from usuari_band u where trim(u.usuari)=trim(?) and u.codi_band=p.codi and  tipus='V') as validada, ";
        SQL += "\t(select count(*) from usuari_band d where trim(d.usuari)=trim(?) and d.codi_band=p.codi and  tipus='D') as denunciada ";
        SQL += " From Band_Anulades p ";
        SQL += " Where Codi=?; ";

        // Parameters bind in text order: user, user, code for the active half, then the same three
        // again for the annulled half.
        Cursor c = db.rawQuery(SQL, new String[]{sUsuari, sUsuari, sCodiBand, sUsuari, sUsuari, sCodiBand});
        return c;
    }

    /**
     * Moves to the fix once at the current zoom and turns car mode off, restoring the normal
     * button image. Without a fix it only shows a Toast.
     */
    public void centrar_GPS(View v) {

        float zoom = mMap.getCameraPosition().zoom;

        if (LatitudGPS==0.0 && LongitudGPS==0.0)
            Toast.makeText(this, "El GPS no està activat. ", Toast.LENGTH_LONG).show();
        else
        {
            LatLng PosGPS = new LatLng(LatitudGPS, LongitudGPS);
            Camera(PosGPS, zoom);
            bCentrarModeCotxe=false;
            bGPS_Centrar.setBackgroundResource(R.drawable.gps_centrar);
        }
    }


    /**
     * Centres like centrar_GPS but turns car mode on, so that each later fix in MiLocationListener
     * moves the camera again.
     */
    public void centrar_GPS_ModeCotxe() {

        float zoom = mMap.getCameraPosition().zoom;

        if (LatitudGPS==0.0 && LongitudGPS==0.0)
            Toast.makeText(this, "El GPS no està activat. ", Toast.LENGTH_LONG).show();
        else
        {
            LatLng PosGPS = new LatLng(LatitudGPS, LongitudGPS);
            Camera(PosGPS, zoom);
            bCentrarModeCotxe=true;
            bGPS_Centrar.setBackgroundResource(R.drawable.gps_centrar_activat);
        }
    }



    /**
     * Zooms to 17 on the fix and does nothing without one, so callers can use it before GPS is
     * running.
     */
    private void Camara_a_GPS() {

        if (LatitudGPS!=0.0 || LongitudGPS!=0.0)
        {
            LatLng PosGPS = new LatLng(LatitudGPS, LongitudGPS);
            Camera(PosGPS, 17);
        }
    }

    /**
     * Reads the flag whose code is shown in tvCodBand and passes its fields to HistorialBandera as
     * string extras. tvCodBand must hold a code found in one of the two flag tables, because the
     * first row is read without checking that it exists.
     */
    public void Historial_Bandera(View v) {

        Intent ii = new Intent(this, HistorialBandera.class);

        Cursor cBand = Llegir_Bandera(tvCodBand.getText().toString());
        cBand.moveToFirst();
        String sCodi_Bandera=String.valueOf(cBand.getInt(2));
        String sTipus=cBand.getString(3);
        String sBanderer=cBand.getString(4);
        String sValidacions=String.valueOf(cBand.getInt(7));
        String sDesmentiments=String.valueOf(cBand.getInt(8));
        // Validada and Desmentida carry this user's own counts, not the totals.
        String sValidada=String.valueOf(cBand.getInt(9));
        String sDesmentida=String.valueOf(cBand.getInt(10));
        cBand.close();

        ii.putExtra("Codi_Bandera", sCodi_Bandera);
        ii.putExtra("Tipus", sTipus);
        ii.putExtra("Banderer",sBanderer);
        ii.putExtra("Validacions", sValidacions);
        ii.putExtra("Desmentiments", sDesmentiments);
        ii.putExtra("Validada", sValidada);
        ii.putExtra("Desmentida", sDesmentida);
        ii.putExtra("Usuari", tvUsuari.getText().toString().trim());
        startActivity(ii);
    }


    /**
     * Blanks the stored usuari and contrasenya entries in DADES, opens Login, and finishes this
     * activity so it leaves the back stack. A failure is reported in a Toast and the map stays
     * open.
     */
    public void tancar_sessio() {
        try {

            SharedPreferences preferencias = getSharedPreferences("DADES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putString("usuari", "");
            editor.putString("contrasenya", "");
            editor.commit();

            Intent i = new Intent(this, Login.class);

            startActivity(i);

            finish();

        } catch (Exception e) {
            Toast.makeText(this, "Hi ha hagut algun problema al intentar obrir la pantalla per escollir usuari. Causa: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks first. On yes, it turns off the recentring for the coming reload and posts the
     * annulment of the flag in tvCodBand.
     */
    public void Anular_Bandera(View v) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Anul·lar la Bandera");
        dialogo1.setMessage("Estàs segur que vols anul·lar aquesta bandera?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                bGeoLoc = false;
                new async_anular_bandera().execute();
            }
        });
        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        dialogo1.show();
    }

    public void Desmentir_Bandera(View v) {

        // Denials may exceed validations by at most two. With 3 validated, a user who has denied 4
        // is allowed one more, reaching 5. At 5 denied the test 5 > 3 + 1 is true and the request
        // is refused.
        if (iDesmentides_Usuari>iValidades_Usuari+1)
        {
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setTitle("Atenció");
            dialogo1.setMessage("Com a molt pots desmentir 2 banderes més de les que has validat.");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("D'acord", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                }
            });
            dialogo1.show();
        }
        else {

            bGeoLoc = false;
            new async_desmentir_bandera().execute();
        }
    }

    /**
     * No confirmation is asked here; the validate button only appears when the flag is in range
     * and not yet validated by this user.
     */
    public void Validar_Bandera(View v) {
        bGeoLoc = false;
        new async_validar_bandera().execute();
    }

    


    /**
     * Type codes sent to the server are 1 here, 2 for Confirmar_Estelada and 3 for
     * Confirmar_Estelada_Vermella. The map draws any other type code with type 1's icons.
     */
    public void Confirmar_Senyera(View v) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Plantar una Senyera");
        dialogo1.setMessage("Estàs segur que vols Plantar una Senyera exactament en aquest punt?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                Guardar_Bandera_Tipus(1);
            }
        });
        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        dialogo1.show();
    }

    public void Confirmar_Estelada(View v) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Plantar una Estelada Blava");
        dialogo1.setMessage("Estàs segur que vols Plantar una Estelada Blava exactament en aquest punt?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                Guardar_Bandera_Tipus(2);
            }
        });
        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        dialogo1.show();

    }

    public void Confirmar_Estelada_Vermella(View v) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Plantar una Estelada Vermella");
        dialogo1.setMessage("Estàs segur que vols Plantar una Estelada Vermella exactament en aquest punt?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                Guardar_Bandera_Tipus(3);
            }
        });
        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        dialogo1.show();
    }

    /**
     * Sends the last in-range marker position as strings, not the raw GPS fix. No_Afegint runs at
     * once while the upload is still pending, so planting mode ends whatever the server answers.
     */
    public void Guardar_Bandera_Tipus(int iTipus) {

        new async_guardar_bandera().execute(Double.toString(Latitud_OnPlantar),Double.toString(Longitud_OnPlantar),Integer.toString(iTipus));
        No_Afegint();
    }


    /**
     * Leaves planting mode. It hides the type buttons, restores the button label, moves the camera
     * to the fix, removes the plant marker, restarts the GPS updates that Plantar stopped, and
     * gives the position marker its normal icon. It needs milocManager and MarPosActual to have
     * been set already.
     */
    public void No_Afegint() {
        bSenyera.setVisibility(Button.GONE);
        bEstelada.setVisibility(Button.GONE);
        bEstelada_Vermella.setVisibility(Button.GONE);
        bAfegir.setText("PLANTAR");
        bAfegint=false;
        Camara_a_GPS();

        if (MarPosPlantar != null)
        {
            MarPosPlantar.remove();
        }

        // A minimum time and distance of 0 ask for every fix the GPS provider delivers.
        milocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, milocListener);
        MarPosActual.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marcador_gps_bc_taronja));
    }

    public void Plantar(View v) {
        try {
            // The same button starts planting and cancels it; bAfegint decides which.
            if (bAfegint == false) {
                bGeoLoc = false;    //per a que no centri la càmera a la posició inicial

                // Only the type buttons stay useful while planting, so the action buttons and the
                // flag panel are cleared.
                bSenyera.setVisibility(Button.VISIBLE);
                bEstelada.setVisibility(Button.VISIBLE);
                bEstelada_Vermella.setVisibility(Button.VISIBLE);

                bAnular.setVisibility(Button.GONE);
                bValidar.setVisibility(Button.GONE);
                bDenunciar.setVisibility(Button.GONE);

                tvCodiB.setText("");
                tvCodBand.setText("");
                tvPropietari.setText("");
                tvValidacions.setText("");
                tvDesmentiments.setText("");
                tvDistGPS.setText("");
                bValidada.setVisibility(View.GONE);
                bDetallBandera.setVisibility(View.GONE);

                bAfegint = true;
                bAfegir.setText("CANCEL·LAR");

                LatLng PosGPS = new LatLng(LatitudGPS, LongitudGPS);
                // Zooms right in on the fix at 21 before the plant marker is placed there.
                Camera(PosGPS, 21);

                if (MarPosActual != null) {
                    MarPosActual.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps));
                }

                // Stopping updates freezes LatitudGPS and LongitudGPS. The drag limit is then
                // measured from a fixed point while the marker is moved.
                milocManager.removeUpdates(milocListener);

                // The starting point is also the first position the drag listener can snap back
                // to.
                Latitud_OnPlantar = LatitudGPS;
                Longitud_OnPlantar = LongitudGPS;

                MarPosPlantar = mMap.addMarker(new MarkerOptions()
                        .draggable(true)
                        .position(new LatLng(Latitud_OnPlantar, Longitud_OnPlantar))
                        .title("MPA: Lat.:" + LatitudGPS + "Long.: " + LongitudGPS));

                MarPosPlantar.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marcador_plantar));

            } else {
                // Cancelling takes the same path as a finished plant, plus a Toast.
                No_Afegint();
                Toast.makeText(getBaseContext(), "Has cancel·lat la plantada de bandera.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error al intentar Plantar una nova bandera." + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //FI LECTURA DE DADES DE LA BBDD INTERNA

    //INICI CONNEXIÓ i TRACTAMENT DADES ASINCRON

    public JSONArray Carregar_Usuaris_Servidor() {
        // Each Carregar_* method posts the sync point, and sometimes the user, to one server
        // script. It returns the reply as a JSONArray, or null when the request throws. The load
        // chain treats null and an empty array alike as failure.
        JSONArray jsonUsuaris = null;
        try {
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();

            // Users registered or changed since the general sync point.
            parametros.add(new BasicNameValuePair("data", sHora_Ult_Act));
            jsonUsuaris = post.getserverdata(parametros, getString(R.string.http) + "/recuperar_usuaris_data.php");
        } catch (Exception e) {
            Log.e("Carregar_Usuaris_Servidor", e.getMessage());
        }
        return jsonUsuaris;
    }

    public JSONArray Carregar_Validacions_Desmentiments_Servidor() {
        JSONArray jsonValDesment = null;
        try {
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
            parametros.add(new BasicNameValuePair("data", sHora_Ult_Act));
            // Validation and denial rows since the general sync point; each row carries codi_band,
            // usuari, data and tipus.
            jsonValDesment = post.getserverdata(parametros, getString(R.string.http) + "/recuperar_validacions_desmentiments_data.php");
        } catch (Exception e) {
            Log.e("Carregar_Validacions_Desmentiments_Servidor", e.getMessage());
        }
        return jsonValDesment;
    }



    public JSONArray Carregar_Banderes_Servidor() {

        JSONArray jsonBanderes = null;
        try {
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
            parametros.add(new BasicNameValuePair("data", sHora_Ult_Act));
            // Flag rows since the general sync point. Each row carries an Accio that decides
            // whether it is inserted or deleted locally.
            jsonBanderes = post.getserverdata(parametros, getString(R.string.http) + "/recuperar_info_banderes_data.php");
        } catch (Exception e) {
            String ee = e.getMessage();
            Log.e("Error carregar banderes serv. =",""+ee);

        }
        return jsonBanderes;
    }


    public JSONArray Carregar_Banderes_Anulades_Servidor() {

        JSONArray jsonBanderesAnulades = null;
        try {
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
            // Annulled flags use their own sync point, sHora_Ult_Act_Anul. An exception here is
            // swallowed silently, and null is returned.
            parametros.add(new BasicNameValuePair("data", sHora_Ult_Act_Anul) );
            jsonBanderesAnulades = post.getserverdata(parametros, getString(R.string.http) + "/recuperar_banderes_anulades_data.php");
        } catch (Exception e) {
        }
        return jsonBanderesAnulades;
    }


    public JSONArray Carregar_Info_Usuari_Servidor() {

        JSONArray jsonInfoUsuari = null;
        try {
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
            // Sends only the trimmed user name. The first object of the reply supplies
            // DistMaxPlantar, DistMaxValidar and mail to Mostrar_Dades_Usuari.
            parametros.add(new BasicNameValuePair("usuari", tvUsuari.getText().toString().trim()));
            jsonInfoUsuari = post.getserverdata(parametros, getString(R.string.http) + "/recuperar_info_usuari_v13.php");
        } catch (Exception e) {
            e.getMessage();

        }
        return jsonInfoUsuari;
    }

    /**
     * Runs on the task's worker thread. The first object's Creat field is 0 on success. A non-zero
     * Creat, or an empty or null reply, returns false after a 200 ms vibration. An exception,
     * including a missing Creat, returns false and reports through Mostrar_Error.
     */
    public boolean Anular_Bandera_Servidor() {


        boolean bCorrecte = true;
        int Lresultat = 0;
        JSONArray json;
        try {
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();

            // The target is whatever code the panel shows, so the flag must have been tapped or
            // selected first.
            parametros.add(new BasicNameValuePair("codi", tvCodBand.getText().toString()));
            parametros.add(new BasicNameValuePair("usuari", tvUsuari.getText().toString().trim()));


            json = post.getserverdata(parametros, getString(R.string.http) + "/anular_bandera.php");

            if (json != null && json.length() > 0) {

                JSONObject json_data = null;

                json_data = json.getJSONObject(0);

                Lresultat = json_data.getInt("Creat");

                if (Lresultat != 0) {
                    bCorrecte = false;
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(200);
                }
            } else {
                bCorrecte = false;
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(200);
            }

        } catch (Exception e) {
            bCorrecte = false;
            Mostrar_Error("Error al anul·lar la bandera. " + e.getMessage());
        }
        return bCorrecte;

    }


    public boolean Desmentir_Bandera_Servidor() {


        boolean bCorrecte = true;
        int Lresultat = 0;
        JSONArray json;
        try {
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();

            parametros.add(new BasicNameValuePair("codi", tvCodBand.getText().toString()));
            parametros.add(new BasicNameValuePair("usuari", tvUsuari.getText().toString().trim()));

            // An empty code or "0" fails at once, with no request and no vibration. Otherwise the
            // reply is handled as in Anular_Bandera_Servidor.
            if (tvCodBand.getText().equals("0") || tvCodBand.getText().equals("")) {
                bCorrecte = false;
            } else {

                json = post.getserverdata(parametros, getString(R.string.http) + "/desmentir_bandera.php");

                if (json != null && json.length() > 0) {

                    JSONObject json_data = null;

                    json_data = json.getJSONObject(0);

                    Lresultat = json_data.getInt("Creat");

                    if (Lresultat != 0) {
                        bCorrecte = false;
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(200);
                    }
                } else {
                    bCorrecte = false;
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(200);
                }
            }
        } catch (Exception e) {
            bCorrecte = false;
            Mostrar_Error("Error al desmentir la bandera. " + e.getMessage());
        }
        return bCorrecte;

    }

    public boolean Validar_Bandera_Servidor() {


        boolean bCorrecte = true;
        int Lresultat = 0;
        JSONArray json;
        try {
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();

            parametros.add(new BasicNameValuePair("codi", tvCodBand.getText().toString()));
            parametros.add(new BasicNameValuePair("usuari", tvUsuari.getText().toString().trim()));

            // Same empty-code guard and reply handling as Desmentir_Bandera_Servidor, but against
            // the validation script.
            if (tvCodBand.getText().equals("0") || tvCodBand.getText().equals("")) {
                bCorrecte = false;
            } else {

                json = post.getserverdata(parametros, getString(R.string.http) + "/validar_bandera.php");

                if (json != null && json.length() > 0) {

                    JSONObject json_data = null;

                    json_data = json.getJSONObject(0);

                    Lresultat = json_data.getInt("Creat");

                    if (Lresultat != 0) {
                        bCorrecte = false;
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(200);
                    }
                } else {
                    bCorrecte = false;
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(200);
                }
            }
        } catch (Exception e) {
            bCorrecte = false;
            Mostrar_Error("Error al validar la bandera. " + e.getMessage());
        }
        return bCorrecte;

    }

    public boolean Guardar_Bandera_Servidor(String Latitud, String Longitud, String Tipus) {

        boolean bCorrecte = true;
        int Lresultat = 0;
        JSONArray json;

        try {

            // Town, postcode and province are sent as empty strings from here.
            String Poble="";
            String CP="";
            String Provincia="";


            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
            parametros.add(new BasicNameValuePair("latitud",Latitud));
            parametros.add(new BasicNameValuePair("longitud", Longitud));
            parametros.add(new BasicNameValuePair("tipus", Tipus));
            parametros.add(new BasicNameValuePair("usuari", tvUsuari.getText().toString().trim()));
            parametros.add(new BasicNameValuePair("poble", Poble));
            parametros.add(new BasicNameValuePair("cp", CP));
            parametros.add(new BasicNameValuePair("provincia", Provincia));

            // The coordinates arrive already turned into strings by Guardar_Bandera_Tipus and are
            // posted as given.
            json = post.getserverdata(parametros, getString(R.string.http) + "/afegir_bandera_poble.php");

            if (json != null && json.length() > 0) {
                JSONObject json_data = null;

                json_data = json.getJSONObject(0);

                Lresultat = json_data.getInt("Creat");

                // Success is Creat equal to 0. Any other value, or an empty or null reply,
                // vibrates for 200 ms and returns false.
                if (Lresultat == 0) {
                    bCorrecte = true;

                } else {
                    bCorrecte = false;
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(200);
                }
            } else {
                bCorrecte = false;

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(200);
            }
        } catch (Exception e) {
            bCorrecte = false;
            Mostrar_Error("Error al guardar la bandera. " + e.getMessage());
        }

        return bCorrecte;

    }

    // Es crida des dels fils en segon pla: el missatge es mostra al fil de la interfície
    private void Mostrar_Error(final String sMissatge) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getBaseContext(), sMissatge, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the distinct codes of the current user's flags in Pos_Band that have at least one
     * denial row in Usuari_Band. The caller closes the cursor.
     */
    public Cursor Banderes_Usuari_Desmentides()
    {
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase db = admin.getReadableDatabase();

        String SQL="";

        SQL += " Select distinct p.codi ";
        SQL += " from usuari_band d ";
        SQL += " inner join pos_band p on d.codi_band=p.codi ";
        SQL += " where  trim(p.usuari)=trim(?) and d.tipus='D' ";

        Cursor c = db.rawQuery(SQL, new String[]{tvUsuari.getText().toString()});
        return c;
    }

    /**
     * Runs at the end of every successful load, so the warning comes back after each reload while
     * such flags remain.
     */
    private void Mostrar_Avis_Desmentiments_Rebuts() {

        String sBandDesm = "";
        Cursor cBand_Desm = Banderes_Usuari_Desmentides();
        cBand_Desm.moveToFirst();

        if (cBand_Desm.getCount() > 0) {
            do {
                // Codes 12 and 15 build "12, 15, ", and the last two characters are then cut to
                // leave "12, 15".
                sBandDesm += cBand_Desm.getString(0) + ", ";
            }
            while (cBand_Desm.moveToNext());

            // treu la darrera coma
            sBandDesm = sBandDesm.substring(0, sBandDesm.length() - 2);

            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setTitle("ATENCIÓ!!!");
            dialogo1.setMessage("Tens " + cBand_Desm.getCount() + " banderes que estan en estat d'Alerta perquè la última acció que ha tingut ha estat un Desmentiment. Confirma que ja no hi és i si és així planta una altre bandera o anul·la-la de l'aplicació. Les banderes desmentides són: " + sBandDesm);
            dialogo1.setCancelable(false);
            // A null listener on the only button just closes the dialog.
            dialogo1.setPositiveButton("D'acord", null);
            dialogo1.show();
        }
        cBand_Desm.close();
    }

    /**
     * League rows changed since the general sync point and visible to this user; null on any
     * exception.
     */
    public JSONArray carregar_Lligues_Servidor() {

        JSONArray jsonLligues = null;
        try {
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
            parametros.add(new BasicNameValuePair("data", sHora_Ult_Act));
            parametros.add(new BasicNameValuePair("usuari", tvUsuari.getText().toString().trim()));
            jsonLligues = post.getserverdata(parametros, getString(R.string.http) + "/recuperar_lligues_usuaris_data.php");
        } catch (Exception e) {
        }
        return jsonLligues;
    }

    /**
     * Inserts each downloaded league except rows whose usuari_alta is NO_IMPORTAR_EL REGISTRE. A
     * JSONException, such as a missing key, stops the loop and leaves the earlier rows inserted.
     * The do-while reads index 0 before checking the length; the load chain only gets here when
     * element 0 exists.
     */
    private void Guardar_Lligues_BBDD_Interna() {

        String sUsuari, sData_alta, sNom_Lliga, sId_Lliga;
        JSONObject json_Lliga;

        int i = 0;
        try {
            do {
                json_Lliga = jsonLligaPriv.getJSONObject(i);
                sUsuari = json_Lliga.getString("usuari_alta");
                sData_alta = json_Lliga.getString("data_alta");
                sNom_Lliga = json_Lliga.getString("NomLliga");
                sId_Lliga = json_Lliga.getString("CodiLliga");

                if (!sUsuari.equals("NO_IMPORTAR_EL REGISTRE"))
                    Guardar_Lliga_BBDD_Interna(sUsuari, sId_Lliga, sNom_Lliga, sData_alta);

                i++;
            }
            while (i < jsonLligaPriv.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one Lligues row. Each call opens its own writable handle and closes it afterwards.
     */
    private void Guardar_Lliga_BBDD_Interna(String sUsuari, String sId_Lliga, String sNomLliga, String sData_alta) {

        //abrimos la base de datos 'BBDD_PlantaLaSenyera' en modo escritura
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase bd = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();
        registro.put("usuari_alta", sUsuari);
        registro.put("id_lliga", sId_Lliga);
        registro.put("nom_lliga", sNomLliga);
        registro.put("data_alta", sData_alta);
        bd.insert("Lligues", null, registro);

        //cerrar base de datos
        bd.close();
    }

    /**
     * League membership rows changed since the general sync point; null on any exception.
     */
    public JSONArray carregar_UsuarisLligues_Servidor() {

        JSONArray jsonUsuarisLligues = null;
        try {
            ArrayList<NameValuePair> parametros = new ArrayList<NameValuePair>();
            parametros.add(new BasicNameValuePair("data", sHora_Ult_Act));
            parametros.add(new BasicNameValuePair("usuari", tvUsuari.getText().toString().trim()));
            jsonUsuarisLligues = post.getserverdata(parametros, getString(R.string.http) + "/recuperar_usuaris_lligues_data.php");
        } catch (Exception e) {
        }
        return jsonUsuarisLligues;
    }

    /**
     * Same import pattern as Guardar_Lligues_BBDD_Interna, for member rows, with user names
     * trimmed.
     */
    private void Guardar_UsuarisLligues_BBDD_Interna() {

        String sUsuari, sData_alta, sId_Lliga;
        JSONObject json_UsuarisLliga;

        int i = 0;
        try {
            do {
                json_UsuarisLliga = jsonUsuarisLligaPriv.getJSONObject(i);
                sUsuari = json_UsuarisLliga.getString("usuari").trim();
                sData_alta = json_UsuarisLliga.getString("data_alta");
                sId_Lliga = json_UsuarisLliga.getString("CodiLliga");

                if (!sUsuari.equals("NO_IMPORTAR_EL REGISTRE"))
                    Guardar_UsuarisLliga_BBDD_Interna(sUsuari, sId_Lliga, sData_alta);

                i++;
            }
            while (i < jsonUsuarisLligaPriv.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one Usuaris_Lliga row with the user trimmed a second time, so callers may pass it
     * untrimmed.
     */
    private void Guardar_UsuarisLliga_BBDD_Interna(String sUsuari, String sId_Lliga, String sData_alta) {

        //abrimos la base de datos 'BBDD_PlantaLaSenyera' en modo escritura
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase bd = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();
        registro.put("usuari", sUsuari.trim());
        registro.put("id_lliga", sId_Lliga);
        registro.put("data_alta", sData_alta);
        bd.insert("Usuaris_Lliga", null, registro);

        //cerrar base de datos
        bd.close();
    }

    // Async Task

    class async_guardar_bandera extends AsyncTask<String, String, String> {

        /**
         * Uploads a new flag off the UI thread. The parameters are latitude, longitude and type as
         * strings, in that order. A progress dialog that can't be cancelled blocks the screen
         * until the answer arrives.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MapaBanderes.this);
            pDialog.setMessage("Guardant bandera...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            boolean bResultat;
            String Latitud = params[0];
            String Longitud = params[1];
            String Tipus = params[2];

            bResultat = Guardar_Bandera_Servidor(Latitud, Longitud, Tipus);

            // The result travels to onPostExecute as the string OK or No.
            String sResultat = bResultat ? "OK" : "No";

            return sResultat;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // Success reruns the whole load chain, so the new flag appears once the server sends
            // it back and it is written to the local database.
            if (result.equals("OK")) {
                Log.e("onPostExecute=", "" + result);
                new async_carregar_banderes().execute();
            } else {
                Toast.makeText(getBaseContext(), "no s'ha pogut guardar la bandera.", Toast.LENGTH_LONG).show();
            }
        }
    }

    class async_anular_bandera extends AsyncTask<String, String, String> {

        /**
         * Annulment takes no parameters; the code and user are read from the panel by
         * Anular_Bandera_Servidor.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MapaBanderes.this);
            pDialog.setMessage("Anul·lant bandera...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {


            boolean bResultat;

            bResultat = Anular_Bandera_Servidor();

            String sResultat = bResultat ? "OK" : "No";

            return sResultat;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            if (result.equals("OK")) {
                Log.e("onPostExecute=", "" + result);
                new async_carregar_banderes().execute();
            } else {
                Toast.makeText(getBaseContext(), "No s'ha pogut anul·lar la bandera.", Toast.LENGTH_LONG).show();
            }
        }
    }

    class async_desmentir_bandera extends AsyncTask<String, String, String> {

        /**
         * Same shape as the annul task, with the deny request and its own messages.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MapaBanderes.this);
            pDialog.setMessage("Desmentint bandera...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            boolean bResultat;
            bResultat = Desmentir_Bandera_Servidor();

            String sResultat = bResultat ? "OK" : "No";

            return sResultat;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            if (result.equals("OK")) {
                Log.e("onPostExecute=", "" + result);
                new async_carregar_banderes().execute();
            } else {
                Toast.makeText(getBaseContext(), "No s'ha pogut desmentir la bandera.", Toast.LENGTH_LONG).show();
            }
        }
    }

    class async_validar_bandera extends AsyncTask<String, String, String> {

        /**
         * Same shape again for validation. On success the reload redraws the marker in green for
         * this user.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MapaBanderes.this);
            pDialog.setMessage("Validant bandera...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            boolean bResultat;
            bResultat= Validar_Bandera_Servidor();

            String sResultat = bResultat ? "OK" : "No";

            return sResultat;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            if (result.equals("OK")) {
                Log.e("onPostExecute=", "" + result);
                new async_carregar_banderes().execute();
            } else {
                Toast.makeText(getBaseContext(), "no s'han pogut validar la bandera.", Toast.LENGTH_LONG).show();
            }
        }
    }

    class async_carregar_banderes extends AsyncTask<String, String, String> {

        /**
         * First link of the load chain. It fetches changed flags into Banderes and, on success,
         * starts async_carregar_info_usuaris.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MapaBanderes.this);
            pDialog.setMessage("Descarregant Banderes del servidor...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String sResultat;

            Calendar Hora1 = Calendar.getInstance();
            Banderes = Carregar_Banderes_Servidor();

            Calendar Hora2 = Calendar.getInstance();
            long TotTemps;
            TotTemps = Hora2.getTimeInMillis() - Hora1.getTimeInMillis();
            Log.e("temps Carregar_Banderes_Servidor: ", "" + TotTemps);

            // An empty array fails this check too, because isNull returns true for a missing
            // index. The import loops skip rows whose user is NO_IMPORTAR_EL REGISTRE, so such a
            // row lets a reply with no real changes pass.
            if (Banderes == null || Banderes.isNull(0) == true) {
                sResultat = "Error";
            } else {
                sResultat = "OK";
            }
            return sResultat;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            if (result.equals("OK")) {
                Log.e("onPostExecute=", "" + result);
                new async_carregar_info_usuaris().execute();
                // The action buttons are hidden because the selected flag may have changed or been
                // retired; the panel text stays as it was.
                bAnular.setVisibility(Button.GONE);
                bValidar.setVisibility(Button.GONE);
                bDenunciar.setVisibility(Button.GONE);


            } else {
                Toast.makeText(getBaseContext(), "No s'han pogut carregar les banderes.", Toast.LENGTH_LONG).show();
            }
        }
    }

    class async_carregar_info_usuaris extends AsyncTask<String, String, String> {

        /**
         * Second link. Spectators skip the request and go straight on; logged-in users need a
         * non-empty reply.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MapaBanderes.this);
            pDialog.setMessage("Carregant la informació de l'usuari...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String sResultat;

            if (bEspectador) {
                sResultat = "OK";
            } else {
                InfoUsuari = Carregar_Info_Usuari_Servidor();

                if (InfoUsuari == null || InfoUsuari.isNull(0) == true) {
                    sResultat = "Error";
                } else {
                    sResultat = "OK";
                }
            }
            return sResultat;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            if (result.equals("OK")) {
                Log.e("onPostExecute=", "" + result);
                // Mostrar_Dades_Usuari runs here, on the UI thread, so the distance limits are set
                // before the last link redraws the map.
                if (!bEspectador) {
                    Mostrar_Dades_Usuari();
                }
                new async_carregar_validacions_desmentiments().execute();
            } else {
                Toast.makeText(getBaseContext(), "No s'ha pogut carregar la informació de l'usuari.", Toast.LENGTH_LONG).show();
            }

        }
    }

    class async_carregar_validacions_desmentiments extends AsyncTask<String, String, String> {

        /**
         * Last link. It downloads validations and denials, users, annulled flags, leagues and
         * league members one after another on the worker thread. It stops at the first null or
         * empty reply, so nothing is written locally unless all five arrived.
         */
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MapaBanderes.this);
            pDialog.setMessage("Descarregant validacions, desmentiments i usuaris del servidor...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String sResultat;
            long TotTemps;


            // Each step logs its elapsed milliseconds, measured from the previous step's end.
            Calendar Hora1 = Calendar.getInstance();
            Valid_Desment = Carregar_Validacions_Desmentiments_Servidor();
            Calendar Hora2 = Calendar.getInstance();
            TotTemps = Hora2.getTimeInMillis() - Hora1.getTimeInMillis();
            Log.e("temps Carregar_Validacions_Desmentiments_Servidor: ", "" +  TotTemps);

            if (Valid_Desment == null || Valid_Desment.isNull(0) == true) {
                sResultat = "Error";
            } else {
                USUARIS = Carregar_Usuaris_Servidor();

                Calendar Hora3 = Calendar.getInstance();
                TotTemps = Hora3.getTimeInMillis() - Hora2.getTimeInMillis();
                Log.e("temps Carregar_Usuaris_Servidor: ", "" + TotTemps);


                if (USUARIS == null || USUARIS.isNull(0) == true) {
                    sResultat = "Error";
                }
                else {

                    Band_Anul = Carregar_Banderes_Anulades_Servidor();

                    Calendar Hora4 = Calendar.getInstance();
                    TotTemps = Hora4.getTimeInMillis() - Hora3.getTimeInMillis();
                    Log.e("temps Carregar_Banderes_Anulades_Servidor: ", "" +  TotTemps);

                    if (Band_Anul == null || Band_Anul.isNull(0) == true) {
                        sResultat = "Error";
                    } else {
                        jsonLligaPriv = carregar_Lligues_Servidor();

                        if (jsonLligaPriv == null || jsonLligaPriv.isNull(0) == true) {
                            sResultat = "Error";
                        }
                        else
                        {
                            jsonUsuarisLligaPriv = carregar_UsuarisLligues_Servidor();
                            if (jsonUsuarisLligaPriv == null || jsonUsuarisLligaPriv.isNull(0) == true) {
                                sResultat = "Error";
                            }
                            else {
                                sResultat = "OK";
                            }

                        }

                    }
                }
            }
            return sResultat;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            if (result.equals("OK")) {
                Log.e("onPostExecute=", "" + result);

                long TotTemps;

                // Order matters. Netejar_BBDD_Interna first deletes every local row dated at or
                // after the old sync points, so rows the server sends again are inserted fresh
                // instead of doubled. The sync points are only moved afterwards.
                Netejar_BBDD_Interna();

                Calendar Hora1 = Calendar.getInstance();
                // Validations and denials go in before the flags; the counts are read later by
                // query, so the insert order between tables does not change them.
                Guardar_Usuari_Band_BBDD_Interna();

                Calendar Hora2 = Calendar.getInstance();
                TotTemps = Hora2.getTimeInMillis() - Hora1.getTimeInMillis();
                Log.e("temps Guardar_Usuari_Band_BBDD_Interna: ", String.valueOf(TotTemps));

                Guardar_Usuaris_BBDD_Interna();

                Calendar Hora3 = Calendar.getInstance();
                TotTemps = Hora3.getTimeInMillis() - Hora2.getTimeInMillis();
                Log.e("temps Guardar_Usuaris_BBDD_Interna: ", String.valueOf(TotTemps));



                // Flag rows with Accio A are inserted and all others delete that code. Annulled
                // flags are then added with Eliminada set to N.
                Guardar_Banderes_BBDD_Interna();
                Guardar_Banderes_Anulades_BBDD_Interna();

                Guardar_Lligues_BBDD_Interna();
                Guardar_UsuarisLligues_BBDD_Interna();

                final SharedPreferences preferencias = getSharedPreferences("DADES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferencias.edit();
                // Only the stored preferences move to Hora_Servidor. The fields sHora_Ult_Act and
                // sHora_Ult_Act_Anul keep the values read in onCreate, so every reload during this
                // activity's life asks for, and replaces, rows from that same point.
                editor.putString("hora_ult_act", Hora_Servidor);
                editor.putString("hora_ult_act_anula", Hora_Servidor);
                editor.commit();


                // The counters are shown from the freshly written local data, and then the map is
                // redrawn from it.
                Mostrar_Dades_Usuari_BBDD_Interna();
                Mostrar_Mapa(Banderes);


                Calendar Hora4 = Calendar.getInstance();
                TotTemps = Hora4.getTimeInMillis() - Hora3.getTimeInMillis();
                Log.e("temps Mostrar_Mapa: ", "" + String.valueOf(TotTemps));

                HoraFi = Calendar.getInstance();
                long TotalTemps;
                TotalTemps = HoraFi.getTimeInMillis() - HoraIni.getTimeInMillis();


                // Warns about the user's own flags that have received denials.
                Mostrar_Avis_Desmentiments_Rebuts();

                // The help Toast appears for logged-in users until TornarMostrar is N, which it is
                // set to right after the Toast, reusing the editor opened above.
                if (!bEspectador && !getSharedPreferences("DADES", Context.MODE_PRIVATE).getString("TornarMostrar", "").equals("N")) {
                    Toast.makeText(getBaseContext(), "Si tens dubtes de com Plantar una bandera, a l'Ajuda hi ha un exemple de com fer-ho.", Toast.LENGTH_LONG).show();
                    editor.putString("TornarMostrar", "N");
                    editor.commit();
                }
                Log.e("Total al carregar: ", "" + String.valueOf(TotalTemps));
            } else {
                Toast.makeText(getBaseContext(), "No s'han pogut carregar el usuaris ni les validacions i desmentiments de les banderes.", Toast.LENGTH_LONG).show();
            }
        }
    }

    //FI CONNEXIÓ i TRACTAMENT DADES ASÍNCRON

    //INICI BBDD INTERNA




    public Cursor Llegir_Infor_Usuari()
    {
        // Returns one row: columns 0 to 2 are the totals of flags, validations and denials in the
        // local database, and columns 3 to 5 are the current user's share of each, matched on
        // trimmed names. The caller closes the cursor.
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase db = admin.getReadableDatabase();

        String sUsuari = tvUsuari.getText().toString();
        String SQL="";

        SQL += "SELECT ";
        SQL += "\t(select count(*) from pos_band p) TotalPlantades, ";
        SQL += "\t(select count(*) from usuari_band u where tipus='V') as TotalValidades, ";
        SQL += "\t(select count(*) from usuari_band d where tipus='D') as TotalDenunciades, ";
        SQL += "\t(select count(*) from pos_band p where trim(p.usuari)=trim(?)) Plantades,";
        SQL += "\t(select count(*) from usuari_band u where trim(u.usuari)=trim(?) and  tipus='V') as Validades, ";
        SQL += "\t(select count(*) from usuari_band d where trim(d.usuari)=trim(?) and  tipus='D') as Denunciades ";


        Cursor c = db.rawQuery(SQL, new String[]{sUsuari, sUsuari, sUsuari});

        return c;
    }

    /**
     * Shows "mine / total" for each counter and marks any total that grew since the previous call.
     * For example, a stored TotalPlantades of 120 and a current total of 123, 7 of them the
     * user's, gives "7 / 123  *" in bold italic. A later call with no new flags gives "7 / 123" in
     * plain italic.
     */
    private void Mostrar_Dades_Usuari_BBDD_Interna() {

        Cursor cInfoUsuari = Llegir_Infor_Usuari();
        cInfoUsuari.moveToFirst();

        // These three counts also feed the denial limit in Desmentir_Bandera.
        iPlantades_Usuari = cInfoUsuari.getInt(3);
        iValidades_Usuari = cInfoUsuari.getInt(4);
        iDesmentides_Usuari = cInfoUsuari.getInt(5);

        SharedPreferences prefer = getSharedPreferences("DADES", Context.MODE_PRIVATE);

        // TOTALS ÚLTIM COM
        int iTotalPlantades_UltimCom = prefer.getInt("TotalPlantades", 0);
        int iTotalValidades_UltimCom = prefer.getInt("TotalValidades", 0);
        int iTotalDenunciades_UltimCom = prefer.getInt("TotalDenunciades", 0);

        // TOTALS ACTUALS
        int iTotalPlantades= cInfoUsuari.getInt(0);
        int iTotalValidades = cInfoUsuari.getInt(1);
        int iTotalDenunciades = cInfoUsuari.getInt(2);
        cInfoUsuari.close();

        // A strictly larger current total earns the mark; an equal or smaller one shows plainly.
        if (iTotalPlantades_UltimCom<iTotalPlantades) {

            tvUsuariPlantades.setTypeface(null, Typeface.BOLD_ITALIC);
            tvUsuariPlantades.setText(String.valueOf(iPlantades_Usuari) + " / " + iTotalPlantades + "  *");
        }
        else {
            tvUsuariPlantades.setTypeface(null, Typeface.ITALIC);
            tvUsuariPlantades.setText(String.valueOf(iPlantades_Usuari) + " / " + iTotalPlantades);
        }

        if (iTotalValidades_UltimCom<iTotalValidades) {

            tvUsuariValidades.setTypeface(null, Typeface.BOLD_ITALIC);
            tvUsuariValidades.setText(String.valueOf(iValidades_Usuari) + " / " + iTotalValidades + "  *");
        } else {
            tvUsuariValidades.setTypeface(null, Typeface.ITALIC);
            tvUsuariValidades.setText(String.valueOf(iValidades_Usuari) + " / " + iTotalValidades);
        }

        if (iTotalDenunciades_UltimCom<iTotalDenunciades) {

            tvUsuariDesmentides.setTypeface(null, Typeface.BOLD_ITALIC);
            tvUsuariDesmentides.setText(String.valueOf(iDesmentides_Usuari) + " / " + iTotalDenunciades + "  *");
        } else {
            tvUsuariDesmentides.setTypeface(null, Typeface.ITALIC);
            tvUsuariDesmentides.setText(String.valueOf(iDesmentides_Usuari) + " / " + iTotalDenunciades);
        }

        // The current totals are stored for the next comparison, so each increase is marked only
        // on the first display after it.
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt("TotalPlantades",iTotalPlantades);
        editor.putInt("TotalValidades",iTotalValidades);
        editor.putInt("TotalDenunciades",iTotalDenunciades);
        editor.commit();
    }



    /**
     * Reads the first object of InfoUsuari. The server's distance limits replace the defaults, and
     * the mail address is copied to DADES. A missing key throws JSONException, which is printed
     * and stops the reading there, so later values keep their old settings.
     */
    private void Mostrar_Dades_Usuari() {
        try {
            String sMail = "";

            JSONObject json_InfUsuari = InfoUsuari.getJSONObject(0);

            Distancia_Maxima_Plantar = json_InfUsuari.getInt("DistMaxPlantar");
            Distancia_Maxima_Validar = json_InfUsuari.getInt("DistMaxValidar");

            sMail=json_InfUsuari.getString("mail");
            // An empty address prompts a reminder to add one under Configuració.
            if (sMail.equals("")) {
                Toast.makeText(getBaseContext(), "No tens informat cap mail per si és necessari recuperar la contrasenya. Pots fer-ho a 'Configuració'.", Toast.LENGTH_LONG).show();
            }

            SharedPreferences preferencias = getSharedPreferences("DADES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferencias.edit();
            editor.putString("mail", json_InfUsuari.getString("mail"));
            editor.commit();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes everything that the import after it will write again, by comparing the date columns
     * with the sync points. The >= tests are textual, so they follow time order for values in the
     * fixed-width year-month-day form that the default sync point uses.
     */
    private void Netejar_BBDD_Interna() {
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase bd = admin.getWritableDatabase();

        bd.execSQL("Delete From Pos_Band Where data_alta>=?", new Object[]{sHora_Ult_Act});
        bd.execSQL("Delete From Usuari_Band Where data_alta>=?", new Object[]{sHora_Ult_Act});
        // Validation rows for code 0 and users with an empty name are dropped on every load,
        // whatever their date.
        bd.execSQL("Delete From Usuari_Band Where codi_band=0 ");
        bd.execSQL("Delete From Usuaris Where data_alta>=? or usuari=''", new Object[]{sHora_Ult_Act});
        // Band_Anulades rows marked E, which Mostrar_Banderes_BBDD_Interna writes for flags it
        // retired locally, are kept whatever their date.
        bd.execSQL("Delete From Band_Anulades Where ifnull(eliminada,'N')<>'E' and data_anulacio>=?", new Object[]{sHora_Ult_Act_Anul});

        // A league is deleted when any of its member rows is new, so both the league and its
        // members are inserted again from the downloaded arrays. The member delete has to come
        // second, because this statement reads usuaris_lliga to find the leagues.
        bd.execSQL("Delete From Lligues Where id_lliga in (Select id_lliga From usuaris_lliga where data_alta>=?) or usuari_alta='' ", new Object[]{sHora_Ult_Act});
        bd.execSQL("Delete From usuaris_lliga where data_alta>=? ", new Object[]{sHora_Ult_Act});

        bd.close();
    }

    /**
     * Removes one code from Pos_Band, used after the flag has been copied into Band_Anulades.
     */
    private void Borrar_Bandera_Eliminada_BBDD_Interna(String sCodiBand)  {
        //abrimos la base de datos 'BBDD_PlantaLaSenyera' en modo escritura
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase bd = admin.getWritableDatabase();
        bd.execSQL("Delete From Pos_Band Where Codi=?", new Object[]{sCodiBand});
        bd.close();
    }

    /**
     * Removes any earlier annulled row for the code, so retiring a flag twice leaves one row.
     */
    private void Borrar_Bandera_de_Band_Anulades_BBDD_Interna(String sCodiBand)  {
        //abrimos la base de datos 'BBDD_PlantaLaSenyera' en modo escritura
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase bd = admin.getWritableDatabase();
        bd.execSQL("Delete From Band_Anulades Where Codi=?", new Object[]{sCodiBand});
        bd.close();
    }

    /**
     * Eliminada is N for rows imported from the server and E for flags retired locally;
     * Netejar_BBDD_Interna keeps the E rows.
     */
    private void Guardar_Registre_Anulada_BBDD_Interna(String sCodi,
                                                       int iTipus,
                                                       String sUsuari,
                                                       double dLatitud,
                                                       double dLongitud,
                                                       String sData_alta,
                                                       String sData_anulacio,
                                                       String sEliminada) {
        //abrimos la base de datos 'BBDD_PlantaLaSenyera' en modo escritura
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase bd = admin.getWritableDatabase();

        //Creamos el registro a insertar como objeto ContentValues
        ContentValues registro = new ContentValues();
        registro.put("Codi", sCodi);
        registro.put("Tipus", iTipus);
        registro.put("Usuari", sUsuari.trim());
        registro.put("Latitud", dLatitud);
        registro.put("Longitud", dLongitud);

        registro.put("Data_alta", sData_alta);
        registro.put("Data_anulacio", sData_anulacio);
        registro.put("Eliminada", sEliminada);

        bd.insert("Band_Anulades", null, registro);
        //cerrar base de datos


        bd.close();
    }



    /**
     * Accio A inserts a flag row; any other value deletes the code from Pos_Band, which lets a
     * server row take a flag off the device.
     */
    private void Guardar_Registre_BBDD_Interna (String sAccio,
                                                String sCodi,
                                                int iTipus,
                                                String sUsuari,
                                                double dLatitud,
                                                double dLongitud,
                                                String sData_alta,
                                                String sPoble,
                                                String sCP,
                                                String sProvincia) {

        //abrimos la base de datos 'BBDD_PlantaLaSenyera' en modo escritura
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase bd = admin.getWritableDatabase();

        if (sAccio.equals("A")) {

            //Creamos el registro a insertar como objeto ContentValues
            ContentValues registro = new ContentValues();
            registro.put("Codi", sCodi);
            registro.put("Tipus", iTipus);
            registro.put("Usuari", sUsuari.trim());
            registro.put("Latitud", dLatitud);
            registro.put("Longitud", dLongitud);

            registro.put("Data_alta", sData_alta);
            registro.put("Poble", sPoble);
            registro.put("cp", sCP);
            registro.put("Provincia", sProvincia);

            bd.insert("Pos_Band", null, registro);

            //cerrar base de datos
            bd.close();
        }
        else {
            //Eliminar registre

            bd.execSQL("Delete From Pos_Band Where Codi=?", new Object[]{sCodi});

            //cerrar base de datos
            bd.close();
        }

    }


    /**
     * Inserts one Usuaris row with the name trimmed.
     */
    private void Guardar_Registre_Usuaris(String sUsuari, String sData_alta) {


        //abrimos la base de datos 'BBDD_PlantaLaSenyera' en modo escritura
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );

        SQLiteDatabase bd = admin.getWritableDatabase();

        ContentValues registro = new ContentValues();
        registro.put("Usuari", sUsuari.trim());
        registro.put("data_alta", sData_alta);
        bd.insert("Usuaris", null, registro);

        //cerrar base de datos
        bd.close();

    }

    /**
     * Keeps at most one action per user and flag: the old row is deleted before the insert. If the
     * import meets a validation and later a denial by the same user on one flag, only the denial
     * remains. A failure is logged and skipped, so one bad row doesn't stop the import.
     */
    private void Guardar_Registre_Usuari_Band_BBDD_Interna(String sUsuari, String sCodi, String sData_alta, String sTipus) {

        //abrimos la base de datos 'BBDD_PlantaLaSenyera' en modo escritura
        try {
            int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
            AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
            SQLiteDatabase bd = admin.getWritableDatabase();

            //Elimino possible registre ja existent
            bd.execSQL("Delete From Usuari_Band Where codi_band=? and trim(Usuari) =trim(?)", new Object[]{sCodi, sUsuari});

            ContentValues registro = new ContentValues();
            registro.put("Usuari", sUsuari.trim());
            registro.put("codi_band", sCodi);
            registro.put("Data_alta", sData_alta);
            registro.put("Tipus", sTipus);
            bd.insert("Usuari_Band", null, registro);

            //cerrar base de datos
            bd.close();
        }
        catch (Exception e)
        {
            Log.e("Error al intentar guardar la validació o desmentiment. Causa:  ",""+e.getMessage());
        }
    }

    /**
     * Adds each downloaded annulled flag to Band_Anulades with Eliminada N, skipping marker rows.
     * A JSONException stops the loop and leaves earlier rows in place.
     */
    private void Guardar_Banderes_Anulades_BBDD_Interna() {

        String sCodi;
        double dLatitud,dLongitud;
        int iTipus;
        String sUsuari,sData_alta,sData_anulacio;
        Calendar Hora;
        long TotTemps;

        JSONObject json_bandera;

        int i = 0;

        try {
            Hora = Calendar.getInstance();
            do {
                json_bandera = Band_Anul.getJSONObject(i);


                sCodi = json_bandera.getString("codi");
                dLatitud = json_bandera.getDouble("latitud");
                dLongitud = json_bandera.getDouble("longitud"); //guardem les coordenades de la banderes trobades
                iTipus = json_bandera.getInt("tipus");
                sUsuari = json_bandera.getString("usuari").trim();


                sData_alta = json_bandera.getString("data_alta");
                sData_anulacio = json_bandera.getString("data_anulacio");

                if (!sUsuari.equals("NO_IMPORTAR_EL REGISTRE")) {
                    Guardar_Registre_Anulada_BBDD_Interna(sCodi, iTipus, sUsuari, dLatitud, dLongitud, sData_alta, sData_anulacio, "N");
                }

                i++;
            }
            while (i < Band_Anul.length());

            Calendar HoraF = Calendar.getInstance();
            TotTemps = HoraF.getTimeInMillis() - Hora.getTimeInMillis();
            Log.e("temps per guardar banderes anul·lades BBDD interna: ", "" +  TotTemps);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Feeds each downloaded flag row to Guardar_Registre_BBDD_Interna, which inserts or deletes
     * according to Accio. Town, postcode and province are stored empty.
     */
    private void Guardar_Banderes_BBDD_Interna() {

        String sAccio, sCodi,sUsuari, sData_alta;
        sUsuari = "";

        String sPoble,sCP,sProvincia;
        double dLatitud,dLongitud;
        int iTipus;
        JSONObject json_bandera;

        IndexBanderes.clear();

        Calendar Hora;
        Calendar HoraF;
        int i=0;

        try {
            Hora = Calendar.getInstance();
            long TotalTemps;

            // Logs the time elapsed since onCreate began the load.
            TotalTemps = Hora.getTimeInMillis() - HoraIni.getTimeInMillis();
            Log.e("temps FINS abans carregar banderes: ", "" + TotalTemps);

            do {
                json_bandera = Banderes.getJSONObject(i);

                sAccio = json_bandera.getString("Accio");
                sCodi = json_bandera.getString("codi");
                dLatitud = json_bandera.getDouble("latitud");
                dLongitud = json_bandera.getDouble("longitud"); //guardem les coordenades de la banderes trobades
                iTipus = json_bandera.getInt("tipus");
                sUsuari = json_bandera.getString("usuari").trim();

                String sComentari  = json_bandera.getString("comentari");
                sData_alta = json_bandera.getString("data_alta");
                sPoble = "";
                sCP = "";
                sProvincia = "";


                // Marker rows carry NO_IMPORTAR_EL REGISTRE as the user and are left out.
                if (!sUsuari.equals("NO_IMPORTAR_EL REGISTRE")) {
                    Guardar_Registre_BBDD_Interna(sAccio, sCodi, iTipus, sUsuari, dLatitud, dLongitud, sData_alta, sPoble, sCP, sProvincia);
                }


                i++;
            }
            while (i < Banderes.length());

            HoraF = Calendar.getInstance();

            long TotTemps;
            TotTemps = HoraF.getTimeInMillis() - Hora.getTimeInMillis();

            Log.e("temps per guardar banderes BBDD interna: ", "" + TotTemps);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }






    /**
     * Returns the date of the newest denial of the flag; it is used as the annulment date when a
     * flag is retired locally. The first row is read without a check. The retiring path only
     * reaches this for flags with at least three denials, or with five in their last five actions.
     */
    public String Llegir_Data_ultim_desmentiment(String sCodiBand) {
        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        AdminSQLiteOpenHelper admin = new AdminSQLiteOpenHelper(this, "BBDD_PlantaLaSenyera", null,versioBBDD );
        SQLiteDatabase db = admin.getReadableDatabase();
        String SQL="";

        SQL += " SELECT data_alta ";
        SQL += " From Usuari_Band ";
        SQL += " Where codi_band=? and Tipus='D' ";
        // In SQLite, LIMIT 0,1 means offset 0 and one row, so this keeps only the newest date.
        SQL += " order by data_alta desc Limit 0,1;";

        Cursor C = db.rawQuery(SQL, new String[]{sCodiBand});
        C.moveToFirst();
        String sData = C.getString(0);
        C.close();
        db.close();
        return sData;
    }


    /**
     * Redraws the map from Pos_Band. It clears the map, then one query returns every flag with its
     * counts, and each row either becomes a marker or is retired into Band_Anulades. It ends by
     * moving the camera and, on the first display, starting GPS updates.
     */
    private void Mostrar_Banderes_BBDD_Interna(JSONArray Band, GoogleMap mMapa) {

        double dLatitud, dLongitud;

        LatLng PosCasa = new LatLng(41.8122, 2.08926);       //CORDS.CENTRE DEL MAPA

        String sCodi;
        String sUsuari, sData_alta;
        sUsuari = "";
        int iTipus;

        IndexBanderes.clear();

        // clear removes every marker and circle, including the GPS and plant markers.
        // MiLocationListener adds the GPS marker again on the next fix.
        mMapa.clear();
        int i=0;

        int versioBBDD = Integer.parseInt(getString(R.string.app_versio_BBDD));
        SQLiteDatabase db = new AdminSQLiteOpenHelper( this, "BBDD_PlantaLaSenyera", null, versioBBDD).getReadableDatabase();

        String sUsuariActual = tvUsuari.getText().toString();
        String sSQL="";

        // Columns: 0 code, 1 latitude, 2 longitude (the reverse of Llegir_Bandera's first two), 3
        // type, 4 trimmed planter, 5 comment, 6 date, 7 and 8 total validations and denials, 9 and
        // 10 this user's, 11 5D and 12 1d.
        sSQL += "SELECT codi, latitud, longitud, tipus, trim(usuari), comentari, data_alta, ";
        sSQL += "\t(select count(*) from usuari_band u where u.codi_band=p.codi and tipus='V') as validacions, ";
        sSQL += "\t(select count(*) from usuari_band d where d.codi_band=p.codi  and tipus='D') as denuncies, ";
        sSQL += "\t(select count(*) from usuari_band u where trim(u.usuari)=trim(?) and u.codi_band=p.codi and  tipus='V') as validada, ";
        sSQL += "\t(select count(*) from usuari_band d where trim(d.usuari)=trim(?) and d.codi_band=p.codi and  tipus='D') as denunciada,";

        // desmentiments entre les 5 últimes accions
        sSQL += "\t(";
        // 5D adds one for each of the flag's five newest Usuari_Band rows that is a denial. An
        // offset past the last row gives NULL, which IfNull turns into 0. A flag whose newest
        // actions are D, V, D, D has a 5D of 3. The 1d column below is the first of these terms
        // alone.
        sSQL += "\t(IfNull((SELECT (case when tipus='D' then 1 else 0 end) as tipusD FROM `usuari_band` vv where vv.codi_band=p.codi order by data_alta desc LIMIT 0 , 1),0)) ";
        sSQL += "\t  + (IfNull((SELECT (case when tipus='D' then 1 else 0 end) as tipusD FROM `usuari_band` vv where vv.codi_band=p.codi order by data_alta desc LIMIT 1 , 1),0)) ";
        sSQL += "\t  + (IfNull((SELECT (case when tipus='D' then 1 else 0 end) as tipusD FROM `usuari_band` vv where vv.codi_band=p.codi order by data_alta desc LIMIT 2 , 1),0)) ";
        sSQL += "\t  + (IfNull((SELECT (case when tipus='D' then 1 else 0 end) as tipusD FROM `usuari_band` vv where vv.codi_band=p.codi order by data_alta desc LIMIT 3 , 1),0)) ";
        sSQL += "\t  + (IfNull((SELECT (case when tipus='D' then 1 else 0 end) as tipusD FROM `usuari_band` vv where vv.codi_band=p.codi order by data_alta desc LIMIT 4 , 1),0)) ";
        sSQL += "\t) as '5D',";

        // l'última acció és un desmentiment
        sSQL += "\t(IfNull((SELECT (case when tipus='D' then 1 else 0 end) as tipusD FROM `usuari_band` vv where vv.codi_band=p.codi order by data_alta desc LIMIT 0 , 1),0)) as '1d' ";


        sSQL += "FROM Pos_Band p ";


        // The two parameters are the current user, for the validada and denunciada columns.
        Cursor cursor = db.rawQuery(sSQL, new String[]{sUsuariActual, sUsuariActual});


        int iDesmentiments;
        int iValidacions;

        if (cursor.moveToFirst()) {
            do {
                sCodi = cursor.getString(0);

                dLatitud = cursor.getDouble(1);      //guardem les coordenades de la banderes trobades
                dLongitud = cursor.getDouble(2);

                iTipus = cursor.getInt(3);
                sUsuari = cursor.getString(4);
                sData_alta = cursor.getString(6);


                iValidacions = cursor.getInt(7);
                iDesmentiments = cursor.getInt(8);
                int iValidada = cursor.getInt(9);
                int iDesmentida = cursor.getInt(10);

                int i5D =  cursor.getInt(11);
                int i1D =  cursor.getInt(12);

                // Every flag read is listed, whether it ends up drawn or retired.
                IndexBanderes.add(sCodi);


                // A flag stays on the map while fewer than five of its last five actions are
                // denials, and it has either fewer than three denials or no more denials than
                // validations. So 3 denials with 3 validations stays, 2 denials with none stays, 4
                // denials with 2 validations is retired, and five denials in a row is retired
                // whatever the totals.
                if (i5D<5 && (iDesmentiments<3 || iDesmentiments<=iValidacions )) {

                    LatLng PosWeb = new LatLng(dLatitud, dLongitud);

                    MarPosWeb = mMapa.addMarker(new MarkerOptions()
                            .position(PosWeb).title(sCodi));

                    MarPosWeb.setSnippet( sUsuari );

                    // Mast colour: 0 is red when the newest action is a denial, which beats
                    // ownership; 1 is blue for the user's own flag; 2 is green when the user has
                    // validated it; 3 is black otherwise.
                    int ColorMastil;

                    if (i1D>0)
                        ColorMastil=0;
                    else {

                        if (sUsuari.equals(tvUsuari.getText()))
                            ColorMastil = 1;
                        else {
                            //* Verda=2(No propietari i Validada)
                            if (iValidada > 0) {
                                ColorMastil = 2;

                            } else {
                                ColorMastil = 3;
                            }
                        }
                    }

                    // The icon set comes from the type (1, 2 or 3), and the colour picks the icon
                    // within the set. An unknown type uses type 1's set.
                    switch (iTipus) {
                        case 1:

                            switch (ColorMastil) {
                                case 0:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_vermell));
                                    break;

                                case 1:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_blau));
                                    break;

                                case 2:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_verd));
                                    break;

                                default:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_negre));
                                    break;
                            }
                            break;
                        case 2:

                            switch (ColorMastil) {
                                case 0:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_e_vermell));
                                    break;

                                case 1:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_e_blau));
                                    break;

                                case 2:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_e_verd));
                                    break;

                                default:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_e_negre));
                                    break;
                            }
                            break;
                        case 3:

                            switch (ColorMastil) {
                                case 0:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_ev_vermell));
                                    break;

                                case 1:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_ev_blau));
                                    break;

                                case 2:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_ev_verd));
                                    break;

                                default:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_ev_negre));
                                    break;
                            }
                            break;

                        default:

                            switch (ColorMastil) {
                                case 0:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_vermell));
                                    break;

                                case 1:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_blau));
                                    break;

                                case 2:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_verd));
                                    break;

                                default:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_negre));
                                    break;
                            }
                            break;
                    }
                }
                else {
                    // BANDERES JA ANUL·LADES
                    Borrar_Bandera_de_Band_Anulades_BBDD_Interna(sCodi); // Per a que si ja existeix no es repeteixi
                    // Retiring a flag: any older Band_Anulades row for the code goes first, then a
                    // row is written with the newest denial date as the annulment date and
                    // Eliminada E, and finally the flag leaves Pos_Band.
                    String sData_anulacio = Llegir_Data_ultim_desmentiment(sCodi);
                    Guardar_Registre_Anulada_BBDD_Interna(sCodi, iTipus, sUsuari, dLatitud, dLongitud, sData_alta, sData_anulacio, "E");
                    // Esborro banderes anul·lades de la BBDD interna
                    Borrar_Bandera_Eliminada_BBDD_Interna(sCodi);
                }
                i++;
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // On the first display bGeoLoc is still true, so the camera pulls back to the fixed centre
        // at zoom 7.3 and GPS updates start. After a user action it is false, so the camera goes
        // to the fix and GeoLocalitzador is not called again.
        if (bGeoLoc) {
            Camera(PosCasa, 7.3);
            GeoLocalitzador();
        } else {
            Camara_a_GPS();
        }
    }


    /**
     * Draws the map straight from the Banderes array instead of the local query. It uses the
     * counts, 5D and 1D that the server sends, writes each flag to Pos_Band with action A, and
     * applies the same rules for which flags show and in what colour. Hidden flags are left in
     * Pos_Band rather than retired.
     */
    private void Mostrar_Banderes_Servidor(JSONArray Band, GoogleMap mMapa) {

        Calendar Hora;
        Calendar HoraF;

        long TotTemps;

        double dLatitud, dLongitud;

        LatLng PosCasa = new LatLng(41.8122, 2.08926);       //CORDS.CENTRE DEL MAPA

        String sCodi;
        String sUsuari, sData_alta;
        sUsuari = "";
        int iTipus;

        IndexBanderes.clear();

        mMapa.clear();
        int i = 0;

        JSONObject json_bandera;


        // A JSONException ends the loop early, but the camera step after the try still runs.
        try {

            Hora = Calendar.getInstance();

            long TotalTemps;
            TotalTemps = Hora.getTimeInMillis() - HoraIni.getTimeInMillis();
            Log.e("temps FINS abans carregar banderes: ", "" + TotalTemps);

            do {
                json_bandera = Banderes.getJSONObject(i);


                sCodi = json_bandera.getString("codi");
                dLatitud = json_bandera.getDouble("latitud");
                dLongitud = json_bandera.getDouble("longitud"); //guardem les coordenades de la banderes trobades
                iTipus = json_bandera.getInt("tipus");
                sUsuari = json_bandera.getString("usuari").trim();

                String sComentari = json_bandera.getString("comentari");
                sData_alta = json_bandera.getString("data_alta");

                String sPoble = "";
                String sCP = "";
                String sProvincia = "";

                int iValidacions = json_bandera.getInt("validacions");
                int iDesmentiments = json_bandera.getInt("denuncies");
                int iValidada = json_bandera.getInt("validada");
                int iDesmentida = json_bandera.getInt("denunciada");
                int i5D = json_bandera.getInt("5D");
                int i1D = json_bandera.getInt("1D");

                // Guardem el resultat a la BBDD interna
                Guardar_Registre_BBDD_Interna("A", sCodi, iTipus, sUsuari, dLatitud, dLongitud, sData_alta, sPoble, sCP, sProvincia);

                // Unlike the local redraw, every row here is first written to Pos_Band, whether or
                // not it is drawn.
                IndexBanderes.add(sCodi);

                // Same rule for which flags show as in Mostrar_Banderes_BBDD_Interna.
                if (i5D<5 && (iDesmentiments<3 || iDesmentiments<=iValidacions )) {
                    LatLng PosWeb = new LatLng(dLatitud, dLongitud);
                    MarPosWeb = mMapa.addMarker(new MarkerOptions()
                            .position(PosWeb).title(sCodi));
                    MarPosWeb.setSnippet(sUsuari);

                    int ColorMastil;

                    if (i1D>0)
                        ColorMastil=0;
                    else {

                        if (sUsuari.equals(tvUsuari.getText()))
                            ColorMastil = 1;
                        else {
                            //* Verda=2(No propietari i Validada)
                            if (iValidada > 0) {
                                ColorMastil = 2;

                            } else {
                                ColorMastil = 3;
                            }
                        }
                    }

                    switch (iTipus)
                    {
                        case 1:

                            switch(ColorMastil)
                            {
                                case 0:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_vermell));
                                    break;

                                case 1:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_blau));
                                    break;

                                case 2:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_verd));
                                    break;

                                default:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_negre));
                                    break;
                            }
                            break;
                        case 2:

                            switch(ColorMastil)
                            {
                                case 0:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_e_vermell));
                                    break;

                                case 1:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_e_blau));
                                    break;

                                case 2:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_e_verd));
                                    break;

                                default:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_e_negre));
                                    break;
                            }
                            break;
                        case 3:

                            switch(ColorMastil)
                            {
                                case 0:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_ev_vermell));
                                    break;

                                case 1:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_ev_blau));
                                    break;

                                case 2:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_ev_verd));
                                    break;

                                default:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_ev_negre));
                                    break;
                            }
                            break;

                        default:

                            switch(ColorMastil)
                            {
                                case 0:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_vermell));
                                    break;

                                case 1:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_blau));
                                    break;

                                case 2:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_verd));
                                    break;

                                default:
                                    MarPosWeb.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.b_s_negre));
                                    break;
                            }
                            break;
                    }
                }

                i++;
            }
            while (i < Banderes.length());

            HoraF = Calendar.getInstance();


            TotTemps = HoraF.getTimeInMillis() - Hora.getTimeInMillis();

            Log.e("temps per carregar banderes: ", "" + TotTemps);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (bGeoLoc) {
            Camera(PosCasa, 7.3);
            GeoLocalitzador();
        } else {
            Camara_a_GPS();
        }
    }

    /**
     * Inserts every downloaded user except marker rows, with names trimmed. A JSONException stops
     * the loop and leaves earlier rows in place.
     */
    private void Guardar_Usuaris_BBDD_Interna() {


        String sUsuari, sData_alta;
        sUsuari = "";

        JSONObject json_Usuaris;

        int i = 0;
        try {
            do {
                json_Usuaris = USUARIS.getJSONObject(i);
                sUsuari = json_Usuaris.getString("usuari").trim();
                sData_alta = json_Usuaris.getString("data_alta");

                if (!sUsuari.equals("NO_IMPORTAR_EL REGISTRE"))
                    Guardar_Registre_Usuaris(sUsuari, sData_alta);

                i++;
            }
            while (i < USUARIS.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Feeds validations and denials to Guardar_Registre_Usuari_Band_BBDD_Interna in array order,
     * so for one user and flag the last row in the array is the one kept.
     */
    private void Guardar_Usuari_Band_BBDD_Interna() {

        String sCodi, sUsuari, sData_alta;
        sUsuari = "";
        String sTipus;

        JSONObject json_ValDesm;


        int i = 0;
        try {
            do {
                json_ValDesm = Valid_Desment.getJSONObject(i);
                sCodi = json_ValDesm.getString("codi_band");
                sUsuari = json_ValDesm.getString("usuari").trim();
                // The reply names the date field data, while the table stores it as data_alta.
                sData_alta = json_ValDesm.getString("data");
                sTipus = json_ValDesm.getString("tipus");

                if (!sUsuari.equals("NO_IMPORTAR_EL REGISTRE"))
                    Guardar_Registre_Usuari_Band_BBDD_Interna(sUsuari, sCodi, sData_alta, sTipus);

                i++;
            }
            while (i < Valid_Desment.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //FI BBDD INTERNA

    //INICI GPS I MAPA

    private void Camera(LatLng lPosicio, double fZoom) {

        // Every camera move here goes through this method except car-mode follow. It keeps the
        // current GPS bearing, tilts 7 degrees and animates rather than jumping. The zoom arrives
        // as a double so callers can pass 7.3.
        CameraPosition camPos = new CameraPosition.Builder()
                .target(lPosicio)
                .zoom((float) fZoom)
                .bearing(DireccioGPS)
                .tilt(7)
                .build();

        CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(camPos);

        mMap.animateCamera(camUpd);

    }

    /**
     * On the first call it gets the map from the fragment, sets the hybrid type and attaches the
     * drag and click listeners. Every call then redraws the flags from the local database.
     */
    private void Mostrar_Mapa(JSONArray Band) {


        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().
                    findFragmentById(R.id.map)).getMap();
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition MapaPos) {
                }
            });

            // The drag listener enforces the planting radius. Positions are compared with the fix
            // that Plantar froze.
            mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                // Fires repeatedly while the marker moves. The distance is rounded to centimetres:
                // 123.456 m becomes rint(12345.6) = 12346, and dividing by 100 gives 123.46. Past
                // the limit the marker jumps back to the last accepted spot. Within it, that spot
                // moves here, so Latitud_OnPlantar only ever holds points within the limit after
                // rounding.
                public void onMarkerDrag(Marker marker) {
                    LatLng point = marker.getPosition();

                    float[] results = new float[1];
                    Location.distanceBetween(LatitudGPS, LongitudGPS, point.latitude, point.longitude, results);

                    LatLng PosUltMark = new LatLng(Latitud_OnPlantar, Longitud_OnPlantar);
                    double dDistancia = Math.rint(results[0] * 100) / 100;
                    if (dDistancia > Distancia_Maxima_Plantar) {
                        marker.setPosition(PosUltMark);
                        marker.setTitle("No pots situar la bandera a més de " + Distancia_Maxima_Plantar + " metres de la posició que et marca el GPS.");

                        marker.setSnippet("Distancia: " + String.valueOf(dDistancia) + "m");
                        // The info window is shown again on each event, so the distance text stays
                        // visible while dragging.
                        marker.showInfoWindow();  // per a que seguixi veient el InfoWindow quan arrosseguim el marcador
                    } else {
                        Latitud_OnPlantar = point.latitude;
                        Longitud_OnPlantar = point.longitude;
                        marker.setTitle("Distancia (max: " + Distancia_Maxima_Plantar + "m)");
                        marker.setSnippet(String.valueOf(dDistancia) + "m");
                        marker.showInfoWindow();  // per a que seguixi veient el InfoWindow quan arrosseguim el marcador
                    }
                }

                // Repeats the range check on the final position. It leaves Latitud_OnPlantar
                // alone, because onMarkerDrag already moved it for positions within range.
                public void onMarkerDragEnd(Marker marker) {
                    LatLng point = marker.getPosition();

                    float[] results = new float[1];
                    Location.distanceBetween(LatitudGPS, LongitudGPS, point.latitude, point.longitude, results);

                    LatLng PosUltMark = new LatLng(Latitud_OnPlantar, Longitud_OnPlantar);
                    double dDistancia = Math.rint(results[0] * 100) / 100;
                    if (dDistancia > Distancia_Maxima_Plantar) {
                        marker.setPosition(PosUltMark);
                        marker.setTitle("No pots situar la bandera a més de " + Distancia_Maxima_Plantar + " metres de la posició que et marca el GPS.");

                        marker.setSnippet("Distancia: " + String.valueOf(dDistancia) + "m");
                        marker.showInfoWindow();
                    }
                }

                public void onMarkerDragStart(Marker marker) {
                }
            });

            // Fills the flag panel for the tapped marker and decides which actions to offer.
            // Returning false keeps the map's default behaviour.
            mMap.setOnMarkerClickListener(

                    new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // The marker title is used as the flag code. The GPS and plant markers
                            // have other titles, give an empty cursor and throw on the first read;
                            // the catch prints it, so only the label line of the panel changes.
                            Cursor cBand = Llegir_Bandera(marker.getTitle());
                            cBand.moveToFirst();
                            boolean bPropietari;
                            try {

                                tvCodiB.setText("Codi Bandera: ");
                                tvCodBand.setText(String.valueOf(cBand.getInt(2)));
                                tvPropietari.setText("Plantada per: " + cBand.getString(4));

                                // Ownership decides both the code colour and, further down,
                                // whether annul or validate and deny are offered.
                                if (tvUsuari.getText().equals(cBand.getString(4))){
                                    tvCodiB.setTextColor(Color.BLUE);
                                    tvCodBand.setTextColor(Color.BLUE);
                                    bPropietari=true;
                                }
                                else {
                                    tvCodiB.setTextColor(Color.BLACK);
                                    tvCodBand.setTextColor(Color.BLACK);
                                    bPropietari=false;
                                }

                                tvValidacions.setText("Validacions: " + String.valueOf(cBand.getInt(7)));
                                tvDesmentiments.setText("Desmentiments: " + String.valueOf(cBand.getInt(8)));

                                int iValidada = cBand.getInt(9);
                                int iDesmentida = cBand.getInt(10);


                                bDetallBandera.setVisibility(View.VISIBLE);

                                if (iValidada > 0) {
                                    bValidada.setBackgroundResource(R.drawable.validada);
                                    bValidada.setVisibility(View.VISIBLE);

                                } else {
                                    if (iDesmentida > 0) {
                                        bValidada.setVisibility(View.VISIBLE);
                                        bValidada.setBackgroundResource(R.drawable.desmentida);

                                    } else {
                                        bValidada.setVisibility(View.GONE);
                                    }
                                }


                                LatLng PosBand = marker.getPosition();

                                float[] results = new float[1];
                                // Distance from the current fix to the flag, rounded to
                                // centimetres the same way as in the drag listener.
                                Location.distanceBetween(LatitudGPS, LongitudGPS, PosBand.latitude, PosBand.longitude, results);
                                double dDistancia = Math.rint(results[0] * 100) / 100;

                                // The distance line is written only when there is a fix. Below
                                // 5000 m it shows metres; otherwise it shows kilometres to two
                                // decimals, so 12345.67 m gives rint(1234.567) = 1235, divided by
                                // 100 is 12.35 km.
                                if (LatitudGPS!=0.0 || LongitudGPS!=0.0 ) {
                                    if (dDistancia < 5000) {
                                        tvDistGPS.setText("Distancia a GPS: " + dDistancia + " m");
                                    } else {
                                        double dDistanciaKM = Math.rint(dDistancia / 1000 * 100) / 100;
                                        tvDistGPS.setText("Distancia a GPS: " + dDistanciaKM + " km");
                                    }
                                }

                                //DISTÀNCIA ENTRE EL GPS I LA BANDERA DONADA
                                if (dDistancia <= Distancia_Maxima_Validar) {
                                    // Within range the owner is offered annul only. Anyone else
                                    // gets validate unless they have already validated, and deny
                                    // unless they have already denied. Nothing is offered while
                                    // planting. With no fix the distance is measured from (0,0),
                                    // so a flag is in range only if it lies near that point.
                                    tvDistGPS.setTextColor(Color.GREEN);
                                    if (bAfegint==false) {
                                        if (bPropietari) {
                                            bAnular.setVisibility(Button.VISIBLE);
                                            bValidar.setVisibility(Button.GONE);
                                            bDenunciar.setVisibility(Button.GONE);
                                        } else {
                                            bAnular.setVisibility(Button.GONE);
                                            if (iValidada > 0) {
                                                bValidar.setVisibility(Button.GONE);
                                            } else {
                                                bValidar.setVisibility(Button.VISIBLE);
                                            }
                                            if (iDesmentida > 0) {
                                                bDenunciar.setVisibility(Button.GONE);
                                            } else {
                                                bDenunciar.setVisibility(Button.VISIBLE);
                                            }
                                        }
                                    }
                                } else {
                                    // Out of range, every action button is hidden and the distance
                                    // text turns red.
                                    bValidar.setVisibility(Button.GONE);
                                    bDenunciar.setVisibility(Button.GONE);
                                    bAnular.setVisibility(Button.GONE);
                                    tvDistGPS.setTextColor(Color.RED);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cBand.close();
                            return false;  // es manté el comportament per defecte del mapa
                        }
                    });
        }

        // The flags are drawn only once a map object exists.
        if (mMap != null) {
            Mostrar_Banderes_BBDD_Interna(Band, mMap);
        }


    }


    /**
     * Creates a new MiLocationListener and registers it for every GPS fix. It is called from a map
     * redraw only while bGeoLoc is true.
     */
    private void GeoLocalitzador() {
        milocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        milocListener = new MiLocationListener();
        milocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, milocListener);
    }

    @Override
    protected void onDestroy() {
        // Stops GPS updates if they were ever started, so no fixes reach this activity after it is
        // destroyed.
        super.onDestroy();
        if (milocManager != null) {
            milocManager.removeUpdates(milocListener);
        }
    }

    /**
     * The listener actually registered for location updates. It writes the shared GPS fields that
     * the map listeners, buttons and camera helpers read.
     */
    public class MiLocationListener implements LocationListener {

        public void onLocationChanged(Location loc) {

            // Spectators ignore fixes, so their position stays at (0,0): planting stays disabled
            // and no flag is in range unless it lies near that point.
            if (bEspectador) {

            } else {
                if (loc != null) {

                    LatitudGPS = loc.getLatitude();
                    LongitudGPS = loc.getLongitude();

                    DireccioGPS = loc.getBearing();

                    // On the first fix there is no marker yet, so the camera zooms to it. Later
                    // fixes only replace the marker, and the camera moves only in car mode.
                    if (MarPosActual != null) {
                        MarPosActual.remove();
                    } else {
                        Camara_a_GPS();
                    }

                    // A fix enables the plant button and turns the GPS icon green;
                    // onProviderDisabled reverses both.
                    bAfegir.setEnabled(true);
                    bAfegir.setTextColor(Color.WHITE);

                    bGPS.setBackgroundResource(R.drawable.gps_verd);

                    MarPosActual = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(LatitudGPS, LongitudGPS))
                            .title(tvUsuari.getText().toString()));

                    MarPosActual.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marcador_gps_bc_taronja));

                    // Car mode keeps the current zoom, turns the map to the travel bearing, and
                    // drops the tilt that Camera would add.
                    if (bCentrarModeCotxe) {

                        float zoom = mMap.getCameraPosition().zoom;

                        LatLng PosAct = new LatLng(LatitudGPS, LongitudGPS);

                        CameraPosition camPos = new CameraPosition.Builder()
                                .target(PosAct)
                                .zoom(zoom)
                                .bearing(DireccioGPS)
                                .build();

                        CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(camPos);

                        mMap.animateCamera(camUpd);
                    }
                }
            }
        }

        /**
         * Resetting the fix to (0,0) makes every check in the class treat GPS as off. The action
         * buttons and the position marker are removed too.
         */
        @Override
        public void onProviderDisabled(String provider) {

            if (bEspectador) {

            } else {

                bPreguntarGPS = true;

                Toast.makeText(getApplicationContext(), "El Gps està Desactivat. És imprescindible activar-lo per poder Plantar noves banderes, validar-ne o desmentir-ne d'existents. Prem el icona vermell 'GPS' per poder activar-lo.", Toast.LENGTH_LONG).show();

                bAfegir.setEnabled(false);
                bAfegir.setTextColor(Color.GRAY);
                bGPS.setBackgroundResource(R.drawable.gps_vermell);
                LatitudGPS = 0.0;
                LongitudGPS = 0.0;

                bValidar.setVisibility(Button.GONE);
                bDenunciar.setVisibility(Button.GONE);
                bAnular.setVisibility(Button.GONE);
                if (MarPosActual != null) {
                    MarPosActual.remove();
                }

            }
        }

        /**
         * Enabling the provider needs no handling here; the next fix in onLocationChanged restores
         * the buttons and marker.
         */
        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }


    //FI GPS I MAPA

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Location updates here are registered with MiLocationListener, not with the activity, so
     * these interface methods are left empty.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    /**
     * Draws a blue outline of 1000 m radius around the point. The next mMap.clear in a redraw
     * removes it.
     */
    private void MostrarCercle(double Latitud, double Longitud) {
        CircleOptions cercle = new CircleOptions()
                .center(new LatLng(Latitud, Longitud))
                .strokeColor(Color.BLUE)
                .strokeWidth(1)
                .radius(1000); // En metres
        mMap.addCircle(cercle);
    }

    /**
     * Returning true lets the inflated mapa_banderes menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mapa_banderes, menu);
        return true;
    }


}
