/*
 * Shows the available games as inflated cards and opens the matching selection screen when a card
 * is tapped. populateGameList pairs the titles and icons arrays by index. Each card's click passes
 * its title resource id to openGame, which compares it with the three known ids to pick the
 * activity.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GameActivity extends BaseActivity {



    /**
     * Any other id does nothing, so a new game needs both a card entry and a branch here.
     */
    private void openGame(int titleId){
        if(titleId == R.string.map){
            Intent intent = new Intent(this, GameMapSelectActivity.class);
            startActivity(intent);
        }else if(titleId == R.string.million){
            Intent intent = new Intent(this, GameMillionSelectActivity.class);
            startActivity(intent);
        }
        else if(titleId == R.string.fame){
            Intent intent = new Intent(this, GameFameSelectActivity.class);
            startActivity(intent);
        }
    }

    private void populateGameList(){
        ViewGroup root = (LinearLayout)findViewById(R.id.rootLayout);
        // titles and icons are parallel arrays: entry x of each describes the same card, so both
        // must keep the same length and order.
        int titles[] = new int[]{
                R.string.map,
                R.string.million,
                R.string.fame
        };

        int icons[] = new int[]{
                R.drawable.ic_explore_blue_24dp,
                R.drawable.ic_people_blue_24dp,
                R.drawable.ic_theaters_blue_24dp
        };

        LayoutInflater inflater = LayoutInflater.from(this);
        for(int x = 0; x < titles.length; ++ x){
            // A final copy of the loop index lets each click listener read the title of its own
            // card.
            final int index = x;
            // With attachToRoot false the root's layout params are applied, but the card is only
            // added by addView below.
            View view = inflater.inflate(R.layout.game_card_item, root, false);
            ImageView icon = (ImageView)view.findViewById(R.id.icon);
            TextView title = (TextView)view.findViewById(R.id.text);
            icon.setImageResource(icons[x]);
            title.setText(titles[x]);
            root.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGame(titles[index]);
                }
            });
        }
    }

    @Override
    public String getScreenKey() {
        return "game";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
        setupToolbar(getString(R.string.games));
        populateGameList();
    }
}
