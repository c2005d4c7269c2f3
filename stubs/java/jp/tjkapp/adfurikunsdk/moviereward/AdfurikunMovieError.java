// Stand-in for Adfurikun's AdfurikunMovieError: the stand-in SDK never fails, so it carries nothing.
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {
}
