package uk.ixtevio;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import uk.ixtevio.modmenu.FloatingModMenuService;

public class MainActivity extends Activity {

	public static String aa = "";
	public static String URL = "";
	
	// Your game UnityPlayer Activity
	public String GameActivity = "com.unity3d.player.UnityPlayerActivity";
	public boolean hasLaunched = false;
	static {
		System.loadLibrary("FOXY");
		try {
            System.loadLibrary("Fakecez");
        } catch (UnsatisfiedLinkError error) {
        } 
	}
   
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        ADRTLogCatReader.onContext(this, "com.aide.ui.crustacean");
        super.onCreate(savedInstanceState);
        Start(this);
        // Start game
        if (!hasLaunched) {
            try {
                startActivity(new Intent(this, Class.forName(GameActivity)));
                hasLaunched = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
	
    public static void cekExpired(Context context) {
        String expireds = FloatingModMenuService.Kapan();
		String[] expiredsArray = expireds.split("_");
        String expired = expiredsArray[0];
        String cek = expiredsArray[1];
        
        
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date strDate = null;
        try {
            strDate = sdf.parse(expired);
        } catch (ParseException e) {}
        if (System.currentTimeMillis() > strDate.getTime()) {
			AlertDialog.Builder expired_dialog = new AlertDialog.Builder(context);
			expired_dialog.setCancelable(false);
			expired_dialog.setTitle("MOD MENU EXPIRED!!");
			expired_dialog.setMessage("JOIN TELEGRAM FOR UPDATE LATEST VERSION!!");
			expired_dialog.setPositiveButton("", new MainActivity.OpenLinkListener(cek, context));
			expired_dialog.create().show();
        }
    }

	private static class OpenLinkListener implements DialogInterface.OnClickListener {

        private final String link;
        private final Context context;
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent link_intent = new Intent();
            link_intent.setAction(Intent.ACTION_VIEW);
            link_intent.setData(Uri.parse(link));
            link_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(link_intent);
            ((Activity) context).finish();
        }
		OpenLinkListener(String link, Context context){
            this.link=link;
            this.context=context;
        }
    }

	static class ExitRunnable implements Runnable {
	
        @Override
        public void run() {
            System.exit(1);
        }
    }
	
	static class ButtonTouchListener implements View.OnTouchListener {

        private final Button button;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                button.setBackgroundColor(Color.parseColor("#b6d3d9"));
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                button.setBackgroundColor(Color.parseColor("#a4bbbf"));
            }
            return false;
        }
        ButtonTouchListener(Button button) {
            this.button=button;
        }
    }   
	
    public static void Start (Context context) {
        int sdkVer = android.os.Build.VERSION.SDK_INT;
        if (sdkVer >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
				Toast.makeText(context.getApplicationContext(), "Overlay permission is required in order to show mod menu. Restart the game after you allow permission", Toast.LENGTH_LONG).show();
                Toast.makeText(context.getApplicationContext(), "Overlay permission is required in order to show mod menu. Restart the game after you allow permission", Toast.LENGTH_LONG).show();
                Uri uri = Uri.parse("package:" + context.getPackageName());
                context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri));
                new Handler().postDelayed(new MainActivity.ExitRunnable(), 5000);
        } else if (android.os.Build.VERSION.SDK_INT > 8) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    SharedPreferences s_pref = context.getSharedPreferences("SavePref", MODE_PRIVATE);
                    String username = s_pref.getString("User", null);
                    String password = s_pref.getString("Pass", null);
                    boolean rem_login = s_pref.getBoolean("RememberMe", true);
                    Boolean check = new Boolean(rem_login);

                    LinearLayout ll = new LinearLayout(context);
                    ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setBackgroundColor(Color.parseColor("#000000"));
                    ll.setPadding(10, 1, 10, 1);

                    final EditText t1 = new EditText(context);
                    if (username != null && !username.isEmpty())
                        t1.setText(username);
                    t1.setHintTextColor(Color.parseColor("#444444"));
                    t1.setTextColor(Color.parseColor("#ffffff"));
                    t1.setHint("User");

                    final EditText t2 = new EditText(context);
                    if (password != null && !password.isEmpty()) {
                        t2.setText(password);
                        t2.setBackgroundColor(Color.BLACK);
                    }
                    t2.setHintTextColor(Color.parseColor("#444444"));
                    t2.setTextColor(Color.parseColor("#ffffff"));
                    t2.setHint("input key here");
                    t2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    t2.setSingleLine();

                    final CheckBox ck = new CheckBox(context);
                    ck.setPadding(0, 5, 0, 5);
                    ck.setTextSize(18);
                    ck.setChecked(true);
                    ck.setTextColor(Color.rgb(255,255,255));
                    ck.setText("Save Login");

                    final Button b = new Button(context);
                    b.setBackgroundColor(Color.parseColor("#FF0000"));
                    b.setPadding(15, 1, 15, 1);
                    b.setTextColor(Color.parseColor("#233c4e"));
                    b.setText("PLAY GAME");
					
					final Button telegram_btn = new Button(context);
                    telegram_btn.setBackgroundColor(Color.parseColor("#e0e9f1"));
                    telegram_btn.setTextColor(Color.parseColor("#233c4e"));
                    telegram_btn.setPadding(15, 1, 15, 1);
                    telegram_btn.setText("MY TELEGRAM");

                    final TextView texk = new TextView(context);
                    texk.setGravity(Gravity.CENTER_HORIZONTAL);
                    texk.setBackgroundColor(Color.parseColor("#000000"));
                    texk.setTextColor(Color.parseColor("#FFFF00"));
                    texk.setTextSize(12);
                    texk.setPadding(0, 2, 0, 10);
                    texk.setText("NO EXPIRED & SAFE MODZ!");
					
					final TextView textSpace = new TextView(context);
                    textSpace.setGravity(Gravity.CENTER_HORIZONTAL);
                    textSpace.setBackgroundColor(Color.BLACK);
                    textSpace.setTextColor(Color.BLACK);
                    textSpace.setTextSize(3);
                    textSpace.setText("");				

                    ll.addView(t1);
                    ll.addView(t2);
                    ll.addView(ck);
                    ll.addView(b);
					ll.addView(textSpace);
					ll.addView(telegram_btn);
					ll.addView(texk);					

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    TextView titleText = new TextView(context);
                    titleText.setText("NOVA TEAM");
                    titleText.setPadding(0, 10, 0, 10);
                    titleText.setTextColor(Color.WHITE);
                    titleText.setGravity(Gravity.CENTER_HORIZONTAL);
                    titleText.setTextSize(15);
                    titleText.setTypeface(null, Typeface.BOLD);
                    titleText.setBackgroundColor(Color.BLACK);
                    alert.setCustomTitle(titleText);
                    alert.setCancelable(false);
                    alert.setView(ll);

                    AlertDialog dialog = alert.show();
                    telegram_btn.setOnTouchListener(new MainActivity.ButtonTouchListener(telegram_btn));
					b.setOnClickListener(new MainActivity.LoginClickListener(t1,t2,ck,s_pref,dialog,context,texk));
					telegram_btn.setOnClickListener(new MainActivity.TelegramClickListener(context, dialog));
        }
    }
	
	static class LoginClickListener implements View.OnClickListener {

        private final EditText t1;
        private final EditText t2;
        private final CheckBox ck;
        private final SharedPreferences s_pref;
        private final AlertDialog dialog;
        private final Context context;
        private final TextView texk;

	    @Override
        public void onClick(View v) {
            String em = t1.getText().toString().trim();
            String pass = t2.getText().toString().trim();
            boolean check = ck.isChecked();
            SharedPreferences.Editor s_edit = s_pref.edit();
            if (check) {
                s_edit.putString("User", em);
                s_edit.putString("Pass", pass);
            } else {
                s_edit.clear();
            }
            s_edit.putBoolean("RememberMe", check);
            s_edit.apply();
            try {
                String url = URL;
                String dol = "user=" + em + "&pass=" + pass;
                String[] restoken = urlRequest(url, dol);
                String status = restoken[0];
                String expired = restoken[1];
				String cek = restoken[2];
                MD5_Hash(pass + pass);
                if (status.equals("1")) {
                    dialog.dismiss();
                    new android.os.Handler().postDelayed(new MainActivity.LoginClickListener.SuccessRunnable(context), 500);
                    Toast.makeText(v.getContext(), "NOVA TEAM", Toast.LENGTH_LONG).show();
                } else {
                    texk.setTextColor(Color.YELLOW);
					texk.setText(cek);                
				}
            } catch (Exception ez) {
                texk.setTextColor(Color.YELLOW);
                texk.setText("LOGIN FAILED: " + ez.getMessage());
            }
        }

        class SuccessRunnable implements Runnable {

            private final Context context;
            @Override
            public void run() {
                context.startService(new Intent(context, FloatingModMenuService.class));
                MainActivity.cekExpired(context);
            }
            SuccessRunnable(Context context) {
                this.context=context;
            }
        }

        class FailureRunnable implements Runnable {

            private final Context context;
            @Override
            public void run() {
                context.startService(new Intent(context, FloatingModMenuService.class));
                MainActivity.cekExpired(context);
            }
            FailureRunnable(Context context) {
                this.context=context;
            }
        }
        public String[] urlRequest(String url, String body) throws IOException {
            URL myurl = new URL(url);
            HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setFixedLengthStreamingMode(body.getBytes().length);
            OutputStream os = con.getOutputStream();
            PrintWriter pw = new PrintWriter(os);
            pw.print(body);
            pw.close();
            con.connect();
            StringBuilder sb = new StringBuilder();
            try {
                InputStream is = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String l;
                while ((l = br.readLine()) != null) {
                    sb.append(l).append("\n");
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sb.toString().split("\\|");
        }

        public String MD5_Hash(String s) {
            MessageDigest m = null;
            try {
                m = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            m.update(s.getBytes(), 0, s.length());
            String hash = new BigInteger(1, m.digest()).toString(16);
            return hash;
        }
	LoginClickListener(EditText t1,EditText t2,CheckBox ck,SharedPreferences s_pref,AlertDialog dialog,Context context,TextView texk){
            this.t1=t1;
            this.t2=t2;
            this.ck=ck;
            this.s_pref=s_pref;
			this.dialog=dialog;
			this.context=context;
            this.texk=texk;
        }
    }
	
    class AltLoginListener implements View.OnTouchListener {

        private final Button button;
        private final EditText userField;
        private final EditText passField;
        private final CheckBox saveLoginBox;
        private final SharedPreferences sharedPreferences;
        private final AlertDialog alertDialog;
        private final Context context;
        private final TextView statusView;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                button.setBackgroundColor(Color.parseColor("#b6d3d9"));
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                button.setBackgroundColor(Color.parseColor("#a4bbbf"));
            }
            return false;
        }

        public void onClick(View v) {
            String em = userField.getText().toString().trim();
            String pass = passField.getText().toString().trim();
            boolean check = saveLoginBox.isChecked();
            SharedPreferences.Editor s_edit = sharedPreferences.edit();
            if (check) {
                s_edit.putString("User", em);
                s_edit.putString("Pass", pass);
            } else {
                s_edit.clear();
            }
            s_edit.putBoolean("RememberMe", check);
            s_edit.apply();
            try {
                String url = URL;
                String dol = "user=" + em + "&pass=" + pass;
                String[] restoken = urlRequest(url, dol);
                String status = restoken[0];
                String expired = restoken[1];
				String cek = restoken[2];
                MD5_Hash(pass + pass);
                if (status.equals("1")) {
                    alertDialog.dismiss();
                    new android.os.Handler().postDelayed(new SuccessRunnable(context), 500);
                    Toast.makeText(v.getContext(), "ORBIT TEAM", Toast.LENGTH_LONG).show();
                } else {
                    statusView.setTextColor(Color.YELLOW);
					statusView.setText(cek);                
				}
            } catch (Exception ez) {
                statusView.setTextColor(Color.YELLOW);
                statusView.setText("LOGIN FAILED: " + ez.getMessage());
            }
        }

        class SuccessRunnable implements Runnable {

            private final Context context;

            SuccessRunnable(Context context) {
                this.context = context;
            }

            @Override
            public void run() {
                context.startService(new Intent(context, FloatingModMenuService.class));
                MainActivity.cekExpired(context);
            }
        }

        class FailureRunnable implements Runnable {

            private final Context context;

            FailureRunnable(Context context) {
                this.context = context;
            }

            @Override
            public void run() {
                context.startService(new Intent(context, FloatingModMenuService.class));
                MainActivity.cekExpired(context);
            }
        }

        public String[] urlRequest(String url, String body) throws IOException {
            URL myurl = new URL(url);
            HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setFixedLengthStreamingMode(body.getBytes().length);
            OutputStream os = con.getOutputStream();
            PrintWriter pw = new PrintWriter(os);
            pw.print(body);
            pw.close();
            con.connect();
            StringBuilder sb = new StringBuilder();
            try {
                InputStream is = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String l;
                while ((l = br.readLine()) != null) {
                    sb.append(l).append("\n");
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sb.toString().split("\\|");
        }

        public String MD5_Hash(String s) {
            MessageDigest m = null;
            try {
                m = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            m.update(s.getBytes(), 0, s.length());
            String hash = new BigInteger(1, m.digest()).toString(16);
            return hash;
        }

        AltLoginListener(Button button, EditText userField, EditText passField, CheckBox saveLoginBox, SharedPreferences sharedPreferences, AlertDialog alertDialog, Context context, TextView statusView) {
            this.button = button;
            this.userField = userField;
            this.passField = passField;
            this.saveLoginBox = saveLoginBox;
            this.sharedPreferences = sharedPreferences;
            this.alertDialog = alertDialog;
            this.context = context;
            this.statusView = statusView;
            initialize();
        }

        private void initialize() {
        }
    }

	class YouTubeClickListener implements View.OnClickListener {

        private final Context context;
        private final AlertDialog alertDialog;

        class ServiceRunnable implements Runnable {

            private final Context context;
            @Override
            public void run() {
                context.startService(new Intent(context, FloatingModMenuService.class));
                MainActivity.cekExpired(context);
            }

            ServiceRunnable(Context context) {
                this.context = context;
            }
        }
        @Override
        public void onClick(View v) {
            Intent youtube = new Intent(Intent.ACTION_VIEW);
            youtube.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            youtube.setData(Uri.parse("https://youtube.com/channel/example_channel"));
            context.startActivity(youtube);
            alertDialog.dismiss();
            new android.os.Handler().postDelayed(new ServiceRunnable(context), 500);
            Toast.makeText(v.getContext(), "MODED BY PIXEL TEAM", Toast.LENGTH_LONG).show();
        }

        YouTubeClickListener(Context context, AlertDialog alertDialog) {
            this.context = context;
            this.alertDialog = alertDialog;
        }
    }
	
	static class TelegramClickListener implements View.OnClickListener {
		
        private final Context context;
        private final AlertDialog alertDialog;

        class ServiceRunnable implements Runnable {

            private final Context context;
            @Override
            public void run() {
                context.startService(new Intent(context, FloatingModMenuService.class));
                MainActivity.cekExpired(context);
            }

            ServiceRunnable(Context context) {
                this.context = context;
            }
        }
        @Override
        public void onClick(View v) {
            Intent telegram = new Intent(Intent.ACTION_VIEW);
            telegram.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            telegram.setData(Uri.parse("https://t.me/example_channel"));
            context.startActivity(telegram);
            Toast.makeText(v.getContext(), "MODDER BY NOVA TEAM", Toast.LENGTH_LONG).show();
        }

        TelegramClickListener(Context context, AlertDialog alertDialog) {
            this.context = context;
            this.alertDialog = alertDialog;
        }
    }  
}
