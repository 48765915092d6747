/*
 * Signs the user in against a per-district web service, then checks the chosen family's
 * subscription before opening Home. A typed login runs chkDistrict, then AuthenticateTask, then
 * chkSubscription, each started from the previous task's onPostExecute. A stored login starts
 * chkSwitch instead, which takes the place of the first two steps. The tasks share the activity's
 * fields (credentials, the per-row arrays, len and the selected family), so each step relies on an
 * earlier one having filled them, and MyApp receives the session, family and row data. In-app
 * billing runs alongside: setup queries inventory, a purchase is launched from the subscription
 * error dialog, and every successful consumption is reported to the server by updateSubscription.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's SimpleDateFormat warning is suppressed for the whole class; two formatters further down
 * are built without a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class Login extends Activity{
	private TextView forgotpass, lanvilio;
    EditText mUserNameEditText, mPasswordEditText, mDistrictCodeEditText;
    private Button mSubmitButton;
    private ImageView faq;
    private String loginType, districtWide;
    public static final String URL_PROTOCOL = "https://", BASE_DOMAIN =  ".client.schoolportal.example/parentswebjsonwebservice";
    private String checkDistLogin = null;
    /**
     * Filled from the LANVILIO_HOME preferences in onCreate; chkSwitch's Select Type retry passes
     * these fields again as its four arguments.
     */
    private String Usr, Pwd, District, Family;
    /**
     * Sent as LoginType. It is empty on the first Authenticate request, becomes "Parent" or
     * "Student" after the Select Type dialog, and goes back to "" when the Ok of an
     * AuthenticateTask error dialog is pressed.
     */
    private String type = "";
    /**
     * Overwritten for each Data1 row while parsing, so after the loop they hold the values of the
     * last row; personID is later sent as UserID by chkSubscription.
     */
    private String fname, lname, personID;
    /**
     * Parallel arrays with one slot per Data1 row: the same index in each array describes the same
     * row. The family chooser reads them by index.
     */
    private String[] familyIDs, familyNames, schoolCodes, schoolNames;
    public String[] configSchoolIDs;
    /**
     * Number of rows in the most recently read Data1 array; the family chooser's k < len loop
     * indexes the parallel arrays with it.
     */
    private int len;
    /**
     * Distinct families after de-duplication, with filteredFamilyIDs.get(i) and
     * filteredFamilyNames.get(i) describing the same family; the school lists hold only rows of
     * the family the user picked.
     */
    ArrayList<String> filteredFamilyIDs, filteredFamilyNames, filteredSchoolCodes, filteredSchoolNames;
    private ArrayList<String> filteredConfigSchoolIDs;
    private String selectedFamilyName, selectedFamilyID;
    /**
     * mPassword holds the lowercase hex MD5 of the typed password or the hash read back from
     * preferences. mDistrictCode is the trimmed code, replaced by its URL-encoded form inside
     * chkDistrict.
     */
    String mUserName, mPassword, mDistrictCode;
    /**
     * Array copies handed to MyApp.setData when the user picks among several families: family
     * arrays from the distinct lists, school arrays from the chosen family's rows.
     */
    private String[] ffnames, fscodes, fcsids, fsnames, ffids;
    /**
     * Shown by AuthenticateTask from onPreExecute until its onPostExecute runs.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog pgdialog;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private MyApp MyApplication;
    static SharedPreferences retrieve;
    static SharedPreferences.Editor Editor;
    public String myVersion,currentTime,OS,username;
    /**
     * Base64 text of the RSA-encrypted typed password; AuthenticateTask adds it as RSAPW only when
     * it is non-null and non-empty.
     */
    String mRSAPassword;
    /**
     * Date-only string set once in onCreate and sent by both chkSubscription and
     * updateSubscription.
     */
    private String currentDate;
    /**
     * Order ID and formatted time of the latest successful purchase, set by
     * mPurchaseFinishedListener and read by updateSubscription.
     */
    String TransID, TransTime;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 1001;
    // Does the user have an active subscription to the Home app?
    boolean mSubscribedToHomeApp = false;
    // The helper object
    IabHelper mInAppBillingHelper;
    /**
     * Product ID used for the purchase flow and the inventory lookup; each owned purchase of it is
     * consumed, which makes the item purchasable again.
     */
    static final String SKU_LANVILIO_HOME = "lanvilio_home_inapp";
    /**
     * Preference key; once true, the school-paid notice in chkSubscription is skipped and Home
     * opens directly.
     */
    private static final String SEEN_SCHOOL_PURCHASED_SUB_SCREEN = "seenSchoolPurchasedSubScreen";
    static final String TAG = "Campus Home";

    /**
     * The purchase flow started with RC_REQUEST returns its result here. handleActivityResult
     * returns true only when the helper recognised and processed the result, and only otherwise
     * does the default Activity handling run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (!mInAppBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		// requestWindowFeature has to be called before setContentView, or Android throws; here it
		// runs even before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The cast holds only if the manifest declares MyApp as the application class; otherwise
		// it throws ClassCastException.
		MyApplication = (MyApp) this.getApplication();
		lanvilio=(TextView)findViewById(R.id.widget35);
        mUserNameEditText = (EditText) findViewById(R.id.username);
        mPasswordEditText = (EditText) findViewById(R.id.password);
        mDistrictCodeEditText = (EditText)findViewById(R.id.districtcode);
        faq = (ImageView) findViewById(R.id.faq);
        mSubmitButton = (Button) findViewById(R.id.submit);
        {
            Log.d(TAG, "Creating IAB helper.");
            // The helper receives the app's Base64 public key, which the billing helper uses to
            // check the signatures of purchase data.
            mInAppBillingHelper = new IabHelper(Login.this,
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi2FBm6RjW3pavEz/sRo90DcLTQeTo9E2xz5WXV9C3udotO64soF7l6SJVZUUyO2OGKiE9ivR11fq12AX4TGS3o01lZVjiUB20qH5mARjKopM2B4gR1DDLlxcv7VymhiI2nlRTnwn9QcSf0pzseb27lbWGi+b0v7yGFvJyvsMWs/lwL/LesM+MyQNI1fTMkxyIuoUIUngLkNLFah3VIV8tqvb6NSKQlCF3P8E6Kgi9BlhI4CK3Idsbxfhep2kFSPAz5IQi7jQccOzPVhmgnHwId4I+DTAsc8AT43OPnppllx0R73dBBrSsU/QCOMZREgMPAq8iQadFncsGqElU0betQIDAQAB");

            // enable debug logging (for a production application, you should set this to false).
            mInAppBillingHelper.enableDebugLogging(false);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Log.d(TAG, "Starting setup.");
            // Setup runs asynchronously. On failure complain shows an error dialog and inventory
            // is never queried; on success the owned items are queried and handled by
            // mGotInventoryListener.
            mInAppBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        complain("Problem setting up in-app billing: " + result);
                        return;
                    }
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    // The helper refuses to start an async operation while another is running, or
                    // after disposal, by throwing IllegalStateException; it is sent to Crashlytics
                    // instead of crashing the activity.
                    try{
                        mInAppBillingHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch(IllegalStateException illegalStateException) {
                        Crashlytics.logException(illegalStateException);
                    }
                }
            });


            // The connectivity check only warns: nothing below is skipped, so a login attempt can
            // still be made and fails later inside the tasks.
            cd = new ConnectionDetector(getApplicationContext());// Connection detector class
            if (!cd.isConnectingToInternet()) {

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle("Network connection error");
                builder.setMessage("Cross check your internet connectivity and try again");
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });
                // Showing a dialog for an activity that is already finishing fails with a window
                // token error, so each dialog in this class is shown only while isFinishing() is
                // false.
                if (!isFinishing()) {
                    builder.show();
                }
            }
            // Locale.US keeps the digits ASCII whatever the device language, since the value goes
            // into a request URL.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            currentDate = format.format(new Date());


            // Picks the title size from the API level: below 11 gives 16sp, 11 to 13 gives 20sp,
            // 14 and above gives 22sp. On API 13, for example, the first test fails and the second
            // passes, so 20sp is used.
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if(currentapiVersion < 11) {

                //devices less than 3.0 honeycomb (Gingerbread and below)
                lanvilio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            }
            else
            if(currentapiVersion < 14) {
                //devices below 4.0 ice cream icmb (honeycomb and below)
                lanvilio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            }
            else
            {
                //devices above 4.0 ice cream icmb (icecream and above)
                lanvilio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

            }
        }
        // The same preference file is written after every successful family choice; "switch" is
        // then set to 1 and the four strings hold the last login.
        SharedPreferences sharedPreferences = getSharedPreferences("LANVILIO_HOME", MODE_PRIVATE);

        int switchValue = sharedPreferences.getInt("switch", 0);

        Usr = sharedPreferences.getString("username", "");
        Pwd = sharedPreferences.getString("password", "");
        District = sharedPreferences.getString("district", "");
        Family = sharedPreferences.getString("family", "");

        // Trims the inputs, builds the hex hash and the RSA text of the password, then starts
        // chkDistrict; hashing or encryption errors are only printed and do not stop the request.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                mUserName = mUserNameEditText.getText().toString().trim();
                String password = mPasswordEditText.getText().toString().trim();
                mDistrictCode = mDistrictCodeEditText.getText().toString().trim();

                try {
                    // The digest is computed over the UTF-16LE bytes of the password, two bytes
                    // per character, so the same text hashed as UTF-8 gives a different value.
                    MessageDigest digest = null;
                    digest = MessageDigest.getInstance("MD5");
                    digest.update(password.getBytes("UTF-16LE"));
                    byte[] hash = digest.digest();
                    StringBuilder sb = new StringBuilder();
                    for (byte b : hash) {
                        // Adding 0x100 forces three hex digits and substring(1) drops the leading
                        // 1, giving two lowercase digits per byte. The byte 0x0A gives 10 + 256 =
                        // 266, "10a", then "0a"; the byte -1 gives 255 + 256 = 511, "1ff", then
                        // "ff". The 16 MD5 bytes therefore become 32 characters.
                        sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
                    }
                    mPassword = sb.toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                try {
                    // If encryption throws, mRSAPassword keeps its earlier value, which is null
                    // before the first success, and AuthenticateTask then leaves out RSAPW.
                    mRSAPassword = RSAEncrypt(password);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A new task object is needed for each tap because an AsyncTask instance can be
                // executed only once.
                new chkDistrict(Login.this).execute("");
			}
        });

        // Opens the FAQ help page; the Title extra tells WebHelp which screen it was opened from.
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, WebHelp.class);
                intent.putExtra("selectedHelp", "FAQ");
                intent.putExtra("Title", "Login");
                startActivity(intent);
            }
        });

		// Automatic login needs "switch" equal to 1 and all four stored strings non-empty. Only in
		// the other two branches is the forgot-password link given a listener.
		if (switchValue == 1 )
        {
            if(!"".equals(Usr) && !"".equals(Pwd) && !"".equals(District) && !"".equals(Family))
            {
                // MyApp and the m-fields are filled before chkSwitch runs, because its
                // onPostExecute saves mUserName, mPassword and mDistrictCode back to preferences.
                MyApplication.setUsername(Usr);
                MyApplication.setPassword(Pwd);
                MyApplication.setDcode(District);
                MyApplication.setSelectedFamilyID(Family);

                mUserName = Usr;
                mPassword = Pwd;
                mDistrictCode = District;
                selectedFamilyID = Family;

                mUserNameEditText.setText(mUserName);
                mDistrictCodeEditText.setText(mDistrictCode);
                // The argument order has to match args[0] to args[3] in chkSwitch.doInBackground:
                // user, password hash, district, family.
                new chkSwitch().execute(Usr, Pwd, District,Family);

            }
            else
            {
                // The link opens WebHelp on its Subscription page.
                forgotpass = (TextView) findViewById(R.id.forgetpass);
                forgotpass.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(Login.this, WebHelp.class);
                        intent.putExtra("selectedHelp", "Subscription");
                        intent.putExtra("Title", "Login");
                        startActivity(intent);
                    }
                });
            }
        } else
        {
            forgotpass = (TextView) findViewById(R.id.forgetpass);
            forgotpass.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(Login.this, WebHelp.class);
                    intent.putExtra("selectedHelp", "Subscription");
                    intent.putExtra("Title", "Login");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Encrypts the UTF-8 bytes of str (the platform default charset on Android) with the constant
     * RSA public key and PKCS#1 v1.5 padding, then returns Base64 without line breaks. PKCS#1 v1.5
     * accepts at most the key length in bytes minus 11 bytes of input; longer input throws
     * IllegalBlockSizeException.
     */
    public String RSAEncrypt(String str) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {

        String sclientKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw6qWsKVHu0OcuWEmWk+Ay+kxMzKCXcc4uQ6CvqRimaWQP7d+BQ3rFeResRKgwynAigHFD/uywr5cIlyO8wDEiXxSw6W0RUx7HFt5bFeHRQX9vqDFd+CkR8o+qhPZ6Gi5vliAuTqZenMAtoPcHE+BMaUob0wLxObYw3Vraj4TYssgk6+bjwiZ+Cf/8wvzpRCfoAamCoNSnvDIXoac7StfVWVk8xATWd0AntyTt8LwuUJxb3sMcDBxaoKcMXKZnpYYT7jJTMLEwvJjmEDcHqr9ygvnVW5gHIKRPzwlRwxTeVemEz0WbAzAU6yMIjxhV5GZnGVApsFvVaFsDof2cE7gWQIDAQAB";
        // If the key cannot be built, publicKeyObj is null and cipher.init throws; the submit
        // handler catches it.
        PublicKey publicKeyObj = stringToPublicKey(sclientKey);

        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, publicKeyObj);
        String sEncodedString = Base64.encodeToString(cipher.doFinal(str.getBytes()),Base64.NO_WRAP);


        return sEncodedString;
    }

    /**
     * Removes the PEM header and footer when either marker is present, decodes the remaining
     * Base64 and parses it as an X.509 SubjectPublicKeyInfo RSA key. An unknown algorithm or a
     * malformed key spec is printed and yields null instead of an exception.
     */
    public PublicKey stringToPublicKey(String publicKeyPEM) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        try {

            String sPublicKey = "";

            if (publicKeyPEM.contains("-----BEGIN PUBLIC KEY-----")  || publicKeyPEM.contains("-----END PUBLIC KEY-----")) {
                sPublicKey = publicKeyPEM.replace("-----BEGIN PUBLIC KEY-----", "");
                sPublicKey = sPublicKey.replace("-----END PUBLIC KEY-----", "");
            } else {
                sPublicKey = publicKeyPEM;
            }

            // Flag 0 is Base64.DEFAULT, the standard alphabet with padding.
            byte[] publicKeyBytes = Base64.decode(sPublicKey, 0);

            KeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            return publicKey;

        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a ConfirmIP request to the district's host. Only whether it throws matters: the body
     * is collected, but any reply other than the exact text "Login Error" lets the login go on to
     * AuthenticateTask.
     */
    public class chkDistrict extends AsyncTask<String, Void, String> {
        String page = "";

        /**
         * A weak reference, so the pending task does not keep a destroyed activity alive;
         * onPostExecute checks it before showing the failure dialog.
         */
        private final WeakReference<Login> loginActivityWeakRef;

        public chkDistrict(Login activityLogin) {
            this.loginActivityWeakRef = new WeakReference<Login>(activityLogin);
        }

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... args) {
            try {
                // The field itself is replaced, so later tasks, MyApp and the stored "district"
                // preference all see the encoded form; a code of "a b" becomes "a+b".
                mDistrictCode = URLEncoder.encode(mDistrictCode.toString(), "utf-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String loginURL = URL_PROTOCOL + mDistrictCode + BASE_DOMAIN + "/Login.ashx";
            String data = loginURL + "?Request=ConfirmIP";

            try {
                URL url = new URL(data);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String in = reader.readLine();
                // Lines are joined with no separator, which leaves a multi-line JSON reply still
                // parseable.
                while (in != null) {
                    page += in;
                    in = reader.readLine();
                }
                reader.close();

            } catch (IOException e) {
                e.printStackTrace();
                // Any failure, including a bad URL built from the district code, stores the
                // sentinel text that onPostExecute checks.
                page = "Login Error";
            }
            catch (Exception e) {
                e.printStackTrace();
                page = "Login Error";

            }

            // The return value is not used; results reach onPostExecute through the page field.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if (page.equals("Login Error")) {
                if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                    builder.setCancelable(true);
                    builder.setMessage("Please try again with correct credentials");
                    builder.setInverseBackgroundForced(true);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    if (!isFinishing()) {
                        builder.show();
                    }
                }
            }
            else {
                // Credentials go into MyApp before authentication, so updateSubscription can later
                // read the user name and password hash from there.
                MyApplication.setUsername(mUserName);
                MyApplication.setPassword(mPassword);
                MyApplication.setDcode(mDistrictCode);

                new AuthenticateTask(Login.this).execute("");
            }
        }
    }

    /**
     * Sends the Authenticate request and handles the reply: error dialog, Parent/Student choice,
     * or session setup followed by family selection and the subscription check.
     */
    private class AuthenticateTask extends AsyncTask<String, Void, String> {

        String page = "";
        String encodedUsername = "";
        String encodedDistrict = "";

        private final WeakReference<Login> loginActivityWeakRef;

        public AuthenticateTask(Login activityLogin) {
            this.loginActivityWeakRef = new WeakReference<Login>(activityLogin);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created anew on each run and dismissed first thing in onPostExecute.
            progressDialog = new ProgressDialog(Login.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(
                    R.drawable.custom_progressbar));

            progressDialog.setMessage("Authenticating. Please wait...");
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {

            // Local copies are encoded so the mUserName and mDistrictCode fields stay as they are;
            // mDistrictCode was already encoded by chkDistrict.
            encodedUsername = mUserName;
            encodedDistrict = mDistrictCode;

            try {
                encodedUsername = URLEncoder.encode(encodedUsername.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                encodedDistrict = URLEncoder.encode(encodedDistrict.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String loginURL = URL_PROTOCOL + mDistrictCode + BASE_DOMAIN + "/Login.ashx";

            String data = loginURL + "?Request=Authenticate";
            data += "&UserName=" + encodedUsername;
            // The hex hash contains only 0-9 and a-f, so it goes into the URL without encoding.
            data += "&Password=" + mPassword;
            data += "&DistrictCode=" + encodedDistrict;
            // Empty on the first call; after the Select Type dialog it carries the chosen "Parent"
            // or "Student".
            data += "&LoginType=" + type;
            data += "&Version=2.85";

            if(mRSAPassword != null && mRSAPassword.length() >0) {
                data += "&RSAPW="+mRSAPassword;
            }


            try {
                URL url = new URL(data);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String in = reader.readLine();
                while (in != null) {
                    page += in;
                    in = reader.readLine();
                }
                reader.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";

        }
        @Override
        protected void onPostExecute(String result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // "Error" is tested before "Success", so a reply containing both words is handled as
            // an error.
            if (page.contains("Error")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setCancelable(true);
                String errorstring = "Network Error";

                // The empty object stands in when the reply is not JSON; getString then throws and
                // errorstring stays "Network Error".
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj = new JSONObject(page);
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                if (page.contains("Error Message")) {
                    try {
                        errorstring = jsonObj.getString("Error Message");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                } else {
                    errorstring = "Network Error";

                }

                if (loginActivityWeakRef.get() != null && !loginActivityWeakRef.get().isFinishing()) {
                    builder.setMessage(errorstring);
                    builder.setInverseBackgroundForced(true);
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Clearing type means the next submit authenticates without a
                            // LoginType until the server asks again.
                            type = "";
                        }
                    });
                    if (!isFinishing()) {
                        builder.show();
                    }
                }
            }
            else if (page.contains("Success")) {

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj = new JSONObject(page);
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                String sStatus = null;
                try {
                    sStatus = jsonObj.getString("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the presence of SelectType in the first Data1 row matters, not its value.
                // An empty or missing Data1 makes getJSONObject(0) throw, so selectType stays null
                // and the reply is treated as a completed login.
                String selectType = null;
                try {
                    JSONArray jsonRs = jsonObj.getJSONArray("Data1");
                    JSONObject row = null;
                    row = jsonRs.getJSONObject(0);
                        selectType = row.getString("SelectType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (selectType != null){

                    AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                    builder.setTitle("Select Type");
                    builder.setCancelable(false);
                    final String[]  slist = {"Parent","Student"};
                    builder.setItems(slist, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            type =     slist[which];

                            // Repeats the whole request with the chosen type in a fresh task
                            // instance.
                            new AuthenticateTask(Login.this).execute("");
                        }
                    });
                    AlertDialog alert = builder.create();
                    if(!isFinishing()) {
                        alert.show();
                    }

                } else {
                    // Session values come from the first Data2 row; when that row or a key is
                    // missing the value stays null and is passed to setSession as null.
                    JSONArray jsonRs = new JSONArray();
                    try {
                        jsonRs = jsonObj.getJSONArray("Data2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String UuID = null;
                    try {
                        UuID = jsonRs.getJSONObject(0).getString("UUID").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String currentTime = null;
                    try {
                        currentTime = jsonRs.getJSONObject(0).getString("CurrentTime").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final SharedPreferences settings = getSharedPreferences("LANVILIO_HOME", MODE_PRIVATE);

                    JSONArray jsonArray = null;
                    try {
                        jsonArray = jsonObj.getJSONArray("Data1");
                        // len is set before the arrays are sized, and the family-selection loops
                        // depend on it matching their length.
                        len = jsonArray.length();

                        // An empty Data1 shows "No data found for the user" and fills no arrays.
                        if (len < 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                            builder.setCancelable(true);
                            builder.setTitle("Data Error");
                            builder.setMessage("No data found for the user");
                            builder.setInverseBackgroundForced(true);
                            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            if (!isFinishing()) {
                                builder.show();
                            }
                        } else {

                            familyIDs = new String[len];
                            familyNames = new String[len];
                            schoolCodes = new String[len];
                            schoolNames = new String[len];
                            configSchoolIDs = new String[len];

                            // Every row fills its own slot of the five arrays, while fname, lname,
                            // personID, loginType and districtWide are overwritten each time and
                            // end with the last row's values.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                fname = jsonArray.getJSONObject(i).getString("FirstName").toString();
                                lname = jsonArray.getJSONObject(i).getString("LastName").toString();
                                personID = jsonArray.getJSONObject(i).getString("PersonID").toString();
                                loginType = jsonArray.getJSONObject(i).getString("LoginType").toString();
                                districtWide = jsonArray.getJSONObject(i).getString("DistrictWide").toString();
                                familyIDs[i] = jsonArray.getJSONObject(i).getString("FamilyID").toString();
                                familyNames[i] = jsonArray.getJSONObject(i).getString("FamilyName").toString();
                                schoolCodes[i] = jsonArray.getJSONObject(i).getString("SchoolCode").toString();
                                schoolNames[i] = jsonArray.getJSONObject(i).getString("SchoolName").toString();
                                configSchoolIDs[i] = jsonArray.getJSONObject(i).getString("ConfigSchoolID").toString();

                            }

                            // Keeps one name per family ID, the first seen. Rows with IDs F1, F2,
                            // F1 give two entries. A HashMap's keySet and values iterate in the
                            // same order, so index i of the two lists still pairs an ID with its
                            // name, though not in reply order.
                            Map<String, String> map = new HashMap<String, String>();
                            // Use for loop for adding data into map
                            for (int i = 0; i < len; i++) {
                                if (!map.containsKey(familyIDs[i])) {
                                    map.put(familyIDs[i], familyNames[i]);
                                }
                            }
                            filteredFamilyIDs = new ArrayList<String>(map.keySet());
                            filteredFamilyNames = new ArrayList<String>(map.values());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // getInt returns 0 when the key is absent, so a first login also counts; the
                    // credentials are saved only when the value is 0 or 1.
                    final int switchVal = settings.getInt("switch", 0);

                    // Session and person name are stored before the family is chosen, so they are
                    // set even if the chooser is dismissed.
                    MyApplication.setSession(UuID, currentTime);
                    MyApplication.setLoginPersonName(fname);
                    if (filteredFamilyNames != null) {

                        // More than one distinct family opens a chooser; the dialog is cancelable,
                        // and backing out of it leaves Login open with nothing saved.
                        if (filteredFamilyNames.size() > 1) {

                            ffnames = new String[filteredFamilyNames.size()];
                            ffnames = filteredFamilyNames.toArray(ffnames);

                            ffids = new String[filteredFamilyIDs.size()];
                            ffids = filteredFamilyIDs.toArray(ffids);

                            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                            builder.setTitle("Select Family");

                            builder.setItems(ffnames, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {


                                    selectedFamilyName = ffnames[item];
                                    selectedFamilyID = ffids[item];

                                    filteredSchoolCodes = new ArrayList<String>();
                                    filteredSchoolNames = new ArrayList<String>();
                                    filteredConfigSchoolIDs = new ArrayList<String>();

                                    // Scans every row and keeps the schools whose family ID equals
                                    // the chosen one. The school arrays are rebuilt at each match,
                                    // so after the loop they hold all of that family's schools in
                                    // reply order.
                                    for (int k = 0; k < len; k++) {

                                        if (familyIDs[k].equals(selectedFamilyID)) {
                                            filteredSchoolCodes.add(schoolCodes[k]);
                                            filteredSchoolNames.add(schoolNames[k]);
                                            filteredConfigSchoolIDs.add(configSchoolIDs[k]);
                                            fsnames = new String[filteredSchoolNames.size()];
                                            fsnames = filteredSchoolNames.toArray(fsnames);
                                            fscodes = new String[filteredSchoolCodes.size()];
                                            fscodes = filteredSchoolCodes.toArray(fscodes);
                                            fcsids = new String[filteredConfigSchoolIDs.size()];
                                            fcsids = filteredConfigSchoolIDs.toArray(fcsids);
                                        }

                                    }

                                    if (selectedFamilyID != null) {

                                        MyApplication.setSelectedFamilyID(selectedFamilyID);
                                        MyApplication.setSelectedFamilyName(selectedFamilyName);
                                        // The family arrays passed here are the distinct lists,
                                        // while the school arrays hold only the chosen family's
                                        // rows.
                                        MyApplication.setData(fname, lname, personID, loginType, districtWide, ffids, ffnames, fscodes, fsnames, fcsids);
                                        // commit writes synchronously, so the stored login is on
                                        // disk before the subscription check starts.
                                        if (switchVal == 0 || switchVal == 1) {

                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putInt("switch", 1);
                                            editor.putString("username", mUserName);
                                            editor.putString("password", mPassword);
                                            editor.putString("district", mDistrictCode);
                                            editor.putString("family", selectedFamilyID);
                                            editor.commit();
                                        }

                                        // The chooser is dismissed after the next task has been
                                        // started.
                                        new chkSubscription().execute("");
                                        dialog.dismiss();
                                    }
                                }

                            });

                            AlertDialog alert = builder.create();
                            if (!isFinishing()) {

                                alert.show();
                            }

                        } else {

                            // Only one family: use the last entry
                            selectedFamilyName = familyNames[len - 1];
                            // With a single distinct family every row carries the same ID, so the
                            // last row's ID and name are that family's.
                            selectedFamilyID = familyIDs[len - 1];


                            if (selectedFamilyID != null) {

                                MyApplication.setSelectedFamilyID(selectedFamilyID);
                                MyApplication.setSelectedFamilyName(selectedFamilyName);
                                // All rows belong to the one family here, so the unfiltered arrays
                                // are handed over directly.
                                MyApplication.setData(fname, lname, personID, loginType, districtWide, familyIDs, familyNames, schoolCodes, schoolNames, configSchoolIDs);
                                if (switchVal == 0 || switchVal == 1) {

                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("switch", 1);
                                    editor.putString("username", mUserName);
                                    editor.putString("password", mPassword);
                                    editor.putString("district", mDistrictCode);
                                    editor.putString("family", selectedFamilyID);
                                    editor.commit();
                                }

                                new chkSubscription().execute("");
                            }

                        }
                    }
                }
            }
            else {

                // Reached when the reply has neither word, which includes an empty page after a
                // network failure.
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setCancelable(true);
                builder.setTitle("Login Error");
                builder.setMessage("Please try later.");
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {



                    }
                });
                if (!isFinishing()) {
                    builder.show();
                }

            }
        }
    }

    /**
     * Asks the server whether the selected family's subscription is valid, then either offers a
     * purchase or opens Home, possibly after a notice about its status.
     */
    private class chkSubscription extends AsyncTask<String, Void, String> {

        String page = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... args) {

            String loginURL = URL_PROTOCOL + mDistrictCode + BASE_DOMAIN + "/Login.ashx";

            String data = loginURL + "?Request=checksubscriptionexpiry";
            data += "&FamilyID=" + selectedFamilyID;
            // personID comes from the last Data1 row read during login, and the user type from
            // MyApp, which setData filled.
            data += "&UserID=" + personID;
            data += "&UserType=" +MyApplication.getLoginType() ;
            // User name and password are sent empty; the trailing "&" in both literals adds empty
            // parameters, giving "...&UserName=&&Password=&&DistrictCode=...".
            data += "&UserName=&";
            data += "&Password=&";
            data += "&DistrictCode=" + MyApplication.getDcode();
            data += "&Currentdate=" + currentDate;

            try {
                URL url = new URL(data);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String in = reader.readLine();
                while (in != null) {
                    page += in;
                    in = reader.readLine();
                }
                reader.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";

        }
        @Override
        protected void onPostExecute(String result) {

            if (page.contains("Error")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setCancelable(true);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String errorstring = null;

                try {
                    // Three known server texts are replaced by purchase prompts: "new" and the two
                    // expiry sentences. Any other message is shown exactly as the server sent it.
                    errorstring = jsonObj.getString("Error Message");
                    if (errorstring.equals("new")) {
                        errorstring = "Please purchase a 1 year subscription of Campus Home app for $4.99";
                    } else if (errorstring.equals("Your school's bulk subscription has expired. You will be logged out now. Please contact your school or purchase a personal subscription from the Login view")) {
                        errorstring = "Your app subscription is no longer covered by your school. Please purchase a 1 year subscription of Campus Home app for $4.99";
                    } else if (errorstring.equals("Your subscription has expired. You will be logged out now and please renew subscription from Login view")) {
                        errorstring = "Your subscription has expired. Please purchase a 1 year subscription of Campus Home app for $4.99";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                builder.setMessage(errorstring);
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Start the purchase flow unless already subscribed
                        if (!mSubscribedToHomeApp) {
                            try {
                                // The purchase result returns through onActivityResult to
                                // mPurchaseFinishedListener; launch failures, such as the helper
                                // being busy, are only printed.
                                mInAppBillingHelper.launchPurchaseFlow(Login.this, SKU_LANVILIO_HOME, RC_REQUEST,
                                        mPurchaseFinishedListener, "");
                             } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                if(!isFinishing()) {
                    builder.show();
                }

            }
            else if (page.contains("Success")) {

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String sStatus = null;
                try {
                    sStatus = jsonObj.getString("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray jsonArray = null;
                try {
                    // Each Data1 row is handled on its own by StatusCode: "2" and "3" are
                    // school-related states, any other code is read by its ExpiryDays.
                    jsonArray = jsonObj.getJSONArray("Data1");
                    len = jsonArray.length();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        String statusCode = jsonArray.getJSONObject(i).getString("StatusCode").toString();

                        if (statusCode.equals("2")) {
                            SharedPreferences sharedPreferences = getSharedPreferences("LANVILIO_HOME", MODE_PRIVATE);
                            // The school-paid notice appears once; after its Ok has stored the
                            // flag, later logins go straight to Home.
                            if (sharedPreferences.getBoolean(SEEN_SCHOOL_PURCHASED_SUB_SCREEN, false)) {
                                Intent Setting = new Intent(Login.this, Home.class);
                                startActivity(Setting);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                                builder.setCancelable(true);
                                builder.setMessage("Your school has purchased this subscription on your behalf");
                                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        SharedPreferences sharedPreferences = getSharedPreferences("LANVILIO_HOME", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean(SEEN_SCHOOL_PURCHASED_SUB_SCREEN, true);
                                        // apply writes in the background, which is enough because
                                        // the flag is only read on a later login.
                                        editor.apply();

                                        dialog.dismiss();
                                        Intent Setting = new Intent(Login.this, Home.class);
                                        startActivity(Setting);
                                    }
                                });
                                if (!isFinishing()) {
                                    builder.show();
                                }
                            }
                        } else if(statusCode.equals("3")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                            builder.setCancelable(true);
                            // The notice for code "3" is shown on every login, and Home opens only
                            // after its Ok.
                            builder.setMessage("Your app subscription is no longer covered by your school, and will expire at midnight. Please contact the school or purchase your own subscription");
                            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    Intent Setting = new Intent(Login.this, Home.class);
                                    startActivity(Setting);
                                }
                            });

                            if (!isFinishing()) {
                                builder.show();
                            }
                        } else {
                            // ExpiryDays is read only for codes other than "2" and "3".
                            int expiredays = Integer.parseInt(jsonArray.getJSONObject(i).getString("ExpiryDays").toString());

                            // 1 to 4 days gives a countdown notice, 0 a midnight notice, and
                            // anything else goes straight to Home. ExpiryDays "3" shows "...will
                            // expire in 3 days"; "7" or "-1" skips the dialog.
                            if ((expiredays < 5) && (expiredays > 0)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                                builder.setCancelable(true);
                                builder.setMessage("The annual subscription of the app will expire in " + expiredays + " days");
                                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        Intent Setting = new Intent(Login.this, Home.class);
                                        startActivity(Setting);
                                    }
                                });

                                if (!isFinishing()) {
                                    builder.show();
                                }

                            } else if (expiredays == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                                builder.setCancelable(true);
                                builder.setMessage("The annual subscription of the app will expire at midnight");
                                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        Intent Setting = new Intent(Login.this, Home.class);
                                        startActivity(Setting);
                                    }
                                });
                                if (!isFinishing()) {
                                    builder.show();
                                }
                            } else {
                                Intent Setting = new Intent(Login.this, Home.class);
                                startActivity(Setting);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // These fields are filled after every reply, whichever branch ran above.
            username = MyApp.getFirstname();
            OS = "Android";
            myVersion = android.os.Build.VERSION.RELEASE;
            try {
                getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            // The time is taken in the CST zone and formatted with two spaces between date and
            // time.
            currentTime = sdf.format(Calendar.getInstance(TimeZone.getTimeZone("CST")).getTime());
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs once setup succeeds. A purchase of the app's item that is still owned is consumed,
        // and the consume listener reports it to the server.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");


            // Check for home app purchase
            Purchase homePurchase = inventory.getPurchase(SKU_LANVILIO_HOME);
            if (homePurchase != null) {
                Log.d(TAG, "We have the Home app. Consuming it.");
                // Consumption reports through mConsumeFinishedListener, which starts
                // updateSubscription on success.
                mInAppBillingHelper.consumeAsync(inventory.getPurchase(SKU_LANVILIO_HOME), mConsumeFinishedListener);
                return;
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Shared by the startup inventory path and the purchase path; only a successful
        // consumption is reported to the server, and any failure is shown through complain.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                // successfully consumed, so report the purchase to the server
                Log.d(TAG, "Consumption successful. Provisioning.");
                updatePurchase();
            }
            else {
                complain("Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failures, including the user cancelling, are shown through complain and nothing is
        // recorded.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);


            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            Log.d(TAG, "Purchase successful.");

            // Only this product is handled; a purchase with any other SKU is left unconsumed and
            // unreported.
            if (purchase.getSku().equals(SKU_LANVILIO_HOME)) {
                // bought the home subscription

                Log.d(TAG, "Home App subscription purchased.");
                alert("Thank you for subscribing to Campus Home!");
                // Transaction fields are set before consumption starts, because updateSubscription
                // reads them once consumption completes.
                TransID = purchase.getOrderId();
                mSubscribedToHomeApp = true;

                Calendar calendarNow = Calendar.getInstance();
                long currentTime = calendarNow.getTimeInMillis();

                Date currentDateTime = new Date(currentTime);

                // The text has the form "yyyy MM dd HH:mm:ss" followed by " Etc/GMT"; a time part
                // of 09:15:00 ends in "09:15:00 Etc/GMT".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
                TransTime=sdf.format(currentDateTime).toString();
                TransTime = TransTime+" Etc/GMT";

                // Consuming the item finishes the purchase on the store side and leads to
                // updatePurchase.
                mInAppBillingHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }

        }
    };

    /**
     * Reports a purchase to the server, then opens Home on success or clears the stored login and
     * closes Login on error.
     */
    private class updateSubscription extends AsyncTask<String, Void, String>{

        String page="",userencode="",disencode="";
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... args) {

            // User name and district are read from MyApp, where chkDistrict stored them before
            // authentication.
            userencode = MyApplication.getUsername();
            disencode = MyApplication.getDcode();

            try {
                userencode = URLEncoder.encode(userencode.toString(), "utf-8");
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                disencode = URLEncoder.encode(disencode.toString(), "utf-8");
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Only spaces are escaped: "09:15:00 Etc/GMT" becomes "09:15:00%20Etc/GMT", while the
            // colons and the slash stay as they are.
            String Transdates=TransTime.replace(" ","%20");

            // The host comes from the mDistrictCode field, while the DistrictCode parameter comes
            // from MyApp.
            String loginURL = URL_PROTOCOL + mDistrictCode + BASE_DOMAIN + "/Login.ashx";

            String data = loginURL + "?Request=UpdateSubscriptionDetails";
            data += "&FamilyID=" + selectedFamilyID;
            data += "&DistrictCode="+disencode;
            data += "&Date=" + currentDate;
            data += "&UserName=" + userencode;
            data += "&Password=" + MyApplication.getPassword();
            // ReceiptData is sent empty; the server receives only the transaction ID and the
            // purchase time.
            data += "&ReceiptData=";

            data += "&TransactionID=" +TransID;
            data += "&PurchaseDate=" +Transdates;

            try {
                URL url = new URL(data);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String in = reader.readLine();
                while (in != null) {
                    page += in;
                    in = reader.readLine();
                }
                reader.close();

            }catch (IOException e) {
                e.printStackTrace();
            }

            return "";

        }
        @Override
        protected void onPostExecute(String result) {

            // On error the OK button clears the four stored strings but leaves "switch" as it is,
            // so at the next start the four-string check in onCreate fails and no automatic login
            // happens.
            if (page.contains("Error")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setCancelable(true);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String errorstring = null;

                try {
                    errorstring = jsonObj.getString("Error Message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                builder.setMessage(errorstring);
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        SharedPreferences.Editor editor = getSharedPreferences("LANVILIO_HOME", MODE_PRIVATE).edit();
                        editor.putString("username", "");
                        editor.putString("password", "");
                        editor.putString("district", "");
                        editor.putString("family", "");
                        editor.commit();
                        // Closing Login after clearing the stored login leaves the user to start
                        // over.
                        Login.this.finish();

                    }
                });
                if (!isFinishing()) {
                    builder.show();
                }
            } else if (page.contains("Success")) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String sStatus = null;
                try {
                    sStatus = jsonObj.getString("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Home opens on any reply containing "Success"; the parsed status is not
                    // checked.
                    Intent Setting = new Intent(Login.this, Home.class);
                    startActivity(Setting);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Neither word in the reply, for example an empty page after a failed connection.
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setCancelable(true);
                builder.setTitle("Login Error");
                builder.setMessage("Please try later");
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {



                    }
                });
                if (!isFinishing()) {
                    builder.show();
                }
            }
        }
    }

    /**
     * Called by mConsumeFinishedListener after each successful consumption.
     */
    public void updatePurchase() {
        new updateSubscription().execute("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dispose releases the billing helper's connection when the activity is destroyed; the
        // field is then cleared.
        if (mInAppBillingHelper != null) {
            mInAppBillingHelper.dispose();
        }
        mInAppBillingHelper = null;
    }

    /**
     * Logs the message as an error and shows it to the user through alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** Campus Home Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener lets the OK button simply close the dialog.
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        if(!isFinishing()) {
            bld.create().show();
        }
    }


    /**
     * Automatic login with the stored user name, password hash, district and family, replacing
     * chkDistrict and AuthenticateTask; like them it leads to family selection and
     * chkSubscription.
     */
    private class chkSwitch extends AsyncTask<String, Void, String> {

        String page = "";
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... args) {

            // Local variables shadow the fields of the same names, so encoding here leaves the
            // fields unchanged for a retry.
            String Usr = args[0], Pwd = args[1], District = args[2], Family = args[3];

            try {
                Usr = URLEncoder.encode(Usr.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                District = URLEncoder.encode(District.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String loginURL = URL_PROTOCOL + District + BASE_DOMAIN + "/Login.ashx";

            String data = loginURL + "?Request=Authenticate";
            data += "&UserName=" + Usr;
            // The stored hash is sent as it is, and no RSAPW parameter is added on this path.
            data += "&Password=" + Pwd;
            data += "&DistrictCode=" + District;
            data += "&LoginType=" + type;
            data += "&Version=2.85";

            try {
                URL url = new URL(data);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String in = reader.readLine();
                while (in != null) {
                    page += in;
                    in = reader.readLine();
                }
                reader.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return Family;
        }
        @Override
        protected void onPostExecute(String result) {


            // Only a reply containing "Success" is handled; any other reply leaves Login on
            // screen, with the user name and district already filled in.
            if (page.contains("Success")) {

                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj = new JSONObject(page);
                } catch (JSONException e) {

                    e.printStackTrace();
                }

                String selectType = null;
                try {
                    JSONArray jsonRs = jsonObj.getJSONArray("Data1");
                    JSONObject row = null;
                    row = jsonRs.getJSONObject(0);
                    selectType = row.getString("SelectType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (selectType != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                    builder.setTitle("Select Type");
                    builder.setCancelable(false);
                    final String[] slist = {"Parent", "Student"};
                    builder.setItems(slist, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            type = slist[which];

                            // The retry passes the activity's fields, the values read from
                            // preferences in onCreate, not the encoded locals of doInBackground.
                            new chkSwitch().execute(Usr, Pwd, District, Family);
                        }
                    });
                    AlertDialog alert = builder.create();
                    if (!isFinishing()) {
                        alert.show();
                    }
                } else {

                    JSONArray jsonRs = new JSONArray();
                    try {
                        jsonRs = jsonObj.getJSONArray("Data2");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String UuID = null;
                    try {
                        UuID = jsonRs.getJSONObject(0).getString("UUID").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String currentTime = null;
                    try {
                        currentTime = jsonRs.getJSONObject(0).getString("CurrentTime").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The session is set as soon as Data2 is read.
                    MyApplication.setSession(UuID, currentTime);

                    final SharedPreferences settings = getSharedPreferences("LANVILIO_HOME", MODE_PRIVATE);

                    JSONArray jsonArray = null;
                    try {
                        jsonArray = jsonObj.getJSONArray("Data1");
                        len = jsonArray.length();

                        familyIDs = new String[len];
                        familyNames = new String[len];
                        schoolCodes = new String[len];
                        schoolNames = new String[len];
                        configSchoolIDs = new String[len];

                        // As in AuthenticateTask, each row fills its own array slot and the person
                        // fields end with the last row's values.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String familyId = jsonArray.getJSONObject(i).getString("FamilyID").toString();
                            fname = jsonArray.getJSONObject(i).getString("FirstName").toString();
                            lname = jsonArray.getJSONObject(i).getString("LastName").toString();
                            personID = jsonArray.getJSONObject(i).getString("PersonID").toString();
                            loginType = jsonArray.getJSONObject(i).getString("LoginType").toString();
                            districtWide = jsonArray.getJSONObject(i).getString("DistrictWide").toString();
                            familyIDs[i] = jsonArray.getJSONObject(i).getString("FamilyID").toString();
                            familyNames[i] = jsonArray.getJSONObject(i).getString("FamilyName").toString();
                            schoolCodes[i] = jsonArray.getJSONObject(i).getString("SchoolCode").toString();
                            schoolNames[i] = jsonArray.getJSONObject(i).getString("SchoolName").toString();
                            configSchoolIDs[i] = jsonArray.getJSONObject(i).getString("ConfigSchoolID").toString();

                        }

                        // Same de-duplication as in AuthenticateTask: the first name per family ID
                        // is kept, and keySet and values share one iteration order.
                        Map<String, String> map = new HashMap<String, String>();
                        // Use for loop for adding data into map
                        for (int i = 0; i < len; i++) {
                            if (!map.containsKey(familyIDs[i])) {
                                map.put(familyIDs[i], familyNames[i]);
                            }
                        }
                        filteredFamilyIDs = new ArrayList<String>(map.keySet());
                        filteredFamilyNames = new ArrayList<String>(map.values());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Credentials are saved again only when the stored "switch" is 0 or 1.
                    final int switchVal = settings.getInt("switch", 0);

                    MyApplication.setSession(UuID, currentTime);
                    MyApplication.setLoginPersonName(fname);

                    // No family could be read from the reply: Login stays open for signing in by hand.
                    if (filteredFamilyNames == null || filteredFamilyNames.isEmpty()) {
                        return;
                    }
                    // More than one distinct family brings up the chooser, even though a family ID
                    // is already stored.
                    if (filteredFamilyNames.size() > 1) {

                        ffnames = new String[filteredFamilyNames.size()];
                        ffnames = filteredFamilyNames.toArray(ffnames);

                        ffids = new String[filteredFamilyIDs.size()];
                        ffids = filteredFamilyIDs.toArray(ffids);

                        AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                        builder.setTitle("Select Family");

                        builder.setItems(ffnames, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {


                                selectedFamilyName = ffnames[item];
                                selectedFamilyID = ffids[item];

                                filteredSchoolCodes = new ArrayList<String>();
                                filteredSchoolNames = new ArrayList<String>();
                                filteredConfigSchoolIDs = new ArrayList<String>();


                                // Collects the chosen family's schools by comparing each row's
                                // family ID with the selection.
                                for (int k = 0; k < len; k++) {

                                    if (familyIDs[k].equals(selectedFamilyID)) {
                                        filteredSchoolCodes.add(schoolCodes[k]);
                                        filteredSchoolNames.add(schoolNames[k]);
                                        filteredConfigSchoolIDs.add(configSchoolIDs[k]);
                                        fsnames = new String[filteredSchoolNames.size()];
                                        fsnames = filteredSchoolNames.toArray(fsnames);
                                        fscodes = new String[filteredSchoolCodes.size()];
                                        fscodes = filteredSchoolCodes.toArray(fscodes);
                                        fcsids = new String[filteredConfigSchoolIDs.size()];
                                        fcsids = filteredConfigSchoolIDs.toArray(fcsids);
                                    }
                                }

                                if (selectedFamilyID != null) {

                                    MyApplication.setSelectedFamilyID(selectedFamilyID);
                                    MyApplication.setSelectedFamilyName(selectedFamilyName);
                                    MyApplication.setData(fname, lname, personID, loginType, districtWide, ffids, ffnames, fscodes, fsnames, fcsids);
                                    if (switchVal == 0 || switchVal == 1) {

                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putInt("switch", 1);
                                        // mUserName, mPassword and mDistrictCode were set from the
                                        // stored values in onCreate, so the same login is written
                                        // back with the family now chosen.
                                        editor.putString("username", mUserName);
                                        editor.putString("password", mPassword);
                                        editor.putString("district", mDistrictCode);
                                        editor.putString("family", selectedFamilyID);
                                        editor.commit();
                                    }
                                    new chkSubscription().execute("");
                                    dialog.dismiss();
                                }
                            }

                        });

                        AlertDialog alert = builder.create();
                        if (!isFinishing()) {

                            alert.show();
                        }

                    } else {

                        // Only one family: use the last entry
                        selectedFamilyName = familyNames[len - 1];
                        // With one distinct family, the last row's ID and name belong to that
                        // family.
                        selectedFamilyID = familyIDs[len - 1];


                        if (selectedFamilyID != null) {

                            MyApplication.setSelectedFamilyID(selectedFamilyID);
                            MyApplication.setSelectedFamilyName(selectedFamilyName);
                            MyApplication.setData(fname, lname, personID, loginType, districtWide, familyIDs, familyNames, schoolCodes, schoolNames, configSchoolIDs);
                            if (switchVal == 0 || switchVal == 1) {

                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("switch", 1);
                                editor.putString("username", mUserName);
                                editor.putString("password", mPassword);
                                editor.putString("district", mDistrictCode);
                                editor.putString("family", selectedFamilyID);
                                editor.commit();
                            }

                            // With one family no dialog is needed; the subscription check starts
                            // at once.
                            new chkSubscription().execute("");
                        }
                    }
                }
            }
         }
    }
}
