/*
 * Holds the settings of a lecture test: subject, season, question count, duration, mode, marks,
 * and the retake, shuffle and chatbot flags. Values come either from the no-argument constructor's
 * defaults or from a map. The mode checks compare Mode case-sensitively against the four mode
 * constants.
 */
package com.qualera.cqu;

import java.util.Map;

import app.helpers.MathUtil;

public class LectureTestAttribute {
    public boolean IsObjective;
    public String Subject;
    public String Season;
    public String QuestionNumber;
    public int Duration;
    public String Mode;
    public int ObtainableMark;
    public int PassMark;
    public boolean Retake;
    public boolean ShuffleQuestion;
    public boolean ShuffleOption;
    public boolean EnableChatBot;

    public final static String MOCK_MODE = "MOCK";
    public final static String PASS_MODE = "PASS";
    public final static String STUDY_MODE = "STUDY";
    public final static String PRACTICE_MODE = "PRACTICE";

    public LectureTestAttribute()
    {
        IsObjective = true;
        Subject = "";
        Season = "";
        // Stored as the string "ALL", since QuestionNumber is text rather than a numeric count.
        QuestionNumber = "ALL";
        Duration = 1800;
        Mode = LectureTestAttribute.PRACTICE_MODE;
        ObtainableMark = 100;
        PassMark = 50;
        Retake = true;
        ShuffleQuestion = true;
        ShuffleOption = true;
        EnableChatBot = true;
    }

    public boolean IsMockMode()
    {
        return Mode.equals(MOCK_MODE);
    }

    public boolean IsPassMode()
    {
        return Mode.equals(PASS_MODE);
    }

    public boolean IsStudyMode()
    {
        return Mode.equals(STUDY_MODE);
    }

    public boolean IsPracticeMode()
    {
        return Mode.equals(PRACTICE_MODE);
    }

    public LectureTestAttribute(Map<String, Object> dataMap)
    {
        // The flag values must be actual Boolean objects. A missing key unboxes null and throws
        // NullPointerException, and a string such as "true" throws ClassCastException.
        IsObjective = (Boolean) dataMap.get("IsObjective");
        Subject = dataMap.get("Subject").toString();
        Season = dataMap.get("Season").toString();
        QuestionNumber = dataMap.get("QuestionNumber").toString();
        Duration = MathUtil.toInt(dataMap.get("Duration"));
        Mode = dataMap.get("Mode").toString();
        ObtainableMark = MathUtil.toInt(dataMap.get("ObtainableMark"));
        PassMark = MathUtil.toInt(dataMap.get("PassMark"));
        Retake = (Boolean) dataMap.get("Retake");
        ShuffleQuestion = (Boolean) dataMap.get("ShuffleQuestion");
        ShuffleOption = (Boolean) dataMap.get("ShuffleOption");
        EnableChatBot = (Boolean) dataMap.get("EnableChatBot");
    }
}
