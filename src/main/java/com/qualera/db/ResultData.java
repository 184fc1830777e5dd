package com.qualera.db;

/**
 * One row of round_table: one round of a stored result (result_id), with its totals. Times are in
 * seconds; started and posted tell whether the round was begun and sent to the server.
 */
public class ResultData {

    public long id;

    public long resultId;

    public int round;

    public double totalScore;

    public int totalTimeSpent;

    public double totalMark;

    public String subjects;

    public boolean started;

    public long entryDate;

    public long submitDate;

    public boolean posted;
}
