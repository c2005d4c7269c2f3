/*
 * Downloads a list of files on a background thread that starts as soon as the object is
 * constructed, trying four server base URLs in turn for each item and, in zip mode, extracting
 * each downloaded archive. Every outcome is reported as an int code to a method invoked
 * reflectively on the caller object: the item index after each success, -100 when the loop ends,
 * -200 for an extraction error, -300 when all servers fail, and -400 on cancel. Codes from the
 * worker thread pass through a Handler bound to the constructing thread's looper, while cancel_dl
 * reports directly on whichever thread calls it.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class A_DownloadAssist implements Runnable{

    /**
     * Both flags are written by cancel_dl and read by the worker thread, hence volatile.
     */
    private volatile boolean g_zip_cancel     = false;
    private volatile boolean g_download_cancel = false;
    /**
     * Path of the file currently being extracted, so that a failure or cancel can delete the
     * partial output; reset to null once an archive is fully extracted.
     */
    String remove_target_file = null;
    /**
     * Receiver for p_method, and also cast to the Context that supplies the files directory, so it
     * must be a Context or the constructor throws ClassCastException.
     */
    private Object p_object;
    private Context p_context;
    /**
     * p_pathDir is read with the same index as this list, so in zip mode it needs at least as many
     * entries.
     */
    private ArrayList<String> p_srcURL;
    /**
     * An empty string entry means extract into the app's files directory; any other entry is a
     * target directory path.
     */
    private ArrayList<String> p_pathDir;
    /**
     * Every item is downloaded to this one path, overwritten item by item, and deleted after
     * extraction or on failure.
     */
    private String p_dstFile;
    private boolean p_zipmode;
    /**
     * Must take one int parameter, because it is invoked with each progress code.
     */
    private Method p_method;
    private String p_password;


    public A_DownloadAssist(final Object object,
                            final Method method,
                            final ArrayList<String> srcURL,
                            final ArrayList<String> pathDir,
                            final String dstFile,
                            final boolean zipmode,
                            final String password) {

        p_object = object;
        p_context = (Context)object;
        p_srcURL = srcURL;
        p_pathDir = pathDir;
        p_dstFile = dstFile;
        p_zipmode = zipmode;
        p_method = method;
        p_password = password;
        g_download_cancel = false;
        g_zip_cancel = false;
        // The thread starts inside the constructor; handler is already set because field
        // initialisers run before the constructor body.
        new Thread(this).start();
    }



    @Override
    public void run() {

        // 接続先サーバー一覧（順に試す）
        String[] servers = {"https://dl1.example/situkare/",
                "https://dl2.example/situkare/",

                "https://dl3.example/situkare/",
                "https://dl4.example/situkare/" };

        // Items are processed in order; a failed download ends the whole run, while a failed
        // extraction only skips that item.
        for (int index = 0; index < p_srcURL.size(); index++) {
            if(!g_download_cancel) {
                // server向き先切り替え
                boolean webResult = false;
                // A true result from get counts as success; each next server is tried only when
                // the previous one failed, so an item tries servers[0], then servers[1], up to
                // servers[3].
                A_WebClient webClient = new A_WebClient();
                //1st ダウンロード
                webResult = webClient.get(servers[0] + p_srcURL.get(index), p_dstFile);

                // 2nd
                if (webResult != true) {    //  2回目の接続
                    webResult = webClient.get(servers[1] + p_srcURL.get(index), p_dstFile);

                    if (webResult != true) { // 3回目
                        webResult = webClient.get(servers[2] + p_srcURL.get(index), p_dstFile);
                        if (webResult != true) {// 4回目
                            webResult = webClient.get(servers[3] + p_srcURL.get(index), p_dstFile);

                        }
                    }
                }

                // web接続成功

                if (webResult == true) {

                    if (p_zipmode) {

                        try {
                            ZipFile zipFile = new ZipFile(p_dstFile);
                            // The password is set only for encrypted archives.
                            if (zipFile.isEncrypted() == true) {
                                zipFile.setPassword(p_password);
                            }



                            if (p_pathDir.get(index).equals("")) {
                                // Entries are checked against the files directory before
                                // extractAll, so an entry whose canonical path leaves that
                                // directory aborts with ZipException, reported below as -200.
                                checkEntries(zipFile, p_context.getFilesDir().getPath());
                                zipFile.extractAll(p_context.getFilesDir().getPath() + "/");
                            } else {
                                File dir = new File(p_pathDir.get(index));  //  パスを作るだけ
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                List fileHeaderList = zipFile.getFileHeaders();
                                // Each entry is flattened to its base name, so an entry a/b.png
                                // with target directory /x/ ends up as /x/b.png, and same-named
                                // entries from different folders overwrite each other.
                                for (int i = 0; i < fileHeaderList.size(); i++) { // 展開先ディレクトリを指定
                                    FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
                                    File fname = new File(fileHeader.getFileName());
                                    // The directory and name are joined without a separator, so
                                    // the directory string is expected to end with one for this
                                    // path to match the extracted file.
                                    remove_target_file = p_pathDir.get(index) + fname.getName();
                                    zipFile.extractFile(fileHeader.getFileName(), p_pathDir.get(index), null, fname.getName());
                                }
                            }
                            remove_target_file = null;
                            // The downloaded archive is removed only after every entry has been
                            // extracted.
                            A_File.deleteFile(new File(p_dstFile));
                        } catch (ZipException e) {
                            e.printStackTrace();
                            // On an extraction error the partial entry and the archive are
                            // removed, and the loop moves on without sending this item's index.
                            handler.sendEmptyMessage(-200);
                            if (remove_target_file != null) {
                                A_File.deleteFile(new File(remove_target_file));
                            }
                            A_File.deleteFile(new File(p_dstFile));
                            continue;
                        } catch (ArrayIndexOutOfBoundsException e) {
                            handler.sendEmptyMessage(-200);
                            if (remove_target_file != null) {
                                A_File.deleteFile(new File(remove_target_file));
                            }
                            A_File.deleteFile(new File(p_dstFile));
                            continue;
                        }
                        handler.sendEmptyMessage(index);
                        continue;
                    } else {
                        handler.sendEmptyMessage(index);
                        continue;
                    }
                } else {
                    // 失敗
                    if (g_zip_cancel) {
                        // After all four servers fail, -400 is sent if a cancel was requested and
                        // -300 otherwise; both end the run without the final -100.
                        handler.sendEmptyMessage(-400);
                        A_File.deleteFile(new File(p_dstFile));
                        return;
                    } else {
                        handler.sendEmptyMessage(-300);
                        A_File.deleteFile(new File(p_dstFile));
                        return;
                    }
                }
            }else{
                // A cancel seen before the next item deletes the download target and leaves the
                // loop, which still reaches the -100 message.
                Log.v("Comment", "kitayo");
                A_File.deleteFile(new File(p_dstFile));
                break;
            }
        }


        handler.sendEmptyMessage(-100);
    }






    // 展開先ディレクトリの外を指すエントリがないか確認
    private static void checkEntries(ZipFile zipFile, String destDir) throws ZipException {
        // Compares canonical paths, so .. segments are resolved before the check: with destDir /d,
        // an entry ../e.txt resolves to /e.txt and throws. An IOException while resolving is
        // rethrown as ZipException so the caller handles one type.
        try {
            String base = new File(destDir).getCanonicalPath() + File.separator;
            List headers = zipFile.getFileHeaders();
            for (int i = 0; i < headers.size(); i++) {
                FileHeader header = (FileHeader) headers.get(i);
                String target = new File(destDir, header.getFileName()).getCanonicalPath();
                if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                    throw new ZipException("invalid entry: " + header.getFileName());
                }
            }
        } catch (IOException e) {
            throw new ZipException(e.getMessage());
        }
    }

    //進捗をメインスレッドで通知する
    private Handler handler = new Handler() {
        // The Handler is created without a Looper argument, so it posts to the looper of the
        // thread that constructs this object, and that thread must have one.
        @Override
        public void handleMessage(Message msg) {
            send_progress(msg.what);
        }

    };



    //  キャンセル
    public void cancel_dl(){
        // The flags are checked only between items and after a failed download, so an ongoing
        // transfer or extraction is not interrupted by them.
        g_zip_cancel = true;
        g_download_cancel = true;
        // 展開途中のファイルを削除
        if(remove_target_file != null)    A_File.deleteFile(new File(remove_target_file));
        // Reported on the calling thread, not through handler.
        send_progress(-400);

    }


    //  update用
    private void send_progress(int progress){
        try {
            // progress is boxed to Integer and unboxed to the method's int parameter; any failure
            // of the call is printed and otherwise ignored.
            p_method.invoke(p_object, progress);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }

}
