/*
 * Static helpers save a bitmap as a PNG in app-private storage and turn a timestamp string into an
 * English or French "time ago" label, with the language chosen from the device locale. Instance
 * methods use the Context given to the constructor to check connectivity and to send a GET request
 * on a background thread. That request runs as fire-and-forget: the response body is read into a
 * string but handed to no one.
 */
package tellaria.tv.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    private Context context;

    public Utils(Context context){
        this.context = context;
    }

    /**
     * Returns true only when there is an active network whose state is CONNECTED. A missing
     * network or any other state, such as CONNECTING, gives false.
     */
    public boolean isNetworkReachable() {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo == null)
            return false;
        else if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
            return true;

        return false;
    }

    /**
     * Any existing file with this name is overwritten, since MODE_PRIVATE does not append. PNG is
     * lossless, so the quality value 100 has no effect. Errors are only logged, and the caller
     * gets no signal that the save failed.
     */
    public static void saveImage(Context context, Bitmap image, String nameFile){
        try {
            FileOutputStream fileOutputStream = context.openFileOutput(nameFile, Context.MODE_PRIVATE);
            image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 2, Something went wrong!");
            e.printStackTrace();
        }
    }

    /**
     * A string containing "UTC" is parsed with a zone suffix. Any other string is read as local
     * time in GMT+01.
     */
    public static String getDuree(String dateString){
        SimpleDateFormat timeFormat;
        if(dateString.contains("UTC")){
            timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz");
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }else{
            timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+01"));
        }

        try{
            // The current time is formatted and then parsed with the same formatter. This drops
            // the milliseconds and puts "now" in the same format and zone as the input.
            Date date1 = timeFormat.parse(timeFormat.format(new Date()));
            Date date2 = timeFormat.parse(dateString);
            // For example, a 90061000 ms difference gives 90061 s, then 1501 min, 25 h and 1 day,
            // which yields "1 day(s) ago".
            long difference = date1.getTime() - date2.getTime();
            long seconds = difference / 1000;
            long minutes = seconds / 60;
            long hour = minutes / 60;
            long day = hour / 24;
            // A month counts as 30 days and a year as 12 such months, which is 360 days.
            long moi = day / 30;
            long ans = moi / 12;

            // récupération de la langue de base de l'appareil
            String actualLanguage = Locale.getDefault().getISO3Language();

            // These are the ISO 639-2 codes for French. Any other language gets the English
            // labels.
            if(!actualLanguage.equals("fra") && !actualLanguage.equals("fre") && !actualLanguage.equals("frm") && !actualLanguage.equals("fro")) {
                // The cascade returns the largest unit that is at least 1. A date in the future
                // gives a negative difference, so every unit falls below 1 and the label shows a
                // negative number of seconds.
                if (ans >= 1)
                    return ans + " year(s) ago";
                else {
                    if (moi >= 1)
                        return moi + " month(s) ago";
                    else {
                        if (day >= 1)
                            return day + " day(s) ago";
                        else {
                            if (hour >= 1)
                                return hour + "h ago";
                            else {
                                if (minutes >= 1)
                                    return minutes + " min ago";
                                else
                                    return seconds + "sec(s) ago";
                            }
                        }
                    }
                }
            } else {
                if (ans >= 1)
                    return "Il y a " + ans + " ans(s)";
                else {
                    if (moi >= 1)
                        return "Il y a " + moi + " mois";
                    else {
                        if (day >= 1)
                            return "Il y a " + day + " jour(s)";
                        else {
                            if (hour >= 1)
                                return "Il y a " + hour + "h";
                            else {
                                if (minutes >= 1)
                                    return "Il y a " + minutes + " min";
                                else
                                    return "Il y a " + seconds + "sec(s)";
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            // When parsing fails, a stack trace is printed and an empty string is returned.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns right away, while the request runs in the background. The task defines no
     * onPostExecute, so the response is discarded.
     */
    public void sendWantch(String url){
        new UpdateWatchers().execute(url);
    }

    /**
     * This is a non-static inner class, so each running task keeps a reference to its enclosing
     * Utils instance.
     */
    private class UpdateWatchers extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String urlWatchers = params[0];
            try{
                URL url = new URL(urlWatchers);
                // Try-with-resources closes both the reader and the stream. Lines are joined
                // without newlines. A malformed URL or an I/O error makes the task return null.
                try (InputStream is = url.openConnection().getInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                    StringBuilder result = new StringBuilder();
                    String line;
                    while((line = reader.readLine()) != null){
                        result.append(line);
                    }
                    return result.toString();
                }
            }catch (Exception e){
                return null;
            }
        }
    }
}
