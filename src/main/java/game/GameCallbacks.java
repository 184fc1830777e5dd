package game;

/**
 * What a game screen hosting a game fragment offers it.
 */
public interface GameCallbacks {

    /**
     * Whether the game's end-of-round summary may be dismissed without choosing an action.
     */
    boolean isDismissible();

    /**
     * Called when a round of the named game ends, with its counts of questions played, answered
     * right and answered wrong.
     */
    void onResultRecorded(String gameName, int totalPlayed, int totalCorrect, int totalWrong);
}
