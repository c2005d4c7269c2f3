/*
 * Static helpers for an Android app: screen-size queries that pick an API by SDK level, system bar
 * heights, screen-width scale ratios, typed wrappers over the private SharedPreferences file
 * "local", simple alert dialogs, and app version lookups. Every preference write uses commit,
 * which writes to storage before returning. The dialog helpers keep the last dialog shown in one
 * static field so dismiss_tiny_dialog can close it. The two-button dialog centers its text through
 * an OnShowListener that walks the dialog's view tree.
 */
package tools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Util
{

    /**
     * Full screen size in pixels: from API 17 getRealMetrics counts the system bars, API 13 to 16
     * use getSize, and earlier versions use the deprecated width and height getters.
     */
    public static Point getHardwareSize( Context context )
    {
        if(Build.VERSION.SDK_INT >= 17)
        {
            return getDisplaySizeMinSdk17( context );
        }
        else if(Build.VERSION.SDK_INT >= 13)
        {
            return getDisplaySizeMinSdk13( context );
        }
        else
        {
            return getDisplaySizeMinSdk1( context );
        }
    }

    /**
     * Never uses real metrics, so on devices with an on-screen navigation bar this can be smaller
     * than getHardwareSize.
     */
    public static Point getDisplaySize( Context context )
    {
        if(Build.VERSION.SDK_INT >= 13)
        {
            return getDisplaySizeMinSdk13( context );
        }
        else
        {
            return getDisplaySizeMinSdk1( context );
        }
    }

    @SuppressLint("NewApi")
    public static Point getDisplaySizeMinSdk17( Context context )
    {
        Display d = ( (WindowManager) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getRealMetrics( dm );
        Point point = new Point();
        point.x = dm.widthPixels;
        point.y = dm.heightPixels;

        return point;
    }

    @SuppressLint("NewApi")
    public static Point getDisplaySizeMinSdk13( Context context )
    {
        Display d = ( (WindowManager) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        Point point = new Point();
        d.getSize( point );
        return point;
    }

    @SuppressWarnings("deprecation")
    public static Point getDisplaySizeMinSdk1( Context context )
    {
        Display d = ( (WindowManager) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
        Point point = new Point();
        point.x = d.getWidth();
        point.y = d.getHeight();
        return point;
    }


    /**
     * デバイス下部のナビゲーションバーの高さを返す
     */
    public static float get_navigation_height( Context c )
    {
        float result = 0.0f;
        Resources resources = c.getResources();
        // Reads the framework's own dimension by name; getIdentifier returns 0 when none exists,
        // which leaves the result at 0.
        int resourceId = resources.getIdentifier( "navigation_bar_height", "dimen", "android" );
        if( resourceId > 0 )
        {
            result = resources.getDimensionPixelSize( resourceId );
        }
        return result;
    }

    public static float get_statusbar_height( Context c )
    {
        float result = 0;

        // Same lookup as the navigation bar height, for the status bar.
        int resourceId = c.getResources().getIdentifier( "status_bar_height", "dimen", "android" );
        if( resourceId > 0 )
        {
            result = c.getResources().getDimensionPixelSize( resourceId );
        }
        return result;
    }

    /**
     * 使用可能な高さを返す
     */
    protected static int get_enable_height( Context c )
    {
        int ph = getHardwareSize( c ).y;
        int sw = getDisplaySize( c ).x;
        // Screen height in units of a 640-wide layout: a screen 1920 high and 1080 wide gives
        // 640*1920/1080 = 1137.77, truncated to 1137.
        return (int) ( 640.0f * ph / sw );
    }

    //アプリケーション内のデータを削除する
    public static void removeData( Context context, String key )
    {
        // Every preference helper opens the same file, so a key means the same entry whatever type
        // is used to write it.
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        Editor editor = prefs.edit();
        editor.remove( key );
        editor.commit();
    }

    //アプリケーション内のデータとして保存する
    public static void saveIntData( Context context, String key, int data )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        Editor editor = prefs.edit();
        editor.putInt( key, data );
        editor.commit();
    }

    //アプリケーション内のデータとして保存する
    public static void saveBooleanData( Context context, String key, boolean data )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        Editor editor = prefs.edit();
        editor.putBoolean( key, data );
        editor.commit();
    }

    //アプリケーション内のデータから読み込み
    public static int loadIntData( Context context, String key )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        int param = 0;
        // A missing key reads as 0.
        param = prefs.getInt( key, 0 );
        return param;
    }

    //アプリケーション内のデータから読み込み
    public static boolean loadBooleanData( Context context, String key )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        boolean param = false;
        param = prefs.getBoolean( key, false );
        return param;
    }

    //アプリケーション内のデータから読み込み
    public static boolean loadBooleanData( Context context, String key, boolean default_param )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        boolean param = false;
        // default_param is returned only when the key is absent.
        param = prefs.getBoolean( key, default_param );
        return param;
    }

    //アプリケーション内のデータから読み込み
    public static int loadIntData( Context context, String key, int default_param )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        int param = 0;
        param = prefs.getInt( key, default_param );
        return param;
    }

    //アプリケーション内のデータとして保存する
    public static void saveFloatData( Context context, String key, float data )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        Editor editor = prefs.edit();
        editor.putFloat( key, data );
        editor.commit();
    }

    //アプリケーション内のデータから読み込み
    public static float loadFloatData( Context context, String key )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        float param = 0.f;
        // A missing key reads as 0.
        param = prefs.getFloat( key, 0.f );
        return param;
    }

    //アプリケーション内のデータとして保存する
    public static void saveStringData( Context context, String key, String data )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        Editor editor = prefs.edit();
        editor.putString( key, data );
        editor.commit();
    }

    //アプリケーション内のデータから読み込み
    public static String loadStringData( Context context, String key )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        String param = "";
        param = prefs.getString( key, "" );
        return param;
    }

    //アプリケーション内のデータから読み込み
    public static String loadStringData( Context context, String key, String default_data )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        String param = "";
        // default_data is returned only when the key is absent.
        param = prefs.getString( key, default_data );
        return param;
    }

    public static void clearData( Context context )
    {
        SharedPreferences prefs = context.getSharedPreferences( "local", Context.MODE_PRIVATE );
        // Clears every key in the file, not only those these helpers wrote.
        prefs.edit().clear().commit();

    }

    /**
     * Holds only the most recent dialog; showing another overwrites this reference without
     * dismissing the earlier one.
     */
    public static AlertDialog tinydialog;

    public static void tiny_alert( Context context, String title, String message, String button_normal )
    {
        // Not cancellable, so back presses and outside taps do not close it; the one negative
        // button has no listener and simply dismisses.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder( context ).setTitle( title ).setMessage( message )
                .setCancelable( false ).setNegativeButton( button_normal, null );

        tinydialog = alertDialog.create();
        tinydialog.show();
    }

    public static void tiny_alert( final Context context, String title, String message, String button_ok, String button_cancel, OnClickListener listener )
    {
        // The positive button runs the caller's listener and closes the dialog, and the cancel
        // button only closes it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder( context ).setTitle( title ).setMessage( message )
                .setCancelable( false ).setPositiveButton( button_ok, listener ).setNegativeButton( button_cancel, null );
        //中央合わせ
        AlertDialog dialog = alertDialog.create();
        // Centering is hooked in before show because it runs from the show event.
        dialog = Util.set_dialog_center( context, dialog );
        tinydialog = dialog;
        tinydialog.show();
    }

    public static void dismiss_tiny_dialog()
    {
        // Clearing the field after dismiss makes a second call do nothing.
        if( tinydialog != null )
        {
            tinydialog.dismiss();
            tinydialog = null;
        }
    }

    /**
     * ダイアログ中央合わせ
     */
    public static AlertDialog set_dialog_center( final Context context, AlertDialog dialog )
    {
        // Replaces any OnShowListener already on the dialog and returns the same instance.
        //---ボタン中央合わせ
        dialog.setOnShowListener( new DialogInterface.OnShowListener()
        {
            // Runs on show, after the dialog's views are built, so the walk finds the real text
            // views.
            @Override public void onShow( final DialogInterface dialogInterface )
            {
                final Dialog targetDialog = (Dialog) dialogInterface;
                final View rootView = targetDialog.getWindow().getDecorView();
                if( rootView != null )
                {
                    overrideCenter( context, rootView );
                }
            }
        } );
        return dialog;
    }

    /**
     * Depth-first walk that centers the text of every TextView. Button is tested before TextView
     * because Button is a TextView subclass, and this order leaves button text untouched.
     */
    private static void overrideCenter( final Context context, final View rootView )
    {
        try
        {
            if( rootView instanceof ViewGroup )
            {
                final ViewGroup rootViewGroup = (ViewGroup) rootView;
                for( int i = 0; i < rootViewGroup.getChildCount(); i++ )
                {
                    overrideCenter( context, rootViewGroup.getChildAt( i ) );
                }
            }
            else if( rootView instanceof Button )
            {
            }
            else
            {
                if( rootView instanceof TextView )
                {
                    final TextView textView = (TextView) rootView;
                    textView.setGravity( Gravity.CENTER_HORIZONTAL );
                }
            }
        }
        catch( final Exception e )
        {
            // Each recursive call catches its own failure, so a parent's loop carries on with the
            // next child.
            e.printStackTrace();
        }
    }

    //dp値からpx数値に
    public static float GetRait( Context context )
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel width of 320 dp, so the result is screen width in dp divided by 320: 1080 px at
        // density 3 gives 1080/960 = 1.125.
        float type640 = 320.0f * dm.density;
        return Util.getDisplaySize( context ).x / type640;
    }


    //dp値からpx数値に
    public static float GetPer( Context context )
    {
        // Pixels per unit of a 640-wide layout: a screen 1080 px wide gives 1.6875.
        return Util.getDisplaySize( context ).x / 640.f;
    }

    /**
     * Retrieve the version code for your app as stored in Android.  This is the
     * defacto version and whenever you update something, this should be
     * different than the previous version code installed on the device.
     */
    public static int getVersionCode( Context _context )
    {
        PackageManager manager = _context.getPackageManager();
        int result = 0;
        try
        {
            // Stays 0 if the package lookup throws, after the stack trace is printed.
            result = manager.getPackageInfo( _context.getPackageName(), 0 ).versionCode;
        }
        catch( NameNotFoundException e )
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Retrieve the version name for your app as stored in andoid. This is
     * not as important as the Version Code, but it appears to users instead
     * of that numeric code.
     */
    public static String getVersionName( Context _context )
    {
        PackageManager manager = _context.getPackageManager();
        String result = "";
        try
        {
            // Keeps its starting value if the package lookup throws.
            result = manager.getPackageInfo( _context.getPackageName(), 0 ).versionName;
        }
        catch( NameNotFoundException e )
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Retrieve the sdk version code.
     */
    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Finds out if the KitKat version of the sdk ( API >= 19 ) is present or not.
     */
    public static boolean isKitKat()
    {
        return getSdkVersion() >= Build.VERSION_CODES.KITKAT;
    }

}
//class Util
// EOF
