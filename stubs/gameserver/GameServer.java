// Stand-in for the game server (not a rebuild of it): a small HTTP server on this machine that
// answers the app's NAME.php form posts with JSON arrays, computed from state kept in memory.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer {
    static final String SKIP = "NO_IMPORTAR_EL REGISTRE";

    private final HttpServer http;
    private final Random random = new Random();
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final List<String> spectators = new ArrayList<>();
    final List<JSONObject> flags = new ArrayList<>();
    final List<JSONObject> annulled = new ArrayList<>();
    final List<JSONObject> actions = new ArrayList<>();
    final Map<String, JSONObject> leagues = new LinkedHashMap<>();
    final List<JSONObject> members = new ArrayList<>();
    final List<JSONObject> notices = new ArrayList<>();
    private int nextFlag = 1;

    /** Starts listening on 127.0.0.1 at the given port. */
    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a notice that recuperar_avisos_v13 hands out ("S" blocks the app). */
    public synchronized void addNotice(int versio, String missatge, String bloquejar) {
        notices.add(row("versio", versio, "missatge", missatge, "bloquejar_app", bloquejar));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject row(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            body.write(buffer, 0, length);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String name = exchange.getRequestURI().getPath().replaceAll("^/|\\.php$", "");
        int status = 200;
        JSONArray answer;
        try {
            synchronized (this) {
                answer = answer(name, form);
            }
        } catch (Exception e) {
            answer = null;
        }
        byte[] out;
        if (answer == null) {
            status = 404;
            out = ("no endpoint " + name).getBytes(StandardCharsets.UTF_8);
        } else {
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private String get(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private String newCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ0123456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        return code.toString();
    }

    private JSONObject flag(String codi, List<JSONObject> from) {
        for (JSONObject f : from) {
            if (f.optString("codi").equals(codi)) {
                return f;
            }
        }
        return null;
    }

    private boolean since(JSONObject o, String field, String data) {
        return o.optString(field).compareTo(data) >= 0;
    }

    private List<String> leaguesOf(String usuari) {
        List<String> ids = new ArrayList<>();
        for (JSONObject m : members) {
            if (m.optString("usuari").equals(usuari)) {
                ids.add(m.optString("id"));
            }
        }
        return ids;
    }

    JSONArray answer(String name, Map<String, String> f) throws Exception {
        JSONArray a = new JSONArray();
        String usuari = get(f, "usuari");
        String data = get(f, "data");
        String hora = now();
        JSONObject user = users.get(usuari);
        switch (name) {
            case "validar_usuari_data":
                boolean ok = user != null && user.getString("contrasenya").equals(get(f, "contrasenya"));
                a.put(row("correcte", ok ? 1 : 0, "hora", hora));
                return a;
            case "connectar_espectador": {
                String codi = get(f, "codi");
                if (!spectators.contains(codi)) {
                    codi = newCode(10);
                    spectators.add(codi);
                }
                a.put(row("espectador", codi, "hora", hora));
                return a;
            }
            case "recuperar_avisos_v13":
                for (JSONObject n : notices) {
                    a.put(n);
                }
                return a;
            case "afegir_usuari_data_espect_mail":
                if (usuari.trim().isEmpty() || user != null) {
                    a.put(row("Creat", 0, "Error", "L'usuari '" + usuari + "' ja existeix.", "hora", hora));
                } else {
                    users.put(usuari, row("usuari", usuari, "contrasenya", get(f, "contrasenya"),
                            "mail", get(f, "mail"), "data_alta", hora));
                    a.put(row("Creat", 1, "Error", "", "hora", hora));
                }
                return a;
            case "codi_recuperacio":
                if (user != null) {
                    a.put(row("CodiRecup", newCode(6), "mail", user.getString("mail")));
                }
                return a;
            case "modificar_mail_usuari":
            case "modificar_pswrd_usuari":
                if (user == null) {
                    a.put(row("Creat", 0, "Error", "L'usuari '" + usuari + "' no existeix."));
                } else {
                    if (name.equals("modificar_mail_usuari")) {
                        user.put("mail", get(f, "mail"));
                    } else {
                        user.put("contrasenya", get(f, "pswrd"));
                    }
                    a.put(row("Creat", 1, "Error", ""));
                }
                return a;
            case "recuperar_info_usuari_v13":
                a.put(row("DistMaxPlantar", 100, "DistMaxValidar", 500, "mail", user == null ? "" : user.getString("mail")));
                return a;
            case "afegir_bandera_poble":
                flags.add(row("codi", String.valueOf(nextFlag++), "latitud", Double.parseDouble(get(f, "latitud")),
                        "longitud", Double.parseDouble(get(f, "longitud")), "tipus", Integer.parseInt(get(f, "tipus")),
                        "usuari", usuari, "comentari", "", "data_alta", hora));
                a.put(row("Creat", 0));
                return a;
            case "validar_bandera":
            case "desmentir_bandera": {
                String codi = get(f, "codi");
                if (flag(codi, flags) == null) {
                    a.put(row("Creat", 1));
                    return a;
                }
                for (int i = actions.size() - 1; i >= 0; i--) {
                    if (actions.get(i).getString("codi_band").equals(codi) && actions.get(i).getString("usuari").equals(usuari)) {
                        actions.remove(i);
                    }
                }
                actions.add(row("codi_band", codi, "usuari", usuari, "data", hora,
                        "tipus", name.equals("validar_bandera") ? "V" : "D"));
                a.put(row("Creat", 0));
                return a;
            }
            case "anular_bandera": {
                JSONObject fl = flag(get(f, "codi"), flags);
                if (fl == null || !fl.getString("usuari").equals(usuari)) {
                    a.put(row("Creat", 1));
                } else {
                    flags.remove(fl);
                    fl.put("data_anulacio", hora);
                    annulled.add(fl);
                    a.put(row("Creat", 0));
                }
                return a;
            }
            case "crear_lliga": {
                String id = newCode(20);
                String owner = get(f, "Usuari");
                leagues.put(id, row("id", id, "nom", get(f, "Lliga"), "propietari", owner, "data_alta", hora));
                members.add(row("usuari", owner, "id", id, "data_alta", hora));
                a.put(row("id_lliga", id, "data_alta", hora));
                return a;
            }
            case "unir_lliga": {
                JSONObject league = leagues.get(get(f, "IdLliga"));
                if (league == null) {
                    a.put(row("nom_lliga", "ERROR", "Error", "No existeix cap lliga amb aquest identificador."));
                    return a;
                }
                String id = league.getString("id");
                if (!leaguesOf(get(f, "Usuari")).contains(id)) {
                    members.add(row("usuari", get(f, "Usuari"), "id", id, "data_alta", hora));
                }
                for (JSONObject m : members) {
                    if (m.getString("id").equals(id)) {
                        a.put(row("nom_lliga", league.getString("nom"), "propietari", league.getString("propietari"),
                                "data_alta", league.getString("data_alta"), "data_alta_unio", m.getString("data_alta"),
                                "usuari", m.getString("usuari")));
                    }
                }
                return a;
            }
            case "recuperar_info_banderes_data":
                a.put(row("Accio", "A", "codi", "0", "latitud", 0.0, "longitud", 0.0, "tipus", 1, "usuari", SKIP,
                        "comentari", "", "data_alta", hora));
                for (JSONObject fl : flags) {
                    if (since(fl, "data_alta", data)) {
                        a.put(new JSONObject(fl.toString()).put("Accio", "A"));
                    }
                }
                for (JSONObject fl : annulled) {
                    if (since(fl, "data_anulacio", data)) {
                        a.put(new JSONObject(fl.toString()).put("Accio", "B"));
                    }
                }
                return a;
            case "recuperar_validacions_desmentiments_data":
                a.put(row("codi_band", "0", "usuari", SKIP, "data", hora, "tipus", "V"));
                for (JSONObject ac : actions) {
                    if (since(ac, "data", data)) {
                        a.put(ac);
                    }
                }
                return a;
            case "recuperar_usuaris_data":
                a.put(row("usuari", SKIP, "data_alta", hora));
                for (JSONObject u : users.values()) {
                    if (since(u, "data_alta", data)) {
                        a.put(row("usuari", u.getString("usuari"), "data_alta", u.getString("data_alta")));
                    }
                }
                return a;
            case "recuperar_banderes_anulades_data":
                a.put(row("codi", "0", "latitud", 0.0, "longitud", 0.0, "tipus", 1, "usuari", SKIP,
                        "data_alta", hora, "data_anulacio", hora));
                for (JSONObject fl : annulled) {
                    if (since(fl, "data_anulacio", data)) {
                        a.put(fl);
                    }
                }
                return a;
            case "recuperar_lligues_usuaris_data":
            case "recuperar_usuaris_lligues_data": {
                boolean leagueRows = name.equals("recuperar_lligues_usuaris_data");
                a.put(leagueRows ? row("usuari_alta", SKIP, "data_alta", hora, "NomLliga", "", "CodiLliga", "")
                        : row("usuari", SKIP, "data_alta", hora, "CodiLliga", ""));
                List<String> mine = leaguesOf(usuari);
                List<String> listed = new ArrayList<>();
                for (JSONObject m : members) {
                    String id = m.getString("id");
                    if (!mine.contains(id) || !since(m, "data_alta", data)) {
                        continue;
                    }
                    if (!leagueRows) {
                        a.put(row("usuari", m.getString("usuari"), "data_alta", m.getString("data_alta"), "CodiLliga", id));
                    } else if (!listed.contains(id)) {
                        listed.add(id);
                        JSONObject league = leagues.get(id);
                        a.put(row("usuari_alta", league.getString("propietari"), "data_alta", league.getString("data_alta"),
                                "NomLliga", league.getString("nom"), "CodiLliga", id));
                    }
                }
                return a;
            }
            default:
                return null;
        }
    }
}
