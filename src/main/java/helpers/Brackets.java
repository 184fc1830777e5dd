package helpers;

import challenge.ExamData;

/**
 * The screen that hosts the challenge pages: the pages read the challenge settings and the chosen
 * round from it, and tell it when a round is chosen.
 */
public interface Brackets {
    ExamData getData();

    int getRound();

    void onRoundSelected(int round);
}
