package games;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import quiz.AppServices;

/**
 * Word Chain, played in the assistant's chat: the player and the assistant take turns, each word
 * starting with the last letter of the word before it. The words are those of the app's
 * dictionary, and none may be used twice. A word with the wrong first letter ends the game, and so
 * does the assistant running out of words.
 */
public class WordGame {
    private static WordGame instance;

    List<String> chain = new ArrayList<>();
    int score = 0;
    boolean gameOver = false;
    // the last guess, when it had been used before
    String repeated = null;
    // the player's last word joined the chain, so the assistant answers next
    boolean accepted = false;
    Random random = new Random();

    public static WordGame getInstance() {
        if (instance == null) {
            instance = new WordGame();
        }
        return instance;
    }

    private List<String> words() {
        List<String> list = new ArrayList<>();
        for (Object o : AppServices.getDataStore().getWords()) {
            String w = ((String) o).toUpperCase();
            if (w.matches("[A-Z]{3,}")) list.add(w);
        }
        return list;
    }

    /**
     * An unused dictionary word starting with the letter, or null when there is none.
     */
    private String pickWord(String start) {
        List<String> candidates = new ArrayList<>();
        for (String w : words()) {
            if (w.startsWith(start) && !chain.contains(w)) candidates.add(w);
        }
        return candidates.isEmpty() ? null : candidates.get(random.nextInt(candidates.size()));
    }

    private String lastWord() {
        return chain.get(chain.size() - 1);
    }

    /**
     * The letter the next word must start with.
     */
    public String nextLetter() {
        String w = lastWord();
        return w.substring(w.length() - 1);
    }

    /**
     * Starts a new chain with a word of the assistant's.
     */
    public void reset() {
        chain.clear();
        score = 0;
        gameOver = false;
        repeated = null;
        accepted = false;
        chain.add(pickWord(""));
    }

    public String getBoard() {
        return "Word Chain: " + String.join(" \u2192 ", chain) + "\nYour score: " + score;
    }

    /**
     * The first prompt names the starting word. After an accepted word the prompt makes the
     * assistant's move, which ends the game when no word is left for the letter; after a rejected
     * one it asks again for the same letter.
     */
    public String getPrompt(boolean first) {
        if (!first && accepted) {
            accepted = false;
            String letter = nextLetter();
            String reply = pickWord(letter);
            if (reply == null) {
                gameOver = true;
                return String.format("I cannot think of another word that starts with '%s'. You win with a score of %d!", letter, score);
            }
            chain.add(reply);
        }
        return String.format("My word is %s. Give me a word that starts with '%s'.", lastWord(), nextLetter());
    }

    /**
     * Plays the player's word and returns what came of it.
     */
    public String guess(String word) {
        String w = word.trim().toUpperCase();
        String letter = nextLetter();
        repeated = null;
        if (chain.contains(w)) {
            repeated = w;
            return String.format("%s has been used already.", w);
        }
        if (!w.startsWith(letter)) {
            gameOver = true;
            return String.format("%s does not start with '%s'. Game over! Your score is %d.", w, letter, score);
        }
        if (!words().contains(w)) {
            return String.format("I do not know the word %s.", w);
        }
        chain.add(w);
        score++;
        accepted = true;
        return String.format("Good! %s is accepted. Your score is %d.", w, score);
    }

    /**
     * True when the last guess of this word had been used before in the chain.
     */
    public boolean isAlreadyGuessed(String word) {
        return word.trim().toUpperCase().equals(repeated);
    }

    public boolean isGameOver() {
        return gameOver;
    }
}
