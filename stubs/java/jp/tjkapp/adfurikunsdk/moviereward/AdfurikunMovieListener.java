// Stand-in for Adfurikun's AdfurikunMovieListener: the reward video callbacks.
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieListener {
    void onPrepareSuccess(String appId);

    void onPrepareFailure(String appId, AdfurikunMovieError error);

    void onStartPlaying(MovieData movieData);

    void onFinishedPlaying(MovieData movieData);

    void onFailedPlaying(MovieData movieData);

    void onAdClose(MovieData movieData);
}
