package solvalix.saitou.util;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import solvalix.saitou.mokou.MainActivity;

/**
 * Caches remote settings as string pairs. Typed getters parse them on every call.
 */
public class HttpUtils {
    private Map<String, String> pronounceMap = new HashMap<String, String>();

    private static MainActivity mContext;
    private static HttpUtils instance;

    public HttpUtils(MainActivity activityContext) {
        mContext = activityContext;
        instance = this;
    }

    /**
     * Loads the saved copy first, so getters return the last stored values while the download
     * runs. Returns true whatever the request does.
     */
    public boolean initPronounces() {
        loadPronounces();

        RequestHttp(new HttpResponseProc() {
            @Override
            String getUrl() {
                String fileName = "pron_a.json";
                // A setting, so that a run can point the download at another server.
                String baseUrl = System.getProperty("mokou.door", "https://content.example/dt/mok/");
                return baseUrl + fileName;
            }
            @Override
            void successCallback(String responseText) {
                try {
                    // If parsing fails, the previous map is kept. It is still saved and the
                    // completion callback still runs.
                    pronounceMap = new ObjectMapper().readValue(responseText,
                            new TypeReference<Map<String, String>>() { });
                }catch(IOException e) {
                    ActivityUtils.DebugErrorPrint(e.toString());
                }
                ActivityUtils.DebugPrint(pronounceMap.toString());
                savePronounces();
                pronounceCompletedCallback();
            }
            @Override
            void failureCallback(Exception e) {
                ActivityUtils.DebugErrorPrint(e.toString());            }
        });
        return true;
    }

    HttpResponseProc mHttpObj;

    abstract class HttpResponseProc{
        abstract String getUrl();
        abstract void successCallback(String responseText);
        abstract void failureCallback(Exception e);
    };
    /**
     * mHttpObj is never cleared, so only the first request runs; every later call returns false.
     */
    public boolean RequestHttp(HttpResponseProc obj) {
        if(mHttpObj != null){
            return false;
        }
        mHttpObj = obj;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Runs on a background thread, so both callbacks run there, not on the UI
                    // thread.
                    URL url = new URL(mHttpObj.getUrl());
                    final HttpURLConnection con = (HttpURLConnection)url.openConnection();
                    final BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    final StringBuilder sb = new StringBuilder();

                    String line;
                    // readLine drops line breaks, so the text reaches the callback without
                    // newlines.
                    while((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    mHttpObj.successCallback(sb.toString());
                }
                catch(Exception e) {
                    // Any exception goes here, including a bad URL, I/O errors and exceptions
                    // thrown inside successCallback.
                    mHttpObj.failureCallback(e);
                }
            }
        }).start();
        return true;
    }

    private void savePronounces() {
        try {
            // Stored with Java serialization as "pronounces" in the app-private "data" directory.
            final File file = new File(mContext.getDir("data", Context.MODE_PRIVATE), "pronounces");
            final ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file));
            outputStream.writeObject(pronounceMap);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * A missing or unreadable file leaves the map unchanged, because every exception is swallowed.
     */
    private void loadPronounces() {
        final File file = new File(mContext.getDir("data", Context.MODE_PRIVATE), "pronounces");
        try (FileInputStream fis = new FileInputStream(file); ObjectInputStream ois = new ObjectInputStream(fis)) {

            Object obj = ois.readObject();
            if(obj != null) {
                pronounceMap = (HashMap<String,String>)obj;
            }
        } catch (Exception e) {

        }
    }

    /**
     * The map starts non-null, so this is true even before any download completes.
     */
    public boolean hasPronounceLoaded() {
        return pronounceMap != null;
    }

    private void pronounceCompletedCallback() {

    }
    public int getIntPronounce(String arg, int defaultValue) {
        if(pronounceMap != null && pronounceMap.get(arg) != null) {
            try {
                return Integer.parseInt(pronounceMap.get(arg));
            }catch(NumberFormatException e) {
                // A non-integer value is read as a boolean: "true" gives 1, anything else such as
                // "1.5" gives 0.
                return Boolean.parseBoolean(pronounceMap.get(arg)) ? 1 : 0;
            }
        } else {
            return defaultValue;
        }
    }
    public float getFloatPronounce(String arg, float defaultValue)  {
        if(pronounceMap != null && pronounceMap.get(arg) != null) {
            try {
                return Float.parseFloat(pronounceMap.get(arg));
            }catch(NumberFormatException e) {
                // An unparsable value gives the default.
                return defaultValue;
            }
        }else {
            return defaultValue;
        }
    }
    public double getDoublePronounce(String arg, double defaultValue)  {
        if(pronounceMap != null && pronounceMap.get(arg) != null) {
            try {
                return Double.parseDouble(pronounceMap.get(arg));
            }catch(NumberFormatException e) {
                return defaultValue;
            }
        }else {
            return defaultValue;
        }
    }

    public boolean getBooleanPronounce(String arg, boolean defaultValue) {
        if(pronounceMap != null && pronounceMap.get(arg) != null) {
            try {
                // An integer such as "1" or "0" is read as non-zero; any other value is read as a
                // boolean, where only "true", in any letter case, gives true.
                return Integer.parseInt(pronounceMap.get(arg)) != 0;
            }catch(NumberFormatException e) {
                return Boolean.parseBoolean(pronounceMap.get(arg));
            }
        } else {
            return defaultValue;
        }
    }

    public String getStringPronounce(String arg, String defaultValue) {
        if(pronounceMap != null && pronounceMap.get(arg) != null) {
            return pronounceMap.get(arg);
        } else {
            return defaultValue;
        }
    }

    String urlOnLaunch;
    private void launchAlertView(boolean force) {
        String noticeId = getStringPronounce("_NOTICE_ID", "");
        // && binds tighter than ||, so force shows the notice whatever the ID. Without force, each
        // non-empty ID is shown once.
        if(noticeId != null && noticeId.length() > 0 && SaveUtils.LoadBoolean(noticeId, false) == false || force) {
            String noticeTitle = getStringPronounce("_NOTICE_TITLE", "");
            String noticeMessage = getStringPronounce("_NOTICE_MESSAGE", "");
            String yes = getStringPronounce("_NOTICE_YES", "");
            String no = getStringPronounce("_NOTICE_NO", "");
            String url = getStringPronounce("_NOTICE_URL", "");

            showAlertViewWithUrlJump(noticeTitle, noticeMessage, yes, no, url);
            // Marked as seen right after the alert is shown, before the user answers.
            SaveUtils.SaveBoolean(noticeId, true);
        }
    }
    public void showAlertViewWithUrlJump(String title, String message, String yes, String no, String url) {
        // An empty yes label is passed on as null.
        if(yes.length() <= 0) yes = null;
        if(url.length() > 0) {
            // Held in a field that is read when the positive button is pressed, so a later call
            // replaces it.
            urlOnLaunch = url;
        }else{
            urlOnLaunch = null;
        }

        AlertUtils.ShowAlertView(title, message, yes, no, null, new AlertUtils.AlertCallbacks() {
            @Override
            public void alertPositiveCallback() {
                if(urlOnLaunch != null) {
                    WebViewUtils.Native_OpenWebPage(urlOnLaunch);
                }
            }
            @Override
            public void alertNegativeCallback() {

            }

            @Override
            public void alertNeutralCallback() {

            }
        });
    }

    /**
     * Starts no download; it only reports whether the map is loaded.
     */
    public static boolean Native_InitPronounce() {
        return instance.hasPronounceLoaded();
    }
    public static boolean Native_HasPronounceLoaded() {
        return instance.hasPronounceLoaded();
    }
    public static int Native_GetIntPronounce(String arg, int defaultValue) {
        return instance.getIntPronounce(arg, defaultValue);
    }
    public static float Native_GetFloatPronounce(String arg, float defaultValue) {
        return instance.getFloatPronounce(arg, defaultValue);
    }
    public static double Native_GetDoublePronounce(String arg, double defaultValue) {
        return instance.getDoublePronounce(arg, defaultValue);
    }
    public static boolean Native_GetBoolPronounce(String arg, boolean defaultValue) {
        return instance.getBooleanPronounce(arg, defaultValue);
    }
    public static String Native_GetStringPronounce(String arg, String defaultValue) {
        return instance.getStringPronounce(arg, defaultValue);
    }

    public static void Native_ShowPronounceLaunchAlertView(boolean force) {
        instance.launchAlertView(force);
    }
    public static void ShowAlertViewWithUrlJump(String title, String message, String yes, String no, String url) {
        instance.showAlertViewWithUrlJump(title, message, yes, no, url);
    }
}
