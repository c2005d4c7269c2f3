/*
 * Static file helpers, mostly working in the app's internal files directory: existence checks,
 * renaming, listing folders or files by name, bulk and recursive deletion, copying from raw
 * resources or other files, and saving bitmaps as PNG. The listing and removal methods build their
 * FilenameFilter from the getFileExtensionFilter overloads, which match on the start and end of
 * file names rather than on real extensions. The copy and save methods catch their own exceptions
 * and return nothing, so callers cannot tell whether a copy succeeded.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class A_File {
    /**
     * True when the path exists, whether it is a file or a directory.
     */
    public static boolean returnFile(String _path) {
        return new File(_path).exists();
    }

    //  ファイルのリネーム
    public static void renameFile(Context _context, String _oldpath, String _newpath) {
        // Both names are relative to the files directory.
        File oldname = new File(_context.getFilesDir().toString() + "/"+_oldpath);
        File newname = new File(_context.getFilesDir().toString() + "/"+_newpath);
        // When the source is missing nothing is touched; otherwise an existing target is deleted
        // first so renameTo can take its name.
        if (!oldname.exists()) return;
        //  もし存在していたら消す
        newname.delete();
        oldname.renameTo(newname);
    }

    //  除外リストにないフォルダを返す
    public static File[] returnFolderName(Context _context, String[] _existence) {

        File[] files = new File(_context.getFilesDir().toString()).listFiles();
        ArrayList<File> list = new ArrayList<File>();

        // Only directories are considered, and a directory is kept when its name matches none of
        // the exclusion entries.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                boolean include = true;
                for (int j = 0; j < _existence.length; j++) {
                    // Stripping the files directory prefix leaves the bare folder name, e.g. files
                    // directory /f with folder /f/music gives music.
                    String _folder_name = files[i].getPath();
                    // フォルダ名がこれに該当するなら除外
                    _folder_name = _folder_name.replace(_context.getFilesDir() + "/", "");
                    if (_folder_name.equals(_existence[j])) {
                        include = false;
                    }
                }
                if (include) list.add(files[i]);
            }
        }
        File[] newfile;
        if (list.size() > 0) {
            newfile = new File[list.size()];
            for (int i = 0; i < newfile.length; i++) {
                newfile[i] = list.get(i);
            }
            return newfile;
        } else {
            // Returns null rather than an empty array when no folder qualifies, so callers must
            // check for null.
            return null;
        }

    }

    /**
     * Mode 0 selects names that start with _name.
     */
    public static File[] returnFileName(Context _context, String _name) {
        return new File(_context.getFilesDir().toString()).listFiles(
                getFileExtensionFilter(_name, 0));
    }
    /**
     * Mode 1 selects names that end with _name.
     */
    public static File[] returnFileFinishName(Context _context, String _name) {
        return new File(_context.getFilesDir().toString()).listFiles(
                getFileExtensionFilter(_name, 1));
    }
    public static File[] returnFileStartFinishName(Context _context, String _name, String _finish) {
        return new File(_context.getFilesDir().toString()).listFiles(
                getFileExtensionFilter(_name,_finish));
    }

    /**
     * An empty _dir lists the files directory itself; otherwise the subfolder named by _dir is
     * listed.
     */
    public static File[] returnFileStartMultiFinishName(Context _context,String _dir, String[] _name, String _finish) {
        File filedir;
        if(_dir.equals("")){
             filedir = new File(_context.getFilesDir().toString());
        }else{
             filedir = new File(_context.getFilesDir().toString() + "/" + _dir);
        }
        return filedir.listFiles(
                getFileExtensionFilter(_name,_finish));
    }

    public static boolean returnRemove(Context _context, String _name) {
        File[] files = new File(_context.getFilesDir().toString()).listFiles(
                getFileExtensionFilter(_name, 0));
        // Files whose delete fails are skipped silently; the method returns true whenever it
        // completes.
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        return true;
    }
    public static boolean returnRemoveBack(Context _context, String _name) {
        File[] files = new File(_context.getFilesDir().toString()).listFiles(
                getFileExtensionFilter(_name, 1));
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        return true;
    }

    public static FilenameFilter getFileExtensionFilter(final String _extension,
                                                        final int _mode) {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Any mode other than 0 matches by suffix.
                if(_mode==0) {
                    return name.startsWith(_extension);
                }else{
                    return name.endsWith(_extension);
                }
            }
        };
    }
    public static FilenameFilter getFileExtensionFilter(final String _extension,
                                                        final String _finish) {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                    // Both prefix and suffix must match: with prefix "a" and finish ".png",
                    // "a1.png" passes and "b1.png" does not.
                    if(name.startsWith(_extension) == false)return false;
                    return name.endsWith(_finish);
            }
        };
    }
    public static FilenameFilter getFileExtensionFilter(final String[] _extension,
                                                         final String _finish) {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                boolean success = false;
                // Stops at the first matching prefix; with prefixes {"a","b"} and finish ".png",
                // "b2.png" passes but "b2.jpg" and "c2.png" fail. An empty prefix array rejects
                // every name.
                for(int i = 0;i < _extension.length;i++){
                    success = name.startsWith(_extension[i]);
                    if(success == true) break;
                }
                if(success == false)return false;
                return name.endsWith(_finish);
            }
        };

    }

    //再帰的にフォルダを削除
    public static boolean deleteFile(File file) {
        // Children are removed depth first so each directory is empty before its own delete; the
        // first failure stops the walk and returns false, and entries already deleted stay
        // deleted.
        if (file.isDirectory()) {
            String children[] = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }


    /// resファイルから直接Dir保存など idでリソースを呼び出し
    //  resファイルからpathに保存する
    public static void copyRawFile(Context _context,
                                   int _content,
                                   String _file_name) {

        InputStream in = null;
        OutputStream out = null;
        try {
            in = _context.getResources().openRawResource(_content);
            // MODE_PRIVATE creates or overwrites the file in the files directory; _file_name must
            // be a plain name without path separators.
            out = _context.openFileOutput(_file_name, Context.MODE_PRIVATE);

            byte[] buff = new byte[1024 * 4];
            int read = 0;
            // read returns -1 at end of stream, which ends the loop; data moves in 4 KB chunks.
            while ((read = in.read(buff)) >= 0) {
                out.write(buff, 0, read);
            }
            // gotta flush!
            out.flush();
            out.close();

            in.close();

            in = null;
            out = null;
        } catch (Exception e) {
            // catch something!
            e.printStackTrace();

            // On failure, whichever streams were opened are closed, and anything already written
            // stays as a partial file.
            try {
                // gotta clean up!
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                // gotta catch this
                e.printStackTrace();
            }
        }

    }


    /// resファイルから直接Dir保存など idでリソースを呼び出し
    //  resファイルから指定ファイルに保存する
    public static void copyRawToExtraFile(Context _context,
                                   int _content,
                                   File _f) {

        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = _context.getResources().openRawResource(_content);
            // Creates or overwrites _f; unlike copyRawFile, a failure here is swallowed without
            // printing anything.
            out =new FileOutputStream(_f);

            byte[] buff = new byte[1024 * 4];
            int read = 0;
            while ((read = in.read(buff)) >= 0) {
                out.write(buff, 0, read);
            }
            // gotta flush!
            out.flush();
            out.close();

            in.close();

            in = null;
            out = null;
        } catch (Exception e) {
            // catch something!
            try {
                // gotta clean up!
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                // gotta catch this
            }
        }

    }
    //fileからfileにコピー
    public static void copyFileToExtraFile(Context _context,          /*コンテクスト*/
                                    File _resFile,                        /*コピー元ファイルパス*/
                                    File _extFile) {                 /*コピー先　最終ファイル名ごと*/


        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(_resFile);
            // _extFile is the full destination path including the file name, and any existing file
            // there is overwritten.
            out =new FileOutputStream(_extFile);

            byte[] buff = new byte[1024 * 4];
            int read = 0;
            while ((read = in.read(buff)) >= 0) {
                out.write(buff, 0, read);
            }
            // gotta flush!
            out.flush();
            out.close();

            in.close();

            in = null;
            out = null;
        } catch (Exception e) {
            // catch something!
            try {
                // gotta clean up!
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                // gotta catch this
            }
        }

    }

    //plistの転送
    public static void copy_plist(Context _context,String song_path[]){
        //Resファイルからpathに保存する
        for (int i = 0; i < song_path.length; i++) {
            // Each name is looked up as a raw resource and copied to name + ".plist", e.g. song1
            // becomes song1.plist; a name with no matching resource gives id 0, whose failure is
            // caught and printed inside copyRawFile.
            A_File.copyRawFile(_context,
                    _context.getResources().getIdentifier(song_path[i], "raw", _context.getPackageName()),
                    song_path[i] + ".plist"
            );
        }
    }

    public static void save_bitmap(File _file,Bitmap _bi){
        try (FileOutputStream fos = new FileOutputStream(_file)) {
            // PNG is lossless, so the quality value of 100 does not change the output;
            // try-with-resources closes the stream.
            _bi.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }catch(Exception e){
            Log.e("Error", "" + e.toString());
        }
    }

    public static void copyFile(final String srcPath, final String dstPath){
        File srcFile = new File(srcPath);
        File dstFile = new File(dstPath);
        // Both streams are closed automatically even when copying fails, and an existing
        // destination is overwritten.
        try (InputStream in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(dstFile)) {
            byte[] buf = new byte[1024 * 4];
            int len;
            while ((len = in.read(buf)) != -1){
                out.write(buf, 0, len);
            }
        }
        catch (FileNotFoundException e){
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }




}
