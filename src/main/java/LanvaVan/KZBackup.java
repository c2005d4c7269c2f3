/*
 * Backs up an app's preferences and files to a remote server and restores them.
 * read_and_save_all_preferences dumps SharedPreferences as key/value/type lines, zip packs files
 * into an AES-256 encrypted archive, and uploadZIP posts it with a uuid and password. For a
 * restore, start_download fetches the archive, unzip extracts it after checking every entry path,
 * and restore_preference_from_csv parses the lines with getdata and writes each triple through the
 * typed save helpers. The save and load helpers pick their preference file by one naming scheme
 * built from plist_name and a suffix. The network methods block the caller and report failure as
 * null or false rather than throwing checked exceptions.
 */
package LanvaVan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class KZBackup {

    private static final String TAG = "KZBackup";

    /**
     * Base of every preference file name; the helpers below append "_" and a suffix to select a
     * separate file.
     */
    public static final String plist_name = "jp.welnotec.situationkareshi";


    /**
     * Settings applied to every entry written by zip: deflate at normal level, encrypted with
     * 256-bit AES.
     */
    private static final int compressionMethod = Zip4jConstants.COMP_DEFLATE;
    private static final int encryptionMethod = Zip4jConstants.ENC_METHOD_AES;
    private static final int aesKeyStrength = Zip4jConstants.AES_STRENGTH_256;
    private static final int compressionLevel = Zip4jConstants.DEFLATE_LEVEL_NORMAL;

    /**
     * Adds each path in _files to the archive zipFile, with the same password and settings for
     * every entry. A directory goes in through createZipFileFromFolder with splitting off (false,
     * split length 0); a plain file is added with addFile. Any ZipException or IOException passes
     * to the caller.
     */
    public static void zip(ArrayList<String> _files, String zipFile, String compression_password, String fileNameCharset) throws ZipException, IOException {

        ZipFile zipFileForComp;

        zipFileForComp = new ZipFile(zipFile);

        // An empty charset keeps zip4j's default file-name encoding; a null charset would throw
        // NullPointerException here.
        if (!fileNameCharset.isEmpty()){
            zipFileForComp.setFileNameCharset(fileNameCharset);
        }

        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(compressionMethod);
        parameters.setCompressionLevel(compressionLevel);

        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(encryptionMethod);
        parameters.setAesKeyStrength(aesKeyStrength);

        parameters.setPassword(compression_password);

        for (String _file:_files){
            File tmp = new File(_file);
            if (tmp.isDirectory()) {
                zipFileForComp.createZipFileFromFolder(tmp, parameters, false, 0);
            }else {
                zipFileForComp.addFile(tmp, parameters);
            }
        }
    }

    /**
     * Extracts zipFile into extractDir, but only after every entry name has been checked, so an
     * archive with one bad entry extracts nothing.
     */
    public static void unzip(String zipFile, String extractDir, String decompression_password) throws ZipException {

        ZipFile zipFileForDecomp = new ZipFile(zipFile);
        // The password is used only for an encrypted archive; for an unencrypted one it is
        // ignored.
        if (zipFileForDecomp.isEncrypted()) {
            zipFileForDecomp.setPassword(decompression_password);
        }
        try {
            // Both sides are canonical paths, so "..", "." and symbolic links are resolved before
            // comparing.
            String basePath = new File(extractDir).getCanonicalPath();
            for (Object header : zipFileForDecomp.getFileHeaders()) {
                String name = ((FileHeader) header).getFileName();
                String entryPath = new File(basePath, name).getCanonicalPath();
                // An entry must resolve to the base itself or lie under it; the separator suffix
                // stops a sibling such as "/data/out2" from passing as inside "/data/out".
                // Example: base "/data/out" and entry "../x" resolve to "/data/x", which fails and
                // aborts the whole extraction.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                    throw new ZipException("Entry is outside of the target dir: " + name);
                }
            }
        } catch (IOException e) {
            // Canonicalisation errors surface as ZipException, so callers handle one exception
            // type.
            throw new ZipException(e);
        }
        zipFileForDecomp.extractAll(extractDir);
    }

    /**
     * Writes every entry of sharedPreferences to filename in the app's files directory, one
     * "key<TAB>value<TAB>type" line each, the format restore_preference_from_csv reads back.
     * Errors are printed and swallowed, so the caller cannot tell whether the file was written.
     */
    public static void read_and_save_all_preferences(Context con,SharedPreferences sharedPreferences, String filename) {
        try {
            File tmp = new File(con.getApplicationContext().getFilesDir().getPath() + "/" + filename);
            // Deleting first means the MODE_APPEND open below starts from an empty file instead of
            // adding to an old dump.
            tmp.delete();

            FileOutputStream fileOutputStream;
            fileOutputStream = con.getApplicationContext().openFileOutput(filename, Context.MODE_APPEND);
            PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));

            Map<String, ?> dat = sharedPreferences.getAll();
            for (Map.Entry<String, ?> entry : dat.entrySet()) {
                String key = entry.getKey();
                Object tval = entry.getValue();
                // Values of other types, such as a string set, keep an empty type;
                // restore_preference_from_csv skips any type it does not know.
                String type = "";
                if (tval instanceof String) {
                    type = "String";
                }else if (tval instanceof Integer) {
                    type = "Integer";
                }else if (tval instanceof Float) {
                    type = "Float";
                }else if (tval instanceof Boolean) {
                    type = "Boolean";
                }else if (tval instanceof Long) {
                    type = "Long";
                }

                // Null values and empty strings are not written, so after a restore such keys keep
                // whatever value they had, or stay absent.
                if ((tval == null) || (tval.equals(""))) {
                    continue;
                }

                // The value is written in its toString form; a value containing a tab or line
                // break would split into extra fields when getdata reads it back.
                printWriter.append(String.format("%s\t%s\t%s\n", key, tval, type));
            }
            printWriter.close();
        }catch (IOException e) {
            e.printStackTrace();

        }

        return ;
    }


    /**
     * Replaces filename in the files directory with write_text encoded as UTF-8, using the same
     * delete-then-append steps as read_and_save_all_preferences; I/O errors are only printed.
     */
    public static void save_text_file(Context con, String write_text, String filename) {
        try {
            File tmp = new File(con.getApplicationContext().getFilesDir().getPath() + "/" + filename);
            tmp.delete();

            FileOutputStream fileOutputStream;
            fileOutputStream = con.getApplicationContext().openFileOutput(filename, Context.MODE_APPEND);
            PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));

            printWriter.append(write_text);
            printWriter.close();
        }catch (IOException e) {
            e.printStackTrace();

        }

        return ;
    }

    /**
     * Returns the tab- and line-separated fields of filename from the files directory, or null
     * when the file is missing, empty or unreadable.
     */
    public static String[] load_text_arr(Context con, String filename) {
        if(!(new File(con.getApplicationContext().getFilesDir().getPath() + "/" + filename)).exists()) {
            return null;
        }
        File file = new File(con.getApplicationContext().getFilesDir().getPath() + "/" + filename);
        String[] temp_arr = getdata(file);
        if (temp_arr == null) {
            return null;
        }
        return temp_arr;
    }


    /**
     * Reads a dump written by read_and_save_all_preferences and writes each entry into the
     * preference file chosen by plist_suffix. Returns false only when the file is missing, empty
     * or unreadable; otherwise true, even if no entry was restored.
     */
    public static boolean restore_preference_from_csv(Context con,String plist_suffix,  String filename) {
        if(!(new File(con.getApplicationContext().getFilesDir().getPath() + "/" + filename)).exists()) {
            return false;
        }

        File file = new File(con.getApplicationContext().getFilesDir().getPath() + "/" + filename);
        String[] temp_arr = getdata(file);
        if (temp_arr == null) {
            return false;
        }

        // Entries are stored as consecutive key / value / type triples
        for (int i = 0 ; (i < temp_arr.length / 3) ; i++) {
            // Integer division drops an incomplete trailing group: 7 fields give two entries and
            // the seventh is ignored.
            String key = temp_arr[i*3];
            String value = temp_arr[i*3+1];
            String type = temp_arr[i*3+2];

            // Unknown types fall through without a write. An Integer, Long or Float value that
            // does not parse throws NumberFormatException out of this method, leaving the entries
            // before it already saved.
            switch(type) {
                case "Boolean": {
                    KZBackup.saveBooleanData(con.getApplicationContext(), plist_suffix, key, Boolean.parseBoolean(value));
                    break;
                }
                case "Integer": {
                    KZBackup.saveIntData(con.getApplicationContext(), plist_suffix, key, Integer.parseInt(value));
                    break;
                }
                case "Long": {
                    KZBackup.saveLongData(con.getApplicationContext(), plist_suffix, key, Long.parseLong(value));
                    break;
                }
                case "Float": {
                    KZBackup.saveFloatData(con.getApplicationContext(), plist_suffix, key, Float.parseFloat(value));
                    break;
                }
                case "String": {
                    KZBackup.saveStringData(con.getApplicationContext(), plist_suffix, key, value);
                    break;
                }
            }
        }

        return true;
    }

    // Reads the whole file and splits it on line breaks and tabs
    public static String[] getdata(File file) {

        String[] tmp = null;

        try {
            String str = "";
            InputStream inputStream = new FileInputStream(file);
            // An empty file returns null here; otherwise the buffer is sized from available(), the
            // number of bytes the stream reports as readable.
            if ( inputStream != null && inputStream.available() !=0) {
                byte[] bytes = new byte[inputStream.available()];

                while((inputStream.read(bytes)) != -1) {

                }

                // Decoded with the platform default charset; on Android that is UTF-8, matching
                // the writers above.
                str = new String(bytes);
            }else {
                inputStream.close();
                return null;
            }

            // Both line-break characters become tabs, so "\r\n" becomes two tabs; the three
            // halving passes then collapse runs of up to eight tabs into one. Example:
            // "a\t1\tInteger\r\n" becomes "a\t1\tInteger\t\t", then "a\t1\tInteger\t".
            str = str.replace("\n", "\t");
            str = str.replace("\r", "\t");
            str = str.replace("\t\t", "\t");
            str = str.replace("\t\t", "\t");
            str = str.replace("\t\t", "\t");

            // split drops trailing empty strings, so the example yields exactly ["a", "1",
            // "Integer"]; a leading separator would still produce an empty first field.
            tmp = str.split("\t");
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when reading failed, since tmp is only set after a successful read.
        return tmp;
    }

    /**
     * Posts upload_file as a multipart form with the uuid and password fields and the file under
     * the part name "upload_file" named upload_filename, then parses the reply body as JSON. The
     * call blocks the current thread; any failure, including a reply that is not JSON, is logged
     * and turns into null.
     */
    public static JSONObject uploadZIP(String upload_file, String upload_filename, String uuid, String pass) {

        try {

            File file = new File(upload_file);
            Log.d(TAG, "File...::::" + file + " : " + file.exists());

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("uuid", uuid)
                    .addFormDataPart("password", pass)
                    .addFormDataPart("upload_file", upload_filename,
                            RequestBody.create(MediaType.parse("application/x-gzip"), file))
                    .build();


            Request request = new Request.Builder()
                    .url(KZUploader)
                    .post(requestBody)
                    .build();

            OkHttpClient client = new OkHttpClient();

            Response response = client.newCall(request).execute();
            // The body is read whole as a string and must be a JSON object; a JSONException here
            // lands in the generic catch below.
            JSONObject json = new JSONObject(response.body().string());
            return json;


        } catch (UnknownHostException | UnsupportedEncodingException e) {
            Log.e(TAG, "Error: " + e.getLocalizedMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Other Error: " + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Downloads the file named download_file from the download base URL and writes it to the local
     * path fname. Returns true only for a successful HTTP status whose body was written; a
     * non-success status or an I/O error returns false.
     */
    public static boolean start_download(String fname, String download_file) {

        File file = new File(fname);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(KZDlBase + download_file)
                .addHeader("Content-Type", "application/x-gzip")
                .build();
        try (Response response = client.newCall(request).execute()) {

            Log.v("Comment", "message:" + response.message());
            if (response.isSuccessful()) {
                // The body is streamed into fname rather than held in memory; both the sink and
                // the response are closed by their try blocks.
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(response.body().source());
                }
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Asks the check endpoint about download_filename for this uuid and password and returns its
     * JSON reply, or null on an I/O or JSON error. Like the other calls, it blocks the calling
     * thread.
     */
    public static JSONObject check_download(String download_filename, String uuid, String pass) {

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("password", pass)
                .addFormDataPart("download_file", download_filename)
                .build();

        Request request = new Request.Builder()
                .url(KZDlCheck)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient();

        try {
            Response response = client.newCall(request).execute();
            JSONObject json = new JSONObject(response.body().string());
            return json;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts command=uuid to the utility endpoint and returns the JSON reply; no credentials are
     * sent.
     */
    public static JSONObject get_uuid() {

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("command", "uuid")
                .build();

        Request request = new Request.Builder()
                .url(KZUtil)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient();

        try {
            Response response = client.newCall(request).execute();
            JSONObject json = new JSONObject(response.body().string());
            return json;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same form as check_download but posted to the completion endpoint; returns the JSON reply,
     * or null on an I/O or JSON error.
     */
    public static JSONObject complete_download(String download_filename, String uuid, String pass) {

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("password", pass)
                .addFormDataPart("download_file", download_filename)
                .build();

        Request request = new Request.Builder()
                .url(KZDlComp)
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient();

        try {
            Response response = client.newCall(request).execute();
            JSONObject json = new JSONObject(response.body().string());
            return json;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * All endpoints share one base; the download base is the bare app directory, to which
     * start_download appends the file name.
     */
    private static final String KZBaseURL = "https://support.example/";
    private static final String KZUploader = KZBaseURL + "app/uploader.php";
    private static final String KZUtil = KZBaseURL + "app/util.php";
    private static final String KZDlCheck = KZBaseURL + "app/dl_check.php";
    private static final String KZDlBase = KZBaseURL + "app/";
    private static final String KZDlComp = KZBaseURL + "app/dl_comp.php";

    public static void saveIntData(Context con, String plist_suffix, String key_name, int val) {
        // An empty suffix selects the base file plist_name, any other suffix the file
        // plist_name_suffix; a null suffix throws NullPointerException. apply() updates memory at
        // once and writes to disk asynchronously.
        SharedPreferences data = con.getSharedPreferences(plist_name + ((plist_suffix.equals("")) ? "" : "_" + plist_suffix), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = data.edit();
        ed.putInt(key_name, val);
        ed.apply();
        return;
    }

    public static void saveBooleanData(Context con, String plist_suffix, String key_name, boolean val) {
        SharedPreferences data = con.getSharedPreferences(plist_name + ((plist_suffix.equals("")) ? "" : "_" + plist_suffix), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = data.edit();
        ed.putBoolean(key_name, val);
        ed.apply();
        return;
    }

    public static void saveLongData(Context con, String plist_suffix, String key_name, long val) {
        SharedPreferences data = con.getSharedPreferences(plist_name + ((plist_suffix.equals("")) ? "" : "_" + plist_suffix), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = data.edit();
        ed.putLong(key_name, val);
        ed.apply();
        return;
    }

    public static void saveFloatData(Context con, String plist_suffix, String key_name, float val) {
        SharedPreferences data = con.getSharedPreferences(plist_name + ((plist_suffix.equals("")) ? "" : "_" + plist_suffix), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = data.edit();
        ed.putFloat(key_name, val);
        ed.apply();
        return;
    }

    public static int loadIntData(Context con, String plist_suffix, String key_name, int val) {
        // Returns the stored int, or val when the key is absent; a key stored with another type
        // makes getInt throw ClassCastException.
        SharedPreferences data = con.getSharedPreferences(plist_name + ((plist_suffix.equals("")) ? "" : "_" + plist_suffix), Context.MODE_PRIVATE);
        return(data.getInt(key_name, val));
    }

    public static float loadFloatData(Context con, String plist_suffix, String key_name, float val) {
        SharedPreferences data = con.getSharedPreferences(plist_name + ((plist_suffix.equals("")) ? "" : "_" + plist_suffix), Context.MODE_PRIVATE);
        return(data.getFloat(key_name, val));
    }

    public static boolean loadBooleanData(Context con, String plist_suffix, String key_name, boolean val) {
        SharedPreferences data = con.getSharedPreferences(plist_name + ((plist_suffix.equals("")) ? "" : "_" + plist_suffix), Context.MODE_PRIVATE);
        return(data.getBoolean(key_name, val));
    }

    public static long loadLongData(Context con, String plist_suffix, String key_name, long val) {
        SharedPreferences data = con.getSharedPreferences(plist_name + ((plist_suffix.equals("")) ? "" : "_" + plist_suffix), Context.MODE_PRIVATE);
        return(data.getLong(key_name, val));
    }

    public static void saveStringData(Context con, String plist_suffix, String key_name, String val) {
        // Unlike the other savers, "_" and the suffix are always appended, so an empty suffix
        // names the file "plist_name_", not plist_name; restore_preference_from_csv with an empty
        // suffix therefore writes strings and other types to different files.
        SharedPreferences data = con.getSharedPreferences(plist_name + "_" + plist_suffix, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = data.edit();
        ed.putString(key_name, val);
        ed.apply();
        return;
    }

    public static String loadStringData(Context con, String plist_suffix, String key_name) {
        // The string loaders test for null rather than empty: null reads the base file, and an
        // empty suffix reads "plist_name_", where saveStringData stores with an empty suffix.
        // Missing keys give "".
        SharedPreferences data = con.getSharedPreferences(plist_name + ((plist_suffix == null) ? "" : ("_" + plist_suffix)), Context.MODE_PRIVATE);
        String tstr = data.getString(key_name, "");
        return(tstr);
    }

    public static String loadStringData(Context con, String plist_suffix, String key_name, String default_val) {
        SharedPreferences data = con.getSharedPreferences(plist_name + ((plist_suffix == null) ? "" : ("_" + plist_suffix)), Context.MODE_PRIVATE);
        // Same lookup as above, but missing keys return default_val.
        String tstr = data.getString(key_name, default_val);
        return(tstr);
    }

    /**
     * Packs the UUID's 128 bits big-endian, most significant half first, and encodes them as
     * URL-safe Base64 without line breaks. The 16 bytes give 24 characters ending in "==", which
     * are removed to leave 22.
     */
    public static String uuidToBase64(String str) {
        UUID uuid = UUID.fromString(str);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return new String(Base64.encode(bb.array(), Base64.URL_SAFE | Base64.NO_WRAP)).replaceFirst("==$", "");
    }

    /**
     * Reverses uuidToBase64 by reading the decoded bytes as two big-endian longs; input that
     * decodes to fewer than 16 bytes makes getLong throw BufferUnderflowException.
     */
    public static String uuidFromBase64(String str) {
        ByteBuffer bb = ByteBuffer.wrap(Base64.decode(str, Base64.URL_SAFE));
        UUID uuid = new UUID(bb.getLong(), bb.getLong());
        return uuid.toString();
    }

    public static String uuidFromBase32(String str) {
        // Lowercased before decoding, so the upper-case text from uuidToBase32 reaches the decoder
        // in lower case.
        str = str.toLowerCase(Locale.US);
        Base32 base32 = new Base32();
        ByteBuffer bb = ByteBuffer.wrap(base32.decodeModified(str));
        UUID uuid = new UUID(bb.getLong(), bb.getLong());
        return uuid.toString();
    }

    /**
     * Same 16-byte layout as uuidToBase64, encoded with Base32 and returned in upper case.
     */
    public static String uuidToBase32(String str) {
        UUID uuid = UUID.fromString(str);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        Base32 base32 = new Base32();
        byte[] tmp = base32.encode(bb.array());
        return new String(tmp).toUpperCase(Locale.US);
    }

    public static String uuidFromBase58(String str) {
        Base58 base58 = new Base58();
        ByteBuffer bb = ByteBuffer.wrap(base58.decode(str));
        UUID uuid = new UUID(bb.getLong(), bb.getLong());
        return uuid.toString();
    }

    /**
     * Same 16-byte layout, encoded with Base58; uuidFromBase58 reads it back as two longs.
     */
    public static String uuidToBase58(String str) {
        UUID uuid = UUID.fromString(str);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        Base58 base58 = new Base58();
        return base58.encode(bb.array());
    }

    /**
     * Builds an 8-character upper-case password from the start of the Base32 text of a random
     * UUID's 16 bytes.
     */
    public static String random_password() {

        UUID uuid = UUID.randomUUID();
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        Base32 base32 = new Base32();
        byte[] tmp = base32.encode(bb.array());
        String tmp_str = new String(tmp).toUpperCase(Locale.US).substring(0, 8);

        return tmp_str;
    }

}
