/*
 * Represents one leaderboard row, built either from a Gson LinkedTreeMap or from one subject
 * combination in a StudentResult. It offers display helpers for name, score text, avatar, device
 * icon and location. toMap lays the row out as labelled fields in display order. Score text uses
 * percent to rebuild the total the score was taken from.
 */
package quiz;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;
import com.qualera.db.AppSettings;
import com.qualera.db.StudentResult;

import java.util.LinkedHashMap;
import java.util.Map;

import app.helpers.BitmapLoader;
import app.helpers.MathUtil;

public class Standing {
    public int rank;
    public String username = "", state = "", name, country, timeText, platform;
    /**
     * percent 0 means no total is known, and the score text then shows only the rounded value.
     */
    public Double score=0., percent =0., aggregate=0.;
    public Integer  time=0;
    public String subjectCombo="";
    public String school = "";

    /**
     * Every key read with toString except aggregate and percent must be present, or the call
     * throws. time is parsed as a double then truncated: 125.7 becomes 125.
     */
    public Standing(int rank, LinkedTreeMap map) {
        this.rank = (int) rank;
        username = map.get("username").toString();
        name = map.get("name").toString();
        state = map.get("state").toString();
        country = map.get("country").toString();
        score = Double.valueOf(map.get("score").toString());
        time = Double.valueOf(map.get("time").toString()).intValue();
        timeText = MathUtil.formatSeconds(time);
        platform = map.get("platform").toString();
        school=map.get("school").toString();
        if (map.containsKey("aggregate"))aggregate= Double.valueOf(map.get("aggregate").toString());
        if (map.containsKey("percent"))percent= Double.valueOf(map.get("percent").toString());
    }
    public String getDisplayName()
    {
        if (isCurrentUser())
            return "You";
        return username;
    }
    /**
     * The total is the value divided by percent, rounded: aggregate 45 with percent 0.75 gives
     * 45/60.
     */
    public String getScoreText(boolean isAggregate)
    {
        if  (isAggregate)
        {
            if (percent ==0)return MathUtil.round(aggregate,0).intValue()+"";

            Double total = MathUtil.round(aggregate/ percent,0);

            return MathUtil.round(aggregate,0).intValue()+"/"+total.intValue();
        }
        if (percent ==0)return MathUtil.round(score,0).intValue()+"";

        Double total = MathUtil.round(score/ percent,0);

        return MathUtil.round(score,0).intValue()+"/"+total.intValue();
    }
    /**
     * When the combination is missing it returns at once, leaving rank 0, name, country and
     * timeText null and the numbers at their defaults. Neither constructor sets subjectCombo, so
     * it stays empty.
     */
    public Standing( int rank, StudentResult studentResult, String subjCombo) {
        if (!studentResult.getResultsMap().containsKey(subjCombo))return;
        this.rank = rank;
        username = studentResult.username;
        name = studentResult.name;
        state = studentResult.state;
        country = studentResult.country;
        Map m=(Map) studentResult.getResultsMap().get(subjCombo);

        score = Double.valueOf(m.get("score").toString());
        time = Double.valueOf(m.get("time").toString()).intValue();
        timeText = MathUtil.formatSeconds(time);
        platform = studentResult.platform;
        school=studentResult.school;
        if (m.containsKey("aggregate"))aggregate= Double.valueOf(m.get("aggregate").toString());
        if (m.containsKey("percent"))percent= Double.valueOf(m.get("percent").toString());
    }
    public Bitmap getAvatar()
    {
        Context c= AppController.c();
        // The stored photo is used only for the current user with a saved avatar; everyone else
        // gets the account icon tinted with the accent colour.
        if (isCurrentUser()&&AppSettings.getInstance().hasAvatar())
            return AppSettings.getInstance().loadPhoto(c);
        else return BitmapLoader.getTintedBitmap(c,R.drawable.ic_user_account,c.getResources().getColor(R.color.colorAccent));
    }
    public boolean isCurrentUser()
    {
         // Usernames match regardless of case.
         return username.equalsIgnoreCase(AppSettings.getInstance().username);
    }
    public  int getAvatarResId()
    {
        // ANDROID must match case exactly while IPHONE ignores case; any other platform gets the
        // computer icon.
        return platform.equals("ANDROID")||platform.equalsIgnoreCase("IPHONE")?R.drawable.ic_mobile:R.drawable.ic_computer;
    }
    public String getDisplayCountry()
    {
        // For this one country the state is shown in place of the country.
        if (country.equalsIgnoreCase("Nigeria"))
        {


            return state;
        }
        return  country;
    }
    public Map toMap(boolean isAggregate)
    {
        // LinkedHashMap keeps the labels in insertion order; State, Subject Combo and School are
        // added only when non-empty.
        Map m=new LinkedHashMap();

        m.put("Username",username);

        m.put("Rank",""+rank);
        m.put("Score",getScoreText(isAggregate));
        m.put("Time Spent",timeText);
        m.put("Name",name);
        m.put("Country",country);

        if (state!=null&&state.length()>0)
            m.put("State",state);

        if (subjectCombo!=null&&subjectCombo.length()>0)
            m.put("Subject Combo",subjectCombo);

        if (school!=null&&school.length()>0)
            m.put("School",school);


        return m;
    }
}
