package eu.calnoto.persal;

public final class R {
    
    private R() {
    }
    
    public static final class array {
        public static int button_actions = 2130903040;

        public static int button_actions_values = 2130903041;

        public static int empty_array = 2130903042;

        private array() {
        }
    }
    
    public static final class color {
        public static int White = 2131099648;

        public static int black = 2131099682;

        public static int green = 2131099754;

        public static int red = 2131100607;

        public static int white = 2131100624;

        private color() {
        }
    }
    
    public static final class drawable {
        public static int calnoto_search = 2131230874;

        public static int ic_launcher_background = 2131230889;

        public static int ic_launcher_foreground = 2131230890;

        private drawable() {
        }
    }
    
    public static final class id {
        public static int accept = 2131296272;

        public static int action_JCTPref = 2131296309;

        public static int action_donate = 2131296320;

        public static int action_feedback = 2131296321;

        public static int action_logs = 2131296323;

        public static int action_versionname = 2131296330;

        public static int address = 2131296334;

        public static int address_label = 2131296335;

        public static int bbat = 2131296368;

        public static int bbeep = 2131296369;

        public static int brestart = 2131296381;

        public static int brestart2 = 2131296382;

        public static int brestart4 = 2131296383;

        public static int bsbeep = 2131296384;

        public static int bscldb = 2131296385;

        public static int bscldb4 = 2131296386;

        public static int button1 = 2131296387;

        public static int button2 = 2131296388;

        public static int cblok1 = 2131296394;

        public static int cblok2 = 2131296395;

        public static int cbmd = 2131296396;

        public static int cbsms = 2131296397;

        public static int cbtel = 2131296398;

        public static int clear_events = 2131296411;

        public static int clear_logs = 2131296412;

        public static int delete = 2131296444;

        public static int denail = 2131296446;

        public static int editText = 2131296477;

        public static int export_events = 2131296491;

        public static int export_logs = 2131296492;

        public static int informuser = 2131296542;

        public static int list = 2131296561;

        public static int list4 = 2131296562;

        public static int main = 2131296568;

        public static int man_down_time = 2131296569;

        public static int man_down_time_label = 2131296570;

        public static int map = 2131296571;

        public static int map_label = 2131296572;

        public static int options_label = 2131296678;

        public static int recyclerView = 2131296705;

        public static int scan = 2131296720;

        public static int scan4 = 2131296721;

        public static int silent_end_time = 2131296747;

        public static int silent_end_time_label = 2131296748;

        public static int silent_start_time = 2131296749;

        public static int silent_start_time_label = 2131296750;

        public static int smsextratext = 2131296755;

        public static int smsnumber = 2131296756;

        public static int stopscan = 2131296782;

        public static int stopscan4 = 2131296783;

        public static int telnumber = 2131296805;

        private id() {
        }
    }
    
    public static final class layout {
        public static int activity_device = 2131492892;

        public static int activity_device2 = 2131492893;

        public static int activity_main = 2131492894;

        public static int device_alertbox = 2131492911;

        public static int events = 2131492912;

        public static int expandable_list_item_with_options = 2131492913;

        public static int options2026 = 2131492979;

        private layout() {
        }
    }
    
    public static final class menu {
        public static int dashboard = 2131623936;

        public static int devices = 2131623937;

        public static int events = 2131623938;

        public static int logs = 2131623939;

        private menu() {
        }
    }
    
    public static final class mipmap {
        public static int ic_launcher = 2131689472;

        public static int ic_notification = 2131689473;

        public static int services = 2131689474;

        public static int servicesbles = 2131689475;

        public static int servicestts = 2131689476;

        private mipmap() {
        }
    }
    
    public static final class string {
        public static int JCTPref = 2131820544;

        public static int SMS_action_single_click_default_number = 2131820545;

        public static int SMS_action_single_click_extra_text = 2131820546;

        public static int SMS_action_single_click_extra_text_summary = 2131820547;

        public static int SMS_action_single_click_extra_text_title = 2131820548;

        public static int accept = 2131820576;

        public static int alarm_button = 2131820577;

        public static int app__bles_services_name = 2131820581;

        public static int app_bles_services_name = 2131820582;

        public static int app_fg_bles_services_name = 2131820583;

        public static int app_name = 2131820584;

        public static int app_name_bleservices = 2131820585;

        public static int app_name_ttsservices = 2131820586;

        public static int app_tts_services_name = 2131820587;

        public static int attachment_summary_off = 2131820589;

        public static int attachment_summary_on = 2131820590;

        public static int attachment_title = 2131820591;

        public static int beacon_not_found = 2131820592;

        public static int ble_not_supported = 2131820593;

        public static int bscldb = 2131820605;

        public static int buttonCALNOTOAccept = 2131820606;

        public static int buttonCALNOTODenial = 2131820607;

        public static int cal_tel = 2131820608;

        public static int call = 2131820609;

        public static int call_action_single_click_default_number = 2131820610;

        public static int call_doel = 2131820611;

        public static int call_doel_summary = 2131820612;

        public static int channel = 2131820620;

        public static int cldb = 2131820624;

        public static int clear_events = 2131820625;

        public static int clear_logs = 2131820626;

        public static int confirm_change_name = 2131820648;

        public static int confirm_remove_keyring = 2131820649;

        public static int connected_alarm_button = 2131820650;

        public static int dashboard = 2131820651;

        public static int default_double_button_delay = 2131820652;

        public static int denail = 2131820655;

        public static int detail = 2131820656;

        public static int device_address = 2131820657;

        public static int device_address_label = 2131820658;

        public static int disconnected_alarm_button = 2131820659;

        public static int display_last_position = 2131820660;

        public static int donate = 2131820661;

        public static int double_button_delay = 2131820662;

        public static int double_button_delay_summary = 2131820663;

        public static int events_history = 2131820667;

        public static int export_events = 2131820668;

        public static int export_logs = 2131820669;

        public static int feedback = 2131820673;

        public static int fo2it_zoek_app_text = 2131820674;

        public static int get_bat_status = 2131820675;

        public static int calnoto_permisson_allow = 2131820676;

        public static int calnoto_zoek_app_text = 2131820677;

        public static int calnoto_zoek_knop_text = 2131820678;

        public static int knop_gekoppeld = 2131820684;

        public static int laat_knop_piepen = 2131820685;

        public static int laat_piepen = 2131820686;

        public static int link_loss_disabled = 2131820687;

        public static int logs = 2131820688;

        public static int man_down_config_info = 2131820774;

        public static int man_down_not_pushed = 2131820775;

        public static int man_down_time = 2131820776;

        public static int man_down_time_label = 2131820777;

        public static int man_down_time_summary = 2131820778;

        public static int man_down_time_title = 2131820779;

        public static int man_down_time_wait = 2131820780;

        public static int man_down_time_wait_summary = 2131820781;

        public static int man_down_to_click = 2131820782;

        public static int man_options_label = 2131820783;

        public static int mandown_enabled = 2131820784;

        public static int map_label = 2131820785;

        public static int messages_header = 2131820813;

        public static int minutes = 2131820814;

        public static int notify_text = 2131820891;

        public static int opties_apperaat = 2131820892;

        public static int options_label = 2131820893;

        public static int permisson_inform = 2131820899;

        public static int pref_action = 2131820900;

        public static int remove = 2131820903;

        public static int repeat_time_disconnected = 2131820904;

        public static int repeat_time_disconnected_summary = 2131820905;

        public static int reply_title = 2131820906;

        public static int restart_services = 2131820907;

        public static int ring_tone = 2131820908;

        public static int rssi_time = 2131820909;

        public static int rsso_time_summary = 2131820910;

        public static int scan = 2131820911;

        public static int seconds = 2131820916;

        public static int select_device = 2131820917;

        public static int send_sms = 2131820919;

        public static int signature_title = 2131820922;

        public static int silent_end_time_label = 2131820923;

        public static int silent_end_time_mandown = 2131820924;

        public static int silent_start_time_label = 2131820925;

        public static int silent_start_time_mandown = 2131820926;

        public static int simple_button_action = 2131820927;

        public static int simple_button_action_summary = 2131820928;

        public static int sms = 2131820929;

        public static int sms_doel = 2131820930;

        public static int sms_doel_summary = 2131820931;

        public static int sms_extra_text_label = 2131820932;

        public static int sms_nummer = 2131820933;

        public static int sms_repeat = 2131820934;

        public static int sms_repeat_intervall = 2131820935;

        public static int sms_repeat_intervall_summary = 2131820936;

        public static int sms_repeat_summary = 2131820937;

        public static int smsnumber_label = 2131820938;

        public static int something_goes_wrong = 2131820940;

        public static int start_immediate_alert = 2131820941;

        public static int stop_immediate_alert = 2131820946;

        public static int stop_piepen = 2131820947;

        public static int stop_scan = 2131820948;

        public static int sync_header = 2131820950;

        public static int sync_title = 2131820951;

        public static int telefoonnummer = 2131820953;

        public static int telnumber_label = 2131820954;

        public static int text_map_label = 2131820956;

        public static int title_Device_optonsActivity = 2131820957;

        public static int title_activity_device_main = 2131820958;

        public static int title_activity_settings = 2131820959;

        public static int tts_feedback = 2131820962;

        public static int tts_feedback_summary = 2131820963;

        public static int unk = 2131820964;

        public static int url_lok_1 = 2131820965;

        public static int url_lok_2 = 2131820966;

        public static int version = 2131820967;

        public static int welcome_text = 2131820968;

        private string() {
        }
    }
    
    public static final class style {
        public static int Base_Theme_persal2 = 2131886207;

        public static int Theme_persal2 = 2131886933;

        private style() {
        }
    }
    
    public static final class xml {
        public static int backup_rules = 2132017152;

        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
