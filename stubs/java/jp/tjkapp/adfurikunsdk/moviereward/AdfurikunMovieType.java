// Stand-in for Adfurikun's AdfurikunMovieType: only the reward ad type.
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieType {
    public enum AdType {
        REWARD
    }
}
