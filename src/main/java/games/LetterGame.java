package games;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import quiz.AppServices;

/**
 * Hangman, played one letter a turn in the assistant's chat. The hidden word is taken from the
 * app's dictionary; six wrong letters lose the game.
 */
public class LetterGame {
    public static final int MAX_MISSES = 6;
    private static LetterGame instance;

    String word = "";
    Set<String> tried = new LinkedHashSet<>();
    int misses = 0;
    // the last guess, when it repeated a letter tried before
    String repeated = null;
    Random random = new Random();

    public static LetterGame getInstance() {
        if (instance == null) {
            instance = new LetterGame();
        }
        return instance;
    }

    /**
     * Starts a new game with a word of four letters or more.
     */
    public void reset() {
        List<String> candidates = new ArrayList<>();
        for (Object o : AppServices.getDataStore().getWords()) {
            String w = ((String) o).toUpperCase();
            if (w.matches("[A-Z]{4,}")) candidates.add(w);
        }
        word = candidates.get(random.nextInt(candidates.size()));
        tried.clear();
        misses = 0;
        repeated = null;
    }

    /**
     * The word with the letters not found yet as "_", e.g. "_ P P _ E".
     */
    public String getBoard() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            String c = String.valueOf(word.charAt(i));
            if (sb.length() > 0) sb.append(' ');
            sb.append(tried.contains(c) ? c : "_");
        }
        if (!tried.isEmpty()) {
            sb.append("\nLetters tried: ").append(String.join(", ", tried));
        }
        return sb.toString();
    }

    public String getPrompt() {
        return String.format("Guess a letter of the %d-letter word. You have %d wrong guesses left.",
                word.length(), MAX_MISSES - misses);
    }

    /**
     * Plays one letter and returns what came of it with the board.
     */
    public String guess(String letter) {
        String c = letter.trim().toUpperCase();
        repeated = null;
        if (!c.matches("[A-Z]")) {
            return "Please type a single letter from A to Z.";
        }
        if (tried.contains(c)) {
            repeated = c;
            return String.format("You already tried %s.\n%s", c, getBoard());
        }
        tried.add(c);
        if (word.contains(c)) {
            return String.format("Good! %s is in the word.\n%s", c, getBoard());
        }
        misses++;
        return String.format("Sorry, there is no %s in the word.\n%s", c, getBoard());
    }

    /**
     * True when the last guess of this letter had been tried before.
     */
    public boolean isAlreadyGuessed(String letter) {
        return letter.trim().toUpperCase().equals(repeated);
    }

    public boolean isSolved() {
        for (int i = 0; i < word.length(); i++) {
            if (!tried.contains(String.valueOf(word.charAt(i)))) return false;
        }
        return true;
    }

    public boolean isGameOver() {
        return misses >= MAX_MISSES || isSolved();
    }

    public String getResultMessage() {
        if (isSolved()) {
            return String.format("You got it! The word is %s, found with %d wrong guesses.", word, misses);
        }
        return String.format("Game over! The word was %s.", word);
    }
}
