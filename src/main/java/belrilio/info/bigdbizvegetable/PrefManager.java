/*
 * Wraps one app-private SharedPreferences file that holds user details and flags. The constructor
 * opens the file and keeps a single editor. Each setter puts one key and then calls commit, which
 * writes synchronously, so the value is on disk before the setter returns. Getters read the same
 * keys back; a missing key yields 0 for numbers and an empty string for text. The smtp and
 * enablessl keys are only written, since this class has no getters for them.
 */
package belrilio.info.bigdbizvegetable;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    SharedPreferences pref;

    /**
     * One editor is reused for every setter; each commit flushes whatever that editor has pending.
     */
    SharedPreferences.Editor editor;

    Context _context;

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * Renaming this opens a different, empty file, and values stored under the old name are no
     * longer read.
     */
    private static final String PREF_NAME = "androidhive-welcome";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    /**
     * Stored under "cnt", the key that ncount reads back.
     */
    public void setcount(int count) {
        editor.putInt("cnt", count);
        editor.commit();
    }
    public void setUsername(String user) {
        editor.putString("User", user);
        editor.commit();
    }
    public void setUID(int UID) {
        editor.putInt("UID", UID);
        editor.commit();
    }
    public void setMobile(String mobile) {
        editor.putString("Mobile", mobile);
        editor.commit();
    }
    public void setEmail(String email) {
        editor.putString("Email", email);
        editor.commit();
    }
    public void setContact(String contact) {
        editor.putString("Contact", contact);
        editor.commit();
    }

    public void setCompany(String company) {
        editor.putString("Company", company);
        editor.commit();
    }

    public void setsmtpserver(String server) {
        editor.putString("smtpserver", server);
        editor.commit();
    }

    public void setsmtpport(String port) {
        editor.putString("smtpport", port);
        editor.commit();
    }


    public void setsmtpuser(String smtpuser) {
        editor.putString("smtpuser", smtpuser);
        editor.commit();
    }


    public void setsmtppass(String smtppass) {
        editor.putString("smtppass", smtppass);
        editor.commit();
    }


    public void setenablessl(String enablessl) {
        editor.putString("enablessl", enablessl);
        editor.commit();
    }


    /**
     * SplashScreen stores "yes" or "no" here, depending on the outcome of the topic subscription.
     */
    public void setSubscribed(String isSubscribed) {
        editor.putString("Subscribed", isSubscribed);
        editor.commit();
    }

    /**
     * Returns 0 both when the count was never set and when it was set to 0.
     */
    public int ncount()  {
        return pref.getInt("cnt",0);
    }

    public String Username()  {
        return pref.getString("User","");
    }
    /**
     * A stored UID of 0 cannot be told apart from one that was never set.
     */
    public int UID()  {
        return pref.getInt("UID",0);
    }
    public String Email()  {
        return pref.getString("Email","");
    }
    public String Mobile()  {
        return pref.getString("Mobile","");
    }
    public String Contact()  {
        return pref.getString("Contact","");
    }
    public String Company()  {
        return pref.getString("Company","");
    }

    /**
     * An empty result means no attempt was ever recorded; SplashScreen treats it the same as "no".
     */
    public String Subscribed()  {
        return pref.getString("Subscribed","");
    }

}
