/*
 * Holds the SQLite database name and the file name made by adding ".db".
 */
package jp.welnotec.situationkareshi;

public class DB_DEFINE {
	// -- for sqlite
    public static final String DB_NAME 			= "situation_karesi";
	public static final String DATABASE_NAME 	= DB_NAME + ".db";
}
