/*
 * Wraps SharedPreferences in two scopes. A fixed file named "local" holds the current code, the
 * title and every value written by the GB and G methods. All other save and load methods use a
 * file named after the code that init_data stored last. Each save writes one key and commits
 * synchronously. A list is stored as a count key plus one indexed string key per element.
 */
package jp.welnotec.situationkareshi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class A_Data {

	/**
	 * Changing this code sends every later per-code save and load to another preferences file, and
	 * values saved under the earlier code stay in their old file.
	 */
	public static void init_data(Context _context, String _code){
		SharedPreferences _settings = _context.getSharedPreferences("local", Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _settings.edit();
		_editor.putString("preferences", _code);
		_editor.commit();
	}

	/**
	 * Returns "" until init_data has stored a code.
	 */
	public static String get_code(Context _context){
        SharedPreferences _settings = _context.getSharedPreferences("local", Context.MODE_PRIVATE);
        String _code = _settings.getString("preferences", "");
        return _code;
	}

	/**
	 * Stored beside the code in "local"; it does not change which file the per-code methods use.
	 */
	public static void init_title(Context _context, String _title){
		SharedPreferences _settings = _context.getSharedPreferences("local", Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _settings.edit();
		_editor.putString("preferences_title", _title);
		_editor.commit();
	}

	public static String get_title(Context _context){
        SharedPreferences _settings = _context.getSharedPreferences("local", Context.MODE_PRIVATE);
        String _title = _settings.getString("preferences_title", "");
        return _title;
	}

    /**
     * Writes straight into the file named by _code, so it can set a value for a code other than
     * the current one.
     */
    public static void saveCodeIntData(Context _context, String _code, String _key, int _int){
        SharedPreferences _settings = _context.getSharedPreferences(_code, Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _settings.edit();
        _editor.putInt(_key, _int);
        _editor.commit();
    }

	public static void saveIntData(Context _context, String _key, int _int){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _settings.edit();
		_editor.putInt(_key, _int);
		_editor.commit();
	}

    public static void saveBooleanData(Context _context, String _key, boolean _result){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _settings.edit();
        _editor.putBoolean(_key, _result);
        _editor.commit();
    }

    /**
     * The GB methods ignore the current code and always use the "local" file.
     */
    public static void saveBooleanDataGB(Context _context, String _key, boolean _result){
        SharedPreferences _settings = _context.getSharedPreferences("local", Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _settings.edit();
        _editor.putBoolean(_key, _result);
        _editor.commit();
    }

	/**
	 * A missing key reads as 0.
	 */
	public static int loadIntData(Context _context, String _key){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
		return _settings.getInt(_key, 0);
	}

    public static void saveIntDataGB(Context _context, String _key, int _int){
        SharedPreferences _settings = _context.getSharedPreferences("local", Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _settings.edit();
        _editor.putInt(_key, _int);
        _editor.commit();
    }

    public static int loadIntDataGB(Context _context, String _key, int _default){
        SharedPreferences _settings = _context.getSharedPreferences("local", Context.MODE_PRIVATE);
        return _settings.getInt(_key, _default);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean loadBooleanData(Context _context, String _key){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
        return _settings.getBoolean(_key, false);
    }

    public static boolean loadBooleanData(Context _context, String _key, boolean _default_result){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
        return _settings.getBoolean(_key, _default_result);
    }

    public static boolean loadBooleanDataGB(Context _context, String _key, boolean _default_result){
        SharedPreferences _settings = _context.getSharedPreferences("local", Context.MODE_PRIVATE);
        return _settings.getBoolean(_key, _default_result);
    }

    public static int loadIntData(Context _context, String _key, int _default){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
        return _settings.getInt(_key, _default);
    }

    public static void saveFloatData(Context _context, String _key, float _float){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _settings.edit();
        _editor.putFloat(_key, _float);
        _editor.commit();
    }

    /**
     * A missing key reads as 0.0f.
     */
    public static float loadFloatData(Context _context, String _key){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
        return _settings.getFloat(_key, 0);
    }


	public static void saveStringData(Context _context, String _key, String _text){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _settings.edit();
		_editor.putString(_key, _text);
		_editor.commit();
	}

	/**
	 * A missing key reads as "".
	 */
	public static String loadStringData(Context _context, String _key){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
		return _settings.getString(_key, "");
	}

    public static String loadStringData(Context _context, String _key, String _default){
        SharedPreferences _settings = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);
        return _settings.getString(_key, _default);
    }

    /**
     * Keys are _name followed by the index, so the name "fav" with three items writes
     * sizeofdata_fav = 3 and fav0, fav1 and fav2. A shorter list saved later overwrites only the
     * count and the first entries. The older higher-index keys remain, and load_arraylist ignores
     * them because it reads only count entries.
     */
    public static void save_arraylist(Context _context, ArrayList<String> _data, String _name) {
        SharedPreferences prefs = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);

        SharedPreferences.Editor _editor = prefs.edit();

        _editor.putInt("sizeofdata_" + _name, _data.size());
        for(int i=0; i< _data.size(); i++) {

            _editor.putString(_name + i, _data.get(i));
        }

        _editor.commit();
    }

    /**
     * Returns null, not an empty list, both when nothing was saved (the count defaults to -1) and
     * when an empty list was saved (count 0), so callers must handle null.
     */
    public static ArrayList<String> load_arraylist(Context _context,  String _name) {
        SharedPreferences prefs = _context.getSharedPreferences(get_code(_context), Context.MODE_PRIVATE);

        int count = prefs.getInt("sizeofdata_" + _name, -1);
        ArrayList<String> _data = new ArrayList<String>();
        if(count < 1) {
            return null;
        }
        for(int i=0; i< count; i++) {
            // An element key missing from the file reads as "".
            _data.add(prefs.getString(_name + i, ""));
        }

        return _data;
    }

    /**
     * Always writes to the "local" file whatever the current code is; A_DB keeps its version_check
     * key here.
     */
    public static void saveStringGData(Context _context, String _key, String _text){
        SharedPreferences _settings = _context.getSharedPreferences("local", Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _settings.edit();
        _editor.putString(_key, _text);
        _editor.commit();
    }

    public static String loadStringGData(Context _context, String _key, String _default){
        SharedPreferences _settings = _context.getSharedPreferences("local", Context.MODE_PRIVATE);
        return _settings.getString(_key, _default);
    }
}
