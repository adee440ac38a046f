package com.synevex.plantalasenyera;

public final class R {
    public static final class array {
        public static final int Inst_Icones=0x7f0a000a;
        public static final int Inst_Text=0x7f0a000b;
        public static final int Inst_Titols=0x7f0a0009;
        public static final int Punt_Icones=0x7f0a0007;
        public static final int Punt_Text=0x7f0a0008;
        public static final int Punt_Titols=0x7f0a0006;
        public static final int Trucs_Icones=0x7f0a0004;
        public static final int Trucs_Text=0x7f0a0005;
        public static final int Trucs_Titols=0x7f0a0003;
        public static final int nav_options=0x7f0a0000;
        public static final int navigation_iconos=0x7f0a0001;
        public static final int text_options=0x7f0a0002;
    }
    public static final class attr {
        /**  Ads */
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
        /**  Maps */
        public static final int mapType=0x7f010002;
        public static final int cameraBearing=0x7f010003;
        public static final int cameraTargetLat=0x7f010004;
        public static final int cameraTargetLng=0x7f010005;
        public static final int cameraTilt=0x7f010006;
        public static final int cameraZoom=0x7f010007;
        public static final int uiCompass=0x7f010008;
        public static final int uiRotateGestures=0x7f010009;
        public static final int uiScrollGestures=0x7f01000a;
        public static final int uiTiltGestures=0x7f01000b;
        public static final int uiZoomControls=0x7f01000c;
        public static final int uiZoomGestures=0x7f01000d;
        public static final int useViewLifecycle=0x7f01000e;
        public static final int zOrderOnTop=0x7f01000f;
        public static final int buttonBarButtonStyle=0x7f010011;
        public static final int buttonBarStyle=0x7f010010;
    }
    public static final class color {
        public static final int black_overlay=0x7f05000a;
        public static final int common_action_bar_splitter=0x7f050009;
        public static final int common_signin_btn_dark_text_default=0x7f050000;
        public static final int common_signin_btn_dark_text_disabled=0x7f050002;
        public static final int common_signin_btn_dark_text_focused=0x7f050003;
        public static final int common_signin_btn_dark_text_pressed=0x7f050001;
        public static final int common_signin_btn_default_background=0x7f050008;
        public static final int common_signin_btn_light_text_default=0x7f050004;
        public static final int common_signin_btn_light_text_disabled=0x7f050006;
        public static final int common_signin_btn_light_text_focused=0x7f050007;
        public static final int common_signin_btn_light_text_pressed=0x7f050005;
        public static final int common_signin_btn_text_dark=0x7f05000b;
        public static final int common_signin_btn_text_light=0x7f05000c;
    }
    public static final class dimen {
        /**  Default screen margins. */
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int anular=0x7f020000;
        public static final int b_e_blau=0x7f020001;
        public static final int b_e_negre=0x7f020002;
        public static final int b_e_verd=0x7f020003;
        public static final int b_e_vermell=0x7f020004;
        public static final int b_ev_blau=0x7f020005;
        public static final int b_ev_negre=0x7f020006;
        public static final int b_ev_verd=0x7f020007;
        public static final int b_ev_vermell=0x7f020008;
        public static final int b_s_blau=0x7f020009;
        public static final int b_s_negre=0x7f02000a;
        public static final int b_s_verd=0x7f02000b;
        public static final int b_s_vermell=0x7f02000c;
        public static final int boto_tancar=0x7f02000d;
        public static final int bottons_rounded_corners=0x7f02000e;
        public static final int caratula=0x7f02000f;
        public static final int caratula_ok=0x7f020010;
        public static final int common_signin_btn_icon_dark=0x7f020011;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020012;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020013;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020014;
        public static final int common_signin_btn_icon_disabled_light=0x7f020015;
        public static final int common_signin_btn_icon_focus_dark=0x7f020016;
        public static final int common_signin_btn_icon_focus_light=0x7f020017;
        public static final int common_signin_btn_icon_light=0x7f020018;
        public static final int common_signin_btn_icon_normal_dark=0x7f020019;
        public static final int common_signin_btn_icon_normal_light=0x7f02001a;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02001b;
        public static final int common_signin_btn_icon_pressed_light=0x7f02001c;
        public static final int common_signin_btn_text_dark=0x7f02001d;
        public static final int common_signin_btn_text_disabled_dark=0x7f02001e;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02001f;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020020;
        public static final int common_signin_btn_text_disabled_light=0x7f020021;
        public static final int common_signin_btn_text_focus_dark=0x7f020022;
        public static final int common_signin_btn_text_focus_light=0x7f020023;
        public static final int common_signin_btn_text_light=0x7f020024;
        public static final int common_signin_btn_text_normal_dark=0x7f020025;
        public static final int common_signin_btn_text_normal_light=0x7f020026;
        public static final int common_signin_btn_text_pressed_dark=0x7f020027;
        public static final int common_signin_btn_text_pressed_light=0x7f020028;
        public static final int compartir=0x7f020029;
        public static final int configuracio=0x7f02002a;
        public static final int desmentida=0x7f02002b;
        public static final int desmentir=0x7f02002c;
        public static final int detall_bandera=0x7f02002d;
        public static final int detall_bandera_g=0x7f02002e;
        public static final int detall_llistat=0x7f02002f;
        public static final int edittext_rounded_corners=0x7f020030;
        public static final int estelada_bt=0x7f020031;
        public static final int estelada_vermella_bt=0x7f020032;
        public static final int gps=0x7f020033;
        public static final int gps_centrar=0x7f020034;
        public static final int gps_centrar_activat=0x7f020035;
        public static final int gps_verd=0x7f020036;
        public static final int gps_vermell=0x7f020037;
        public static final int header_menu=0x7f020038;
        public static final int ic_launcher=0x7f020039;
        public static final int ic_plusone_medium_off_client=0x7f02003a;
        public static final int ic_plusone_small_off_client=0x7f02003b;
        public static final int ic_plusone_standard_off_client=0x7f02003c;
        public static final int ic_plusone_tall_off_client=0x7f02003d;
        public static final int icona_marca_la_senyera=0x7f02003e;
        public static final int icona_menu_lateral=0x7f02003f;
        public static final int icona_planta_la_senyera=0x7f020040;
        public static final int interrogant_bola=0x7f020041;
        public static final int marcador_gps_bc=0x7f020042;
        public static final int marcador_gps_bc_taronja=0x7f020043;
        public static final int marcador_plantar=0x7f020044;
        public static final int menu_classificacio=0x7f020045;
        public static final int menu_compartir_app=0x7f020046;
        public static final int menu_compartir_mapa=0x7f020047;
        public static final int menu_facebook=0x7f020048;
        public static final int menu_lliga_privada=0x7f020049;
        public static final int menu_tancar_sessio=0x7f02004a;
        public static final int menu_validacions=0x7f02004b;
        public static final int planta_la_senyera=0x7f02004c;
        public static final int plantar=0x7f02004d;
        public static final int senyera=0x7f02004e;
        public static final int senyera_bt=0x7f02004f;
        public static final int tancar_sessio=0x7f020050;
        public static final int validada=0x7f020051;
        public static final int validar=0x7f020052;
    }
    public static final class id {
        public static final int Button01=0x7f06002e;
        public static final int Desmentiments=0x7f06003b;
        public static final int EtiDesmentiments=0x7f060039;
        public static final int EtiValidacions=0x7f060038;
        public static final int LayoutClassificacio=0x7f060018;
        public static final int LayoutPrincipal=0x7f060055;
        public static final int LinearLayTitols=0x7f06001e;
        public static final int MenuLateral=0x7f060068;
        public static final int RelativeInstruc=0x7f060019;
        public static final int RelativeLayout1=0x7f060054;
        public static final int RelativeLayout2=0x7f060066;
        public static final int RelativeLayout3=0x7f060006;
        public static final int RelativeLayout4=0x7f060057;
        public static final int RelativeLayoutPubli=0x7f060058;
        public static final int TextView01=0x7f06004f;
        public static final int Validacions=0x7f06003a;
        public static final int action_settings=0x7f060075;
        public static final int ad=0x7f06002d;
        public static final int afegir=0x7f06005b;
        public static final int anular=0x7f060061;
        public static final int bCrear=0x7f060011;
        public static final int bEspectadors=0x7f060051;
        public static final int bGuardarMail=0x7f060030;
        public static final int bModifPasswrd=0x7f06002f;
        public static final int bTipus=0x7f060032;
        public static final int bUnir=0x7f06004e;
        public static final int bValidada=0x7f060064;
        public static final int bValidar=0x7f060052;
        public static final int backgrd=0x7f060031;
        public static final int button1=0x7f060008;
        public static final int cbNoTornarMostrar=0x7f060007;
        public static final int cbRecordar=0x7f060015;
        public static final int centre=0x7f060037;
        public static final int cmbLligues=0x7f06001d;
        public static final int denunciar=0x7f060062;
        public static final int detall_bandera=0x7f060065;
        public static final int dreta=0x7f06005f;
        public static final int estelada=0x7f06005e;
        public static final int estelada_vermella=0x7f06005d;
        public static final int etCodiRec=0x7f060072;
        public static final int etId_Lliga=0x7f06004d;
        public static final int etLliga=0x7f06004b;
        public static final int etMail=0x7f060016;
        public static final int etPasswrd=0x7f060012;
        public static final int etRepContrasenya=0x7f060010;
        public static final int etUsuari=0x7f060013;
        public static final int gps=0x7f06005a;
        public static final int gps_centrar=0x7f060067;
        public static final int hybrid=0x7f060004;
        public static final int icon=0x7f060045;
        public static final int imageView1=0x7f06000d;
        public static final int imageView123=0x7f060059;
        public static final int lvLlista=0x7f06002c;
        public static final int map=0x7f060056;
        public static final int none=0x7f060000;
        public static final int normal=0x7f060001;
        public static final int replace=0x7f060005;
        public static final int right_drawer=0x7f060070;
        public static final int satellite=0x7f060002;
        public static final int senyera=0x7f06005c;
        public static final int terrain=0x7f060003;
        public static final int textView0=0x7f060009;
        public static final int textView00=0x7f06000a;
        public static final int textView1=0x7f06000b;
        public static final int text_item=0x7f060046;
        public static final int title_item=0x7f060044;
        public static final int tvAccio=0x7f06003c;
        public static final int tvBandera=0x7f060033;
        public static final int tvBanderer=0x7f06000e;
        public static final int tvCodBand=0x7f060034;
        public static final int tvCodUsuari=0x7f060036;
        public static final int tvCodi=0x7f06003e;
        public static final int tvCodiB=0x7f060014;
        public static final int tvCodiRec=0x7f060071;
        public static final int tvD=0x7f060028;
        public static final int tvDA=0x7f060029;
        public static final int tvData=0x7f06003d;
        public static final int tvDesmentiments=0x7f060043;
        public static final int tvDistGPS=0x7f060063;
        public static final int tvDr=0x7f060025;
        public static final int tvDrE=0x7f060026;
        public static final int tvElement=0x7f060041;
        public static final int tvElement2=0x7f06003f;
        public static final int tvElement3=0x7f060040;
        public static final int tvElement4=0x7f060049;
        public static final int tvElement5=0x7f06004a;
        public static final int tvEspai=0x7f06001f;
        public static final int tvEspai2=0x7f060021;
        public static final int tvEspai3=0x7f06002b;
        public static final int tvEtiUsuariDesmentides=0x7f06006b;
        public static final int tvEtiUsuariPlantades=0x7f060069;
        public static final int tvEtiUsuariValidades=0x7f06006a;
        public static final int tvId_Lliga=0x7f06000f;
        public static final int tvLliga=0x7f06001c;
        public static final int tvMail=0x7f060017;
        public static final int tvNom=0x7f060047;
        public static final int tvNomLliga=0x7f06004c;
        public static final int tvP=0x7f060023;
        public static final int tvPUNTS=0x7f06002a;
        public static final int tvPasswrd=0x7f060074;
        public static final int tvPlantadaPer=0x7f060035;
        public static final int tvPosicio=0x7f060020;
        public static final int tvPunts=0x7f06001b;
        public static final int tvRecupPswrd=0x7f060053;
        public static final int tvRegistrar=0x7f060050;
        public static final int tvRepContrasenya=0x7f060073;
        public static final int tvTitol=0x7f06001a;
        public static final int tvUsuari=0x7f060022;
        public static final int tvUsuariDesmentides=0x7f06006e;
        public static final int tvUsuariPlantades=0x7f06006c;
        public static final int tvUsuariValidades=0x7f06006d;
        public static final int tvUsuaris=0x7f060048;
        public static final int tvV=0x7f060027;
        public static final int tvValidacions=0x7f060042;
        public static final int tvVr=0x7f060024;
        public static final int validar=0x7f060060;
        public static final int vvVideo=0x7f06000c;
        public static final int whatYouWantInRightDrawer=0x7f06006f;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f080000;
    }
    public static final class layout {
        public static final int activity_ajuda=0x7f030000;
        public static final int activity_ajuda_plantar=0x7f030001;
        public static final int activity_alta_usuari=0x7f030002;
        public static final int activity_classificacio=0x7f030003;
        public static final int activity_configuracio=0x7f030004;
        public static final int activity_header_menu_lateral=0x7f030005;
        public static final int activity_historial_bandera=0x7f030006;
        public static final int activity_historial_usuari=0x7f030007;
        public static final int activity_list_view=0x7f030008;
        public static final int activity_list_view_ajuda=0x7f030009;
        public static final int activity_list_view_classificacio=0x7f03000a;
        public static final int activity_list_view_historial_bandera=0x7f03000b;
        public static final int activity_list_view_historial_usuari=0x7f03000c;
        public static final int activity_list_view_lligues_usuari=0x7f03000d;
        public static final int activity_list_view_menu_lateral=0x7f03000e;
        public static final int activity_list_view_validacions=0x7f03000f;
        public static final int activity_lligues_privades=0x7f030010;
        public static final int activity_llista_banderes=0x7f030011;
        public static final int activity_llista_validacions=0x7f030012;
        public static final int activity_login=0x7f030013;
        public static final int activity_mapa_banderes=0x7f030014;
        public static final int activity_recuperar_contrasenya=0x7f030015;
    }
    public static final class menu {
        public static final int ajuda=0x7f0c0000;
        public static final int ajuda_plantar=0x7f0c0001;
        public static final int alta_usuari=0x7f0c0002;
        public static final int classificacio=0x7f0c0003;
        public static final int configuracio=0x7f0c0004;
        public static final int historial_bandera=0x7f0c0005;
        public static final int historial_usuari=0x7f0c0006;
        public static final int instruccions=0x7f0c0007;
        public static final int lligues_privades=0x7f0c0008;
        public static final int llista_banderes=0x7f0c0009;
        public static final int llista_validacions=0x7f0c000a;
        public static final int login=0x7f0c000b;
        public static final int mapa=0x7f0c000c;
        public static final int mapa_banderes=0x7f0c000d;
        public static final int recuperar_contrasenya=0x7f0c000e;
        public static final int tab1=0x7f0c000f;
    }
    public static final class raw {
        public static final int demo_plantar_senyera=0x7f040000;
    }
    public static final class string {
        public static final int Ajuda_Plantar=0x7f070024;
        public static final int action_settings=0x7f07001b;
        public static final int ajuda_instruccions=0x7f07002f;
        public static final int ajuda_puntuacions=0x7f070030;
        public static final int app_name=0x7f07001a;
        public static final int app_versio_BBDD=0x7f07001c;
        public static final int auth_client_needs_enabling_title=0x7f070015;
        public static final int auth_client_needs_installation_title=0x7f070016;
        public static final int auth_client_needs_update_title=0x7f070017;
        public static final int auth_client_play_services_err_notification_msg=0x7f070018;
        public static final int auth_client_requested_by_msg=0x7f070019;
        public static final int auth_client_using_bad_version_title=0x7f070014;
        public static final int common_google_play_services_enable_button=0x7f070006;
        public static final int common_google_play_services_enable_text=0x7f070005;
        public static final int common_google_play_services_enable_title=0x7f070004;
        public static final int common_google_play_services_install_button=0x7f070003;
        public static final int common_google_play_services_install_text_phone=0x7f070001;
        public static final int common_google_play_services_install_text_tablet=0x7f070002;
        public static final int common_google_play_services_install_title=0x7f070000;
        public static final int common_google_play_services_invalid_account_text=0x7f07000c;
        public static final int common_google_play_services_invalid_account_title=0x7f07000b;
        public static final int common_google_play_services_network_error_text=0x7f07000a;
        public static final int common_google_play_services_network_error_title=0x7f070009;
        public static final int common_google_play_services_unknown_issue=0x7f07000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f070010;
        public static final int common_google_play_services_unsupported_text=0x7f07000f;
        public static final int common_google_play_services_unsupported_title=0x7f07000e;
        public static final int common_google_play_services_update_button=0x7f070011;
        public static final int common_google_play_services_update_text=0x7f070008;
        public static final int common_google_play_services_update_title=0x7f070007;
        public static final int common_signin_button_text=0x7f070012;
        public static final int common_signin_button_text_long=0x7f070013;
        public static final int dummy_button=0x7f07001f;
        public static final int dummy_content=0x7f070020;
        public static final int hello_world=0x7f07001d;
        public static final int http=0x7f070031;
        public static final int http_REAL=0x7f070032;
        public static final int http_REAL_CAIGUDA=0x7f070034;
        public static final int http_TEST=0x7f070033;
        public static final int http_TEST_CAIGUDA=0x7f070035;
        public static final int title_activity_ajuda=0x7f07002d;
        public static final int title_activity_ajuda_plantar=0x7f070023;
        public static final int title_activity_alta_usuari=0x7f070022;
        public static final int title_activity_classificacio=0x7f070026;
        public static final int title_activity_configuracio=0x7f07002c;
        public static final int title_activity_historial_bandera=0x7f070029;
        public static final int title_activity_historial_usuari=0x7f070028;
        public static final int title_activity_instruccions=0x7f07002a;
        public static final int title_activity_lligues_privades=0x7f07002b;
        public static final int title_activity_llista_banderes=0x7f070025;
        public static final int title_activity_llista_validacions=0x7f070027;
        public static final int title_activity_mapa=0x7f07001e;
        public static final int title_activity_mapa_banderes=0x7f070021;
        public static final int title_activity_recuperar_contrasenya=0x7f070036;
        public static final int title_activity_tab1=0x7f07002e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        /**  Application theme. */
        public static final int AppTheme=0x7f0b0001;
        /**  Button bar styles */
        public static final int ButtonBar=0x7f0b0003;
        public static final int ButtonBarButton=0x7f0b0005;
        /**  Fullscreen theme */
        public static final int FullscreenActionBarStyle=0x7f0b0006;
        public static final int FullscreenTheme=0x7f0b0002;
        public static final int Theme_XRS_Transparent=0x7f0b0004;
    }
    public static final class styleable {
        /**  Attributes that can be used with an AdView.
          @see #AdsAttrs_adSize
          @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs={
            0x7f010000,  0x7f010001
        };
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adUnitId=1;
        /**  Attributes for the button bar container.
         	@see #ButtonBarContainerTheme_buttonBarStyle
         	@see #ButtonBarContainerTheme_buttonBarButtonStyle
         */
        public static final int[] ButtonBarContainerTheme={
            0x7f010010,  0x7f010011
        };
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle=1;
        public static final int ButtonBarContainerTheme_buttonBarStyle=0;
        /**  Attributes that can be used with a map fragment or view.
          @see #MapAttrs_mapType
          @see #MapAttrs_cameraBearing
          @see #MapAttrs_cameraTargetLat
          @see #MapAttrs_cameraTargetLng
          @see #MapAttrs_cameraTilt
          @see #MapAttrs_cameraZoom
          @see #MapAttrs_uiCompass
          @see #MapAttrs_uiRotateGestures
          @see #MapAttrs_uiScrollGestures
          @see #MapAttrs_uiTiltGestures
          @see #MapAttrs_uiZoomControls
          @see #MapAttrs_uiZoomGestures
          @see #MapAttrs_useViewLifecycle
          @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs={
            0x7f010002,  0x7f010003,  0x7f010004,  0x7f010005,
            0x7f010006,  0x7f010007,  0x7f010008,  0x7f010009,
            0x7f01000a,  0x7f01000b,  0x7f01000c,  0x7f01000d,
            0x7f01000e,  0x7f01000f
        };
        public static final int MapAttrs_cameraBearing=1;
        public static final int MapAttrs_cameraTargetLat=2;
        public static final int MapAttrs_cameraTargetLng=3;
        public static final int MapAttrs_cameraTilt=4;
        public static final int MapAttrs_cameraZoom=5;
        public static final int MapAttrs_mapType=0;
        public static final int MapAttrs_uiCompass=6;
        public static final int MapAttrs_uiRotateGestures=7;
        public static final int MapAttrs_uiScrollGestures=8;
        public static final int MapAttrs_uiTiltGestures=9;
        public static final int MapAttrs_uiZoomControls=10;
        public static final int MapAttrs_uiZoomGestures=11;
        public static final int MapAttrs_useViewLifecycle=12;
        public static final int MapAttrs_zOrderOnTop=13;
    };
}
